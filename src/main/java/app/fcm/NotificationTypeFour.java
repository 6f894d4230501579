package app.fcm;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.app.autocallrecorder.lite.R;

import app.config.AppConstants;
import app.fcm.image.ImageLoadListener;
import app.fcm.image.ImageLoader;

import java.util.Map;

/**
 * The full-screen push: shows the image of extra "imgsrc". A tap on it opens the click target
 * ("clicktype"/"clickvalue", built as Type1NotificationHandler builds its intent) and closes the
 * screen; the close button closes it without opening anything.
 */
public class NotificationTypeFour extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_type_four);

        // Extras are read once; a missing one is null.
        final String imageUrl = getIntent().getStringExtra("imgsrc");
        final String clickType = getIntent().getStringExtra("clicktype");
        final String clickValue = getIntent().getStringExtra("clickvalue");

        final ImageView imageView = findViewById(R.id.iv_notification_image);
        // The image loads off the main thread and the listener runs on it. A failed load has no
        // entry, so the view gets a null bitmap and shows no image.
        new ImageLoader(this, imageUrl, new ImageLoadListener() {
            @Override
            public void onImagesLoaded(Map<String, Bitmap> images) {
                imageView.setImageBitmap(images.get(imageUrl));
            }
        }).load();

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() follows the start so this screen is not left behind the target.
                startActivity(createClickIntent(clickType, clickValue));
                finish();
            }
        });

        findViewById(R.id.btn_notification_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The type match ignores case. Any other type, null included, opens the app's main action
     * without an extra.
     */
    private Intent createClickIntent(String clickType, String clickValue) {
        Intent intent;
        if ("url".equalsIgnoreCase(clickType)) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickValue));
        } else if ("deeplink".equalsIgnoreCase(clickType)) {
            intent = new Intent(AppConstants.ACTION_MAIN);
            // The package name as category limits the match to a filter in this app that declares
            // it.
            intent.addCategory(getPackageName());
            intent.putExtra(NotificationKeys.DEEPLINK, clickValue);
        } else {
            intent = new Intent(AppConstants.ACTION_MAIN);
            intent.addCategory(getPackageName());
        }
        return intent;
    }
}
