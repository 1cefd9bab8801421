/*
 * Plays a local video file, named by the file_uri extra, in a VideoView with standard media
 * controls. onCreate points the view at the file and calls playVideo, which attaches a
 * MediaController and registers this activity as the prepared listener so playback starts once the
 * player is ready. videoPosition carries the playback point across pause and resume, and back
 * navigation stops and suspends playback before closing.
 */
package de.dordaren.couplar.views.contentplayer;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import de.dordaren.couplar.R;

import java.io.File;

public class ContentPlayerNativeVideoActivity extends Activity implements MediaPlayer.OnPreparedListener {

    private VideoView videoView;
    /**
     * Milliseconds into the video, saved in onPause and sought to in onResume; zero starts from
     * the beginning.
     */
    private int videoPosition = 0;
    private MediaController mediaController;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        String newPath = (String) getIntent().getExtras().get("file_uri");

        setContentView(R.layout.activity_content_video);
        videoView = findViewById(R.id.video);

        File newFile = new File(newPath);
        Uri fileUri = Uri.fromFile(newFile);
        videoView.setVideoURI(fileUri);

        playVideo(newPath);

    }

    @Override
    protected void onDestroy() {
        videoView.suspend();
        super.onDestroy();
    }

    @Override
    protected void onPause() {

        videoPosition = videoView.getCurrentPosition();
        super.onPause();

    }

    @Override
    protected void onResume() {

        super.onResume();
        // onResume also runs right after onCreate, with position 0, so this first start only
        // requests playback before preparation finishes.
        videoView.seekTo(videoPosition);
        videoView.start();

    }

    @Override
    public void onBackPressed() {
        videoView.stopPlayback();
        videoView.suspend();
        super.onBackPressed();
        finish();
    }

    private void playVideo(String path) {
        try {
            mediaController = new MediaController(this);
            mediaController.setAnchorView(videoView);
            Uri video = Uri.parse(path);
            videoView.setMediaController(mediaController);
            videoView.setVideoURI(video);
            videoView.requestFocus();
            // Playback begins in onPrepared once the media is ready, not directly after
            // setVideoURI.
            videoView.setOnPreparedListener(this);

        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        videoView.start();
    }
}
