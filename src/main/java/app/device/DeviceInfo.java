/*
 * Reads device and app facts from Android system services and build constants, and keeps a
 * snapshot of them in DeviceStateStore. saveDeviceInfo writes the app id, model, SDK level, SIM
 * country and version code to the store. hasDeviceChanged later takes fresh readings, compares
 * them with that snapshot case-insensitively and reports the result as the text "true" or "false".
 * The request classes fill their payloads from the same static getters.
 */
package app.device;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import app.config.AppConstants;
import app.fcm.DeviceStateStore;

public class DeviceInfo {

    public static String getSimCountry(Context context){
        TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager.getSimCountryIso();
    }

    public static String getScreenDensity(Context context){
        // Falls back to lowercase "hdpi" when reading the density throws or the value matches none
        // of the exact cases below, while matched values give uppercase names.
        String density = "hdpi";
        try{

            // Exact equality on the scale factor, so a device at 2.625 matches nothing and keeps
            // the fallback.
            double d = context.getResources().getDisplayMetrics().density;

            if (d == 0.75) {
                density = "LDPI";
            }
            else if (d == 1.0) {
                density = "MDPI";
            }
            else if (d == 1.5) {
                density = "HDPI";
            }
            else if (d == 2.0) {
                density = "XHDPI";
            }
            else if (d == 3.0) {
                density = "XXHDPI";
            }
            else if (d == 4.0) {
                density = "XXXHDPI";
            }


        }catch(Exception e){}
        return density;
    }

    public static String getLibraryVersion() {
        return Integer.toString(AppConstants.LIBRARY_VERSION);
    }

    public static String getAppVersionCode(Context context){
        // Defaults to "1" when the package lookup throws, which keeps the parseInt in
        // saveDeviceInfo from failing on that path.
        String version = "1";
        try{
            version = "" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        }catch(Exception e){}
        return version;
    }

    public static String getSdkVersion(Context context){
        return "" + android.os.Build.VERSION.SDK_INT;
    }

    /**
     * If the model starts with the manufacturer, the capitalised model is returned. Otherwise the
     * manufacturer goes before it, e.g. "samsung" with model "SM-X" gives "Samsung SM-X".
     */
    public static String getDeviceModel(Context context){
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The prefix test is case-sensitive: manufacturer "samsung" with model "Samsung X" does
        // not match and gives "Samsung Samsung X".
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        }
        return capitalize(manufacturer) + " " + model;
    }

    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        }
        // Only the first character is changed, so "lg" becomes "Lg".
        return Character.toUpperCase(first) + s.substring(1);
    }

    public static String hasDeviceChanged(Context context){

        DeviceStateStore store = new DeviceStateStore(context);

        // A difference in any one field makes the result true, and so does a null stored string,
        // because equalsIgnoreCase(null) is false. The version code is compared as text, so a
        // stored 12 matches "12".
        boolean changed = !(
                getAppVersionCode(context).equalsIgnoreCase(String.valueOf(store.getVersionCode())) &&
                getSdkVersion(context).equalsIgnoreCase(store.getSdkVersion()) &&
                getDeviceModel(context).equalsIgnoreCase(store.getModel()) &&
                getSimCountry(context).equalsIgnoreCase(store.getSimCountry()) &&
                AppConstants.APP_ID.equalsIgnoreCase(store.getAppId())
        );
        return String.valueOf(changed);
    }

    public static void saveDeviceInfo(Context context){
        DeviceStateStore store = new DeviceStateStore(context);
        store.setAppId(AppConstants.APP_ID);
        store.setModel(getDeviceModel(context));
        store.setSdkVersion(getSdkVersion(context));
        store.setSimCountry(getSimCountry(context));
        // parseInt expects getAppVersionCode to return only digits.
        store.setVersionCode(Integer.parseInt(getAppVersionCode(context)));
    }
}
