/*
 * Settings page for call recording that keeps every option in Prefs. initViews binds the views,
 * restores each control from its stored value with listeners detached, then reattaches this object
 * as the one listener for switches, radio buttons, the audio source spinner and the duration seek
 * bar. The handlers write each change straight back to Prefs; the duration is saved only when a
 * drag ends. Premium status from SubscriptionStatus decides whether ads and the upgrade card show,
 * and whether password and stealth can be turned on; for other users those two switches show an
 * upgrade dialog and flip back off. Two text views work as pickers that open a single-choice
 * dialog and keep the chosen index in the view's tag, and onPageHidden re-syncs state that other
 * screens may have changed.
 */
package com.app.autocallrecorder.pages;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import app.adshandler.AdsHandler;
import app.config.SubscriptionStatus;
import app.inapp.BillingListActivity;

import com.app.autocallrecorder.activities.ChangePasswordActivity;
import com.app.autocallrecorder.activities.SelectedContactActivity;
import com.app.autocallrecorder.task.AppUtils;
import com.app.autocallrecorder.task.Prefs;
import com.app.autocallrecorder.lite.R;
import com.app.autocallrecorder.receiver.OutgoingReceiver;

import java.io.File;

/**
 * A single instance listens to all the switches, radios, the spinner and the seek bar, so each
 * handler tells its source apart by comparing view ids.
 */
public class SettingsScreen extends BasePage implements AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Static so any class can raise it; onPageHidden clears it and reloads both contact summary
     * labels from Prefs.
     */
    public static boolean reloadContacts = false;
    Button callerIdButton;
    LinearLayout bannerTop;
    LinearLayout adsBanner;
    AdsHandler adsHandler;
    private Button upgradeButton;
    private Button changePasswordButton;
    private CompoundButton showNotificationSwitch, passwordSwitch, callRecordSwitch, outgoingToastSwitch, incomingToastSwitch, stealthSwitch, showSoundFileSwitch, noCallLimitSwitch, volumeSwitch;
    private Spinner audioSourceSpinner;
    private TextView audioFormatText, callDeleteText, durationText, hiddenFileText, selectedContactsText, nonSelectedContactsText, recordingDescText;
    private SeekBar durationSeekBar;
    private LinearLayout recordAllLayout, selectedContactsLayout, nonSelectedContactsLayout;
    private RadioButton recordAllRadio, recordSelectedRadio, recordNonSelectedRadio;
    private View rootView;
    private View premiumLayout;
    private View hideIconView;

    public SettingsScreen(Activity activity) {
        super(activity);
    }

    /**
     * Ads, the premium card and the upgrade prompts all hang on this: it is true whenever
     * SubscriptionStatus does not report a premium user.
     */
    private boolean shouldShowAds() {
        return !SubscriptionStatus.isPremium(getContext());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_settings;
    }

    @Override
    public void initViews(View view) {
        changePasswordButton = view.findViewById(R.id.btn_change_password);
        upgradeButton = view.findViewById(R.id.btn_upgrade_now);
        hideIconView = view.findViewById(R.id.rl_hide_icon);
        premiumLayout = view.findViewById(R.id.cv_premium_layout);
        // The card is only ever made visible here, never hidden, so premium users see whatever
        // visibility the layout gives it.
        if (shouldShowAds()) {
            premiumLayout.setVisibility(View.VISIBLE);
        }

        // The hide-icon row stays visible only on API 19 (KitKat) and lower.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            hideIconView.setVisibility(View.GONE);
        }
        rootView = view;
        callerIdButton = view.findViewById(R.id.btn_caller_id);
        showNotificationSwitch = view.findViewById(R.id.sw_shownotification);
        passwordSwitch = view.findViewById(R.id.sw_password);
        callRecordSwitch = view.findViewById(R.id.sw_callrecord);
        noCallLimitSwitch = view.findViewById(R.id.sw_no_call_limit);
        incomingToastSwitch = view.findViewById(R.id.sw_incoming);
        outgoingToastSwitch = view.findViewById(R.id.sw_outgoing);
        stealthSwitch = view.findViewById(R.id.sw_stealth);
        showSoundFileSwitch = view.findViewById(R.id.sw_show_sound_file);
        volumeSwitch = view.findViewById(R.id.sw_volume);

        audioSourceSpinner = view.findViewById(R.id.sp_audio_source);
        audioFormatText = view.findViewById(R.id.sp_audio_format);
        callDeleteText = view.findViewById(R.id.sp_call_delete);
        durationSeekBar = view.findViewById(R.id.sb_max_value);
        durationText = view.findViewById(R.id.tv_record_durcation);
        hiddenFileText = view.findViewById(R.id.tv_hidden_file);
        selectedContactsText = view.findViewById(R.id.tv_selected);
        nonSelectedContactsText = view.findViewById(R.id.tv_non_selected);
        recordingDescText = view.findViewById(R.id.tv_recording_desc);
        recordAllLayout = view.findViewById(R.id.ll_record_all);
        selectedContactsLayout = view.findViewById(R.id.ll_record_selected);
        nonSelectedContactsLayout = view.findViewById(R.id.ll_record_non_selected);
        recordAllRadio = view.findViewById(R.id.rbtn_record_all);
        recordSelectedRadio = view.findViewById(R.id.rbtn_record_selected);
        recordNonSelectedRadio = view.findViewById(R.id.rbtn_record_non_selected);

        // Each summary label shows stored text; with nothing stored, it falls back to "0 "
        // followed by the localized selected or ignored message.
        String lastSelectedContacts = Prefs.getString(getContext(), "PREF_SELECTED_CONTACT_TXT", "0 " + getResources().getString(R.string.selected_contacts_msg));
        selectedContactsText.setText(lastSelectedContacts);

        String lastIgnoredContacts = Prefs.getString(getContext(), "PREF_IGNORED_CONTACT_TXT", "0 " + getResources().getString(R.string.ignore_contacts_msg));
        nonSelectedContactsText.setText(lastIgnoredContacts);

        //Disable listeners
        durationSeekBar.setOnSeekBarChangeListener(null);
        // Progress runs from 0 to 60 minutes, but onProgressChanged pushes 0 up to 1, so the
        // usable range is 1 to 60. The listener is detached around setProgress so restoring the
        // value does not run that handler.
        durationSeekBar.setMax(60);
        // The default of 30 gives the label "30 " plus the plural unit; a stored 1 uses the
        // singular unit instead.
        int duration = Prefs.getInt(getContext(), "PREF_RECORD_DURATION", 30);
        durationText.setText(duration + " " + (duration == 1 ? getResources().getString(R.string.min) : getResources().getString(R.string.mins)));
        durationSeekBar.setProgress(duration);
        durationSeekBar.setOnSeekBarChangeListener(this);

        // Detached so the setSelection restore below is not stored back as if the user had picked
        // it.
        audioSourceSpinner.setOnItemSelectedListener(null);
        audioFormatText.setOnClickListener(this::showAudioFormatDialog);
        callDeleteText.setOnClickListener(this::showCallDeleteDialog);

        // Detached so the setChecked restores below do not write prefs again, show the upgrade
        // dialog for password or stealth, or rename the recordings folder through the sound-file
        // handler.
        showNotificationSwitch.setOnCheckedChangeListener(null);
        passwordSwitch.setOnCheckedChangeListener(null);
        callRecordSwitch.setOnCheckedChangeListener(null);
        incomingToastSwitch.setOnCheckedChangeListener(null);
        outgoingToastSwitch.setOnCheckedChangeListener(null);
        showSoundFileSwitch.setOnCheckedChangeListener(null);
        stealthSwitch.setOnCheckedChangeListener(null);
        recordAllRadio.setOnCheckedChangeListener(null);
        recordSelectedRadio.setOnCheckedChangeListener(null);
        recordNonSelectedRadio.setOnCheckedChangeListener(null);

        // These two are attached before their restore. When the stored value differs from the
        // layout's starting state, the handler runs and sets the duration seek bar's enabled state
        // to match.
        noCallLimitSwitch.setOnCheckedChangeListener(this);
        volumeSwitch.setOnCheckedChangeListener(this);

        // The stored ints are indexes: the spinner position, then positions in
        // audio_format_options and call_delete_options. Call delete defaults to index 4, so that
        // array needs at least five entries.
        audioSourceSpinner.setSelection(Prefs.getInt(getContext(), "PREF_AUDIO_SOURCE", 0));
        int audioFormat = Prefs.getInt(getContext(), "PREF_AUDIO_FORMAT", 0);
        int callDelete = Prefs.getInt(getContext(), "PREF_RECORD_DELETE", 4);
        // The tag holds the chosen index as an Integer; showSingleChoiceDialog unboxes it to
        // preselect a row, so it must be set before either picker can be clicked.
        audioFormatText.setTag(audioFormat);
        callDeleteText.setTag(callDelete);
        callDeleteText.setText(getResources().getStringArray(R.array.call_delete_options)[callDelete]);
        audioFormatText.setText(getResources().getStringArray(R.array.audio_format_options)[audioFormat]);

        showNotificationSwitch.setChecked(Prefs.getBoolean(getContext(), "PREF_NOTIFICATION", true));
        callRecordSwitch.setChecked(Prefs.getBoolean(getContext(), "PREF_RECORD_CALLS", true));

        noCallLimitSwitch.setChecked(Prefs.getBoolean(getContext(), "PREF_NO_CALL_LIMIT", true));
        volumeSwitch.setChecked(Prefs.getBoolean(getContext(), "PREF_INCREASE_CALL_VOLUME", true));

        incomingToastSwitch.setChecked(Prefs.getBoolean(getContext(), "PREF_SHOW_INCOMING_TOAST", true));
        outgoingToastSwitch.setChecked(Prefs.getBoolean(getContext(), "PREF_SHOW_OUTGOING_TOAST", false));
        showSoundFileSwitch.setChecked(Prefs.getBoolean(getContext(), "PREF_SHOW_SOUND_FILE", false));
        stealthSwitch.setChecked(Prefs.getBoolean(getContext(), "STEALTH_NOTIFICATION", false));

        // Stored 0 checks the record-all radio, 1 the selected-contacts radio and 2 the
        // non-selected radio, each with its own description. Any other value leaves no radio
        // checked and the description unchanged.
        int recordingEnable = Prefs.getInt(getContext(), "PREF_CONTACT_RECORD_ID", 0);
        if (recordingEnable == 0) {
            recordAllRadio.setChecked(true);
            recordingDescText.setText(getString(R.string.call_recording_msg));
        }
        if (recordingEnable == 1) {
            recordSelectedRadio.setChecked(true);
            recordingDescText.setText(getString(R.string.selected_recording));
        }
        if (recordingEnable == 2) {
            recordNonSelectedRadio.setChecked(true);
            recordingDescText.setText(getString(R.string.ignored_recording));
        }

        //Enable listeners
        audioSourceSpinner.setOnItemSelectedListener(this);
        // Attached only after every control holds its stored value, so from here on each toggle
        // counts as a user change and is persisted.
        showNotificationSwitch.setOnCheckedChangeListener(this);
        passwordSwitch.setOnCheckedChangeListener(this);
        callRecordSwitch.setOnCheckedChangeListener(this);
        incomingToastSwitch.setOnCheckedChangeListener(this);
        outgoingToastSwitch.setOnCheckedChangeListener(this);
        showSoundFileSwitch.setOnCheckedChangeListener(this);
        stealthSwitch.setOnCheckedChangeListener(this);
        recordAllRadio.setOnCheckedChangeListener(this);
        recordSelectedRadio.setOnCheckedChangeListener(this);
        recordNonSelectedRadio.setOnCheckedChangeListener(this);

        callerIdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Opens the password editor. The password switch is re-synced later by onPageHidden, which
        // reads back whether a password was saved.
        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchIntent(new Intent(getContext(), ChangePasswordActivity.class));
            }
        });
        upgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchIntent(new Intent(getContext(), BillingListActivity.class));
            }
        });

        // Checks whether the recording directory itself is hidden. Its switch listener is already
        // attached here, so unchecking a checked switch inside that method also runs the rename
        // handler.
        updateHiddenFileState(new File(Prefs.getRecordingPath(getContext(), "PREF_RECORDING_PATH")), false);

        selectedContactsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchIntent(new Intent(getContext(), SelectedContactActivity.class));
            }
        });
        // Opens the same activity as the selected-contacts row; the only difference is the boolean
        // extra isIgnored=true.
        nonSelectedContactsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchIntent(new Intent(getContext(), SelectedContactActivity.class).putExtra("isIgnored", true));
            }
        });

        // When AppUtils reports the network as outside India, the incoming and outgoing toast rows
        // are hidden. Their switches still hold and persist their values.
        if (AppUtils.isNetworkOutsideIndia(getActivity())) {
            view.findViewById(R.id.rl_incoming).setVisibility(View.GONE);
            view.findViewById(R.id.rl_outgoing).setVisibility(View.GONE);
        }
        // Runs last, after getPageView's banner containers are in place, so ads are added to a
        // fully bound page.
        loadAds();
    }

    /**
     * Both pickers share showSingleChoiceDialog. The clicked view is the TextView whose tag and
     * text get updated; the dialog titles are fixed strings, not resources.
     */
    private void showAudioFormatDialog(View v) {
        showSingleChoiceDialog((TextView) v, "Select Audio Format", R.array.audio_format_options);
    }

    private void showCallDeleteDialog(View v) {
        showSingleChoiceDialog((TextView) v, "Select Auto Call Delete", R.array.call_delete_options);
    }

    /**
     * The null checks cover a call that comes before initViews. The password listener is attached
     * by then, so a state change here also runs onCheckedChanged, where a non-empty password shows
     * the change button and sets PREF_SHOW_PASSWORD true.
     */
    @Override
    public void onPageHidden() {
        super.onPageHidden();
        if (passwordSwitch != null) {
            String pass = Prefs.getString(getContext(), "PREF_SAVE_PASSWORD", "");
            passwordSwitch.setChecked(!TextUtils.isEmpty(pass));
        }
        // The flag is cleared before the reload, so the labels are re-read once for each time it
        // is raised.
        if (reloadContacts) {
            reloadContacts = false;
            if (selectedContactsText != null) {
                String lastSelectedContacts = Prefs.getString(getContext(), "PREF_SELECTED_CONTACT_TXT", "0 " + getResources().getString(R.string.selected_contacts_msg));
                selectedContactsText.setText(lastSelectedContacts);
            }
            if (nonSelectedContactsText != null) {
                String lastIgnoredContacts = Prefs.getString(getContext(), "PREF_IGNORED_CONTACT_TXT", "0 " + getResources().getString(R.string.ignore_contacts_msg));
                nonSelectedContactsText.setText(lastIgnoredContacts);
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (compoundButton.getId() == showNotificationSwitch.getId()) {
            Prefs.putBoolean(getContext(), "PREF_NOTIFICATION", isChecked);
        } else if (compoundButton.getId() == passwordSwitch.getId()) {
            // Turning the password on is premium-only. For other users the switch is flipped back
            // and the handler returns early.
            if (isChecked) {
                if (shouldShowAds()) {
                    showUpgradeDialog();
                    // The listener is detached around the revert so setChecked(false) does not
                    // re-enter the else branch and clear the saved password.
                    passwordSwitch.setOnCheckedChangeListener(null);
                    passwordSwitch.setChecked(false);
                    passwordSwitch.setOnCheckedChangeListener(this);
                    return;
                }
                String pass = Prefs.getString(getContext(), "PREF_SAVE_PASSWORD", "");
                // No password saved yet. Here setChecked(false) does re-enter this handler,
                // because the listener is attached, and that run hides the change button and
                // stores an empty password before the editor opens.
                if (TextUtils.isEmpty(pass)) {
                    passwordSwitch.setChecked(false);
                    launchIntent(new Intent(getContext(), ChangePasswordActivity.class));
                    Prefs.putBoolean(getContext(), "PREF_SHOW_PASSWORD", false);
                } else {
                    changePasswordButton.setVisibility(View.VISIBLE);
                    Prefs.putBoolean(getContext(), "PREF_SHOW_PASSWORD", true);
                }
            } else {
                // Turning it off clears the stored password to "", so onPageHidden will keep the
                // switch off until a new one is saved.
                Prefs.putBoolean(getContext(), "PREF_SHOW_PASSWORD", false);
                changePasswordButton.setVisibility(View.GONE);
                Prefs.putString(getContext(), "PREF_SAVE_PASSWORD", "");
            }
        } else if (compoundButton.getId() == callRecordSwitch.getId()) {
            Prefs.putBoolean(getContext(), "PREF_RECORD_CALLS", isChecked);
        } else if (compoundButton.getId() == noCallLimitSwitch.getId()) {
            Prefs.putBoolean(getContext(), "PREF_NO_CALL_LIMIT", isChecked);
            // While there is no call limit, the duration cannot be changed.
            durationSeekBar.setEnabled(!isChecked);
        } else if (compoundButton.getId() == volumeSwitch.getId()) {
            Prefs.putBoolean(getContext(), "PREF_INCREASE_CALL_VOLUME", isChecked);
        } else if (compoundButton.getId() == incomingToastSwitch.getId()) {
            Prefs.putBoolean(getContext(), "PREF_SHOW_INCOMING_TOAST", isChecked);
        } else if (compoundButton.getId() == outgoingToastSwitch.getId()) {
            Prefs.putBoolean(getContext(), "PREF_SHOW_OUTGOING_TOAST", isChecked);
        } else if (compoundButton.getId() == showSoundFileSwitch.getId()) {
            // The flag is written and then read back, so recordingHidden follows isChecked. When
            // checked, ".Auto Call Recorder Lite Recordings" under the recording path is renamed
            // to "Auto Call Recorder Lite Recordings"; when unchecked, the opposite rename
            // happens.
            Prefs.putBoolean(getContext(), "PREF_SHOW_SOUND_FILE", isChecked);
            boolean recordingHidden = Prefs.getBoolean(getContext(), "PREF_SHOW_SOUND_FILE", false);
            String recordingPath = Prefs.getRecordingPath(getContext(), "PREF_RECORDING_PATH");
            // Rename the recordings folder, adding or removing the leading dot that hides it
            String hiddenName = (recordingHidden ? "." : "")
                    + "Auto Call Recorder Lite Recordings";
            String unhiddenName = (recordingHidden ? "" : ".")
                    + "Auto Call Recorder Lite Recordings";
            File hiddenFile = new File(recordingPath + File.separator + hiddenName);
            File unhiddenFile = new File(recordingPath + File.separator + unhiddenName);
            // renameTo returns false if the source folder is missing or the move fails, and then
            // no media scan runs.
            if (hiddenFile.renameTo(unhiddenFile)) {
                // After a successful rename, each child name is replaced in place by its absolute
                // path under the renamed folder. The loop guard tolerates list() returning null.
                String[] filePaths = unhiddenFile.list();
                for (int i = 0; filePaths != null && i < filePaths.length; i++) {
                    filePaths[i] = new File(unhiddenFile, filePaths[i]).getAbsolutePath();
                }
                AppUtils.scanMediaFiles(getContext(), filePaths);
            }
        } else if (compoundButton.getId() == stealthSwitch.getId()) {
            // Stealth is premium-only as well. The listener is detached around the revert, so the
            // revert neither stores false nor calls disableStealthMode.
            if (shouldShowAds()) {
                showUpgradeDialog();
                stealthSwitch.setOnCheckedChangeListener(null);
                stealthSwitch.setChecked(false);
                stealthSwitch.setOnCheckedChangeListener(this);
                return;
            }
            Prefs.putBoolean(getContext(), "STEALTH_NOTIFICATION", isChecked);
            if (isChecked) {
                OutgoingReceiver.enableStealthMode(getContext());
            } else {
                OutgoingReceiver.disableStealthMode(getContext());
            }
        } else if (compoundButton.getId() == recordAllRadio.getId()) {
            // The radios are made exclusive by hand. The ones being cleared run this handler with
            // isChecked false and do nothing, so only the newly checked option writes
            // PREF_CONTACT_RECORD_ID.
            if (isChecked) {
                Prefs.putInt(getContext(), "PREF_CONTACT_RECORD_ID", 0);
                recordSelectedRadio.setChecked(false);
                recordNonSelectedRadio.setChecked(false);
                recordingDescText.setText(getString(R.string.call_recording_msg));
            }
        } else if (compoundButton.getId() == recordSelectedRadio.getId()) {
            if (isChecked) {
                recordingDescText.setText(getString(R.string.selected_recording));
                Prefs.putInt(getContext(), "PREF_CONTACT_RECORD_ID", 1);
                recordAllRadio.setChecked(false);
                recordNonSelectedRadio.setChecked(false);
            }
        } else if (compoundButton.getId() == recordNonSelectedRadio.getId()) {
            if (isChecked) {
                Prefs.putInt(getContext(), "PREF_CONTACT_RECORD_ID", 2);
                recordAllRadio.setChecked(false);
                recordSelectedRadio.setChecked(false);
                recordingDescText.setText(getString(R.string.ignored_recording));
            }
        }
    }

    /**
     * The single positive button opens SubscriptionStatus.UPGRADE_URL with ACTION_VIEW. Any
     * exception from launching it is caught, so the dialog is still dismissed.
     */
    private void showUpgradeDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setMessage(R.string.upgrade_msg);
        alertDialog.setPositiveButton(R.string.download_now, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    launchIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(SubscriptionStatus.UPGRADE_URL)));
                } catch (Exception e) {
                }
                dialog.dismiss();
            }
        });
        AlertDialog dialog = alertDialog.create();
        dialog.show();
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // The id check keeps any other AdapterView routed here from overwriting the audio source;
        // the stored value is the raw position.
        if (adapterView.getId() == audioSourceSpinner.getId()) {
            Prefs.putInt(getContext(), "PREF_AUDIO_SOURCE", position);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // A progress of 0 is pushed back to 1. setProgress(1) re-enters this callback with 1, and
        // the local is also set, so this call's label reads "1 " with the singular unit. For
        // example, 45 gives "45 " with the plural unit. Nothing is saved here.
        if (progress == 0) {
            seekBar.setProgress(1);
            progress = 1;
        }
        durationText.setText(progress + " " + (progress == 1 ? getResources().getString(R.string.min) : getResources().getString(R.string.mins)));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The value is saved only when the drag ends. Dragging from 30 to 45 writes 45 once, not
        // every step in between.
        Prefs.putInt(getContext(), "PREF_RECORD_DURATION", seekBar.getProgress());
    }

    /**
     * java.io.File treats a name starting with a dot as hidden on Android. A hidden directory
     * disables and unchecks the sound-file switch and shows the notice text. Otherwise the switch
     * is re-enabled and keeps its checked state.
     */
    private void updateHiddenFileState(File hiddenFile, boolean always) {
        if (hiddenFile.isHidden()) {
            showSoundFileSwitch.setEnabled(false);
            showSoundFileSwitch.setChecked(false);
            hiddenFileText.setVisibility(View.VISIBLE);
        } else {
            showSoundFileSwitch.setEnabled(true);
            hiddenFileText.setVisibility(View.GONE);
        }
    }

    /**
     * items is an array resource id. The row matching the Integer in the view's tag starts out
     * checked; if no Integer tag has been set, the unboxing cast fails.
     */
    private void showSingleChoiceDialog(final TextView editText, final String title, int items) {
        int clickedSingleChoice = (Integer) editText.getTag();
        Activity activity = getActivity();
        assert activity != null;
        final String[] singleChoiceItems = getResources().getStringArray(items);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                activity,
                R.layout.recording_select_dialog_singlechoice, singleChoiceItems);
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setSingleChoiceItems(adapter, clickedSingleChoice, (di, which) -> onChoiceSelected(editText, singleChoiceItems, di, which))
                .create()
                .show();
    }

    /**
     * The dialog is cancelled first. Then the index goes into the tag so the next dialog
     * preselects it, and the view's label is updated. The value is persisted by matching the view
     * id; which is an index into the same array the dialog showed.
     */
    private void onChoiceSelected(TextView editText, String[] singleChoiceItems, DialogInterface di, int which) {
        di.cancel();
        editText.setTag(which);
        editText.setText(singleChoiceItems[which]);

        if (editText.getId() == callDeleteText.getId()) {
            Prefs.putInt(getContext(), "PREF_RECORD_DELETE", which);
        } else if (editText.getId() == audioFormatText.getId()) {
            Prefs.putInt(getContext(), "PREF_AUDIO_FORMAT", which);
        }
    }

    /**
     * Each call creates a fresh AdsHandler. Only non-premium users get the top and bottom banner
     * containers shown and filled.
     */
    public void loadAds() {
        adsHandler = new AdsHandler();

        if (shouldShowAds()) {
            View view = getPageView();
            System.out.println(" Admobrework calling setting onres");
            adsBanner = view.findViewById(R.id.adsbanner);
            bannerTop = view.findViewById(R.id.bannertop);
            LinearLayout adsbottom = view.findViewById(R.id.adsbottom);
            LinearLayout bannernativeads2 = view.findViewById(R.id.bannernativeads2);
            LinearLayout bannernativeads3 = view.findViewById(R.id.bannernativeads3);
            TextView tv_action = view.findViewById(R.id.new_action_removeads);
            adsBanner.setVisibility(View.VISIBLE);
            bannerTop.setVisibility(View.VISIBLE);
            // The containers are emptied before adding, so calling this again does not stack
            // banners. The two native containers are only cleared.
            try {
                bannerTop.removeAllViews();
            } catch (Exception e) {
            }

            bannerTop.addView(adsHandler.getTopBanner(getActivity()));
            // The remove-ads label opens the same billing screen as the upgrade button.
            tv_action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchIntent(new Intent(getContext(), BillingListActivity.class));
                }
            });
            adsbottom.removeAllViews();
            bannernativeads2.removeAllViews();
            bannernativeads3.removeAllViews();
            adsbottom.addView(adsHandler.getBottomBanner(getActivity()));
        }


    }
}
