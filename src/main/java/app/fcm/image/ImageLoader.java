package app.fcm.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import app.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Fetches and decodes images off the main thread (any URL that java.net.URL opens, http: and file:
 * alike), then hands the map url -> bitmap to the listener once, on the main thread. A null, empty
 * or failing URL has no entry, so the listener may get an empty map.
 */
public class ImageLoader {

    private final ArrayList<String> urls;
    private final ImageLoadListener listener;

    public ImageLoader(Context context, String url, ImageLoadListener listener) {
        this.urls = new ArrayList<>();
        // A null URL is kept; fetch skips it, so the listener gets an empty map.
        this.urls.add(url);
        this.listener = listener;
    }

    public ImageLoader(Context context, ArrayList<String> urls, ImageLoadListener listener) {
        // Copied, so later changes to the caller's list do not change what loads.
        this.urls = new ArrayList<>(urls);
        this.listener = listener;
    }

    public void load() {
        // Each load() starts its own thread and fetches the URLs one after another.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Map<String, Bitmap> images = new HashMap<>();
                for (String url : urls) {
                    Bitmap bitmap = fetch(url);
                    if (bitmap != null) {
                        // A repeated URL is fetched again but keeps a single entry.
                        images.put(url, bitmap);
                    }
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // A listener that fails (a push with a malformed colour, say) drops its
                        // own result only.
                        try {
                            listener.onImagesLoaded(images);
                        } catch (RuntimeException e) {
                            Logger.log("ImageLoader listener " + e);
                        }
                    }
                });
            }
        }).start();
    }

    private static Bitmap fetch(String url) {
        if (url == null || url.isEmpty()) return null;
        // A malformed URL throws MalformedURLException, which is an IOException, so it also ends
        // up with no entry.
        try (InputStream in = new URL(url).openStream()) {
            // decodeStream gives null for data that is not an image, and load() then leaves that
            // URL out.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Logger.log("ImageLoader.fetch " + url + " " + e);
            return null;
        }
    }
}
