package app.fcm.handler;

import android.content.Context;

import app.fcm.NotificationData;

/**
 * Shows one kind of push payload.
 */
public interface NotificationHandler {
    /**
     * Called with the service as ctx, for every push whose type the factory knows.
     */
    void handle(Context ctx, NotificationData payload);
}
