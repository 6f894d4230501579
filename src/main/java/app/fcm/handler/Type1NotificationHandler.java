/*
 * Builds and posts a custom-layout notification from a push payload. handle stores the payload and
 * context in fields, then starts an ImageLoader for the icon URL with this object as the listener.
 * onImagesLoaded reads the icon bitmap back from the map and calls showNotification. That method
 * picks the click intent and fills the collapsed and expanded RemoteViews with the payload's text
 * and colours. It then creates the channel on Android O and later, builds the notification,
 * applies the sticky, sound and vibrate options and posts it under a random id. handle must set
 * the fields before the loader calls back.
 */
package app.fcm.handler;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import app.Logger;
import app.config.AppConstants;
import app.fcm.NotificationData;
import app.fcm.NotificationKeys;
import app.fcm.image.ImageLoadListener;
import app.fcm.image.ImageLoader;
import app.resources.R2;

import java.util.ArrayList;
import java.util.Map;
import java.util.Random;

public class Type1NotificationHandler implements NotificationHandler, ImageLoadListener {

    /**
     * Kept between handle and the loader callback, since onImagesLoaded receives only the bitmaps.
     */
    private NotificationData payload;
    private Context context;
    private String channelName = "ACR Lite";
    private String channelDescription = "ACR Lite";


    @Override
    public void handle(Context ctx, NotificationData payload) {
        if (payload == null) return;

        this.payload = payload;
        context = ctx;

        // An icon URL of "NA" or "" loads nothing, and the notification shows without an icon.
        // A null iconUrl throws instead.
        if (!payload.iconUrl.equalsIgnoreCase("NA") && !payload.iconUrl.equalsIgnoreCase("")) {
            new ImageLoader(ctx, payload.iconUrl, this).load();
        } else {
            new ImageLoader(ctx, new ArrayList<String>(), this).load();
        }
    }

    /**
     * Called only from onImagesLoaded; topIcon is whatever bitmap the loader stored under the icon
     * URL, or null when it has none.
     */
    private void showNotification(Bitmap topIcon, NotificationData payload) {
        // Used both as the notification id and as the PendingIntent request code, so two pushes
        // that drew the same number would replace each other's notification and intent.
        int id = createRandomId();
        Logger.log("Before lunch logs 03");
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = null;

        // Click routing ignores case: "url" opens clickValue with ACTION_VIEW, "deeplink" opens
        // the app's main action with clickValue under the DEEPLINK extra, and any other value
        // opens the main action alone.
        if (payload.clickType.equalsIgnoreCase("url")) {
            intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(payload.clickValue));
        } else if (payload.clickType.equalsIgnoreCase("deeplink")) {
            intent = new Intent(AppConstants.ACTION_MAIN);
            // The package-name category narrows the implicit main action to activities that
            // declare that category.
            intent.addCategory(context.getPackageName());
            intent.putExtra(NotificationKeys.DEEPLINK, payload.clickValue);
        } else {
            intent = new Intent(AppConstants.ACTION_MAIN);
            intent.addCategory(context.getPackageName());
        }
        // FLAG_UPDATE_CURRENT with the random id as request code gives this notification a
        // PendingIntent whose extras come from this payload.
        PendingIntent launchIntent = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        /*Small Notification*/

        RemoteViews mContentView = new RemoteViews(context.getPackageName(), R2.Layout.notification_type1);

        mContentView.setTextViewText(R2.Id.title, payload.title);
        // Color.parseColor accepts forms like "#FF0000" or "#80FF0000". An unrecognised string
        // throws IllegalArgumentException, which nothing here catches, so no notification is
        // posted.
        mContentView.setTextColor(R2.Id.title, Color.parseColor(payload.titleColor));

        mContentView.setTextViewText(R2.Id.contentTitle, payload.message);
        mContentView.setTextColor(R2.Id.contentTitle, Color.parseColor(payload.messageColor));

        mContentView.setTextViewText(R2.Id.button, payload.buttonText);
        mContentView.setTextColor(R2.Id.button, Color.parseColor(payload.buttonColor));

        mContentView.setImageViewBitmap(R2.Id.imageView, topIcon);

            /*Big Content*/
        RemoteViews bigContentView = new RemoteViews(context.getPackageName(), R2.Layout.notification_type1_big);
        // The expanded view repeats the collapsed content and shows the message a second time in
        // expandbigtext.
        bigContentView.setTextViewText(R2.Id.title, payload.title);
        bigContentView.setTextColor(R2.Id.title, Color.parseColor(payload.titleColor));

        bigContentView.setTextViewText(R2.Id.contentTitle, payload.message);
        bigContentView.setTextColor(R2.Id.contentTitle, Color.parseColor(payload.messageColor));

        bigContentView.setTextViewText(R2.Id.button, payload.buttonText);
        bigContentView.setTextColor(R2.Id.button, Color.parseColor(payload.buttonColor));

        bigContentView.setImageViewBitmap(R2.Id.imageView, topIcon);

        bigContentView.setTextViewText(R2.Id.expandbigtext, payload.message);
        bigContentView.setTextColor(R2.Id.expandbigtext, Color.parseColor(payload.messageColor));


        // Channels exist only from Android O. Creating a channel whose id already exists updates
        // that channel instead of adding another, so calling this on every push leaves one
        // channel.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // The channel id is the fcm_defaultSenderId string resource, and the O builder below
            // must use the same id or the notification has no channel.
            NotificationChannel mChannel = new NotificationChannel(context.getResources()
                    .getString(R2.String.fcm_defaultSenderId), channelName, importance);
            mChannel.setDescription(channelDescription);
            notificationManager.createNotificationChannel(mChannel);
        }
        Notification n = null;
        // From O on, the platform builder takes the channel id; older releases use the compat
        // builder with setContent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            Notification.Builder mBuilder = new Notification.Builder(context, context.getResources().getString(R2.String.fcm_defaultSenderId))
                    .setContentTitle(payload.title).setCustomContentView(mContentView)
                    .setCustomBigContentView(bigContentView);

            mBuilder.setContentIntent(launchIntent);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mBuilder.setSmallIcon(R2.Drawable.status_app_icon);
            } else {
                mBuilder.setSmallIcon(R2.Drawable.app_icon);

            }
            n = mBuilder.build();

        } else {


            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                    context).setContentTitle(payload.title).setContent(mContentView).setCustomBigContentView(bigContentView);

            mBuilder.setContentIntent(launchIntent);
            // Lollipop and later get status_app_icon as the small icon; older releases get
            // app_icon.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mBuilder.setSmallIcon(R2.Drawable.status_app_icon);
            } else {
                mBuilder.setSmallIcon(R2.Drawable.app_icon);
            }
            n = mBuilder.build();
        }
        // Assigned on the built notification as well, so the tap target is set whichever builder
        // path ran.
        n.contentIntent = launchIntent;
        // A sticky value of "yes" adds FLAG_NO_CLEAR, so clearing all notifications leaves this
        // one, while FLAG_AUTO_CANCEL still removes it when tapped; any other value gives only
        // auto-cancel.
        if (payload.sticky.equalsIgnoreCase("yes")) {
            n.flags |= Notification.FLAG_NO_CLEAR
                    | Notification.FLAG_AUTO_CANCEL;
        } else {
            n.flags |= Notification.FLAG_AUTO_CANCEL;
        }

        // Sound and vibration are opt-in: only a value equal to "yes", ignoring case, adds the
        // default.
        if (payload.sound.equalsIgnoreCase("yes")) {
            n.defaults |= Notification.DEFAULT_SOUND;
        }

        if (payload.vibrate.equalsIgnoreCase("yes")) {
            n.defaults |= Notification.DEFAULT_VIBRATE;
        }

        notificationManager.notify(id, n);

    }

    @Override
    public void onImagesLoaded(Map<String, Bitmap> bitmaps) {

        // The lookup uses the same iconUrl string that handle gave the loader. If the map has no
        // entry under it, for example after "NA", get returns null and null is passed on as the
        // icon.
        Bitmap bmp = bitmaps.get(payload.iconUrl);
        showNotification(bmp, payload);
    }

    /**
     * When nextInt returns 0 the id is 10. Its largest result, Integer.MAX_VALUE - 11, gives
     * Integer.MAX_VALUE - 1, so adding 10 cannot overflow.
     */
    private int createRandomId() {
        // The id falls between 10 and Integer.MAX_VALUE - 1, so pushes seldom share one.
        return new Random().nextInt(Integer.MAX_VALUE - 10) + 10;
    }
}
