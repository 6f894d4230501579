package app.fcm;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The device state last sent to the server, kept in the app's SharedPreferences. An empty store
 * answers null for the strings and 0 for the version code.
 */
public class DeviceStateStore {

    private static final String PREFS_NAME = "device_state";
    private static final String KEY_APP_ID = "app_id";
    private static final String KEY_MODEL = "model";
    private static final String KEY_SDK_VERSION = "sdk_version";
    private static final String KEY_SIM_COUNTRY = "sim_country";
    private static final String KEY_VERSION_CODE = "version_code";

    private final SharedPreferences prefs;

    public DeviceStateStore(Context context) {
        // MODE_PRIVATE means only this app reads the file. Renaming the file or a key loses the
        // values already stored.
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getAppId() {
        return prefs.getString(KEY_APP_ID, null);
    }

    public void setAppId(String appId) {
        // apply() changes the in-memory value at once and writes to disk in the background, so a
        // following get already sees the new value.
        prefs.edit().putString(KEY_APP_ID, appId).apply();
    }

    public String getModel() {
        return prefs.getString(KEY_MODEL, null);
    }

    public void setModel(String model) {
        prefs.edit().putString(KEY_MODEL, model).apply();
    }

    public String getSdkVersion() {
        return prefs.getString(KEY_SDK_VERSION, null);
    }

    public void setSdkVersion(String sdkVersion) {
        prefs.edit().putString(KEY_SDK_VERSION, sdkVersion).apply();
    }

    public String getSimCountry() {
        return prefs.getString(KEY_SIM_COUNTRY, null);
    }

    public void setSimCountry(String simCountry) {
        prefs.edit().putString(KEY_SIM_COUNTRY, simCountry).apply();
    }

    public int getVersionCode() {
        return prefs.getInt(KEY_VERSION_CODE, 0);
    }

    public void setVersionCode(int versionCode) {
        // Each setter is its own edit, so setting several fields means several separate writes.
        prefs.edit().putInt(KEY_VERSION_CODE, versionCode).apply();
    }
}
