package app.adshandler;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import app.ads.NativeAdBuilder;

import com.app.autocallrecorder.lite.R;

/**
 * The app's ad slots, each served by the in-house NativeAdBuilder. Every call builds a fresh view
 * whose ad loads on its own.
 */
public class AdsHandler {

    public View getTopBanner(Activity activity) {
        return new NativeAdBuilder().buildPrimaryAd(activity, NativeAdBuilder.topBanner);
    }

    /**
     * Same slot as getTopBanner: both give a new top-banner view on every call.
     */
    public View getBannerView(Activity activity) {
        return new NativeAdBuilder().buildPrimaryAd(activity, NativeAdBuilder.topBanner);
    }

    public View getBottomBanner(Activity activity) {
        return new NativeAdBuilder().buildPrimaryAd(activity, NativeAdBuilder.bottomBanner);
    }

    public View getNativeView(Activity activity) {
        return new NativeAdBuilder().buildPrimaryAd(activity, NativeAdBuilder.nativeMediumPrimary);
    }

    public View getBigBannerView(Activity activity) {
        return new NativeAdBuilder().buildPrimaryAd(activity, NativeAdBuilder.nativeLarge);
    }

    /**
     * Shows a full-screen in-house ad (slot cpExit when exit, else cpStart) in a dialog that the
     * close button dismisses.
     */
    public void showFullAds(Activity activity, boolean exit) {
        // The full-screen theme without a title lets the ad cover the whole window. The back key
        // also closes it, since a Dialog is cancelable unless set otherwise.
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        Button close = new Button(activity);
        close.setText(R.string.lib_close_ad);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // The close button is added first so it sits above the ad.
        content.addView(close, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        View ad = new NativeAdBuilder().buildPrimaryAd(activity, exit ? NativeAdBuilder.cpExit : NativeAdBuilder.cpStart);
        // Height 0 with weight 1 gives the ad all the height the button leaves.
        content.addView(ad, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        dialog.setContentView(content);
        dialog.show();
    }

    /**
     * In-house ads load when their view is built, so there is nothing to fetch ahead of time.
     */
    public void loadAds(Context context) {
    }
}
