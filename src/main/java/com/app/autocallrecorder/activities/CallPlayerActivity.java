package com.app.autocallrecorder.activities;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.MediaController;
import android.widget.TextView;

import com.app.autocallrecorder.lite.R;
import com.app.autocallrecorder.task.AppUtils;
import com.app.autocallrecorder.task.CallPlayer;

import java.io.File;

/**
 * Plays one recording from the "PARAM_FILE_PATH" extra, with a MediaController that stays up until
 * hidden.
 */
public class CallPlayerActivity extends BaseActivity implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {
    private CallPlayer player;
    private MediaController mediaController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_player);
        String path = getIntent().getStringExtra("PARAM_FILE_PATH");
        TextView numberText = findViewById(R.id.tv_player_number);
        mediaController = new MediaController(this);
        try {
            // The number and the player are set in one try, so a failure in either closes the
            // screen.
            numberText.setText(AppUtils.parseNumber(new File(path).getName()));
            player = new CallPlayer(this, path, this);
        } catch (Exception e) {
            // IOException or a source the player refuses
            e.printStackTrace();
            showToast(R.string.cannot_play_recording);
            finish();
            return;
        }
        // Reached only when the player was built, so the controller never gets a null player.
        mediaController.setMediaPlayer(player);
        mediaController.setAnchorView(findViewById(R.id.player_anchor));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // No player means the screen is closing, so the controls are not shown then.
        if (player != null) {
            mediaController.show(0);
        }
        // Returns false: the touch only shows the controls and is not consumed.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        player.start();
        // show(0) keeps the controls up with no timeout.
        mediaController.show(0);
    }

    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        return false;
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        showToast(R.string.cannot_play_recording);
        finish();
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // The controls stay up at the end so the user can play it again.
        mediaController.show(0);
    }

    @Override
    protected void onDestroy() {
        // Hidden before the window goes away, so the controller's popup does not outlive it.
        mediaController.hide();
        if (player != null) {
            try {
                player.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared so a late touch event does not reach a released player.
            player = null;
        }
        super.onDestroy();
    }
}
