package com.app.autocallrecorder.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.app.autocallrecorder.lite.R;
import com.app.autocallrecorder.pages.PasswordRecoveryPage;
import com.app.autocallrecorder.task.Prefs;

public class PasswordPageActivity extends BaseActivity {

    private EditText passwordInput;
    private PasswordRecoveryPage recoveryPage;
    private boolean unlocked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_page);
        passwordInput = findViewById(R.id.et_password);
        Button unlockButton = findViewById(R.id.btn_unlock);
        TextView forgotPassword = findViewById(R.id.tv_forgot_password);

        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE) {
                    onSubmit();
                    return true;
                }
                return false;
            }
        });
        unlockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmit();
            }
        });
        if (Prefs.getBoolean(this, "PREF_PASSWORD_RECOVERY_ENABLE", false)) {
            forgotPassword.setVisibility(View.VISIBLE);
            forgotPassword.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRecoveryPage();
                }
            });
        }
    }

    private void onSubmit() {
        String password = passwordInput.getText().toString();
        if (!password.equals(Prefs.getString(this, "PREF_SAVE_PASSWORD", ""))) {
            passwordInput.setError(getString(R.string.wrong_password));
            return;
        }
        hideKeyBoard(passwordInput);
        unlocked = true;
        finish();
    }

    private void showRecoveryPage() {
        // The page's right answer opens ChangePasswordActivity and closes the app's screens itself
        recoveryPage = new PasswordRecoveryPage(this);
        setContentView(recoveryPage.createView());
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (recoveryPage != null) {
            recoveryPage.inflateMenu(menu, getMenuInflater());
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (recoveryPage != null && recoveryPage.onMenuItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void startActivity(Intent intent) {
        // BaseActivity.onRestart asks for the lock again: this is the lock, don't stack another one
        if (intent.getComponent() != null
                && PasswordPageActivity.class.getName().equals(intent.getComponent().getClassName())) {
            return;
        }
        super.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void finish() {
        // Leaving without the password (back, or the recovery page closing) closes the app locked
        if (unlocked) {
            super.finish();
        } else {
            finishAffinity();
        }
    }
}
