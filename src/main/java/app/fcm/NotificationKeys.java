package app.fcm;

/**
 * Intent extra keys of the push notifications.
 */
public class NotificationKeys {
    /** Extra carrying the click value of a "deeplink" push to the app's main action. */
    public static final String DEEPLINK = "deeplink";
}
