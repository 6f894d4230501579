package app.config;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the ad server's answer, a JSON object {"image_url": "...", "click_url": "..."}. A missing
 * key (or a JSON null) gives null; malformed JSON calls nothing.
 */
public class AdResponseParser {

    public void parse(Context context, String json, ResponseCallback callback) {
        JSONObject object;
        try {
            object = new JSONObject(json);
        } catch (JSONException e) {
            System.out.println("AdResponseParser: malformed answer " + e.getMessage());
            return;
        }
        // isNull is also true for an absent key. Without it, optString would give "" for a missing
        // key and the text "null" for a JSON null.
        String imageUrl = object.isNull("image_url") ? null : object.optString("image_url");
        String clickUrl = object.isNull("click_url") ? null : object.optString("click_url");
        // Runs on the caller's thread, before parse returns.
        callback.onParsed(imageUrl, clickUrl);
    }

    public interface ResponseCallback {
        void onParsed(String imageUrl, String clickUrl);
    }
}
