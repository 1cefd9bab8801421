package de.dordaren.couplar.views.contentplayer.audiocontent;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;

import de.dordaren.couplar.R;
import de.dordaren.couplar.utils.DateHelper;
import de.dordaren.couplarsdk.models.BookPageContent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 * Plays a local audio file given by the "file_uri", "icon_uri" and "bookPageContent" extras. The
 * shown position comes from a one-second timer counting from currentPosition, not from the player.
 */
public class ContentPlayerNativeAudioActivity extends AppCompatActivity {
    private TextView title;
    private TextView description;
    private ImageView coverImage;
    private ImageView playButton;
    private ImageView jumpBackWardsButton;
    private ImageView jumpForwardButton;
    private ImageView toolbarBackButton;
    private TextView counterDuration;
    private TextView totalDuration;
    private SeekBar seekBar;

    private BookPageContent content;

    private AudioManager audioManager;

    private static final int SECONDS_TO_JUMP = 10;
    private String FILE_URI;
    private String ICON_URI;

    private int currentPosition;
    private int duration;

    private Disposable timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_content_player);

        getSupportActionBar().hide();

        // These keys must match the ones written by ContentPlayerManager.startPlayerActivity.
        content = (BookPageContent) getIntent().getSerializableExtra("bookPageContent");
        FILE_URI = (String) getIntent().getExtras().get("file_uri");
        ICON_URI = (String) getIntent().getExtras().get("icon_uri");

        initializeViews();
        setListeners();
        setTitleAndDescription(content.getTitle(), content.getDescription());
        setPlaybackButtonsEnabled();

        currentPosition = 0;

        // init audio manager
        audioManager = new AudioManager(this);
        audioManager.init(FILE_URI);

        // get / set seekbar
        duration = audioManager.getDuration();
        // The seekbar max equals the duration in ms, so seekbar progress values are playback
        // positions in ms.
        setUpSeekBar(duration, DateHelper.convertMillisecondsToPlaytime(duration));

        // set buttons
        setPlaybackButtonsEnabled();

        // set cover image if available
        setCoverImage(ICON_URI);

        // set inital progression
        setProgressionTo(currentPosition);

        //start playback
        audioManager.init(FILE_URI);
        startPlayback();
    }

    @Override
    protected void onDestroy() {
        stop();
        super.onDestroy();
    }

    private void stop() {
        // The counter's timer ends with the player, so no tick reaches the destroyed views.
        timer.dispose();
        audioManager.stopSound();
        audioManager.release();
    }

    /**
     * start playback
     */
    private void startPlayback() {
        // Restarts the timer from the last counted position, so the counter resumes where it
        // stopped.
        setProgressionTo(currentPosition);
        audioManager.startSound();
        setPlayButtonIcon(false);
    }

    /**
     * pause playback
     */
    private void pausePlayBack() {
        // Disposing the timer freezes the counter, and currentPosition keeps the last tick. The
        // timer exists because onCreate calls startPlayback.
        timer.dispose();
        audioManager.pauseSound();
        setPlayButtonIcon(true);
    }

    /**
     * set the title and the description of the audio file
     *
     * @param title
     * @param description
     */
    private void setTitleAndDescription(String title, String description) {
        this.title.setText(title);
        if (description != null) {
            this.description.setText(description);
        }
    }

    /**
     * set cover image or use placeholder
     *
     * @param coverImageUrl
     */
    private void setCoverImage(String coverImageUrl) {
        // A local icon file is loaded as a file URI; a web URL, passed when the icon was not
        // downloaded, is loaded as it is.
        if (ICON_URI != null && ICON_URI.startsWith("/")) {
            coverImageUrl = "file://" + ICON_URI;
        }

        if (coverImageUrl != null && !coverImageUrl.isEmpty()) {
            Picasso.get()
                    .load(coverImageUrl)
                    .placeholder(R.drawable.a2m_ic_audioplayer_cover_placeholder)
                    .fit()
                    .centerCrop()
                    .into(coverImage);
        }
    }

    /**
     * set buttons enabled
     */
    private void setPlaybackButtonsEnabled() {
        playButton.setEnabled(true);
        jumpBackWardsButton.setEnabled(true);
        jumpForwardButton.setEnabled(true);
    }

    /**
     * set seekbar progress to zero and size to duration of audio file
     * and set text to its duration
     *
     * @param duration
     * @param text
     */
    private void setUpSeekBar(int duration, String text) {
        this.seekBar.setProgress(0);
        this.seekBar.setMax(duration);

        totalDuration.setText(text);
    }

    /**
     * set text for playback timer
     *
     * @param value
     */
    private void setPlaybackTimer(String value) {
        counterDuration.setText(value);
    }

    /**
     * set drawable of play button
     *
     * @param isplaying
     */
    private void setPlayButtonIcon(boolean isplaying) {
        // true selects the play icon, shown while paused. false selects the pause icon, shown
        // while playing.
        playButton.setImageResource((isplaying) ? R.drawable.a2m_ic_play_thin_outline : R.drawable.a2m_ic_pause_thin_outline);
    }

    /**
     * set progress of seekbar in milliseconds
     *
     * @param progress
     */
    private void setSeekBarProgress(int progress) {
        seekBar.setProgress(progress);
    }

    /**
     * init all Views of the audio content player
     */
    private void initializeViews() {
        toolbarBackButton = findViewById(R.id.toolbar_back);
        title = findViewById(R.id.audio_title);
        description = findViewById(R.id.audio_description);
        coverImage = findViewById(R.id.coverImage);
        playButton = findViewById(R.id.audio_play_button);
        jumpBackWardsButton = findViewById(R.id.audio_jump_back_button);
        jumpForwardButton = findViewById(R.id.audio_jump_forward_button);
        counterDuration = findViewById(R.id.durationCounter);
        totalDuration = findViewById(R.id.totalDuration);
        seekBar = findViewById(R.id.audio_progressbar);
    }

    /**
     * set all listeners of the audio content player
     */
    private void setListeners() {
        // toolbar back button
        toolbarBackButton.setOnClickListener(v -> onBackPressed());

        // play button
        playButton.setOnClickListener(v -> {
            if (audioManager.isPlaying()) {
                pausePlayBack();
            } else {
                startPlayback();
            }
        });

        // jump back button
        jumpBackWardsButton.setOnClickListener(v -> {
            // Jumps are ignored while the flag says paused.
            if (audioManager.isPlaying()) {
                audioManager.jumpBackwardsForSeconds(SECONDS_TO_JUMP, currentPosition);
                // The displayed position repeats the player's clamp, e.g. currentPosition 4000
                // shows 0.
                setProgressionTo(Math.max(0, currentPosition - (SECONDS_TO_JUMP * 1000)));
            }
        });

        // jump forward button
        jumpForwardButton.setOnClickListener(v -> {
            if (audioManager.isPlaying()) {
                audioManager.jumpForwardForSeconds(SECONDS_TO_JUMP, currentPosition);
                // Clamped to duration the same way jumpForwardForSeconds clamps the seek.
                setProgressionTo(Math.min(duration, currentPosition + (SECONDS_TO_JUMP * 1000)));
            }
        });

        // manual progression
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek. The timer's own setProgress calls arrive with fromUser
                // false, so they never cause a seek.
                if (fromUser) {
                    audioManager.jumpToPosition(progress);
                    // The seek resumes playback through the seek-complete listener, so the pause
                    // icon is shown.
                    setPlayButtonIcon(false);
                    setProgressionTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * change progression in textview and progressbar to a certain value in milliseconds
     *
     * @param position
     */
    private void setProgressionTo(int position) {
        // Shows the target position at once, before the first tick arrives.
        setPlaybackTimer(DateHelper.convertMillisecondsToPlaytime(position));

        // Only one timer may advance currentPosition, so the previous one is disposed first.
        if (this.timer != null) {
            this.timer.dispose();
        }

        // interval emits 0, 1, 2 … one second apart, starting after one second, and values are
        // delivered on the main thread for the view updates.
        this.timer = Observable.interval(1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(number -> {
                    // Tick n means position + n seconds, e.g. position 5000 and n = 2 give 7000.
                    int tempPosition = (int) (position + (number * 1000));

                    // Ticks past the duration are ignored, so the counter stops at the last value
                    // within the file while the timer keeps running.
                    if (tempPosition <= duration) {
                        setPlaybackTimer(DateHelper.convertMillisecondsToPlaytime(tempPosition));
                        setSeekBarProgress(tempPosition);

                        // currentPosition is the only position record. Jumps and resuming start
                        // from it.
                        currentPosition = tempPosition;
                    }
                });
    }
}
