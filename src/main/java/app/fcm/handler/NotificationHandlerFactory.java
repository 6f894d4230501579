/*
 * Picks a handler for a payload by its type string, matched without regard to case: type1, type2
 * and type3 each get their own handler, and type4 opens an activity.
 */
package app.fcm.handler;

import app.fcm.NotificationData;

public class NotificationHandlerFactory {

    public NotificationHandler create(NotificationData payload) {

        if (payload == null) return null;

        if (payload.type.equalsIgnoreCase("type1")) {
            return new Type1NotificationHandler();
        } else if (payload.type.equalsIgnoreCase("type2")) {
            return new Type2NotificationHandler();
        } else if (payload.type.equalsIgnoreCase("type3")) {
            return new Type3NotificationHandler();
        } else if (payload.type.equalsIgnoreCase("type4")) {
            return new ActivityNotificationHandler();
        }

        // Unknown types, like a null payload, give null, so callers must check before calling
        // handle.
        return null;
    }
}
