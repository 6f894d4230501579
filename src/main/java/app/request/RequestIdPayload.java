/*
 * Holds one request id and serialises it as a JSON object with the single key "reqid".
 */
package app.request;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestIdPayload {

    public String requestId;
    
    public RequestIdPayload(String requestId){
        this.requestId = requestId;
    }

    public String toJson() throws JSONException {
        JSONObject object = new JSONObject();
        // A null id produces "{}", because org.json removes the key.
        object.put("reqid", requestId );
        return object.toString();
    }
}
