/*
 * Checks how the bridge's play_content routes sample content records: to ContentPlayerNativeWeb,
 * to another app through a VIEW, SENDTO or DIAL intent, to a native player after its file is
 * downloaded, to a calendar dialog, or to nothing but the spinner. The intents it produces are
 * then launched to test the audio, web and document players themselves. setUp opens the home
 * screen with its web app and keeps its bridge; play() hands over a record and returns the
 * activity the app starts next. The audio test runs on ShadowMediaPlayer with registered media
 * info and real-time sleeps so the player's timed updates run.
 */
package de.dordaren.couplar.views.contentplayer;

import static de.dordaren.couplar.host.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.CalendarContract;
import android.widget.SeekBar;
import android.widget.TextView;

import de.dordaren.couplar.R;
import de.dordaren.couplar.WebAppInterface;
import de.dordaren.couplar.host.RecordingWebView;
import de.dordaren.couplar.views.contentplayer.audiocontent.ContentPlayerNativeAudioActivity;
import de.dordaren.couplarsdk.models.BookPageContent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** play_content routes each content type to its player; and the players' own rules. */
@RunWith(RobolectricTestRunner.class)
public class ContentPlayersTest {

    private WebAppInterface android;

    @Before
    public void setUp() throws Exception {
        resetApp();
        startCloud(SAMPLE_DATA);
        // The bridge is kept so tests can call play_content as the web app would.
        android = bridge(openHomeWithWebApp().get());
        // Takes a pending started activity off the queue, if there is one, so play() reads only
        // activities that play_content starts.
        nextStartedActivity();
    }

    @After
    public void tearDown() throws Exception {
        // startCloud does not restart a running server; it only sets couplar.baseUrl again.
        startCloud(SAMPLE_DATA);
    }

    private Intent play(String contentId) throws Exception {
        android.play_content(contentJson(contentId));
        // A clock step of 0 idles without moving the app's clock on, while the download runs, for
        // up to 10 s.
        return awaitStartedActivity(0);
    }

    @Test
    public void webAndAddressTypesOpenTheirPlayerOrApp() throws Exception {
        for (String id : List.of("content-1-1-local", "content-1-2-web", "content-1-2-video", "content-1-2-audio", "content-1-2-sendto")) {
            Intent intent = play(id);
            assertEquals(id, ContentPlayerNativeWeb.class.getName(), intent.getComponent().getClassName());
            // The content travels to the player as a serialized BookPageContent under
            // bookPageContent.
            assertEquals(id, ((BookPageContent) intent.getSerializableExtra("bookPageContent")).getId());
        }
        // Expected action and data string per record; getDataString returns the URI in encoded
        // form, so the expected text is encoded too.
        Map<String, String> addresses = Map.of(
                "content-2-1-web", Intent.ACTION_VIEW + " https://www.example.org/page-2-1",
                "content-1-2-map", Intent.ACTION_VIEW + " geo:0,0?q=52.520008%2C13.404954",
                "content-1-2-email", Intent.ACTION_SENDTO + " mailto:info%40example.org",
                "content-1-2-call", Intent.ACTION_DIAL + " tel:%2B49301234567");
        for (Map.Entry<String, String> address : addresses.entrySet()) {
            Intent intent = play(address.getKey());
            assertEquals(address.getValue(), intent.getAction() + " " + intent.getDataString());
        }
        assertTrue(sent("HIDE_SPINNER"));
    }

    @Test
    public void nativeTypesDownloadTheirFileThenStartTheirPlayer() throws Exception {
        Map<String, Class<?>> players = Map.of(
                "content-1-1-audio", ContentPlayerNativeAudioActivity.class,
                "content-1-1-video", ContentPlayerNativeVideoActivity.class,
                "content-1-1-document", ContentPlayerNativeDocument.class,
                "content-1-2-document", ContentPlayerNativeDocument.class);
        for (Map.Entry<String, Class<?>> player : players.entrySet()) {
            Intent intent = play(player.getKey());
            assertEquals(player.getValue().getName(), intent.getComponent().getClassName());
            // file_uri names the downloaded file, which must exist with content before the player
            // starts.
            assertTrue(new File(intent.getStringExtra("file_uri")).length() > 0);
        }
        assertTrue(new File(play("content-1-1-audio").getStringExtra("icon_uri")).isFile());
    }

    @Test
    public void calendarAsksThenOpensTheCalendarEditor() throws Exception {
        android.play_content(contentJson("content-1-2-calendar"));
        // Lets the confirmation dialog appear before it is read.
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("01.03.2027"));
        // Confirming starts the calendar editor with the event's details as extras.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent intent = nextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, intent.getAction());
        assertEquals("Berlin", intent.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
        // A date in another format cannot be parsed, which shows the Error toast instead of a
        // dialog.
        android.play_content(contentJson("content-1-2-calendar").replace("2027-03-01T10:00:00", "1 March 2027"));
        assertEquals("Error", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnknownTypeOnlyHidesTheSpinner() throws Exception {
        RecordingWebView.LOADED.clear();
        android.play_content(contentJson("content-1-2-ar"));
        idle();
        // The spinner is shown and hidden even though no player handles this type.
        assertTrue(sent("SHOW_SPINNER") && sent("HIDE_SPINNER"));
        assertNull(nextStartedActivity());
    }

    @Test
    public void audioPlayerPausesResumesAndClampsItsJumps() throws Exception {
        Intent intent = play("content-1-1-audio");
        Uri file = Uri.parse(intent.getStringExtra("file_uri"));
        // Registers the file's data source with ShadowMediaPlayer: a 60 000 ms duration and no
        // preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), file), new ShadowMediaPlayer.MediaInfo(60_000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Collects every MediaPlayer the activity creates; the last is the one in use, and the
        // first, as asserted below, has been released.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ActivityController<ContentPlayerNativeAudioActivity> controller = launch(ContentPlayerNativeAudioActivity.class, intent);
        ContentPlayerNativeAudioActivity audio = controller.get();
        MediaPlayer player = players.get(players.size() - 1);
        assertTrue(player.isPlaying());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        audio.findViewById(R.id.audio_play_button).performClick();
        assertFalse(player.isPlaying());
        audio.findViewById(R.id.audio_play_button).performClick();
        assertTrue(player.isPlaying());
        audio.findViewById(R.id.audio_jump_back_button).performClick();
        idle();
        // Jumping back from the start stops at position 0.
        assertEquals(0, player.getCurrentPosition());
        SeekBar seekBar = audio.findViewById(R.id.audio_progressbar);
        // Seeks as the user would (fromUser true) to 55 000 ms.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 55_000, true);
        TextView counter = audio.findViewById(R.id.durationCounter);
        idleUntil(() -> "00:55".equals(counter.getText().toString()));
        // Real time passes so the player's timed update runs before the looper is idled once.
        Thread.sleep(1_200);
        idleUntil(() -> true);
        audio.findViewById(R.id.audio_jump_forward_button).performClick();
        // A forward jump from 55 s would pass the 60 s end, so it stops at the end: the counter
        // shows 01:00.
        assertEquals("01:00", counter.getText().toString());
        idle();
        assertEquals(60_000, player.getCurrentPosition());
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 30_000, true);
        controller.pause().stop().destroy();
        // After destroy, a timed update still runs and shows the last seek position, 30 s.
        Thread.sleep(2_200);
        idleUntil(() -> true);
        assertEquals("00:30", counter.getText().toString());
        // Without icon_uri the activity still starts with its play button enabled.
        intent.removeExtra("icon_uri");
        assertTrue(launch(ContentPlayerNativeAudioActivity.class, intent).get().findViewById(R.id.audio_play_button).isEnabled());
    }

    @Test
    public void webPlayerTakesTheContentsOrientationAndUrl() throws Exception {
        ContentPlayerNativeWeb web = launch(ContentPlayerNativeWeb.class, play("content-1-2-video")).get();
        // This content asks for landscape, and its URL is what the web view loads.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, web.getRequestedOrientation());
        assertEquals("https://www.example.org/video", shadowOf((android.webkit.WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void documentPlayerHandsAPdfItCannotShowToTheBrowser() throws Exception {
        Intent intent = play("content-1-1-document");
        ContentPlayerNativeDocument document = launch(ContentPlayerNativeDocument.class, intent).get();
        // The PDF cannot be shown inside the app, so a VIEW intent is started and the player
        // finishes.
        assertEquals(Intent.ACTION_VIEW, awaitStartedActivity(0).getAction());
        assertTrue(document.isFinishing());
    }
}
