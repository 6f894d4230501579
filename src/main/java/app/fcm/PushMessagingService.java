package app.fcm;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.fcm.handler.NotificationHandler;
import app.fcm.handler.NotificationHandlerFactory;

import java.util.Map;

/**
 * Receives the pushes: the message's data map becomes a NotificationData (keys are the field
 * names), which the handler for its type shows. An unknown type shows nothing.
 */
public class PushMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only the data map is read. Keys are case-sensitive and must equal the field names, so
        // "titlecolor" would leave titleColor null.
        Map<String, String> map = remoteMessage.getData();
        NotificationData data = new NotificationData();
        data.type = map.get("type");
        data.title = map.get("title");
        data.titleColor = map.get("titleColor");
        data.message = map.get("message");
        data.messageColor = map.get("messageColor");
        data.buttonText = map.get("buttonText");
        data.buttonColor = map.get("buttonColor");
        data.iconUrl = map.get("iconUrl");
        data.imageUrl = map.get("imageUrl");
        data.clickType = map.get("clickType");
        data.clickValue = map.get("clickValue");
        data.sticky = map.get("sticky");
        data.sound = map.get("sound");
        data.vibrate = map.get("vibrate");

        // The factory gives null for a type it does not know, and such a push is dropped without a
        // notification.
        NotificationHandler handler = new NotificationHandlerFactory().create(data);
        if (handler != null) {
            handler.handle(this, data);
        }
    }
}
