package com.app.autocallrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.app.autocallrecorder.activities.AddNoteActivity;
import com.app.autocallrecorder.activities.CallPlayerActivity;
import com.app.autocallrecorder.activities.MainActivity;
import com.app.autocallrecorder.lite.R;
import com.app.autocallrecorder.model.ContactEntry;
import com.app.autocallrecorder.receiver.OutgoingReceiver;
import com.app.autocallrecorder.services.CallRecordService;
import com.app.autocallrecorder.task.AppUtils;
import com.app.autocallrecorder.task.Prefs;
import com.app.autocallrecorder.task.RecordManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/** Job 1: a call reaches the manifest receiver, the service records it and posts its notifications. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordCallTest.Recorder.class)
public class RecordCallTest {

    /** The stock recorder shadow, remembering the last recorder and failing start for chosen sources. */
    @Implements(MediaRecorder.class)
    public static class Recorder extends ShadowMediaRecorder {
        /**
         * This is the recorder that last reached prepare, so tests can read its source, output
         * path, maximum duration and state.
         */
        static Recorder last;
        /**
         * The real MediaRecorder is kept so the info listener can be called with it.
         */
        @RealObject MediaRecorder real;
        /**
         * It is static and cleared in setUp, so a source made to fail in one test does not fail
         * the next.
         */
        static final Set<Integer> failingSources = new HashSet<>();

        @Implementation
        @Override
        protected void prepare() {
            last = this;
            super.prepare();
        }

        @Implementation
        @Override
        protected void start() {
            // Start throws the way a failed real start does, but only for the chosen sources.
            if (failingSources.contains(getAudioSource())) {
                throw new IllegalStateException("start failed");
            }
            super.start();
        }
    }

    private Application app;
    private NotificationManager notifications;
    /**
     * Every service started here is kept so tearDown can destroy it.
     */
    private final ArrayList<ServiceController<CallRecordService>> services = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The static recorder, failure and new-recording state is reset, and recording files are
        // removed, so each test sees only its own call.
        Recorder.last = null;
        Recorder.failingSources.clear();
        MainActivity.newRecordingAdded = false;
        clearRecordings();
    }

    @After
    public void tearDown() {
        for (ServiceController<CallRecordService> service : services) {
            service.destroy();
        }
    }

    @Test
    public void outgoingCallIsRecordedUntilTheStopButton() throws Exception {
        // This time is the lower bound for the date parsed back out of the file name.
        long before = System.currentTimeMillis();
        Intent start = call(new Intent(Intent.ACTION_NEW_OUTGOING_CALL)
                .putExtra(Intent.EXTRA_PHONE_NUMBER, "+91 98765 43210"), true);
        assertEquals(CallRecordService.class.getName(), start.getComponent().getClassName());
        assertEquals("+91 98765 43210", start.getStringExtra(OutgoingReceiver.EXTRA_PHONE_NUMBER));
        assertEquals(OutgoingReceiver.CALL_TYPE_OUTGOING, start.getStringExtra(OutgoingReceiver.EXTRA_CALL_TYPE));
        run(start);

        File file = recording();
        assertNotNull("a recording file", file);
        assertEquals("+91 98765 43210", AppUtils.parseNumber(file.getName()));
        assertFalse(AppUtils.isIncomingCall(file.getName()));
        long time = AppUtils.parseRecordingDate(file.getName()).getTime();
        assertTrue(time >= before && time <= System.currentTimeMillis());
        // VOICE_CALL is the first source tried, and the recorder writes to the listed file.
        assertEquals(MediaRecorder.AudioSource.VOICE_CALL, Recorder.last.getAudioSource());
        assertEquals(file.getAbsolutePath(), Recorder.last.getOutputPath());

        // The status notification shows the elapsed time; its stop button ends the recording.
        View status = waitForElapsedTime();
        assertTrue(((TextView) status.findViewById(R.id.number)).getText().toString().matches("\\d\\d:\\d\\d"));
        status.findViewById(R.id.btn_stop_recording).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Stopping removes the status notification (id 2) and posts the finished one (id 1).
        assertNull(shadowOf(notifications).getNotification(2));
        Notification done = shadowOf(notifications).getNotification(1);
        assertNotNull("finished notification", done);
        // The first action adds a note and the second plays the recording. Both carry the file
        // path.
        assertEquals(2, done.actions.length);
        assertOpens(done.actions[0], AddNoteActivity.class, file);
        assertOpens(done.actions[1], CallPlayerActivity.class, file);
        assertTrue(MainActivity.newRecordingAdded);
        assertEquals("", Prefs.getString(app, "PREF_CURRENT_RECORDING_NUMBER", null));
        // The listener list is read by reflection to check that the ended service was removed from
        // it.
        assertFalse("the ended service is not kept as a listener", ((java.util.List<?>) ReflectionHelpers
                .getField(RecordManager.getInstance(), "listeners")).contains(services.get(0).get()));

        // Hanging up stops the service.
        while (shadowOf(app).getNextStoppedService() != null) { }
        app.sendBroadcast(state(TelephonyManager.EXTRA_STATE_IDLE));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CallRecordService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void incomingCallIsMarkedIncomingAndToastsFollowTheirSettings() {
        Intent start = call(ringing("0123456789"), false);
        assertEquals(OutgoingReceiver.incomingType, start.getStringExtra(OutgoingReceiver.EXTRA_CALL_TYPE));
        // The incoming toast is on by default.
        assertEquals(app.getString(R.string.incoming_call_toast), ShadowToast.getTextOfLatestToast());
        run(start);
        assertTrue(AppUtils.isIncomingCall(recording().getName()));
        assertEquals("0123456789", AppUtils.parseNumber(recording().getName()));

        Prefs.putBoolean(app, "PREF_SHOW_INCOMING_TOAST", false);
        call(ringing("0123456789"), false);
        // The count stays at 1, so no toast is shown once the setting is off.
        assertEquals(1, ShadowToast.shownToastCount());

        // Outgoing: no toast by default, a toast once switched on.
        call(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "1"), false);
        assertEquals(1, ShadowToast.shownToastCount());
        Prefs.putBoolean(app, "PREF_SHOW_OUTGOING_TOAST", true);
        call(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "1"), false);
        assertEquals(app.getString(R.string.outgoing_call_toast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void switchAndContactListsDecideWhichCallsAreRecorded() {
        Prefs.putBoolean(app, "PREF_RECORD_CALLS", false);
        assertFalse(records("9876543210"));
        assertNull(shadowOf(notifications).getNotification(2));
        Prefs.putBoolean(app, "PREF_RECORD_CALLS", true);

        // Selected contacts only, numbers compared by their last 10 digits.
        Prefs.putInt(app, "PREF_CONTACT_RECORD_ID", 1);
        Prefs.saveContacts(app, "PREF_LIST_SELECTED", contacts("+91 98765 43210"));
        assertTrue(records("9876543210"));
        assertTrue(records("0 98765 43210"));
        assertFalse(records("9876543211"));

        // Everyone except the ignored contacts.
        Prefs.putInt(app, "PREF_CONTACT_RECORD_ID", 2);
        // The number "098765 43210" ends in the same 10 digits as "+91 98765 43210", so that call
        // is skipped.
        Prefs.saveContacts(app, "PREF_LIST_IGNORED", contacts("098765 43210"));
        assertFalse(records("+91 98765 43210"));
        assertTrue(records("9876543211"));
    }

    @Test
    public void callLimitSetsTheMaximumAndReachingItEndsTheRecording() {
        assertTrue(records("5551234567"));
        // A maximum duration of 0 means no limit.
        assertEquals("no limit by default", 0, Recorder.last.getMaxDuration());

        Prefs.putBoolean(app, "PREF_NO_CALL_LIMIT", false);
        Prefs.putInt(app, "PREF_RECORD_DURATION", 5);
        run(call(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "5551234567"), false));
        // The setting is in minutes: 5 × 60 × 1000 = 300000 ms.
        assertEquals(5 * 60 * 1000, Recorder.last.getMaxDuration());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, Recorder.last.getState());
        // Notifications are cleared and old stops drained, so what follows comes only from
        // reaching the limit.
        notifications.cancelAll();
        while (shadowOf(app).getNextStoppedService() != null) { }

        // This simulates the recorder reporting that the maximum duration was reached.
        Recorder.last.getInfoListener().onInfo(Recorder.last.real, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
        assertNotNull("finished notification", shadowOf(notifications).getNotification(1));
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, Recorder.last.getState());
        assertEquals(CallRecordService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void microphoneRecordsWhenCallAudioFailsToStart() {
        // With call audio failing to start, the recording falls back to the microphone.
        Recorder.failingSources.add(MediaRecorder.AudioSource.VOICE_CALL);
        assertTrue(records("5551234567"));
        assertEquals(MediaRecorder.AudioSource.MIC, Recorder.last.getAudioSource());

        // When the microphone fails too, a second try after 2 s gives up: no file, a toast.
        Recorder.failingSources.add(MediaRecorder.AudioSource.MIC);
        clearRecordings();
        notifications.cancelAll();
        run(call(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "5551234567"), false));
        // The file exists after the first failure and is gone once the retry 2 s later fails too.
        assertNotNull(recording());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(recording());
        assertEquals(app.getString(R.string.not_recording), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(notifications).getNotification(1));
    }

    // Delivers the call's first broadcast then off-hook, and returns the service start it caused.
    private Intent call(Intent first, boolean throughSystem) {
        Intent offHook = state(TelephonyManager.EXTRA_STATE_OFFHOOK);
        if (throughSystem) {
            app.sendBroadcast(first);
            app.sendBroadcast(offHook);
            // The broadcasts are queued, so the looper must idle for the receivers to run.
            shadowOf(Looper.getMainLooper()).idle();
        } else {
            new OutgoingReceiver().onReceive(app, first);
            new OutgoingReceiver().onReceive(app, offHook);
        }
        // This is null when neither broadcast started the service.
        return shadowOf(app).getNextStartedService();
    }

    private static Intent ringing(String number) {
        return state(TelephonyManager.EXTRA_STATE_RINGING).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
    }

    private static Intent state(String state) {
        return new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state);
    }

    private void run(Intent start) {
        // Flags 0 and start id 1.
        services.add(Robolectric.buildService(CallRecordService.class, start).create().startCommand(0, 1));
    }

    // An outgoing call to number from start to end of service; true when it left a recording.
    private boolean records(String number) {
        // Files and notifications are cleared first, so the checks see only this call.
        clearRecordings();
        notifications.cancelAll();
        run(call(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number), false));
        boolean recorded = recording() != null;
        // The service is removed from the list as well as destroyed, so tearDown does not destroy
        // it a second time.
        services.remove(services.size() - 1).destroy();
        assertEquals("finished notification iff recorded", recorded, shadowOf(notifications).getNotification(1) != null);
        return recorded;
    }

    private File recording() {
        File[] files = AppUtils.listRecordings(app);
        if (files == null || files.length == 0) {
            return null;
        }
        // More than one file means a call left an extra recording.
        assertEquals(1, files.length);
        return files[0];
    }

    private void clearRecordings() {
        File[] files = AppUtils.listRecordings(app);
        // A null listing is treated as no files.
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
    }

    private static ArrayList<ContactEntry> contacts(String number) {
        ContactEntry entry = new ContactEntry();
        entry.name = "Asha";
        entry.number = number;
        ArrayList<ContactEntry> list = new ArrayList<>();
        list.add(entry);
        return list;
    }

    // Waits (up to 5 s) for the elapsed-time timer to write into the status notification.
    private View waitForElapsedTime() throws InterruptedException {
        // This polls in real time: 50 tries, 100 ms apart, gives the 5 s bound.
        for (int i = 0; i < 50; i++) {
            Notification status = shadowOf(notifications).getNotification(2);
            if (status != null && status.contentView != null) {
                // The remote view is inflated into a parent so its text can be read.
                View view = status.contentView.apply(app, new FrameLayout(app));
                if (((TextView) view.findViewById(R.id.number)).getText().length() > 0) {
                    return view;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no elapsed time in the status notification");
    }

    private static void assertOpens(Notification.Action action, Class<?> activity, File file) {
        // This is the intent the pending action wraps.
        Intent intent = shadowOf(action.actionIntent).getSavedIntent();
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        assertEquals(file.getPath(), intent.getStringExtra("PARAM_FILE_PATH"));
    }
}
