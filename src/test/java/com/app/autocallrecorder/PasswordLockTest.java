package com.app.autocallrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.app.autocallrecorder.TestSupport.assertOpened;
import static com.app.autocallrecorder.TestSupport.nextScreen;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import app.config.SubscriptionStatus;
import app.inapp.BillingHelper;

import com.app.autocallrecorder.activities.ChangePasswordActivity;
import com.app.autocallrecorder.activities.MainActivity;
import com.app.autocallrecorder.activities.PasswordPageActivity;
import com.app.autocallrecorder.activities.SplashScreenActivity;
import com.app.autocallrecorder.lite.R;
import com.app.autocallrecorder.task.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Issue 6: the password lock (premium: the test marks a tier bought) and its recovery. */
@RunWith(RobolectricTestRunner.class)
public class PasswordLockTest {
    private Application app;
    private ActivityController<MainActivity> main;

    /** The lock, noting whether it closed the whole app (finishAffinity) rather than itself. */
    public static class Lock extends PasswordPageActivity {
        /**
         * Set by the finishAffinity override below, so a test can tell closing the whole app apart
         * from finishing only the lock.
         */
        boolean closedApp;

        @Override
        public void finishAffinity() {
            closedApp = true;
            super.finishAffinity();
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The purchase state is reset before marking a tier bought, so no purchase from an earlier
        // test carries into this one.
        BillingHelper.resetForTest();
        BillingHelper.markPurchasedForTest("monthly");
    }

    @After
    public void tearDown() {
        // Both the helper state and the monthly flag are cleared, so later tests start on the free
        // tier.
        BillingHelper.resetForTest();
        SubscriptionStatus.monthlyActive = false;
    }

    private MainActivity openSettings() {
        main = TestSupport.openSettings();
        return main.get();
    }

    /** The user taps the field (a user interaction) and types. */
    private static void type(Activity a, int id, String text) {
        // A down at 0 ms and an up at 10 ms at (1, 1) make a tap, which counts as the user
        // interaction before the text is set.
        a.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String error(Activity a, int id) {
        CharSequence error = ((EditText) a.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    private static void submit(Activity a) {
        shadowOf(a).clickMenuItem(R.id.menu_next);
    }

    private void setLock() {
        // These are the preferences a finished setup leaves: password, lock on, question, answer
        // and recovery enabled.
        Prefs.putString(app, "PREF_SAVE_PASSWORD", "1234");
        Prefs.putBoolean(app, "PREF_SHOW_PASSWORD", true);
        Prefs.putString(app, "PREF_SECURITY_QUESTION", "First pet?");
        Prefs.putString(app, "PREF_SECURITY_ANSWER", "Rex!");
        Prefs.putBoolean(app, "PREF_PASSWORD_RECOVERY_ENABLE", true);
    }

    private Lock showLock(Intent intent) {
        // The intent must target the real lock screen, but the Lock subclass is built from that
        // same intent, so its extras still reach the screen.
        assertOpened(PasswordPageActivity.class, intent);
        return Robolectric.buildActivity(Lock.class, intent).setup().get();
    }

    @Test
    public void lockSetFromSettingsIsAskedForOnReturn() {
        MainActivity a = openSettings();
        CompoundButton lockSwitch = a.findViewById(R.id.sw_password);
        lockSwitch.performClick();
        // Tapping does not turn the switch on. It opens the password screen, and the switch shows
        // checked only once a password is saved.
        assertFalse(lockSwitch.isChecked());
        Intent intent = nextScreen(app);
        assertOpened(ChangePasswordActivity.class, intent);

        // The order follows Android: pause main, create the new screen, then stop main, so that
        // returning later is a restart and not a fresh launch.
        main.pause();
        ActivityController<ChangePasswordActivity> change =
                Robolectric.buildActivity(ChangePasswordActivity.class, intent).setup();
        main.stop();
        ChangePasswordActivity c = change.get();
        type(c, R.id.et_new_password, "1234");
        type(c, R.id.et_confirm_password, "1234");
        submit(c);
        // The first submit saves the password before the question step is shown.
        assertEquals("1234", Prefs.getString(app, "PREF_SAVE_PASSWORD", ""));
        type(c, R.id.etv_pin, "First pet?");
        type(c, R.id.etv_pin_ans, "Rex!");
        submit(c);
        assertTrue(c.isFinishing());
        assertEquals("Rex!", Prefs.getString(app, "PREF_SECURITY_ANSWER", ""));
        // The return follows the same order in reverse: pause the top screen, bring main back,
        // then stop and destroy the top screen.
        change.pause();
        main.restart().resume();
        change.stop().destroy();
        // Coming back from the app's own screen must not ask for the lock.
        assertNull("no lock while the user is in the app", nextScreen(app));
        assertTrue(lockSwitch.isChecked());
        assertTrue(Prefs.getBoolean(app, "PREF_SHOW_PASSWORD", false));

        // Home, then back to the app
        main.pause().stop().restart().resume();
        Lock lock = showLock(nextScreen(app));
        type(lock, R.id.et_password, "1234");
        lock.findViewById(R.id.btn_unlock).performClick();
        assertTrue(lock.isFinishing());
        // The right password finishes only the lock and leaves the app running.
        assertFalse(lock.closedApp);
    }

    @Test
    public void badPasswordsAndRecoveryEntriesAreRefusedOnTheirFields() {
        ChangePasswordActivity c = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        submit(c);
        assertEquals(c.getString(R.string.enter_password), error(c, R.id.et_new_password));
        // Three characters are refused; four are accepted below.
        type(c, R.id.et_new_password, "123");
        submit(c);
        assertEquals(c.getString(R.string.password_minimum_characters), error(c, R.id.et_new_password));
        type(c, R.id.et_new_password, "1234");
        type(c, R.id.et_confirm_password, "1235");
        submit(c);
        assertEquals(c.getString(R.string.password_not_match), error(c, R.id.et_confirm_password));
        // Nothing is saved while the two fields differ.
        assertEquals("", Prefs.getString(app, "PREF_SAVE_PASSWORD", ""));

        type(c, R.id.et_confirm_password, "1234");
        submit(c);
        // "Pet" (3 characters) is refused as a question, and "Rex" (3) is refused as an answer,
        // while "Rex!" (4) passes.
        type(c, R.id.etv_pin, "Pet");
        type(c, R.id.etv_pin_ans, "Rex!");
        submit(c);
        assertEquals(c.getString(R.string.question_minimum_characters), error(c, R.id.etv_pin));
        type(c, R.id.etv_pin, "First pet?");
        type(c, R.id.etv_pin_ans, "Rex");
        submit(c);
        assertEquals(c.getString(R.string.answer_minimum_characters), error(c, R.id.etv_pin_ans));
        assertEquals("", Prefs.getString(app, "PREF_SECURITY_QUESTION", ""));
        assertFalse(c.isFinishing());
    }

    @Test
    public void coldStartShowsTheLockWhichRefusesAWrongPasswordAndBackLeavesTheAppLocked() {
        setLock();
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // With a lock set, the splash starts the lock first and MainActivity after it, in that
        // order.
        Lock lock = showLock(nextScreen(app));
        assertOpened(MainActivity.class, nextScreen(app));

        type(lock, R.id.et_password, "9999");
        lock.findViewById(R.id.btn_unlock).performClick();
        assertEquals(lock.getString(R.string.wrong_password), error(lock, R.id.et_password));
        assertFalse(lock.isFinishing());

        // Back on the lock closes the whole app, so the screen underneath is never reached
        // unlocked.
        lock.onBackPressed();
        assertTrue(lock.closedApp);
    }

    @Test
    public void forgotPasswordAsksTheSavedQuestionAndTheRightAnswerLeadsToANewPassword() {
        setLock();
        Lock lock = showLock(new Intent(app, PasswordPageActivity.class));
        TextView forgot = lock.findViewById(R.id.tv_forgot_password);
        // The link is shown because setLock enabled recovery.
        assertEquals(View.VISIBLE, forgot.getVisibility());
        forgot.performClick();
        assertEquals("First pet?", ((TextView) lock.findViewById(R.id.tv_msg_ans)).getText().toString());

        type(lock, R.id.etv_pin_ans, "Rex");
        submit(lock);
        assertEquals(lock.getString(R.string.answer_minimum_characters), error(lock, R.id.etv_pin_ans));
        type(lock, R.id.etv_pin_ans, "Tom!");
        submit(lock);
        assertEquals(lock.getString(R.string.wrong_answer), error(lock, R.id.etv_pin_ans));
        // A wrong answer opens nothing.
        assertNull(nextScreen(app));

        type(lock, R.id.etv_pin_ans, "Rex!");
        submit(lock);
        assertOpened(ChangePasswordActivity.class, nextScreen(app));
        // The right answer opens the password screen and closes the rest of the app.
        assertTrue(lock.closedApp);
    }

    @Test
    public void switchingTheLockOffClearsThePassword() {
        setLock();
        MainActivity a = openSettings();
        CompoundButton lockSwitch = a.findViewById(R.id.sw_password);
        assertTrue("the page shows the lock is on", lockSwitch.isChecked());
        lockSwitch.performClick();
        assertFalse(lockSwitch.isChecked());
        // The non-empty default means this passes only if an empty password is actually stored.
        assertEquals("", Prefs.getString(app, "PREF_SAVE_PASSWORD", "x"));
        assertFalse(Prefs.getBoolean(app, "PREF_SHOW_PASSWORD", true));

        // Once the lock is off, a return from Home opens nothing.
        main.pause().stop().restart().resume();
        assertNull(nextScreen(app));
    }
}
