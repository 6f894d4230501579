package app.fcm;

/**
 * The push payload. Each field is filled from the push data entry of the same name.
 */
public class NotificationData {
    /**
     * Every field is a String, colours and flags included. An entry absent from the push leaves
     * its field null.
     */
    public String type;
    public String title;
    public String titleColor;
    public String message;
    public String messageColor;
    public String buttonText;
    public String buttonColor;
    public String iconUrl;
    public String imageUrl;
    public String clickType;
    public String clickValue;
    public String sticky;
    public String sound;
    public String vibrate;
}
