package com.app.autocallrecorder.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.app.autocallrecorder.lite.R;
import com.app.autocallrecorder.services.CallRecordService;
import com.app.autocallrecorder.task.Prefs;

public class OutgoingReceiver extends BroadcastReceiver {
    public static final String EXTRA_PHONE_NUMBER = "EXTRA_PHONE_NUMBER";
    public static final String EXTRA_CALL_TYPE = "EXTRA_CALL_TYPE";
    public static final String CALL_TYPE_OUTGOING = "outgoing";
    public static final String incomingType = "incoming";
    private static final String LAUNCHER_ALIAS = "com.app.autocallrecorder.activities.LauncherAlias";

    // Direction of the current call, set when the call is dialled or rings
    private static String currentCallType;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(action)) {
            currentCallType = CALL_TYPE_OUTGOING;
            Prefs.putString(context, "PREF_CURRENT_RECORDING_NUMBER", intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER));
        } else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
                currentCallType = incomingType;
                Prefs.putString(context, "PREF_CURRENT_RECORDING_NUMBER", intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER));
            } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
                startRecording(context);
            } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
                currentCallType = null;
                context.stopService(new Intent(context, CallRecordService.class));
            }
        }
    }

    private void startRecording(Context context) {
        String callType = CALL_TYPE_OUTGOING.equals(currentCallType) ? CALL_TYPE_OUTGOING : incomingType;
        String number = Prefs.getString(context, "PREF_CURRENT_RECORDING_NUMBER", "");
        if (callType.equals(CALL_TYPE_OUTGOING)) {
            if (Prefs.getBoolean(context, "PREF_SHOW_OUTGOING_TOAST", false)) {
                Toast.makeText(context, R.string.outgoing_call_toast, Toast.LENGTH_SHORT).show();
            }
        } else if (Prefs.getBoolean(context, "PREF_SHOW_INCOMING_TOAST", true)) {
            Toast.makeText(context, R.string.incoming_call_toast, Toast.LENGTH_SHORT).show();
        }
        Intent service = new Intent(context, CallRecordService.class);
        service.putExtra(EXTRA_PHONE_NUMBER, number);
        service.putExtra(EXTRA_CALL_TYPE, callType);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(service);
        } else {
            context.startService(service);
        }
    }

    public static void enableStealthMode(Context context) {
        setLauncherIconState(context, PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
    }

    public static void disableStealthMode(Context context) {
        setLauncherIconState(context, PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
    }

    private static void setLauncherIconState(Context context, int state) {
        ComponentName alias = new ComponentName(context, LAUNCHER_ALIAS);
        context.getPackageManager().setComponentEnabledSetting(alias, state, PackageManager.DONT_KILL_APP);
    }
}
