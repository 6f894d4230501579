/*
 * Base activity that the app's screens extend, supplying an up-arrow action bar, keyboard hiding,
 * one non-cancelable progress dialog, toasts, an upgrade prompt and access to an AdsHandler for
 * banner, native and interstitial ads. A static stoppedInBackground flag is set in onStop and
 * cleared by resume, back and any user interaction. When that flag is still set on restart and
 * PREF_SHOW_PASSWORD is on, onRestart opens PasswordPageActivity. The number-editing dialog keeps
 * its EditText in numberInput and starts a contact picker with request code 100. onActivityResult
 * then hands the picked contact to handlePickedContact, which writes the number back into that
 * field.
 */
package com.app.autocallrecorder.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import app.adshandler.AdsHandler;
import app.config.SubscriptionStatus;

import com.app.autocallrecorder.listener.RecordingChangeListener;
import com.app.autocallrecorder.model.Recording;
import com.app.autocallrecorder.lite.R;
import com.app.autocallrecorder.task.AppUtils;
import com.app.autocallrecorder.task.Prefs;

public abstract class BaseActivity extends Activity {
    
    /**
     * Only the latest dialog from showProgressDialog is kept here; hideProgressDialog dismisses
     * that one.
     */
    private Dialog progressDialog;
    private AdsHandler adsHandler;
    /**
     * Static, so every BaseActivity instance shares it: when one activity opens another, the old
     * one's onStop sets it after the new one's onResume cleared it, and the new one's
     * onUserInteraction or onBackPressed clears it again so going back does not prompt for the
     * password.
     */
    private static boolean stoppedInBackground;
    /**
     * Holds the EditText of the open number dialog so onActivityResult can fill it; it is null
     * when no such dialog is open, which turns a late contact result into a no-op.
     */
    private EditText numberInput;
    /**
     * Read once in onCreate from the launch intent; when true, showInterstitialAd returns without
     * requesting anything.
     */
    private boolean fromCallDorado;
    /**
     * Time in milliseconds of the last interstitial request; starting at 0 lets the first call
     * always pass the one-second throttle.
     */
    long lastAdTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adsHandler = new AdsHandler();
        // Any exception while reading the extra is printed, and the flag stays false.
        try {
            fromCallDorado = getIntent().getBooleanExtra("PARAM_FROM_CALL_DORADO", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the app icon and shows the up arrow, whose android.R.id.home click
     * onOptionsItemSelected turns into onBackPressed.
     */
    protected void setActionBarTitle(String title) {
        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(title);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        stoppedInBackground = false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Ask for the password again when coming back from the background
        if (stoppedInBackground && Prefs.getBoolean(this, "PREF_SHOW_PASSWORD", false)) {
            startActivity(new Intent(this, PasswordPageActivity.class));
        }
        // Cleared here as well, so one trip to the background starts the password page once.
        stoppedInBackground = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        stoppedInBackground = true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Cleared after super so that returning to the previous activity, whose onRestart follows,
        // does not count as coming back from the background.
        stoppedInBackground = false;
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Any touch or key in the foreground activity clears the flag, which covers in-app
        // navigation that does not go through a back press.
        stoppedInBackground = false;
    }

    /**
     * Any attached view supplies the window token that hideKeyBoard needs, so the focused view is
     * tried first, then the content view, then the decor root.
     */
    public void hideKeyboardForFocus() {
        View currentFocus = getCurrentFocus();
        if (currentFocus == null) {
            currentFocus = findViewById(android.R.id.content);
        }
        if (currentFocus == null) {
            currentFocus = getWindow().getDecorView().getRootView();
        }
        hideKeyBoard(currentFocus);
    }

    public void hideKeyBoard(View viewWithFocus) {
        if (viewWithFocus == null) {
            return;
        }
        // Flag 0 hides the keyboard with no restrictions; a null view or a missing manager makes
        // the call do nothing.
        final InputMethodManager imm = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
        if (imm != null) {
            imm.hideSoftInputFromWindow(viewWithFocus.getWindowToken(), 0);
        }
    }

    public void showProgressDialog() {
        try {
            // Any dialog already showing is dismissed first, so repeated calls do not stack
            // dialogs that are no longer tracked.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            progressDialog = new Dialog(this, R.style.TransDialog);
            progressDialog.setContentView(R.layout.view_progress_dialog);
            progressDialog.setCancelable(false);
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showToast(int resId) {
        Toast.makeText(this, getResources().getString(resId), Toast.LENGTH_SHORT).show();
    }

    public void showToastText(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    protected void showUpgradeDialog(String msg) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setMessage(msg);
        alertBuilder.setPositiveButton(getString(R.string.upgrade),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            // Opens SubscriptionStatus.UPGRADE_URL in whichever app handles the
                            // view intent; if none can, the exception is ignored and the dialog
                            // still closes.
                            startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(SubscriptionStatus.UPGRADE_URL)));
                        } catch (Exception e) {
                            // ignore
                        }
                        dialog.cancel();
                    }
                });

        // Showing Alert Message
        AlertDialog myAlert = alertBuilder.create();
        myAlert.show();
    }

    /**
     * Requests an interstitial at most once per second: with the last request at 5000 ms, a call
     * at 5600 ms is skipped (600 is not over 1000), and one at 6001 ms passes and moves
     * lastAdTime.
     */
    public void showInterstitialAd() {
        System.out.println("Calling full ads st1");
        if (fromCallDorado) {
            return;
        }

        if (System.currentTimeMillis() - lastAdTime > 1000) {
            lastAdTime = System.currentTimeMillis();
            adsHandler.showFullAds(this, false);
            System.out.println("handle exit  calling from app ");
        }
    }

    public View getBannerAdView() {
        return adsHandler.getBannerView(this);
    }
    public View getNativeAdView() {
        return adsHandler.getNativeView(this);
    }

    public View getBigAdView() {
        return adsHandler.getBigBannerView(this);
    }

    public AdsHandler getAdsHandler() {
        return adsHandler;
    }

    public boolean shouldShowAds() {
        return !SubscriptionStatus.isPremium(this);
    }

    public void loadAds() {
        adsHandler.loadAds(this);
    }

    /**
     * Shows a dialog for editing a recording's phone number, prefilled with recording.phoneNumber
     * and with the cursor at its end; the pick button starts the contacts picker, whose result
     * arrives in onActivityResult.
     */
    public void showUpdateNumberDialog(final Recording recording, final RecordingChangeListener listener) {
        final View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_update_number, null);
        numberInput = inflate.findViewById(R.id.etNumber);
        ImageView pickNumberBtn = inflate.findViewById(R.id.iv_pick_number);
        numberInput.setText(recording.phoneNumber);
        numberInput.setSelection(numberInput.length());
        pickNumberBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pickContactIntent = new Intent(Intent.ACTION_PICK, Phone.CONTENT_URI);
                startActivityForResult(pickContactIntent, 100);
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.enter_number);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String newNumber = numberInput.getText().toString().trim();
                // The trimmed text is compared with the stored number, so " 555 " against "555"
                // renames nothing; only a real change reaches AppUtils.renameRecording with the
                // listener.
                if (!recording.phoneNumber.equals(newNumber)) {
                    AppUtils.renameRecording(BaseActivity.this, recording, newNumber, listener);
                }
                // Cleared on OK and on cancel, so a picker result that arrives afterwards finds no
                // field to fill.
                numberInput = null;
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                numberInput = null;
            }
        });
        builder.setView(inflate);
        builder.create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker started with request code 100 is handled, and only when it returned
        // RESULT_OK with data.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK && data != null) {
            handlePickedContact(numberInput, data);
        }
    }

    /**
     * Reads the number from the picked phone row and writes it into numberInput. dialogView is the
     * field that the number_not_valid toast is shown against. Every failure shows that toast and
     * returns without changing the field.
     */
    private void handlePickedContact(View dialogView, Intent data) {
        if (numberInput == null) {
            return;
        }
        Uri contactData = data.getData();
        if (contactData == null) {
            AppUtils.showToast(dialogView, R.string.number_not_valid);
            return;
        }
        Cursor cursor;
        String searchedNumber = null;
        String[] projection = new String[]{Phone.NUMBER, ContactsContract.Contacts.DISPLAY_NAME};
        try {
            cursor = getContentResolver().query(contactData, projection, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(dialogView, R.string.number_not_valid);
            return;
        }
        if (cursor == null) {
            AppUtils.showToast(dialogView, R.string.number_not_valid);
            return;
        }

        // An empty cursor and a missing NUMBER column both give -1, so both end in the same toast
        // after the cursor is closed.
        int numberColumnIndex = cursor.moveToFirst() ? cursor.getColumnIndex(Phone.NUMBER) : -1;
        if (numberColumnIndex == -1) {
            cursor.close();
            AppUtils.showToast(dialogView, R.string.number_not_valid);
            return;
        }
        // Only the first row is read; the cursor is closed before the empty check, so every path
        // after the query releases it.
        searchedNumber = cursor.getString(numberColumnIndex);
        cursor.close();
        if (TextUtils.isEmpty(searchedNumber)) {
            AppUtils.showToast(dialogView, R.string.number_not_valid);
            return;
        }
        numberInput.setText(searchedNumber);
        numberInput.setSelection(numberInput.length());
    }

}
