/*
 * Builds and posts a notification with an icon and a large image from a push payload. handle saves
 * the payload and context, collects the usable image URLs and starts one ImageLoader for them with
 * this object as the listener. onImagesLoaded hands the resulting URL-to-bitmap map to
 * showNotification. On Jelly Bean and later, that method fills collapsed and expanded RemoteViews,
 * sets up the channel, builds the notification, applies the sticky, sound and vibrate options and
 * posts it under a random id. On older releases it passes the saved payload to a new
 * Type1NotificationHandler, which loads the icon again and shows its own layout.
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

import app.config.AppConstants;
import app.fcm.NotificationData;
import app.fcm.NotificationKeys;
import app.fcm.image.ImageLoadListener;
import app.fcm.image.ImageLoader;
import app.resources.R2;

import java.util.ArrayList;
import java.util.Map;
import java.util.Random;

public class Type2NotificationHandler implements NotificationHandler, ImageLoadListener {

    /**
     * Kept between handle and onImagesLoaded, and reused by the fallback for releases before Jelly
     * Bean.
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

        // The icon and the big image load together; with neither, the listener gets an empty map
        // and the notification shows without images.
        ArrayList<String> imageUrls = collectImageUrls(payload);
        new ImageLoader(ctx, imageUrls, this).load();

    }

    private void showNotification(Map<String, Bitmap> images, NotificationData payload) {
        // Custom expanded views on notifications arrived in Jelly Bean (API 16); below it the
        // Type1 layout is shown instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            int id = createRandomId();
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);


            Intent intent = null;

            // The click routing matches Type1: "url" opens clickValue with ACTION_VIEW, "deeplink"
            // passes it as the DEEPLINK extra to the app's main action, and anything else opens
            // the main action.
            if (payload.clickType.equalsIgnoreCase("url")) {
                intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(payload.clickValue));
            } else if (payload.clickType.equalsIgnoreCase("deeplink")) {
                intent = new Intent(AppConstants.ACTION_MAIN);
                intent.addCategory(context.getPackageName());
                intent.putExtra(NotificationKeys.DEEPLINK, payload.clickValue);
            } else {
                intent = new Intent(AppConstants.ACTION_MAIN);
                intent.addCategory(context.getPackageName());
            }


            // The random id serves as both request code and notification id, so each push keeps
            // its own intent extras.
            PendingIntent launchIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            /*Small Notification*/

            RemoteViews mContentView = new RemoteViews(context.getPackageName(), R2.Layout.notification_type2);

            mContentView.setTextViewText(R2.Id.title, payload.title);
            // parseColor throws IllegalArgumentException on an unrecognised colour string, and the
            // exception stops the notification from being posted.
            mContentView.setTextColor(R2.Id.title, Color.parseColor(payload.titleColor));

            mContentView.setTextViewText(R2.Id.contentTitle, payload.message);
            mContentView.setTextColor(R2.Id.contentTitle, Color.parseColor(payload.messageColor));

            // images.get returns null for a URL the loader was never given, such as "NA", and null
            // is then set as the icon.
            mContentView.setImageViewBitmap(R2.Id.icon, images.get(payload.iconUrl));


           /*Big Content*/


            RemoteViews bigContentView = new RemoteViews(context.getPackageName(), R2.Layout.notification_type2_big);

            bigContentView.setTextViewText(R2.Id.title, payload.title);
            bigContentView.setTextColor(R2.Id.title, Color.parseColor(payload.titleColor));

            bigContentView.setTextViewText(R2.Id.contentTitle, payload.message);
            bigContentView.setTextColor(R2.Id.contentTitle, Color.parseColor(payload.messageColor));


            bigContentView.setImageViewBitmap(R2.Id.icon, images.get(payload.iconUrl));
            // Only the expanded layout shows the large image, keyed by imageUrl.
            bigContentView.setImageViewBitmap(R2.Id.image, images.get(payload.imageUrl));


            // The channel is created only on O and later; reusing the fcm_defaultSenderId id keeps
            // a single channel across pushes.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel mChannel = new NotificationChannel(context.getResources()
                        .getString(R2.String.fcm_defaultSenderId), channelName, importance);
                mChannel.setDescription(channelDescription);
                notificationManager.createNotificationChannel(mChannel);
            }

            Notification n = null;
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
                // This compat path sets no content intent on the builder; the assignment after the
                // build supplies it.
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                        .setContentTitle(payload.title).setContent(mContentView).setCustomBigContentView(bigContentView);


                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mBuilder.setSmallIcon(R2.Drawable.status_app_icon);
                } else {
                    mBuilder.setSmallIcon(R2.Drawable.app_icon);
                }

                n = mBuilder.build();
            }

            // Set on the built notification so that a tap opens launchIntent on either builder
            // path.
            n.contentIntent = launchIntent;

            // "yes" makes the notification survive clearing all notifications but still
            // auto-cancel on tap; any other value gives auto-cancel only.
            if (payload.sticky.equalsIgnoreCase("yes")) {
                n.flags |= Notification.FLAG_NO_CLEAR
                        | Notification.FLAG_AUTO_CANCEL;
            } else {
                n.flags |= Notification.FLAG_AUTO_CANCEL;
            }

            // Only "yes", ignoring case, turns on the default sound or vibration.
            if (payload.sound.equalsIgnoreCase("yes")) {
                n.defaults |= Notification.DEFAULT_SOUND;
            }

            if (payload.vibrate.equalsIgnoreCase("yes")) {
                n.defaults |= Notification.DEFAULT_VIBRATE;
            }

            notificationManager.notify(id, n);

        } else {
            // The delegate gets the saved payload and starts its own icon load, so the bitmaps
            // already loaded here go unused.
            Type1NotificationHandler t = new Type1NotificationHandler();
            t.handle(context, this.payload);
        }
    }

    @Override
    public void onImagesLoaded(Map<String, Bitmap> bitmaps) {
        // The loader supplies bitmaps keyed by their URLs, and the whole map is passed on.
        showNotification(bitmaps, payload);
    }

    /*ArrayList of Image urls to pass to ImageLoader*/
    private ArrayList<String> collectImageUrls(NotificationData payload) {
        // For a type2 payload with iconUrl "NA" and a real imageUrl, the list holds only imageUrl;
        // with both set to "NA" it is empty.
        ArrayList<String> imageUrls = new ArrayList<>();

        if (!payload.iconUrl.equalsIgnoreCase("NA") && !payload.iconUrl.equalsIgnoreCase("")) {
            imageUrls.add(payload.iconUrl);
        }

        // The large image is added only when the type is type2, ignoring case; payloads of other
        // types contribute only their icon.
        if (payload.type.equalsIgnoreCase("type2")) {
            if (!payload.imageUrl.equalsIgnoreCase("NA") && !payload.imageUrl.equalsIgnoreCase("")) {
                imageUrls.add(payload.imageUrl);
            }
        }

        return imageUrls;
    }

    /**
     * nextInt yields 0 to Integer.MAX_VALUE - 11, so adding 10 never overflows. A repeated id
     * would make the second notify replace the first notification.
     */
    private int createRandomId() {
        // Produces ids from 10 to Integer.MAX_VALUE - 1, as in Type1.
        return new Random().nextInt(Integer.MAX_VALUE - 10) + 10;
    }
}
