/*
 * Builds a referrer payload in the constructor from device facts, the display model and a
 * caller-supplied referrer string. toJson then emits these as one flat JSON object under fixed
 * keys.
 */
package app.request;

import android.content.Context;

import app.config.AppConstants;
import app.device.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class ReferrerRequest {

    public String appId = AppConstants.APP_ID;
    public String country;
    public String screen;
    public String launchCount;
    public String version;
    public String osVersion;
    public String dVersion;
    public String referrer;

    public ReferrerRequest(Context context, String referrer){
        country = DeviceInfo.getSimCountry(context);
        screen = DeviceInfo.getScreenDensity(context);
        launchCount = DeviceInfo.getLibraryVersion();
        version = DeviceInfo.getAppVersionCode(context);
        osVersion = DeviceInfo.getSdkVersion(context);
        // Holds getDeviceModel's combined manufacturer and model text, for example "Samsung SM-X".
        dVersion = DeviceInfo.getDeviceModel(context);
        this.referrer = referrer;
    }

    public String toJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("app_id", appId );
        object.put("country", country );
        object.put("screen", screen );
        object.put("launchcount", launchCount );
        object.put("version", version );
        object.put("osversion", osVersion );
        object.put("dversion", dVersion );
        // The referrer is sent exactly as given, and a null value leaves the key out.
        object.put("referrer", referrer );
        return object.toString();
    }
}
