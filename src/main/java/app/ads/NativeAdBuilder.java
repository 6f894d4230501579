/*
 * Builds clickable in-house ad views for a given slot: each build method casts the context to an
 * Activity, creates a LinearLayout holding an ImageView, starts an AdLoader request for the slot
 * and returns the layout at once. When the loader responds, AdResponseParser turns the response
 * into an image URL and a click URL; the image URL is handed to ImageLoader, whose listener puts
 * the bitmap into the view. The click URL is stored in an instance field that the layout's click
 * listener reads later, so clicks do nothing until a response has set it. The three build methods
 * differ only in which click-URL field they share with their listener.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Display;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.config.AdResponseParser;
import app.loader.AdListener;
import app.loader.AdLoader;
import app.fcm.image.ImageLoadListener;
import app.fcm.image.ImageLoader;
import app.request.DataRequest;

import java.util.Map;

public class NativeAdBuilder {

    /**
     * Overwritten by every build call, so it holds the context of the most recent call only.
     */
    private Context context;
    private Display display;
    /**
     * Written from the parse callback of buildPrimaryAd and read by its click listener; calling
     * buildPrimaryAd twice on one instance makes both layouts open whichever click URL arrived
     * last.
     */
    private String clickUrlFirst;
    private String clickUrlSecond;
    private String clickUrlThird;


    /**
     * Public and non-final, so any code can reassign these slot names; the two medium names hold
     * the same value and cannot be told apart by value.
     */
    public static String nativeMediumPrimary = "native_medium";
    public static String nativeMediumSecondary = "native_medium";
    public static String topBanner = "top_banner";
    public static String bottomBanner = "bottom_banner";
    public static String nativeLarge = "native_large";
    public static String cpStart = "cp_start";
    public static String cpExit = "cp_exit";


    /**
     * The context must be an Activity, or the cast below throws ClassCastException before any view
     * is made.
     */
    public LinearLayout buildPrimaryAd(final Context context,String slotId){
        this.context = context;
        final Activity activity = (Activity) context;
        display = activity.getWindowManager().getDefaultDisplay();
        final ImageView imageView = new ImageView(context);
        // One params object is shared by the layout and the image view: full parent width, height
        // from content.
        final AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT);
        final LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(params);
        imageView.setLayoutParams(params);
        layout.addView(imageView);
        DataRequest mDataRequest = new DataRequest();
        // The listener methods run only once the loader answers, which is after this method has
        // returned the layout.
        AdLoader mAdLoader = new AdLoader(context, new AdListener() {
            @Override
            public void onResponse(Object response, int statusCode, boolean vastAd) {
                System.out.println("here is the response of INHOUSE "+response);
                AdResponseParser adResponseParser = new AdResponseParser();
                // A null response would throw NullPointerException here, because toString() is
                // called on it directly.
                adResponseParser.parse(context, response.toString(), new AdResponseParser.ResponseCallback() {
                    @Override
                    public void onParsed(String imageUrl, final String clickUrl) {
                        // An image URL that is null or empty skips the image work only; the click
                        // URL below is still handled.
                        if (imageUrl!=null&&!imageUrl.isEmpty()){
                        ImageLoader imageLoader = new ImageLoader(context, imageUrl, new ImageLoadListener() {
                            @Override
                            public void onImagesLoaded(Map<String, Bitmap> data) {
                                // The map is looked up by the same URL that was requested, so a
                                // map without that key passes null to the view.
                                imageView.setImageBitmap(data.get(imageUrl));
                            }
                        });

                        imageLoader.load();
                        Drawable drawable = imageView.getDrawable();
                        layout.setOrientation(LinearLayout.HORIZONTAL);
                        layout.setBackground(drawable);}

                        // An empty or null click URL leaves the field as it was, so an earlier
                        // value stays in use.
                        if (clickUrl!=null&&!clickUrl.isEmpty()){
                            clickUrlFirst = clickUrl;
                        }
                    }
                });

            }

            @Override
            public void onError(String error, int statusCode) {
                System.out.println("here is the error INHOUSE "+error);
            }
        }, 6);
        // The slot id is set before load so the request is made for this slot.
        mAdLoader.setSlotId(slotId);
        mAdLoader.load(mDataRequest);

        // Attached right away, before any response; a click while the field is still null or empty
        // is ignored.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickUrlFirst!=null&&!clickUrlFirst.isEmpty()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrlFirst));
                    // Opens the URL with whatever app handles ACTION_VIEW in a new task; if no app
                    // can handle it, startActivity throws ActivityNotFoundException.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        });
        // The layout is empty at this point; the image and click URL are filled in later by the
        // callbacks.
        return layout;
    }

    /**
     * Same steps as buildPrimaryAd, except that the click URL goes to clickUrlSecond, which this
     * method's listener alone reads.
     */
    public LinearLayout buildSecondaryAd(final Context context, String slotId){
        this.context = context;
        final Activity activity = (Activity) context;
        display = activity.getWindowManager().getDefaultDisplay();
        final ImageView imageView = new ImageView(context);
        final AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT);
        final LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(params);
        imageView.setLayoutParams(params);
        layout.addView(imageView);
        DataRequest mDataRequest = new DataRequest();
        AdLoader mAdLoader = new AdLoader(context, new AdListener() {
            @Override
            public void onResponse(Object response, int statusCode, boolean vastAd) {
                System.out.println("here is the response of INHOUSE "+response);
                AdResponseParser adResponseParser = new AdResponseParser();
                adResponseParser.parse(context, response.toString(), new AdResponseParser.ResponseCallback() {
                    @Override
                    public void onParsed(String imageUrl, final String clickUrl) {
                        if (imageUrl!=null&&!imageUrl.isEmpty()){
                        ImageLoader imageLoader = new ImageLoader(context, imageUrl, new ImageLoadListener() {
                            @Override
                            public void onImagesLoaded(Map<String, Bitmap> data) {
                                imageView.setImageBitmap(data.get(imageUrl));
                            }
                        });

                        imageLoader.load();
                        Drawable drawable = imageView.getDrawable();
                        layout.setOrientation(LinearLayout.HORIZONTAL);
                        layout.setBackground(drawable);}

                        if (clickUrl!=null&&!clickUrl.isEmpty()){
                            // Only this builder's callbacks write clickUrlSecond, so the other
                            // builders' layouts are unaffected.
                            clickUrlSecond = clickUrl;
                        }
                    }
                });

            }

            @Override
            public void onError(String error, int statusCode) {
                System.out.println("here is the error INHOUSE "+error);
            }
        }, 6);
        mAdLoader.setSlotId(slotId);
        mAdLoader.load(mDataRequest);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the field when clicked, not when the listener was made, so a later
                // response on the same instance changes the target.
                if (clickUrlSecond!=null&&!clickUrlSecond.isEmpty()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrlSecond));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        });
        return layout;
    }

    /**
     * Same steps as the other builders, sharing clickUrlThird between its parse callback and its
     * click listener.
     */
    public LinearLayout buildTertiaryAd(final Context context,String slotId ){
        this.context = context;
        final Activity activity = (Activity) context;
        display = activity.getWindowManager().getDefaultDisplay();
        final ImageView imageView = new ImageView(context);
        final AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT);
        final LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(params);
        imageView.setLayoutParams(params);
        layout.addView(imageView);
        DataRequest mDataRequest = new DataRequest();
        AdLoader mAdLoader = new AdLoader(context, new AdListener() {
            @Override
            public void onResponse(Object response, int statusCode, boolean vastAd) {
                System.out.println("here is the response of INHOUSE "+response);
                AdResponseParser adResponseParser = new AdResponseParser();
                adResponseParser.parse(context, response.toString(), new AdResponseParser.ResponseCallback() {
                    @Override
                    public void onParsed(String imageUrl, final String clickUrl) {
                        // With no image URL the layout keeps no image and no background, but can
                        // still become clickable through the click URL.
                        if (imageUrl!=null&&!imageUrl.isEmpty()){
                            ImageLoader imageLoader = new ImageLoader(context, imageUrl, new ImageLoadListener() {
                                @Override
                                public void onImagesLoaded(Map<String, Bitmap> data) {
                                    imageView.setImageBitmap(data.get(imageUrl));
                                }
                            });

                            imageLoader.load();
                            Drawable drawable = imageView.getDrawable();
                            layout.setOrientation(LinearLayout.HORIZONTAL);
                            layout.setBackground(drawable);}

                        // Non-empty click URLs replace the stored value; empty ones keep it.
                        if (clickUrl!=null&&!clickUrl.isEmpty()){clickUrlThird = clickUrl;}
                    }
                });

            }

            @Override
            public void onError(String error, int statusCode) {
                System.out.println("here is the error INHOUSE "+error);
            }
        }, 6);
        mAdLoader.setSlotId(slotId);
        mAdLoader.load(mDataRequest);

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing happens on a click until a parsed response has supplied a non-empty URL.
                if (clickUrlThird!=null&&!clickUrlThird.isEmpty()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrlThird));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        });
        // Returned before the request finishes, so the caller can add it to the screen while the
        // ad is still loading.
        return layout;
    }


}
