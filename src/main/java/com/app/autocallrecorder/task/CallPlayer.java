/*
 * Wraps one MediaPlayer for a recording so a MediaController can drive it, and can raise music
 * volume while it plays. The constructor sets the data source, routes every player listener to the
 * CallPlayerActivity and starts asynchronous preparation, so start must wait for that activity's
 * prepared callback. start may save the current STREAM_MUSIC level and raise it to the maximum;
 * pause and release put the saved level back. After release the player is gone, and the control
 * methods report zero or false.
 */
package com.app.autocallrecorder.task;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.widget.MediaController;

import com.app.autocallrecorder.activities.CallPlayerActivity;

import java.io.IOException;

public class CallPlayer implements MediaController.MediaPlayerControl {
    private MediaPlayer mediaPlayer = null;
    private String dataSource = null;
    /**
     * -1 means no volume has been saved yet, so pause and release leave the volume alone.
     */
    private int originalVolume = -1;
    private AudioManager audioManager;
    private Context context;

    public CallPlayer(Context context, String dataSource, CallPlayerActivity callback)
            throws IOException {
        this.dataSource = dataSource;
        this.context = context;
        mediaPlayer = new MediaPlayer();
        try {
            // If setting the source throws, the player is released before the exception is
            // rethrown, so a failed constructor does not keep a native player.
            mediaPlayer.setDataSource(dataSource);
        } catch (IOException | RuntimeException e) {
            mediaPlayer.release();
            throw e;
        }
        mediaPlayer.setOnPreparedListener(callback);
        mediaPlayer.setOnInfoListener(callback);
        mediaPlayer.setOnErrorListener(callback);
        mediaPlayer.setOnCompletionListener(callback);
        // prepareAsync returns at once; readiness arrives through the callback's onPrepared.
        mediaPlayer.prepareAsync();
    }

    @Override
    public int getCurrentPosition() {
        if (mediaPlayer != null) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public int getDuration() {
        if (mediaPlayer != null) {
            return mediaPlayer.getDuration();
        }
        return 0;
    }

    @Override
    public boolean isPlaying() {
        if (mediaPlayer != null) {
            return mediaPlayer.isPlaying();
        }
        return false;
    }

    @Override
    public void pause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
        if (audioManager != null) {
            try {
                // Puts back the level saved by start; the player is paused first so the drop is
                // not heard mid-playback.
                if (originalVolume != -1) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void seekTo(int pos) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(pos);
        }
    }

    @Override
    public void start() {
        // PREF_INCREASE_CALL_VOLUME defaults to on. Each start reads the current level again, so
        // after a pause the restored level is the one saved.
        if (Prefs.getBoolean(context, "PREF_INCREASE_CALL_VOLUME", true)) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int newVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVol, 0);
        }
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    @Override
    public int getBufferPercentage() {
        return 100;
    }

    /**
     * Stops, resets and releases the player, then sets it to null so later calls return defaults.
     * It also restores the saved volume in the same way as pause.
     */
    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (audioManager != null) {
            try {
                if (originalVolume != -1) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
