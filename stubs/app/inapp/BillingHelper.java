// Stand-in for the store's billing service (the app store's in-app purchase client). It is asked
// what the user owns and to buy a plan; this stand-in store owns nothing and never completes a
// purchase. Only a test's own call to markPurchasedForTest marks a tier as bought.
package app.inapp;

import android.app.Activity;

import app.config.BillingItem;
import app.config.SubscriptionStatus;

import java.util.HashSet;
import java.util.Set;

public class BillingHelper {

    // The tiers the stand-in store reports as owned: "pro", "yearly", "halfYear", "monthly",
    // "weekly". Empty unless a test marks one.
    private static final Set<String> owned = new HashSet<String>();

    /**
     * Asks the store what the user owns and sets SubscriptionStatus's flags from the answer.
     */
    public BillingHelper(Activity activity) {
        SubscriptionStatus.proActive = owned.contains("pro");
        SubscriptionStatus.yearlyActive = owned.contains("yearly");
        SubscriptionStatus.halfYearActive = owned.contains("halfYear");
        SubscriptionStatus.monthlyActive = owned.contains("monthly");
        SubscriptionStatus.weeklyActive = owned.contains("weekly");
    }

    /**
     * Asks the store to buy the item's tier. The stand-in store always answers unpaid: false.
     */
    public boolean purchase(Activity activity, BillingItem item) {
        return false;
    }

    public static void markPurchasedForTest(String type) {
        owned.add(type);
    }

    public static void resetForTest() {
        owned.clear();
    }
}
