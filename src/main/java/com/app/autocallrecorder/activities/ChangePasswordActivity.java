package com.app.autocallrecorder.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.app.autocallrecorder.lite.R;
import com.app.autocallrecorder.modes.PasswordRecoveryMode;
import com.app.autocallrecorder.pages.PasswordRecoveryPage;
import com.app.autocallrecorder.task.Prefs;

/**
 * Sets a new password, then, on the same screen, the security question used to recover it.
 */
public class ChangePasswordActivity extends BaseActivity {

    private EditText passwordInput;
    private EditText confirmInput;
    private PasswordRecoveryPage recoveryPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        setActionBarTitle(getString(R.string.change_password));
        passwordInput = findViewById(R.id.et_new_password);
        confirmInput = findViewById(R.id.et_confirm_password);
        confirmInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL covers the Enter key of a hardware keyboard; DONE covers the soft
                // keyboard's action.
                if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE) {
                    onSubmit();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // After submit the recovery page owns the menu; invalidateOptionsMenu makes this run
        // again.
        if (recoveryPage != null) {
            recoveryPage.inflateMenu(menu, getMenuInflater());
        } else {
            getMenuInflater().inflate(R.menu.cml_change_password, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (recoveryPage != null) {
            return recoveryPage.onMenuItemSelected(item) || super.onOptionsItemSelected(item);
        }
        if (item.getItemId() == R.id.menu_next) {
            onSubmit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void onSubmit() {
        String password = passwordInput.getText().toString();
        String confirm = confirmInput.getText().toString();
        // Checks run in order and stop at the first error: empty, fewer than 4 characters, then a
        // confirmation that differs. For example, "123" fails on length before any match test.
        if (TextUtils.isEmpty(password)) {
            passwordInput.setError(getString(R.string.enter_password));
            passwordInput.requestFocus();
            return;
        } else if (password.length() < 4) {
            passwordInput.setError(getString(R.string.password_minimum_characters));
            passwordInput.requestFocus();
            return;
        } else if (!password.equals(confirm)) {
            confirmInput.setError(getString(R.string.password_not_match));
            confirmInput.requestFocus();
            return;
        }
        // Stored before the recovery step, so leaving that step still keeps the new password and
        // the flag.
        Prefs.putString(this, "PREF_SAVE_PASSWORD", password);
        Prefs.putBoolean(this, "PREF_SHOW_PASSWORD", true);
        hideKeyBoard(confirmInput);

        // Then the security question and answer; the page closes this screen when saved
        recoveryPage = new PasswordRecoveryPage(this, PasswordRecoveryMode.SET_PASSWORD_RECOVERY);
        setContentView(recoveryPage.createView());
        // Rebuilds the menu so the recovery page's items replace menu_next.
        invalidateOptionsMenu();
    }
}
