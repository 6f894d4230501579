/*
 * The factory returns this handler for type3 payloads; its handle method takes no action.
 */
package app.fcm.handler;

import android.content.Context;

import app.fcm.NotificationData;

public class Type3NotificationHandler implements NotificationHandler {

    @Override
    public void handle(Context ctx, NotificationData payload) {

    }
}
