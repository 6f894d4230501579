package app.inapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.app.autocallrecorder.TestSupport.await;
import static com.app.autocallrecorder.TestSupport.nextScreen;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.config.BillingItem;
import app.config.ItemRegistry;
import app.config.SubscriptionStatus;
import app.resources.R2;

import com.app.autocallrecorder.activities.MainActivity;
import com.app.autocallrecorder.lite.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Issue 7: the plans screen, its highlighted and blocked tiers, and a plan's detail. */
@RunWith(RobolectricTestRunner.class)
public class PlansTest {

    private static final String PREMIUM = "You are already a premium member";
    /**
     * Tier order from lowest to highest. The index is shared by IDS and BLOCKED_BY and is compared
     * as a rank in the highlight test.
     */
    private static final String[] TYPES = {"free", "weekly", "monthly", "halfYear", "yearly", "pro"};
    // Per tier: container, row, button, image, title, subtitle, price, offer badge (0 = none).
    private static final int[][] IDS = {
        {R2.Id.parentFree, R2.Id.rl_parentFree, 0, R2.Id.iv_free, R2.Id.tv_free_title, R2.Id.tv_free_subtitle, R2.Id.tv_price_free, 0},
        {R2.Id.parentweekly, R2.Id.rl_parentweekly, R2.Id.btn_weekly, R2.Id.iv_weekly, R2.Id.tv_weekly_title, R2.Id.tv_weekly_subtitle, R2.Id.tv_weekly_price, R2.Id.iv_offer_weekly},
        {R2.Id.parentMonthly, R2.Id.rl_parentMonthly, R2.Id.btn_monthly, R2.Id.iv_monthly, R2.Id.tv_monthly_title, R2.Id.tv_monthly_subTitle, R2.Id.tv_monthly_price, R2.Id.iv_offer_monthly},
        {R2.Id.parentHalfYear, R2.Id.rl_parentHalfYear, R2.Id.btn_halfyearly, R2.Id.iv_halfYear, R2.Id.tv_halfYear_title, R2.Id.tv_halfYear_subTitle, R2.Id.tv_halfYear_price, R2.Id.iv_offer_halfYear},
        {R2.Id.parentYearly, R2.Id.rl_parentYearly, R2.Id.btn_yearly, R2.Id.iv_Year, R2.Id.tv_Year_title, R2.Id.tv_Year_subTitle, R2.Id.tv_Year_price, R2.Id.iv_offer_Year},
        {R2.Id.parentPro, R2.Id.rl_parentPro, R2.Id.btn_pro, R2.Id.iv_pro, R2.Id.tv_pro_title, R2.Id.tv_pro_subtitle, R2.Id.tv_price_pro, R2.Id.iv_offer_pro}};
    // The held tiers that block a click on each tier (same order as TYPES).
    private static final String[] BLOCKED_BY = {"weekly monthly halfYear yearly pro",
        "weekly monthly halfYear yearly pro", "monthly halfYear yearly pro", "halfYear yearly pro",
        "yearly pro", "pro"};

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void reset() {
        // The billing helper, subscription flags, registry and toasts are process-wide. They are
        // reset before each test and each loop round, so no held tier or item carries over.
        BillingHelper.resetForTest();
        SubscriptionStatus.proActive = SubscriptionStatus.yearlyActive = SubscriptionStatus.halfYearActive = false;
        SubscriptionStatus.monthlyActive = SubscriptionStatus.weeklyActive = false;
        ItemRegistry.getInstance().setItems(new ArrayList<BillingItem>());
        ShadowToast.reset();
    }

    @Test
    public void upgradeNowOpensThePlansAndBuyingAnswersUnpaid() throws Exception {
        register(item("weekly", png(11), true));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        main.findViewById(R.id.btn_upgrade_now).performClick();
        Intent open = nextScreen(main.getApplication());
        assertNotNull("upgrade now opens a screen", open);
        assertEquals(BillingListActivity.class.getName(), open.getComponent().getClassName());

        BillingListActivity list = Robolectric.buildActivity(BillingListActivity.class, open).setup().get();
        // Images load asynchronously. A width of 11 identifies the weekly item's image.
        await(() -> width(list, R2.Id.iv_weekly) == 11);
        assertEquals("weekly title", text(list, R2.Id.tv_weekly_title));
        list.findViewById(R2.Id.btn_weekly).performClick();
        Intent detailIntent = shadowOf(list).getNextStartedActivity();
        assertEquals(BillingDetailActivity.class.getName(), detailIntent.getComponent().getClassName());

        BillingDetailActivity detail = Robolectric.buildActivity(BillingDetailActivity.class, detailIntent).setup().get();
        await(() -> width(detail, R.id.billing_detail_image) == 11);
        assertEquals("weekly title", text(detail, R.id.billing_detail_title));
        assertEquals("weekly sub", text(detail, R.id.billing_detail_subtitle));
        // The price is stored as "<b>$weekly</b>" and is shown with the markup removed.
        assertEquals("$weekly", text(detail, R.id.billing_detail_price));
        detail.findViewById(R.id.billing_detail_buy).performClick();
        // Without a completed purchase the screen shows and toasts the same message, the user
        // stays non-premium and the detail stays open.
        assertEquals("Purchase not completed", text(detail, R.id.billing_detail_message));
        assertEquals("Purchase not completed", ShadowToast.getTextOfLatestToast());
        assertFalse(SubscriptionStatus.isPremium(detail));
        assertFalse(detail.isFinishing());
    }

    @Test
    public void eachHeldTierShowsItsPlanWhateverTheCaseAndMissingTiersStayHidden() throws Exception {
        // Two fills, so that every tier is shown once and hidden once; monthly has no offer.
        String[][] fills = {{"FREE", "Weekly", "halfyear", "pro"}, {"monthly", "YEARLY"}};
        for (String[] fill : fills) {
            reset();
            String[] shown = new String[6];
            ArrayList<BillingItem> items = new ArrayList<>();
            for (String type : fill) {
                int t = tier(type);
                // The item texts are built from the lower-cased type, so "FREE" must show "free
                // title".
                shown[t] = type.toLowerCase();
                // Images are 11+t wide and offer badges 21+t wide, so each tier's pictures can be
                // told apart. Monthly (t = 2) has hasOffer false.
                BillingItem item = item(type, png(11 + t), t != 2);
                // Monthly also gets an offer image, so its hidden badge shows that hasOffer
                // decides visibility, not the URL.
                item.offerImageUrl = png(21 + t);
                items.add(item);
            }
            ItemRegistry.getInstance().setItems(items);
            BillingListActivity a = Robolectric.buildActivity(BillingListActivity.class).setup().get();
            for (int t = 0; t < 6; t++) {
                final int k = t;
                // A tier missing from the registry must be hidden.
                assertEquals(TYPES[t], shown[t] != null ? View.VISIBLE : View.GONE, a.findViewById(IDS[t][0]).getVisibility());
                if (shown[t] == null) {
                    continue;
                }
                assertEquals(shown[t] + " title", text(a, IDS[t][4]));
                assertEquals(shown[t] + " sub", text(a, IDS[t][5]));
                assertEquals("$" + shown[t], text(a, IDS[t][6]));
                await(() -> width(a, IDS[k][3]) == 11 + k);
                // 0 marks a tier without a badge (free).
                if (IDS[t][7] != 0) {
                    assertEquals(TYPES[t] + " offer", t != 2 ? View.VISIBLE : View.GONE, a.findViewById(IDS[t][7]).getVisibility());
                    if (t != 2) {
                        await(() -> width(a, IDS[k][7]) == 21 + k);
                    }
                }
            }
        }
    }

    @Test
    public void theHeldTiersRowIsHighlightedAndLowerRowsGreyed() {
        int grey = RuntimeEnvironment.getApplication().getColor(R2.Color.color_disable);
        // The held tier's row gets corner_color, lower rows the grey colour and higher rows no
        // background.
        for (int held = 0; held < 6; held++) { // 0: nothing bought, the free row
            reset();
            if (held > 0) {
                BillingHelper.markPurchasedForTest(TYPES[held]);
            }
            BillingListActivity a = Robolectric.buildActivity(BillingListActivity.class).setup().get();
            for (int t = 0; t < 6; t++) {
                Drawable bg = a.findViewById(IDS[t][1]).getBackground();
                String where = (held == 0 ? "nothing" : TYPES[held]) + " held, row " + TYPES[t];
                if (t == held) {
                    assertEquals(where, R2.Drawable.corner_color, shadowOf(bg).getCreatedFromResId());
                } else if (t < held) {
                    assertTrue(where, bg instanceof ColorDrawable && ((ColorDrawable) bg).getColor() == grey);
                } else {
                    assertNull(where, bg);
                }
            }
        }
    }

    @Test
    public void clicksOpenTheDetailUnlessAHeldTierBlocksThem() {
        for (int held = 0; held < 6; held++) { // 0: nothing bought
            reset();
            // Items without images, so clicks can be checked without waiting for loads.
            register(item("free", null, false), item("weekly", null, false), item("monthly", null, false),
                    item("halfYear", null, false), item("yearly", null, false), item("pro", null, false));
            if (held > 0) {
                BillingHelper.markPurchasedForTest(TYPES[held]);
            }
            BillingListActivity a = Robolectric.buildActivity(BillingListActivity.class).setup().get();
            for (int t = 0; t < 6; t++) {
                // A tier is blocked by holding itself or any higher tier. Free and weekly share a
                // list, so any paid tier blocks free.
                boolean blocked = held > 0 && Arrays.asList(BLOCKED_BY[t].split(" ")).contains(TYPES[held]);
                // Both the tier's container and its button must behave alike. Free has no button
                // (0) and is skipped.
                for (int id : new int[] {IDS[t][0], IDS[t][2]}) {
                    if (id == 0) {
                        continue;
                    }
                    String where = (held == 0 ? "nothing" : TYPES[held]) + " held, click " + a.getResources().getResourceEntryName(id);
                    // Cleared before each click, so the toast count and text belong to this click
                    // only.
                    ShadowToast.reset();
                    a.findViewById(id).performClick();
                    Intent next = shadowOf(a).getNextStartedActivity();
                    if (blocked) {
                        assertNull(where, next);
                        assertEquals(where, PREMIUM, ShadowToast.getTextOfLatestToast());
                    } else {
                        assertNotNull(where + " opens the detail", next);
                        assertEquals(where, BillingDetailActivity.class.getName(), next.getComponent().getClassName());
                        // The detail screen receives the item serialised under "billing".
                        assertEquals(where, TYPES[t], ((BillingItem) next.getSerializableExtra("billing")).type);
                        assertEquals(where, 0, ShadowToast.shownToastCount());
                    }
                }
            }
        }
    }

    private static int tier(String type) {
        for (int t = 0; t < 6; t++) {
            if (TYPES[t].equalsIgnoreCase(type)) {
                return t;
            }
        }
        // A type outside TYPES fails the test setup.
        throw new IllegalArgumentException(type);
    }

    private static BillingItem item(String type, String imageUrl, boolean offer) {
        BillingItem item = new BillingItem();
        item.type = type;
        item.title = type.toLowerCase() + " title";
        item.subtitle = type.toLowerCase() + " sub";
        item.price = "<b>$" + type.toLowerCase() + "</b>";
        item.imageUrl = imageUrl;
        item.hasOffer = offer;
        return item;
    }

    private static void register(BillingItem... items) {
        ItemRegistry.getInstance().setItems(new ArrayList<>(Arrays.asList(items)));
    }

    /** A file: URL of a PNG of the given width, so each loaded image can be told apart. */
    private String png(int width) throws Exception {
        File file = tmp.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.toURI().toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int width(Activity a, int id) {
        Drawable d = ((ImageView) a.findViewById(id)).getDrawable();
        // -1 while no bitmap is set, so await keeps polling instead of throwing.
        return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null
                ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
    }
}
