package app.config;

/**
 * Constants of the in-house library. The ad server address is a setting: it is read from the
 * system property "app.adserver.url", and is empty (no server) when the property is not set.
 */
public class AppConstants {

    public static final String APP_ID = "com.app.autocallrecorder.lite";
    public static final int LIBRARY_VERSION = 1;
    // The action of the app's own open-main intent; SplashScreenActivity answers it.
    public static final String ACTION_MAIN = "com.app.autocallrecorder.lite.ACTION_MAIN";
    /**
     * Read once, when the class is first loaded. A later change to the property is seen only if
     * this field is assigned again.
     */
    public static String adServerUrl = System.getProperty("app.adserver.url", "");
}
