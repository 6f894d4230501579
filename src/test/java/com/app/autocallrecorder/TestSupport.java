package com.app.autocallrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.app.autocallrecorder.activities.MainActivity;
import com.app.autocallrecorder.lite.R;

import java.util.Set;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** What several tests share: reaching screens, and waiting for the app's background work. */
public final class TestSupport {

    private TestSupport() {
    }

    /** MainActivity (which asks the store what the user owns) with the settings page shown through its menu item. */
    public static ActivityController<MainActivity> openSettings() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(main.get()).clickMenuItem(R.id.action_settings);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The next screen the app opened (the system's permission request skipped). */
    public static Intent nextScreen(Application app) {
        Intent intent;
        // The permission request is started without a component, so it is skipped. Null means
        // nothing further was started.
        do {
            intent = shadowOf(app).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent;
    }

    public static void assertOpened(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    /** Runs the main looper until done holds (at most 5 s). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // 500 rounds of 10 ms make the 5 s limit. Each round idles the looper so results posted by
        // other threads run.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // If done still does not hold after the last round, the test fails here.
        assertTrue("background work lands within 5 s", done.getAsBoolean());
    }

    /** Waits (at most 5 s) for the loader threads started since baseline and what they post. */
    public static void settle(Set<Thread> baseline) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = false;
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                // Only threads new since the baseline are counted, and only those with the default
                // "Thread-N" name of an unnamed Java thread.
                if (!baseline.contains(t) && t.getName().startsWith("Thread-") && t.isAlive()) {
                    busy = true;
                    // The join is short so that each round idles the looper again and checks the
                    // deadline.
                    t.join(50);
                }
            }
            // A thread may post after it ends, so the test returns only when no such thread is
            // alive and the looper is idle too.
            if (!busy && shadowOf(Looper.getMainLooper()).isIdle()) return;
            assertTrue("background work ends within 5 s", System.currentTimeMillis() < end);
        }
    }

    /** A provider that only answers queries, as the phone's contacts do for the app. */
    public abstract static class QueryOnlyProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Returning true reports that the provider loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes change nothing and report no row affected.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
