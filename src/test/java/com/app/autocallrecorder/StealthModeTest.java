package com.app.autocallrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.app.autocallrecorder.activities.SplashScreenActivity;
import com.app.autocallrecorder.receiver.OutgoingReceiver;
import com.app.autocallrecorder.services.CallRecordService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Job 6: stealth mode hides the launcher icon (the alias) and shows it again. */
@RunWith(RobolectricTestRunner.class)
public class StealthModeTest {

    @Test
    public void stealthModeHidesTheLauncherIconWhileNotificationsStillOpenTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        // The settings page offers the stealth switch up to SDK 19, which the manifest allows
        assertEquals(19, app.getApplicationInfo().minSdkVersion);
        ComponentName alias = new ComponentName(app, "com.app.autocallrecorder.activities.LauncherAlias");
        // Before stealth mode the package has a launcher entry.
        assertNotNull(pm.getLaunchIntentForPackage(app.getPackageName()));

        OutgoingReceiver.enableStealthMode(app);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(alias));
        // Disabling the alias removes the package's launcher entry, so no launch intent is found.
        assertNull("no launcher icon", pm.getLaunchIntentForPackage(app.getPackageName()));

        // A recorded call's notification still leads into the app.
        Intent start = new Intent(app, CallRecordService.class)
                .putExtra(OutgoingReceiver.EXTRA_PHONE_NUMBER, "9876543210")
                .putExtra(OutgoingReceiver.EXTRA_CALL_TYPE, OutgoingReceiver.CALL_TYPE_OUTGOING);
        ServiceController<CallRecordService> service =
                Robolectric.buildService(CallRecordService.class, start).create().startCommand(0, 1);
        // The stop broadcast is delivered on the main looper, so idling it before destroy lets the
        // recording end and post its notification.
        app.sendBroadcast(new Intent("ACTION_STOP_RECORDING_INTERNAL"));
        shadowOf(Looper.getMainLooper()).idle();
        service.destroy();
        Notification done = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        ResolveInfo opens = pm.resolveActivity(shadowOf(done.contentIntent).getSavedIntent(), 0);
        assertNotNull("the notification still opens the app", opens);
        // The notification names SplashScreenActivity itself rather than the alias, so it still
        // resolves while the alias is disabled.
        assertEquals(SplashScreenActivity.class.getName(), opens.activityInfo.name);

        OutgoingReceiver.disableStealthMode(app);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(alias));
        ResolveInfo launcher = pm.resolveActivity(pm.getLaunchIntentForPackage(app.getPackageName()), 0);
        // The launcher intent resolves to the alias, whose target is SplashScreenActivity.
        assertEquals(SplashScreenActivity.class.getName(), launcher.activityInfo.targetActivity);
    }
}
