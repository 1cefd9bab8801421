package de.dordaren.couplar.views.contentplayer.audiocontent;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

/**
 * Tracks its own isPlaying flag, set only by startSound, pauseSound, stopSound and jumpToPosition,
 * and never read back from the MediaPlayer.
 */
public class AudioManager {
    private Context context;
    private MediaPlayer mediaPlayer;
    private boolean isPlaying;

    public AudioManager(Context context) {
        this.context = context;
        isPlaying = false;
    }

    /**
     * init audio manager with audio file path or url
     *
     * @param audioUrl
     */
    public void init(String audioUrl) {
        // A player from an earlier init is released before it is replaced.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = MediaPlayer.create(context, Uri.parse(audioUrl));
        // Every completed seek starts playback, so jumps and seekbar drags also resume a paused
        // player.
        mediaPlayer.setOnSeekCompleteListener(mp -> mp.start());
    }

    /**
     * start playback
     */
    public void startSound() {
        mediaPlayer.start();
        isPlaying = true;
    }

    /**
     * pause playback
     */
    public void pauseSound() {
        mediaPlayer.pause();
        isPlaying = false;
    }

    /**
     * stop playback
     */
    public void stopSound() {
        mediaPlayer.stop();
        isPlaying = false;
    }

    /**
     * stop playback and release the player
     */
    public void release() {
        // Playback is stopped before the player is released.
        stopSound();
        mediaPlayer.release();
    }

    /**
     * jump a certain amount of seconds backwards in the current file
     *
     * @param seconds
     */
    public void jumpBackwardsForSeconds(int seconds, int currentPosition) {
        // Seconds become milliseconds because MediaPlayer positions are in ms.
        int sec = seconds * 1000;

        int newPos = currentPosition - sec;

        // Clamped at the start, e.g. 10 s back from 4000 ms gives -6000, so it seeks to 0.
        if (newPos < 0) {
            newPos = 0;
        }

        mediaPlayer.seekTo(newPos);
    }

    /**
     * jump a certain amount of seconds forward in the current file
     *
     * @param seconds
     */
    public void jumpForwardForSeconds(int seconds, int currentPosition) {
        int sec = seconds * 1000;

        int newPos = currentPosition + sec;

        // Clamped at the end, e.g. 10 s forward from 55000 in a 60000 ms file gives 65000, so it
        // seeks to 60000.
        if (newPos > mediaPlayer.getDuration()) {
            newPos = mediaPlayer.getDuration();
        }


        mediaPlayer.seekTo(newPos);
    }

    /**
     * jump to position
     *
     * @param position
     */
    public void jumpToPosition(int position) {
        mediaPlayer.seekTo(position);
        // Set here because the seek-complete listener starts playback after this seek.
        isPlaying = true;
    }

    public int getDuration() {
        return mediaPlayer.getDuration();
    }

    public boolean isPlaying() {
        return isPlaying;
    }
}
