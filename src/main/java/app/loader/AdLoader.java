package app.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.config.AppConstants;
import app.request.DataRequest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends one ad request for a slot to the in-house ad server (AppConstants.adServerUrl) off the
 * main thread: a POST of request.toJson(slotId) as application/json. The answer comes back on the
 * main thread: onResponse(body, status, false) for a 2xx status, otherwise onError(message,
 * status), with status -1 when there is no server address or the connection fails.
 */
public class AdLoader {

    private Context context;
    private AdListener listener;
    private int requestType;
    private String slotId;
    /**
     * Bound to the main looper, so both listener calls run on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public AdLoader(Context context, AdListener listener, int requestType) {
        this.context = context;
        this.listener = listener;
        this.requestType = requestType;
    }

    /**
     * Call this before load(). The worker reads slotId when it writes the body, and a null slot
     * goes to toJson as it is.
     */
    public void setSlotId(String slotId) {
        this.slotId = slotId;
    }

    public void load(final DataRequest request) {
        // Read at call time, so a server address set afterwards applies only to later loads.
        final String address = AppConstants.adServerUrl;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (address == null || address.isEmpty()) {
                    postError("No ad server address", -1);
                    return;
                }
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(address).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setDoOutput(true);
                    // getOutputStream opens the connection. The body must be fully written before
                    // getResponseCode waits for the answer.
                    OutputStream out = connection.getOutputStream();
                    out.write(request.toJson(slotId).getBytes("UTF-8"));
                    out.close();
                    final int status = connection.getResponseCode();
                    // Any 2xx counts as success; for example, 204 gives an empty body string.
                    if (status >= 200 && status < 300) {
                        final String body = read(connection.getInputStream());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onResponse(body, status, false);
                            }
                        });
                    } else {
                        // The error body is not read; only the status line goes to onError.
                        postError("HTTP " + status + " " + connection.getResponseMessage(), status);
                    }
                } catch (Exception e) {
                    // Any failure, including one from toJson, reports -1. Exactly one listener
                    // call is posted per load.
                    postError(String.valueOf(e), -1);
                } finally {
                    if (connection != null) {
                        // Runs on every path, so the connection is released after success and
                        // failure alike.
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    private void postError(final String message, final int status) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(message, status);
            }
        });
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, n);
        }
        in.close();
        // The bytes are decoded together, so a UTF-8 character split across two 4096-byte chunks
        // still comes out whole.
        return buffer.toString("UTF-8");
    }
}
