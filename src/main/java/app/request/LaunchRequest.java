/*
 * Takes the same device snapshot as the device payload, adds a caller-supplied type string, and
 * serialises all of it as one flat JSON object under fixed keys.
 */
package app.request;

import android.content.Context;

import app.config.AppConstants;
import app.device.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class LaunchRequest {

    public String appId = AppConstants.APP_ID;
    public String country;
    public String screen;
    public String launchCount;
    public String version;
    public String osVersion;
    public String type;

    public LaunchRequest(Context context, String type){
        country = DeviceInfo.getSimCountry(context);
        screen = DeviceInfo.getScreenDensity(context);
        // Filled from the library version constant, as in the other payloads.
        launchCount = DeviceInfo.getLibraryVersion();
        version = DeviceInfo.getAppVersionCode(context);
        osVersion = DeviceInfo.getSdkVersion(context);
        this.type = type;
    }

    public String toJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("app_id", appId );
        object.put("country", country );
        object.put("screen", screen );
        object.put("launchcount", launchCount );
        object.put("version", version );
        object.put("osversion", osVersion );
        // type is passed through unchecked, and a null type drops the "type" key from the output.
        object.put("type", type );
        return object.toString();
    }
}
