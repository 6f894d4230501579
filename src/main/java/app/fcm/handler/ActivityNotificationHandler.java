/*
 * Opens the NotificationTypeFour activity for a payload and passes it the payload's image URL,
 * click type and click value as extras. Any exception thrown while building or starting the intent
 * is logged and dropped.
 */
package app.fcm.handler;

import android.content.Context;
import android.content.Intent;

import app.Logger;
import app.fcm.NotificationData;
import app.fcm.NotificationTypeFour;

public class ActivityNotificationHandler implements NotificationHandler {

    @Override
    public void handle(Context ctx, NotificationData payload) {

        try {
            Intent act = new Intent(ctx,NotificationTypeFour.class);
            // A new task is needed because the context may not be an activity, and starting an
            // activity from a non-activity context without this flag throws.
            act.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            act.putExtra("imgsrc",payload.imageUrl);
            act.putExtra("clicktype",payload.clickType);
            act.putExtra("clickvalue",payload.clickValue);
            ctx.startActivity(act);
        } catch (Exception e) {
            Logger.log("getNotificationValue.onPostExecute Exception"+ e);
        }

    }
}
