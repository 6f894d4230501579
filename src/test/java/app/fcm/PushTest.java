package app.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.app.autocallrecorder.TestSupport.settle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.autocallrecorder.activities.SplashScreenActivity;
import com.app.autocallrecorder.lite.R;
import com.google.firebase.messaging.RemoteMessage;

import app.config.AppConstants;
import app.resources.R2;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Issue 8: pushes delivered to the manifest's push service, as the push host delivers them. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private NotificationManager manager;
    private PushMessagingService service;
    private Set<Thread> baseline;
    private String icon, image;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        service = Robolectric.buildService(PushMessagingService.class).create().get();
        // Threads alive before any push. settle is given this set after each push and each screen
        // start, before any view is checked.
        baseline = new HashSet<>(Thread.getAllStackTraces().keySet());
        // The icon is 5 px wide and the image 9 px wide, so width() tells which file ended up in a
        // view.
        icon = png("icon.png", 5, 3);
        image = png("image.png", 9, 4);
    }

    @Test
    public void type1PostsCustomViewsAfterTheIconLoads() throws Exception {
        Map<String, String> data = type1("url", "https://example.com/offer");
        push(data);

        Notification n = single();
        assertEquals(R2.Layout.notification_type1, n.contentView.getLayoutId());
        assertEquals(R2.Layout.notification_type1_big, n.bigContentView.getLayoutId());
        View big = n.bigContentView.apply(app, new FrameLayout(app));
        TextView title = (TextView) big.findViewById(R2.Id.title);
        assertEquals("Hello", title.getText().toString());
        // "#FF0000" from the payload is parsed to the opaque colour 0xFFFF0000.
        assertEquals(0xFFFF0000, title.getCurrentTextColor());
        assertEquals("Body", ((TextView) big.findViewById(R2.Id.contentTitle)).getText().toString());
        assertEquals(0xFF00FF00, ((TextView) big.findViewById(R2.Id.contentTitle)).getCurrentTextColor());
        assertEquals("Open", ((TextView) big.findViewById(R2.Id.button)).getText().toString());
        assertEquals(0xFF0000FF, ((TextView) big.findViewById(R2.Id.button)).getCurrentTextColor());
        assertEquals("Body", ((TextView) big.findViewById(R2.Id.expandbigtext)).getText().toString());
        // A width of 5 means the icon file was loaded into the big view.
        assertEquals(5, width((ImageView) big.findViewById(R2.Id.imageView)));

        Intent click = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, click.getAction());
        assertEquals("https://example.com/offer", click.getDataString());
        // sticky "yes" sets both flags. With sound "yes" and vibrate "no" only DEFAULT_SOUND is
        // among the defaults.
        assertEquals(Notification.FLAG_NO_CLEAR | Notification.FLAG_AUTO_CANCEL,
                n.flags & (Notification.FLAG_NO_CLEAR | Notification.FLAG_AUTO_CANCEL));
        assertEquals(Notification.DEFAULT_SOUND, n.defaults & (Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE));
    }

    @Test
    public void type1ClickTargetsAndFlags() throws Exception {
        // "deeplink": the app's main action, answered by the splash screen, with the value as extra
        Map<String, String> data = type1("deeplink", "settings");
        // Reversed settings: sticky "no" leaves only FLAG_AUTO_CANCEL, and vibrate without sound
        // leaves only DEFAULT_VIBRATE.
        data.put("sticky", "no");
        data.put("sound", "no");
        data.put("vibrate", "yes");
        push(data);
        Notification n = single();
        Intent click = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(AppConstants.ACTION_MAIN, click.getAction());
        assertTrue(click.hasCategory(app.getPackageName()));
        assertEquals("settings", click.getStringExtra(NotificationKeys.DEEPLINK));
        // Resolving through the package manager checks that the manifest routes this action and
        // category to the splash screen.
        assertEquals(SplashScreenActivity.class.getName(),
                app.getPackageManager().resolveActivity(click, 0).activityInfo.name);
        assertEquals(Notification.FLAG_AUTO_CANCEL,
                n.flags & (Notification.FLAG_NO_CLEAR | Notification.FLAG_AUTO_CANCEL));
        assertEquals(Notification.DEFAULT_VIBRATE, n.defaults & (Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE));

        // any other click type just opens the app (the first one handled, so that a push that
        // draws the same random id does not reuse its PendingIntent)
        n.contentIntent.cancel();
        // Clears the first notification so that single() sees only the next push.
        manager.cancelAll();
        push(type1("app", "ignored"));
        click = shadowOf(single().contentIntent).getSavedIntent();
        assertEquals(AppConstants.ACTION_MAIN, click.getAction());
        assertTrue(click.hasCategory(app.getPackageName()));
        assertFalse(click.hasExtra(NotificationKeys.DEEPLINK));
    }

    @Test
    public void type2CarriesIconAndBigImage() throws Exception {
        Map<String, String> data = type1("url", "https://example.com/big");
        data.put("type", "type2");
        // type2 takes its big picture from "imageUrl", which type1() sets to "NA".
        data.put("imageUrl", image);
        push(data);

        Notification n = single();
        assertEquals(R2.Layout.notification_type2, n.contentView.getLayoutId());
        assertEquals(R2.Layout.notification_type2_big, n.bigContentView.getLayoutId());
        View small = n.contentView.apply(app, new FrameLayout(app));
        assertEquals("Hello", ((TextView) small.findViewById(R2.Id.title)).getText().toString());
        // Both the small and the big view carry the icon (5 px), and only the big view carries the
        // image (9 px).
        assertEquals(5, width((ImageView) small.findViewById(R2.Id.icon)));
        View big = n.bigContentView.apply(app, new FrameLayout(app));
        assertEquals(5, width((ImageView) big.findViewById(R2.Id.icon)));
        assertEquals(9, width((ImageView) big.findViewById(R2.Id.image)));
        assertEquals("https://example.com/big", shadowOf(n.contentIntent).getSavedIntent().getDataString());
    }

    @Test
    public void pushesWithoutAnIconStillPost() throws Exception {
        Map<String, String> na = type1("url", "https://example.com");
        // Both "NA" and an empty string mean no icon. The push must still post, and for type2
        // still show its big image.
        na.put("iconUrl", "NA");
        push(na);
        assertEquals(R2.Layout.notification_type1, single().contentView.getLayoutId());

        manager.cancelAll();
        Map<String, String> bigImageOnly = type1("url", "https://example.com");
        bigImageOnly.put("type", "type2");
        bigImageOnly.put("iconUrl", "");
        bigImageOnly.put("imageUrl", image);
        push(bigImageOnly);
        assertEquals(9, width((ImageView) single().bigContentView.apply(app, new FrameLayout(app))
                .findViewById(R2.Id.image)));
    }

    @Test
    public void pushesThatPostNothing() throws Exception {
        Map<String, String> type3 = type1("url", "https://example.com");
        type3.put("type", "type3");
        Map<String, String> unknown = type1("url", "https://example.com");
        unknown.put("type", "type9");
        Map<String, String> badColour = type1("url", "https://example.com");
        badColour.put("titleColor", "red-ish");
        // type3, an unknown type and an unparsable colour all post nothing. A bad colour drops the
        // whole push, not just that colour.
        for (Map<String, String> data : java.util.Arrays.asList(type3, unknown, badColour)) {
            push(data);
            assertEquals(data.toString(), 0, shadowOf(manager).size());
        }
    }

    @Test
    public void type4OpensTheFullScreenPush() throws Exception {
        Map<String, String> data = type1("url", "https://example.com/four");
        data.put("type", "type4");
        data.put("imageUrl", image);
        push(data);
        // type4 posts no notification. It starts the full-screen activity directly and passes the
        // image URL as "imgsrc".
        assertEquals(0, shadowOf(manager).size());
        Intent start = shadowOf(app).getNextStartedActivity();
        assertEquals(NotificationTypeFour.class.getName(), start.getComponent().getClassName());
        assertEquals(image, start.getStringExtra("imgsrc"));

        // the screen shows the image; a tap opens the click target and closes
        NotificationTypeFour screen = Robolectric.buildActivity(NotificationTypeFour.class, start).setup().get();
        // The screen's image is read only after settle.
        settle(baseline);
        ImageView view = (ImageView) screen.findViewById(R.id.iv_notification_image);
        assertEquals(9, width(view));
        view.performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/four", opened.getDataString());
        assertTrue(screen.isFinishing());

        // the close button closes without opening anything
        screen = Robolectric.buildActivity(NotificationTypeFour.class, start).setup().get();
        settle(baseline);
        screen.findViewById(R.id.btn_notification_close).performClick();
        assertTrue(screen.isFinishing());
        // The earlier started activity was already taken at the tap, so null here means the close
        // button started nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private Map<String, String> type1(String clickType, String clickValue) {
        Map<String, String> data = new HashMap<>();
        data.put("type", "type1");
        data.put("title", "Hello");
        data.put("titleColor", "#FF0000");
        data.put("message", "Body");
        data.put("messageColor", "#00FF00");
        data.put("buttonText", "Open");
        data.put("buttonColor", "#0000FF");
        data.put("iconUrl", icon);
        // The type1 default has no big image, and "NA" is the value that means so.
        data.put("imageUrl", "NA");
        data.put("clickType", clickType);
        data.put("clickValue", clickValue);
        data.put("sticky", "yes");
        data.put("sound", "yes");
        data.put("vibrate", "no");
        return data;
    }

    private void push(Map<String, String> data) throws InterruptedException {
        service.onMessageReceived(new RemoteMessage(data));
        settle(baseline);
    }

    private Notification single() {
        List<Notification> all = shadowOf(manager).getAllNotifications();
        assertEquals(1, all.size());
        return all.get(0);
    }

    private static int width(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
    }

    private String png(String name, int w, int h) throws Exception {
        File file = tmp.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A file: URL lets the service load the image from local disk.
        return "file:" + file.getAbsolutePath();
    }
}
