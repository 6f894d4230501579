package app.config;

import android.content.Context;

/**
 * The tiers the user holds, set from the store's answer by BillingHelper. All flags start false,
 * so the user is free until the store says otherwise.
 */
public class SubscriptionStatus {

    /**
     * Static and held only in memory, so every new process starts with all tiers off until the
     * store's answer sets them.
     */
    public static boolean proActive;
    public static boolean yearlyActive;
    public static boolean halfYearActive;
    public static boolean monthlyActive;
    public static boolean weeklyActive;

    // The store page of this app, opened by the upgrade dialogs.
    public static final String UPGRADE_URL = "market://details?id=com.app.autocallrecorder.lite";

    public static boolean hasPro(Context context) {
        return proActive;
    }

    public static boolean hasYearly(Context context) {
        return yearlyActive;
    }

    public static boolean hasHalfYear(Context context) {
        return halfYearActive;
    }

    public static boolean hasMonthly(Context context) {
        return monthlyActive;
    }

    public static boolean hasWeekly(Context context) {
        return weeklyActive;
    }

    /**
     * True when any tier is held.
     */
    public static boolean isPremium(Context context) {
        // A new tier needs its flag added here too, or it will not count as premium.
        return proActive || yearlyActive || halfYearActive || monthlyActive || weeklyActive;
    }
}
