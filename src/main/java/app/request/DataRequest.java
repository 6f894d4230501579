/*
 * Wraps a single string under the key "data" in a JSON object and returns its text.
 */
package app.request;

import org.json.JSONException;
import org.json.JSONObject;

public class DataRequest {

    public String toJson(String data) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("data", data);
        return object.toString();
    }
}
