/*
 * Captures device facts once, in the constructor, from DeviceInfo's static getters. toJson later
 * writes the public fields, which callers may change in between, under fixed lowercase keys.
 */
package app.request;

import android.content.Context;

import app.config.AppConstants;
import app.device.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceRequest {

    public String appId = AppConstants.APP_ID;
    public String country;
    public String screen;
    public String launchCount;
    public String version;
    public String osVersion;

    public DeviceRequest(Context context){
        country = DeviceInfo.getSimCountry(context);
        screen = DeviceInfo.getScreenDensity(context);
        // launchCount is filled from the library version constant, not from any counter, and is
        // sent as "launchcount".
        launchCount = DeviceInfo.getLibraryVersion();
        version = DeviceInfo.getAppVersionCode(context);
        osVersion = DeviceInfo.getSdkVersion(context);
    }

    public String toJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("app_id", appId );
        // A null field is left out, because org.json's put removes the key when the value is null.
        object.put("country", country );
        object.put("screen", screen );
        object.put("launchcount", launchCount );
        object.put("version", version );
        object.put("osversion", osVersion );
        return object.toString();
    }
}
