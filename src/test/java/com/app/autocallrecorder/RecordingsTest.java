package com.app.autocallrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.app.autocallrecorder.TestSupport.await;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.TextView;

import app.config.SubscriptionStatus;
import app.inapp.BillingHelper;

import com.a.a.a_2;
import com.app.autocallrecorder.activities.AddNoteActivity;
import com.app.autocallrecorder.activities.CallPlayerActivity;
import com.app.autocallrecorder.activities.MainActivity;
import com.app.autocallrecorder.activities.SplashScreenActivity;
import com.app.autocallrecorder.lite.R;
import com.app.autocallrecorder.receiver.OutgoingReceiver;
import com.app.autocallrecorder.task.AppUtils;
import com.app.autocallrecorder.task.Prefs;
import com.app.autocallrecorder.task.RecordingLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Job 2: the recordings list, playing a recording, its note, changing its number. */
@RunWith(RobolectricTestRunner.class)
public class RecordingsTest {
    /**
     * Shorthands for the two call types used in file names.
     */
    private static final String OUT = OutgoingReceiver.CALL_TYPE_OUTGOING;
    private static final String IN = OutgoingReceiver.incomingType;
    private Application app;

    /** The phone's contacts: phone lookups by number, and two picked phone rows (one without a number). */
    public static class Contacts extends TestSupport.QueryOnlyProvider {
        /**
         * Rows are filled in the order of the caller's projection. For picked rows, that means
         * number first, then name, as the test's assertions rely on.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            String last = uri.getLastPathSegment();
            // For a lookup, the last path segment is the number, and only 5551001 has a name. Any
            // other number returns an empty cursor.
            if (uri.getPath().startsWith("/phone_lookup/")) {
                if ("5551001".equals(last)) {
                    cursor.addRow(new Object[]{"Alice"});
                }
            } else if ("71".equals(last)) {
                cursor.addRow(new Object[]{"5550177", "Carol"});
            } else if ("72".equals(last)) {
                // Row 72 has a name but no number, so the pick must be refused.
                cursor.addRow(new Object[]{null, "Dave"});
            }
            return cursor;
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The loader singleton is cleared by reflection so each test loads its own files instead
        // of a cached list.
        Field instance = RecordingLoader.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        MainActivity.newRecordingAdded = false;
        BillingHelper.resetForTest();
        // Every tier is off, so the list starts as free, with ad rows.
        SubscriptionStatus.proActive = SubscriptionStatus.yearlyActive = SubscriptionStatus.halfYearActive =
                SubscriptionStatus.monthlyActive = SubscriptionStatus.weeklyActive = false;
        // All permissions are granted up front, so the splash moves straight to MainActivity as
        // launch() expects.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.PROCESS_OUTGOING_CALLS, Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.POST_NOTIFICATIONS);
        // Recordings and notes from earlier tests are deleted. The folder is then recreated
        // because rec() needs it to exist.
        wipe(AppUtils.getRecordingsDir(app));
        wipe(new File(AppUtils.recordingsRoot, ".Notes"));
        AppUtils.getRecordingsDir(app).mkdirs();
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
    }

    @After
    public void tearDown() {
        BillingHelper.resetForTest();
    }

    /**
     * Only files directly inside the folder are deleted; subfolders are left.
     */
    private static void wipe(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    /**
     * Calendar days back, at the same time of day.
     */
    private static long daysAgo(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -days);
        return c.getTimeInMillis();
    }

    /** A recording file named the way CallRecordService names it. */
    private File rec(String number, String type, long millis) throws IOException {
        // The file name is built field by field: time after TP1, number between TP3 and TP4, call
        // type after TP4.
        File f = new File(AppUtils.getRecordingsDir(app), AppUtils.FILE_PREFIX + "1-TP1" + millis + "TP2TP3"
                + number + "TP4" + type + "TP5" + "4417093326158" + ".amr");
        // This fails if the name already exists, so two recordings with the same fields cannot
        // silently share one file.
        assertTrue(f.createNewFile());
        return f;
    }

    /** The list as the launcher reaches it. */
    private ActivityController<MainActivity> launch() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        idle();
        return main;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView list(Activity a) {
        return (ListView) a.findViewById(R.id.lv_recordings);
    }

    /** The recording rows on screen, once RecordTask has filled each of them. */
    private static List<View> loadedRows(ListView lv) throws InterruptedException {
        // A recording row counts only once its duration is filled. Rows without a name field, such
        // as ads, are skipped. The wait ends when at least one row is ready.
        List<View> rows = new ArrayList<>();
        await(() -> {
            rows.clear();
            for (int i = 0; i < lv.getChildCount(); i++) {
                View row = lv.getChildAt(i);
                if (row.findViewById(R.id.tv_name) != null) {
                    if (text(row, R.id.tv_duration).isEmpty()) {
                        return false;
                    }
                    rows.add(row);
                }
            }
            return !rows.isEmpty();
        });
        return rows;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static Object field(Object o, String name) throws Exception {
        // Only fields declared on the object's own class are found.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void listShowsEveryRecordingNewestFirstWithLoadedDetails() throws Exception {
        long t0 = daysAgo(0), t1 = daysAgo(1), t2 = daysAgo(2), t5 = daysAgo(5);
        // Files are created out of order so that newest-first sorting is what puts them in order.
        rec("5551002", OUT, t2);
        File alice = rec("5551001", IN, t0);
        rec("5551003", IN, t5);
        rec("5551001", OUT, t1);
        // 65000 ms shows as 00:01:05; a file with no duration shows 00:00:00.
        ShadowMediaMetadataRetriever.addMetadata(alice.getAbsolutePath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");

        MainActivity main = launch().get();
        List<View> rows = loadedRows(list(main));

        assertEquals(4, rows.size());
        String[] names = {"Alice", "Alice", "5551002", "5551003"};
        long[] times = {t0, t1, t2, t5};
        int[] directions = {R.string.incoming, R.string.outgoing, R.string.outgoing, R.string.incoming};
        for (int i = 0; i < 4; i++) {
            View row = rows.get(i);
            assertEquals(names[i], text(row, R.id.tv_name));
            assertEquals(new SimpleDateFormat("MMM dd, yyyy").format(times[i]) + " "
                    + new SimpleDateFormat("hh:mm a").format(times[i]), text(row, R.id.tv_date));
            assertEquals(main.getString(directions[i]), text(row, R.id.tv_direction));
            assertTrue(((ImageView) row.findViewById(R.id.iv_avatar)).getDrawable() instanceof a_2);
        }
        assertEquals("00:01:05", text(rows.get(0), R.id.tv_duration));
        assertEquals("00:00:00", text(rows.get(2), R.id.tv_duration));
    }

    @Test
    public void adRowsStandAfterSecondAndEveryTenthEntryWhileFree() throws Exception {
        for (int i = 0; i < 13; i++) {
            // 13 recordings, one minute apart, alternating between incoming and outgoing.
            rec("55520" + (10 + i), i % 2 == 0 ? IN : OUT, daysAgo(0) - i * 60000L);
        }
        ListAdapter free = list(launch().get()).getAdapter();
        // 13 recordings plus 2 ads make 15 rows. The ad at 2 follows the first two recordings, and
        // the ad at 13 follows the next ten (2 + 1 + 10 = 13).
        assertEquals(15, free.getCount());
        for (int i = 0; i < free.getCount(); i++) {
            assertEquals("row " + i, i == 2 || i == 13 ? 1 : 0, free.getItemViewType(i));
        }
        assertNull(free.getView(2, null, null).findViewById(R.id.tv_name));

        // Buying a tier removes all ad rows: 13 rows, all of type 0.
        BillingHelper.markPurchasedForTest("yearly");
        ListAdapter premium = list(launch().get()).getAdapter();
        assertEquals(13, premium.getCount());
        for (int i = 0; i < premium.getCount(); i++) {
            assertEquals(0, premium.getItemViewType(i));
        }
    }

    @Test
    public void autoDeleteRemovesRecordingsOlderThanTheChoiceWithTheirNotes() throws Exception {
        // Value 2 stands for 7 days, so the 7-day-old file stays and the 8-day-old one goes.
        Prefs.putInt(app, "PREF_RECORD_DELETE", 2); // 7 days
        File today = rec("5553001", IN, daysAgo(0));
        File week = rec("5553002", OUT, daysAgo(7));
        File eightDays = rec("5553003", IN, daysAgo(8));
        File yearOld = rec("5553004", OUT, daysAgo(366));
        // Notes are saved for the old files to check that they are deleted along with their
        // recordings.
        for (File f : new File[]{week, eightDays, yearOld}) {
            AppUtils.saveNote(f.getName(), "note " + f.getName());
        }
        BillingHelper.markPurchasedForTest("pro");

        // Only today's and the 7-day-old recordings remain.
        assertEquals(2, list(launch().get()).getAdapter().getCount());
        assertTrue(today.exists() && week.exists());
        assertEquals("note " + week.getName(), AppUtils.readNote(week.getName()));
        assertFalse("8 days old", eightDays.exists());
        assertFalse("a year old", yearOld.exists());
        assertNull(AppUtils.readNote(eightDays.getName()));
        assertNull(AppUtils.readNote(yearOld.getName()));

        Prefs.putInt(app, "PREF_RECORD_DELETE", 4); // never
        File ancient = rec("5553005", IN, daysAgo(900));
        // With "never", nothing is deleted: the 2 survivors plus the 900-day-old file make 3.
        assertEquals(3, list(launch().get()).getAdapter().getCount());
        assertTrue(ancient.exists());
    }

    @Test
    public void newRecordingShowsWhenTheListComesBackToTheFront() throws Exception {
        rec("5554001", IN, daysAgo(1));
        ActivityController<MainActivity> main = launch();
        main.pause().stop();
        rec("5554002", OUT, daysAgo(0));
        // This flag is what makes the list reload on return, and the reload clears it.
        MainActivity.newRecordingAdded = true;
        main.restart().start().resume();
        // a frame passes, so the list lays out its new rows
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));

        List<View> rows = loadedRows(list(main.get()));
        assertEquals(2, rows.size());
        assertEquals("5554002", text(rows.get(0), R.id.tv_name));
        assertFalse(MainActivity.newRecordingAdded);
    }

    @Test
    public void tapPlaysTheRecordingUnderTheMediaControllerAndReleasesOnClose() throws Exception {
        rec("5555001", IN, daysAgo(1));
        File newest = rec("5555002", OUT, daysAgo(0));
        MainActivity main = launch().get();
        ListView lv = list(main);
        // Position 0 is the newest recording.
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(CallPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(newest.getAbsolutePath(), play.getStringExtra("PARAM_FILE_PATH"));

        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(newest.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(mp));
        AudioManager audio = app.getSystemService(AudioManager.class);
        // Volume starts at 3, so the test can see playback raise it to the maximum and closing
        // restore it.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);

        ActivityController<CallPlayerActivity> player = Robolectric.buildActivity(CallPlayerActivity.class, play).setup();
        idle();
        assertEquals("5555002", ((TextView) player.get().findViewById(R.id.tv_player_number)).getText().toString());
        assertEquals(1, players.size());
        ShadowMediaPlayer shadow = shadowOf(players.get(0));
        assertEquals(ShadowMediaPlayer.State.STARTED, shadow.getState());
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        MediaController controller = (MediaController) field(player.get(), "mediaController");
        Resources res = Resources.getSystem();
        // The controller's buttons are platform views, found by their id names in the system
        // resources.
        controller.findViewById(res.getIdentifier("pause", "id", "android")).performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadow.getState());
        int pausedAt = players.get(0).getCurrentPosition();
        controller.findViewById(res.getIdentifier("ffwd", "id", "android")).performClick();
        idle();
        // Fast forward moves 15000 ms on from the paused position.
        assertEquals(pausedAt + 15000, players.get(0).getCurrentPosition());

        player.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadow.getState());
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void recordingThatCannotBePlayedIsReportedAndTheScreenCloses() throws Exception {
        File broken = rec("5556001", IN, daysAgo(0));
        // Opening the file throws, so the screen shows a toast and finishes.
        ShadowMediaPlayer.addException(DataSource.toDataSource(broken.getAbsolutePath()), new IOException("unreadable"));
        Intent play = new Intent(app, CallPlayerActivity.class).putExtra("PARAM_FILE_PATH", broken.getAbsolutePath());
        CallPlayerActivity unopenable = Robolectric.buildActivity(CallPlayerActivity.class, play).setup().get();
        assertEquals(app.getString(R.string.cannot_play_recording), ShadowToast.getTextOfLatestToast());
        assertTrue(unopenable.isFinishing());

        // Opens, then fails while preparing
        File corrupt = rec("5556002", OUT, daysAgo(0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(corrupt.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(60000, 500));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(shadow));
        // Toasts are reset so the next toast checked comes from this second screen.
        ShadowToast.reset();
        CallPlayerActivity failing = Robolectric.buildActivity(CallPlayerActivity.class,
                new Intent(play).putExtra("PARAM_FILE_PATH", corrupt.getAbsolutePath())).setup().get();
        assertFalse(failing.isFinishing());
        players.get(0).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals(app.getString(R.string.cannot_play_recording), ShadowToast.getTextOfLatestToast());
        assertTrue(failing.isFinishing());
    }

    @Test
    public void noteIsShownSavedAndRemovedWhenEmptied() throws Exception {
        File f = rec("5557001", IN, daysAgo(0));
        AppUtils.saveNote(f.getName(), "Call back on Monday");
        Intent open = new Intent(app, AddNoteActivity.class).putExtra("PARAM_FILE_PATH", f.getAbsolutePath());

        AddNoteActivity note = Robolectric.buildActivity(AddNoteActivity.class, open).setup().get();
        EditText input = (EditText) note.findViewById(R.id.et_note);
        assertEquals("Call back on Monday", input.getText().toString());
        input.setText("Call back on Tuesday");
        note.findViewById(R.id.btn_save_note).performClick();
        assertEquals("Call back on Tuesday", AppUtils.readNote(f.getName()));
        assertTrue(note.isFinishing());

        note = Robolectric.buildActivity(AddNoteActivity.class, open).setup().get();
        ((EditText) note.findViewById(R.id.et_note)).setText("  ");
        note.findViewById(R.id.btn_save_note).performClick();
        assertNull(AppUtils.readNote(f.getName()));
        assertTrue(note.isFinishing());
    }

    private static AlertDialog longPress(ListView lv, int position) {
        // The listener is called directly, with the position also passed as the id.
        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(position), position, position);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void ok(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void longPressChangesTheNumberOfARecording() throws Exception {
        // A service number that also occurs in the file's time
        long t = daysAgo(1) / 1000 * 1000 + 121;
        File old = rec("121", OUT, t);
        rec("5558001", IN, daysAgo(2));
        MainActivity main = launch().get();
        ListView lv = list(main);
        loadedRows(lv);

        AlertDialog dialog = longPress(lv, 0);
        EditText number = (EditText) dialog.findViewById(R.id.etNumber);
        assertEquals("121", number.getText().toString());
        ok(dialog);
        assertTrue("same number: nothing renamed", old.exists());
        // Exactly one file holds 121 as its number.
        assertEquals(1, AppUtils.getRecordingsDir(app).list((d, n) -> n.contains("TP3121TP4")).length);

        dialog = longPress(lv, 0);
        ((EditText) dialog.findViewById(R.id.etNumber)).setText(" 5558999 ");
        ok(dialog);
        assertFalse(old.exists());
        assertTrue(new File(old.getParentFile(), old.getName().replace("TP3121TP4", "TP35558999TP4")).exists());
        List<View> rows = loadedRows(lv);
        assertEquals(2, rows.size());
        assertEquals("5558999", text(rows.get(0), R.id.tv_name));
        // The date is unchanged by the rename.
        assertEquals(new SimpleDateFormat("MMM dd, yyyy").format(t) + " " + new SimpleDateFormat("hh:mm a").format(t),
                text(rows.get(0), R.id.tv_date));
    }

    @Test
    public void pickedContactFillsTheNumberFieldAndOneWithoutNumberIsRefused() throws Exception {
        rec("5559001", IN, daysAgo(0));
        MainActivity main = launch().get();
        AlertDialog dialog = longPress(list(main), 0);
        EditText number = (EditText) dialog.findViewById(R.id.etNumber);

        dialog.findViewById(R.id.iv_pick_number).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(Phone.CONTENT_URI, pick.getData());
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(Phone.CONTENT_URI, 71)));
        // Row 71's number fills the field.
        assertEquals("5550177", number.getText().toString());

        // Row 72 has no number, so a toast is shown and the field keeps the number from before.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(Phone.CONTENT_URI, 72)));
        assertEquals(main.getString(R.string.number_not_valid), ShadowToast.getTextOfLatestToast());
        assertEquals("5550177", number.getText().toString());
    }
}
