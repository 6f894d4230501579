package app.fcm.image;

import android.graphics.Bitmap;

import java.util.Map;

/**
 * Receives the bitmaps of an ImageLoader on the main thread, keyed by the URL they came from. A
 * URL that failed to load has no entry.
 */
public interface ImageLoadListener {
    /**
     * Called once per load(). The map may be empty but is never null.
     */
    void onImagesLoaded(Map<String, Bitmap> images);
}
