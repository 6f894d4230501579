// Stand-in for the obfuscated support-library NotificationCompat (android.support.v4.app.z):
// only the builder members that Type1/Type2NotificationHandler call on their pre-O path.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.widget.RemoteViews;

public class z {

    /** The notification builder, backed by the framework Notification.Builder. */
    public static class c {
        private final Notification.Builder builder;
        private RemoteViews bigViews;

        public c(Context context) {
            builder = new Notification.Builder(context);
        }

        /** Content title. */
        public c a(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        /** Custom content view. */
        public c a(RemoteViews views) {
            builder.setContent(views);
            return this;
        }

        /** Custom big content view. */
        public c b(RemoteViews views) {
            bigViews = views;
            return this;
        }

        /** Content intent. */
        public c a(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        /** Small icon. */
        public c a(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        /** Builds the notification (framework calls of API 16, the support library's floor). */
        public Notification a() {
            Notification notification = builder.build();
            notification.bigContentView = bigViews;
            return notification;
        }
    }
}
