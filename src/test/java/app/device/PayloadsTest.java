package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import app.config.AppConstants;
import app.request.DataRequest;
import app.request.DeviceRequest;
import app.request.LaunchRequest;
import app.request.ReferrerRequest;
import app.request.RequestIdPayload;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

/** Issue 10: the engagement payloads and the kept device state. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class PayloadsTest {

    /**
     * Every test runs in one shared application, so the device state it changes is what the
     * payload builders read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Baseline for every test: SIM country "us", a model already starting with its
        // manufacturer, and version code 7. The device-change test takes these as its first saved
        // state.
        sim("us");
        ShadowBuild.setManufacturer("samsung");
        ShadowBuild.setModel("samsung SM-G973F");
        versionCode(7);
    }

    @Test
    public void payloadsCarryTheDeviceValues() throws Exception {
        JSONObject launch = new JSONObject(new LaunchRequest(app, "launch").toJson());
        JSONObject device = new JSONObject(new DeviceRequest(app).toJson());
        JSONObject referrer = new JSONObject(new ReferrerRequest(app, "utm_source=push").toJson());
        for (JSONObject json : new JSONObject[] {launch, device, referrer}) {
            assertEquals(AppConstants.APP_ID, json.getString("app_id"));
            assertEquals("us", json.getString("country"));
            assertEquals("XHDPI", json.getString("screen"));
            // The "launchcount" key is expected to hold the library version constant, not a count.
            assertEquals(String.valueOf(AppConstants.LIBRARY_VERSION), json.getString("launchcount"));
            assertEquals("7", json.getString("version"));
            assertEquals(String.valueOf(Build.VERSION.SDK_INT), json.getString("osversion"));
        }
        assertEquals("launch", launch.getString("type"));
        // 7 keys: the six shared keys checked above plus "type".
        assertEquals(7, launch.length());
        // Only the six shared keys.
        assertEquals(6, device.length());
        // Only the first letter of the manufacturer prefix is capitalised: "samsung SM-G973F"
        // becomes "Samsung SM-G973F".
        assertEquals("Samsung SM-G973F", referrer.getString("dversion"));
        assertEquals("utm_source=push", referrer.getString("referrer"));
        // 8 keys: the six shared keys plus "dversion" and "referrer".
        assertEquals(8, referrer.length());
        assertEquals("{\"reqid\":\"r-1\"}", new RequestIdPayload("r-1").toJson());
        assertEquals("{\"data\":\"d\"}", new DataRequest().toJson("d"));
    }

    @Test
    public void aNullValueDropsItsKey() throws Exception {
        // A null SIM country must remove the "country" key rather than write a null. This gives
        // launch 7-2=5 keys, device 6-1=5 and referrer 8-2=6.
        sim(null);
        JSONObject launch = new JSONObject(new LaunchRequest(app, null).toJson());
        JSONObject device = new JSONObject(new DeviceRequest(app).toJson());
        JSONObject referrer = new JSONObject(new ReferrerRequest(app, null).toJson());
        assertFalse(launch.has("country") || launch.has("type"));
        assertEquals(5, launch.length());
        assertFalse(device.has("country"));
        assertEquals(5, device.length());
        assertFalse(referrer.has("country") || referrer.has("referrer"));
        assertEquals(6, referrer.length());
        assertEquals("{}", new RequestIdPayload(null).toJson());
        assertEquals("{}", new DataRequest().toJson(null));
    }

    @Test
    public void densitiesMapToTheirBucketsAndOthersToHdpi() {
        String[][] cases = {{"ldpi", "LDPI"}, {"mdpi", "MDPI"}, {"hdpi", "HDPI"}, {"xhdpi", "XHDPI"},
            {"xxhdpi", "XXHDPI"}, {"xxxhdpi", "XXXHDPI"}, {"420dpi", "hdpi"}};
        for (String[] c : cases) {
            RuntimeEnvironment.setQualifiers(c[0]);
            assertEquals(c[0], c[1], DeviceInfo.getScreenDensity(app));
        }
    }

    @Test
    public void deviceModelIsTheCapitalisedModelAfterItsManufacturer() {
        String[][] cases = {{"samsung", "samsung SM-X", "Samsung SM-X"}, {"samsung", "SM-X", "Samsung SM-X"},
            {"Google", "Google Pixel 8", "Google Pixel 8"}};
        for (String[] c : cases) {
            ShadowBuild.setManufacturer(c[0]);
            ShadowBuild.setModel(c[1]);
            assertEquals(c[1], c[2], DeviceInfo.getDeviceModel(app));
        }
    }

    @Test
    public void deviceChangeIsReportedUntilSavedAgain() {
        // The result is the string "true" or "false". A store with nothing saved counts as
        // changed.
        assertEquals("empty store", "true", DeviceInfo.hasDeviceChanged(app));
        DeviceInfo.saveDeviceInfo(app);
        assertEquals("just saved", "false", DeviceInfo.hasDeviceChanged(app));

        int sdk = Build.VERSION.SDK_INT;
        // Each change is tested alone. Saving after each one resets the stored state, so the next
        // change is measured against the previous one.
        Runnable[] changes = {() -> sim("gb"), () -> ShadowBuild.setModel("samsung SM-A536B"),
            () -> versionCode(8), () -> ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk - 1)};
        String[] names = {"SIM country", "model", "version code", "SDK level"};
        try {
            for (int i = 0; i < changes.length; i++) {
                changes[i].run();
                assertEquals(names[i] + " changed", "true", DeviceInfo.hasDeviceChanged(app));
                DeviceInfo.saveDeviceInfo(app);
                assertEquals(names[i] + " saved", "false", DeviceInfo.hasDeviceChanged(app));
            }
        } finally {
            // SDK_INT is a static field set by reflection, so it is put back even when an
            // assertion fails. Otherwise later tests would see the lowered level.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    private void sim(String country) {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso(country);
    }

    private void versionCode(int code) {
        // Writes into the package manager's own PackageInfo, so code that reads its version code
        // from there sees the new value.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = code;
    }
}
