package com.app.autocallrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.app.autocallrecorder.TestSupport.assertOpened;
import static com.app.autocallrecorder.TestSupport.nextScreen;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import app.inapp.BillingHelper;
import app.inapp.BillingListActivity;

import com.app.autocallrecorder.activities.MainActivity;
import com.app.autocallrecorder.activities.SelectedContactActivity;
import com.app.autocallrecorder.lite.R;
import com.app.autocallrecorder.model.ContactEntry;
import com.app.autocallrecorder.pages.SettingsScreen;
import com.app.autocallrecorder.task.AppUtils;
import com.app.autocallrecorder.task.Prefs;

import java.io.File;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

/** Issue 5: the settings page, reached from MainActivity's settings menu item, and the contacts screens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Application app;
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // BillingHelper keeps the owned tiers in a static set that every test in the JVM shares.
        // Clearing it here and in tearDown makes each test start as a free user.
        BillingHelper.resetForTest();
        // This is a static flag on SettingsScreen, so a value left by another test would carry
        // over unless it is reset here.
        SettingsScreen.reloadContacts = false;
    }

    @After
    public void tearDown() {
        BillingHelper.resetForTest();
    }

    private MainActivity openSettings() {
        main = TestSupport.openSettings();
        return main.get();
    }

    private static void click(MainActivity a, int id) {
        a.findViewById(id).performClick();
        // Idling the main looper runs work the click posted, such as listeners and dialogs, before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean checked(MainActivity a, int id) {
        return ((CompoundButton) a.findViewById(id)).isChecked();
    }

    private static String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void pickInDialog(MainActivity a, int textId, int which) {
        click(a, textId);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The click passes no view, and the row index is both its position and its id.
        dialog.getListView().performItemClick(null, which, which);
        shadowOf(Looper.getMainLooper()).idle();
        // Picking a row must also close the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void everyControlIsStoredAndShownWhenThePageIsReopened() {
        MainActivity a = openSettings();
        String[] formats = a.getResources().getStringArray(R.array.audio_format_options);
        String[] deletes = a.getResources().getStringArray(R.array.call_delete_options);
        String min = a.getString(R.string.min), mins = a.getString(R.string.mins);
        // These are the defaults on fresh prefs: 30 minutes and the fifth delete option, matching
        // the default 4 read below.
        assertEquals("30 " + mins, text(a, R.id.tv_record_durcation));
        assertEquals(deletes[4], text(a, R.id.sp_call_delete));

        // Each switch is clicked once, so it flips away from its default. Each Prefs read below
        // passes the opposite of the expected value as its default, so a key that was never saved
        // fails the assertion.
        int[] flipped = {R.id.sw_callrecord, R.id.sw_shownotification, R.id.sw_volume,
                R.id.sw_incoming, R.id.sw_outgoing, R.id.sw_no_call_limit};
        for (int id : flipped) {
            click(a, id);
        }
        ((Spinner) a.findViewById(R.id.sp_audio_source)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        pickInDialog(a, R.id.sp_audio_format, 1);
        pickInDialog(a, R.id.sp_call_delete, 0);
        assertEquals(formats[1], text(a, R.id.sp_audio_format));

        // No call limit is off, so the seek bar takes a touch; its far left (0) is raised to 1
        SeekBar seekBar = a.findViewById(R.id.sb_max_value);
        assertTrue(seekBar.isEnabled());
        long t = SystemClock.uptimeMillis();
        // x = 0 is the far left of the bar.
        seekBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 5, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 0, 5, 0));
        assertEquals(1, seekBar.getProgress());
        // A value of 1 uses the singular "min", while 30 uses "mins".
        assertEquals("1 " + min, text(a, R.id.tv_record_durcation));

        // The record-mode radios are exclusive
        click(a, R.id.rbtn_record_selected);
        assertEquals(a.getString(R.string.selected_recording), text(a, R.id.tv_recording_desc));
        assertFalse(checked(a, R.id.rbtn_record_all));
        click(a, R.id.rbtn_record_non_selected);
        assertFalse(checked(a, R.id.rbtn_record_selected));
        assertFalse(checked(a, R.id.rbtn_record_all));

        assertFalse(Prefs.getBoolean(a, "PREF_RECORD_CALLS", true));
        assertFalse(Prefs.getBoolean(a, "PREF_NOTIFICATION", true));
        assertFalse(Prefs.getBoolean(a, "PREF_INCREASE_CALL_VOLUME", true));
        assertFalse(Prefs.getBoolean(a, "PREF_SHOW_INCOMING_TOAST", true));
        assertTrue(Prefs.getBoolean(a, "PREF_SHOW_OUTGOING_TOAST", false));
        assertFalse(Prefs.getBoolean(a, "PREF_NO_CALL_LIMIT", true));
        assertEquals(2, Prefs.getInt(a, "PREF_AUDIO_SOURCE", 0));
        assertEquals(1, Prefs.getInt(a, "PREF_AUDIO_FORMAT", 0));
        assertEquals(0, Prefs.getInt(a, "PREF_RECORD_DELETE", 4));
        assertEquals(1, Prefs.getInt(a, "PREF_RECORD_DURATION", 30));
        // Choosing the non-selected mode stores 2.
        assertEquals(2, Prefs.getInt(a, "PREF_CONTACT_RECORD_ID", 0));

        // Going back and reopening through the menu rebuilds the page from the saved prefs in the
        // same activity.
        a.onBackPressed();
        shadowOf(a).clickMenuItem(R.id.action_settings);
        shadowOf(Looper.getMainLooper()).idle();
        // sw_outgoing is left out here because its click turned it on.
        for (int id : new int[]{R.id.sw_callrecord, R.id.sw_shownotification, R.id.sw_volume,
                R.id.sw_incoming, R.id.sw_no_call_limit}) {
            assertFalse(checked(a, id));
        }
        assertTrue(checked(a, R.id.sw_outgoing));
        assertEquals(2, ((Spinner) a.findViewById(R.id.sp_audio_source)).getSelectedItemPosition());
        assertEquals(formats[1], text(a, R.id.sp_audio_format));
        assertEquals(deletes[0], text(a, R.id.sp_call_delete));
        assertEquals(1, ((SeekBar) a.findViewById(R.id.sb_max_value)).getProgress());
        assertEquals("1 " + min, text(a, R.id.tv_record_durcation));
        assertTrue(checked(a, R.id.rbtn_record_non_selected));
        assertFalse(checked(a, R.id.rbtn_record_all));
    }

    @Test
    public void freeUserIsRefusedLockAndStealthAndOfferedThePlans() {
        MainActivity a = openSettings();
        assertEquals(View.VISIBLE, a.findViewById(R.id.cv_premium_layout).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.adsbanner).getVisibility());
        // The free user gets a single child in the top banner.
        assertEquals(1, ((ViewGroup) a.findViewById(R.id.bannertop)).getChildCount());

        click(a, R.id.sw_password);
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.upgrade_msg), shadowOf(first).getMessage().toString());
        assertFalse(checked(a, R.id.sw_password));
        assertFalse(Prefs.getBoolean(a, "PREF_SHOW_PASSWORD", false));

        click(a, R.id.sw_stealth);
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        // Each refused switch shows a new dialog of its own.
        assertNotSame(first, second);
        assertEquals(a.getString(R.string.upgrade_msg), shadowOf(second).getMessage().toString());
        assertFalse(checked(a, R.id.sw_stealth));
        assertFalse(Prefs.getBoolean(a, "STEALTH_NOTIFICATION", false));
        // The alias is not disabled, so stealth mode was never applied.
        assertTrue(app.getPackageManager().getComponentEnabledSetting(new ComponentName(app,
                "com.app.autocallrecorder.activities.LauncherAlias"))
                != PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
        // A refusal opens no other screen.
        assertNull(nextScreen(app));

        click(a, R.id.btn_upgrade_now);
        assertOpened(BillingListActivity.class, nextScreen(app));
        click(a, R.id.new_action_removeads);
        assertOpened(BillingListActivity.class, nextScreen(app));
        assertEquals("no lock, no change-password button", View.GONE,
                a.findViewById(R.id.btn_change_password).getVisibility());
    }

    @Test
    public void showSoundFilesRenamesTheRecordingsFolder() throws Exception {
        File root = new File(Prefs.getRecordingPath(app, "PREF_RECORDING_PATH"));
        File hidden = new File(root, ".Auto Call Recorder Lite Recordings");
        File shown = new File(root, "Auto Call Recorder Lite Recordings");
        // mkdirs gives false when the folder already exists, so an existing directory also passes.
        assertTrue(hidden.mkdirs() || hidden.isDirectory());
        // The timestamp keeps the name new, because createNewFile fails on a file that already
        // exists.
        String name = "Rec1-TP1" + System.currentTimeMillis() + "TP2TP35551234567TP4incomingTP5.amr";
        assertTrue(new File(hidden, name).createNewFile());
        MainActivity a = openSettings();

        click(a, R.id.sw_show_sound_file);
        assertTrue(new File(shown, name).isFile());
        // The moved file is handed to the media scanner under its new path.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(new File(shown, name).getAbsolutePath()));
        assertFalse(hidden.exists());
        // The recordings folder the app reports follows the rename.
        assertEquals(shown.getAbsolutePath(), AppUtils.getRecordingsDir(app).getAbsolutePath());

        click(a, R.id.sw_show_sound_file);
        assertTrue(new File(hidden, name).isFile());
        assertFalse(shown.exists());
        assertEquals(hidden.getAbsolutePath(), AppUtils.getRecordingsDir(app).getAbsolutePath());
    }

    /** The phone's contacts: one without a number. */
    public static class Contacts extends TestSupport.QueryOnlyProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{Phone.DISPLAY_NAME, Phone.NUMBER});
            cursor.addRow(new Object[]{"Alice", "+91 98765 43210"});
            // Bob has no number, so the contacts screen lists only Alice and Carol, as
            // contactsScreen checks.
            cursor.addRow(new Object[]{"Bob", null});
            cursor.addRow(new Object[]{"Carol", "5551234567"});
            return cursor;
        }
    }

    /** Opens the contacts screen from a settings row; checks the given rows (if any) and presses done. */
    private ListView contactsScreen(MainActivity a, int row, boolean ignored, int... check) {
        click(a, row);
        // nextScreen skips the permission request, so this is the contacts screen itself.
        Intent intent = nextScreen(app);
        assertOpened(SelectedContactActivity.class, intent);
        // The non-selected row opens the same screen with isIgnored true.
        assertEquals(ignored, intent.getBooleanExtra("isIgnored", false));
        // MainActivity is paused and resumed as on a real trip to the other screen, so the counts
        // read afterwards are those shown on return.
        main.pause();
        SelectedContactActivity screen = Robolectric.buildActivity(SelectedContactActivity.class, intent).setup().get();
        ListView list = screen.findViewById(R.id.lv_contacts);
        assertEquals(2, list.getCount());
        assertEquals("Alice\n+91 98765 43210", list.getItemAtPosition(0));
        assertEquals("Carol\n5551234567", list.getItemAtPosition(1));
        // With no rows given, done is not pressed and the saved list is left as it was.
        if (check.length > 0) {
            for (int position : check) {
                list.performItemClick(null, position, position);
            }
            screen.findViewById(R.id.btn_done).performClick();
            // Pressing done finishes the screen.
            assertTrue(screen.isFinishing());
        }
        main.resume();
        return list;
    }

    @Test
    public void contactsScreensSaveTheCheckedContactsAndSettingsShowsTheCount() {
        // Registering under the contacts authority makes the app's contact query receive these
        // three rows.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        MainActivity a = openSettings();

        contactsScreen(a, R.id.ll_record_selected, false, 1);
        ArrayList<ContactEntry> selected = Prefs.loadContacts(a, "PREF_LIST_SELECTED");
        assertEquals(1, selected.size());
        assertEquals("Carol", selected.get(0).name);
        assertEquals("5551234567", selected.get(0).number);
        assertEquals("1 " + a.getString(R.string.selected_contacts_msg), text(a, R.id.tv_selected));

        // The ignored list is saved under its own key and does not change the selected list.
        contactsScreen(a, R.id.ll_record_non_selected, true, 0);
        ArrayList<ContactEntry> ignored = Prefs.loadContacts(a, "PREF_LIST_IGNORED");
        assertEquals(1, ignored.size());
        assertEquals("+91 98765 43210", ignored.get(0).number);
        assertEquals("1 " + a.getString(R.string.ignore_contacts_msg), text(a, R.id.tv_non_selected));

        // Reopening the screen shows the earlier save: Carol at row 1 is checked and Alice is not.
        ListView again = contactsScreen(a, R.id.ll_record_selected, false);
        assertFalse(again.isItemChecked(0));
        assertTrue(again.isItemChecked(1));
    }
}
