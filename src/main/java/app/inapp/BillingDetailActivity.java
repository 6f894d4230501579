package app.inapp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.config.BillingItem;
import app.fcm.image.ImageLoadListener;
import app.fcm.image.ImageLoader;

import com.app.autocallrecorder.lite.R;

import java.util.Map;

/**
 * Shows the plan carried in the "billing" extra. The buy button asks the store through
 * BillingHelper; an unpaid answer is reported on screen and changes nothing.
 */
public class BillingDetailActivity extends Activity {

    private BillingItem billingItem;
    private BillingHelper billingHelper;
    private TextView messageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.billing_detail_layout);

        // Needs the "billing" extra, because every view below reads this item.
        billingItem = (BillingItem) getIntent().getSerializableExtra("billing");
        // Built here so the buy button has a helper ready.
        billingHelper = new BillingHelper(this);

        final ImageView imageView = findViewById(R.id.billing_detail_image);
        TextView titleView = findViewById(R.id.billing_detail_title);
        TextView subTitleView = findViewById(R.id.billing_detail_subtitle);
        TextView priceView = findViewById(R.id.billing_detail_price);
        Button buyButton = findViewById(R.id.billing_detail_buy);
        messageView = findViewById(R.id.billing_detail_message);

        titleView.setText(billingItem.title);
        subTitleView.setText(billingItem.subtitle);
        priceView.setText(Html.fromHtml(billingItem.price));
        new ImageLoader(this, billingItem.imageUrl, new ImageLoadListener() {
            @Override
            public void onImagesLoaded(Map<String, Bitmap> images) {
                // A failed load has no entry, and the layout's default image stays.
                if (images.get(billingItem.imageUrl) != null) {
                    imageView.setImageBitmap(images.get(billingItem.imageUrl));
                }
            }
        }).load();

        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // purchase answers on the spot, and the boolean decides whether to close or stay.
                if (billingHelper.purchase(BillingDetailActivity.this, billingItem)) {
                    // Bought: read the owned tiers again so SubscriptionStatus follows the store.
                    billingHelper = new BillingHelper(BillingDetailActivity.this);
                    // Closes only on success. After a failure the user stays here to try again.
                    finish();
                } else {
                    // Shown twice: on the screen, where it stays, and as a short toast.
                    messageView.setText(R.string.lib_purchase_not_completed);
                    Toast.makeText(BillingDetailActivity.this, R.string.lib_purchase_not_completed, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
