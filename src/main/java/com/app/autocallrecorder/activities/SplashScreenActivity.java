package com.app.autocallrecorder.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.app.autocallrecorder.task.Prefs;

public class SplashScreenActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, MainActivity.class));
        // The lock screen goes on top of the list
        if (Prefs.getBoolean(this, "PREF_SHOW_PASSWORD", false)) {
            startActivity(new Intent(this, PasswordPageActivity.class));
        }
        finish();
    }
}
