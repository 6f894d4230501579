package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.app.autocallrecorder.TestSupport.settle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.autocallrecorder.activities.MainActivity;
import com.app.autocallrecorder.lite.R;
import com.sun.net.httpserver.HttpServer;

import app.adshandler.AdsHandler;
import app.config.AdResponseParser;
import app.config.AppConstants;
import app.config.SubscriptionStatus;
import app.inapp.BillingHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Issue 9: in-house ad views served by a loopback ad server that answers per slot. */
@RunWith(RobolectricTestRunner.class)
public class InHouseAdsTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private HttpServer server;
    private final List<String> bodies = Collections.synchronizedList(new ArrayList<String>());
    // request body -> answer; a slot without an answer gets 404
    private final Map<String, String> answers = Collections.synchronizedMap(new HashMap<String, String>());
    private Application app;
    private Set<Thread> baseline;
    private String png;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        BillingHelper.resetForTest();
        SubscriptionStatus.proActive = SubscriptionStatus.yearlyActive = SubscriptionStatus.halfYearActive
                = SubscriptionStatus.monthlyActive = SubscriptionStatus.weeklyActive = false;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(body);
            }
            bodies.add(body.toString("UTF-8"));
            String answer = answers.get(body.toString("UTF-8"));
            int status = answer == null ? 404 : answer.equals("500") ? 500 : 200;
            byte[] out = (status == 200 ? answer : "error").getBytes("UTF-8");
            exchange.sendResponseHeaders(status, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        AppConstants.adServerUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/ad";
        baseline = new HashSet<>(Thread.getAllStackTraces().keySet());
        File file = tmp.newFile("ad.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        png = "file:" + file.getAbsolutePath();
    }

    @After
    public void tearDown() {
        server.stop(0);
        AppConstants.adServerUrl = "";
    }

    @Test
    public void settingsBannersLoadTheirOwnSlotsAndOpenTheirOwnClickUrls() throws Exception {
        answer("top_banner", "{\"image_url\": \"" + png + "\", \"click_url\": \"https://ads.example/top\"}");
        answer("bottom_banner", "{\"image_url\": \"" + png + "\", \"click_url\": \"https://ads.example/bottom\"}");
        MainActivity activity = openSettings();

        assertTrue(bodies.contains("{\"data\":\"top_banner\"}"));
        assertTrue(bodies.contains("{\"data\":\"bottom_banner\"}"));
        ViewGroup top = banner(activity, R.id.bannertop);
        ViewGroup bottom = banner(activity, R.id.adsbottom);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adsbanner).getVisibility());
        assertTrue(((ImageView) top.getChildAt(0)).getDrawable() != null);
        assertTrue(((ImageView) bottom.getChildAt(0)).getDrawable() != null);

        top.performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://ads.example/top", opened.getDataString());
        bottom.performClick();
        assertEquals("https://ads.example/bottom", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void serverErrorOrAnswerWithoutImageLeavesTheViewEmpty() throws Exception {
        answer("top_banner", "500");
        answer("bottom_banner", "{\"click_url\": \"https://ads.example/late\"}");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(baseline);
        drainStarted();
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        ViewGroup top = banner(activity, R.id.bannertop);
        ViewGroup bottom = banner(activity, R.id.adsbottom);
        bottom.performClick(); // before its click URL has come
        assertNull(shadowOf(app).getNextStartedActivity());
        settle(baseline);

        assertTrue(bodies.contains("{\"data\":\"top_banner\"}"));
        assertTrue(bodies.contains("{\"data\":\"bottom_banner\"}"));
        assertNull(((ImageView) top.getChildAt(0)).getDrawable());
        assertNull(((ImageView) bottom.getChildAt(0)).getDrawable());
        top.performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        bottom.performClick(); // an answer without image still brings its click URL
        assertEquals("https://ads.example/late", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void parserReadsImageAndClickUrl() {
        final List<String> got = new ArrayList<>();
        AdResponseParser.ResponseCallback callback = (image, click) -> got.add(image + "|" + click);
        AdResponseParser parser = new AdResponseParser();
        parser.parse(app, "{\"image_url\":\"http://i/a.png\",\"click_url\":\"http://c\"}", callback);
        parser.parse(app, "{\"image_url\":\"http://i/a.png\"}", callback);
        parser.parse(app, "{\"image_url\":null,\"click_url\":\"http://c\"}", callback);
        parser.parse(app, "not json", callback);
        assertEquals(java.util.Arrays.asList("http://i/a.png|http://c", "http://i/a.png|null", "null|http://c"), got);
    }

    @Test
    public void freeLaunchShowsTheStartAdAndShowFullAdsTheExitAd() throws Exception {
        answer("cp_start", "{\"image_url\": \"" + png + "\", \"click_url\": \"https://ads.example/start\"}");
        answer("cp_exit", "{\"image_url\": \"" + png + "\", \"click_url\": \"https://ads.example/exit\"}");
        // Opened from the caller-ID screen: no start ad
        Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("PARAM_FROM_CALL_DORADO", true)).setup();
        settle(baseline);
        assertNull(ShadowDialog.getLatestDialog());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(baseline);
        drainStarted();
        for (String slot : new String[] {"cp_start", "cp_exit"}) {
            if (slot.equals("cp_exit")) {
                new AdsHandler().showFullAds(activity, true);
                settle(baseline);
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertTrue(bodies.contains("{\"data\":\"" + slot + "\"}"));
            ImageView image = findImage(dialog.findViewById(android.R.id.content));
            assertTrue(image.getDrawable() != null);
            ((View) image.getParent()).performClick();
            assertEquals("https://ads.example/" + slot.substring(3), shadowOf(app).getNextStartedActivity().getDataString());
        }
    }

    private void answer(String slot, String body) {
        answers.put("{\"data\":\"" + slot + "\"}", body);
    }

    private MainActivity openSettings() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        settle(baseline);
        drainStarted();
        return activity;
    }

    private static ViewGroup banner(MainActivity activity, int holderId) {
        ViewGroup holder = (ViewGroup) activity.findViewById(holderId);
        assertEquals(1, holder.getChildCount());
        return (ViewGroup) holder.getChildAt(0);
    }

    private static ImageView findImage(View view) {
        if (view instanceof ImageView) return (ImageView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ImageView found = findImage(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private void drainStarted() {
        while (shadowOf(app).getNextStartedActivity() != null) { }
    }
}
