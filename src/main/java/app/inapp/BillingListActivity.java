/*
 * Shows the purchasable subscription tiers (free, weekly, monthly, half-year, yearly, pro) as
 * cards and opens a detail screen for the tier the user taps. onCreate binds every card and button
 * to one shared click listener. It then highlights the user's current tier from the static flags
 * in SubscriptionStatus, and fills each card that has a matching item in the list from
 * ItemRegistry, loading its images through ImageLoader callbacks. The click listener checks
 * ownership again through the SubscriptionStatus query methods before it passes the chosen
 * BillingItem to BillingDetailActivity as the "billing" extra.
 */
package app.inapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.config.BillingItem;
import app.config.ItemRegistry;
import app.config.SubscriptionStatus;
import app.fcm.image.ImageLoadListener;
import app.fcm.image.ImageLoader;
import app.resources.R2;

import java.util.ArrayList;
import java.util.Map;

public class BillingListActivity extends Activity {


    /**
     * Snapshot of the registry's items taken once in onCreate; both the card filling and every
     * click handler search this same list by its type string, so a tier with no item here shows no
     * card and a click on it opens nothing.
     */
    private ArrayList<BillingItem> billingItems;
    /**
     * Tappable outer wrappers of each tier card; their view ids are what the click listener
     * dispatches on, and making one visible is the only way this class shows a card.
     */
    private FrameLayout freeContainer;
    private FrameLayout weeklyContainer;
    private FrameLayout proContainer;
    private FrameLayout monthlyContainer;
    private FrameLayout halfYearContainer;
    private FrameLayout yearlyContainer;
    /**
     * Inner row of each card whose background marks the tier as current (corner_color drawable) or
     * greyed out (color_disable), set once in onCreate.
     */
    private RelativeLayout freeRow;
    private RelativeLayout weeklyRow;
    private RelativeLayout proRow;
    private RelativeLayout monthlyRow;
    private RelativeLayout halfYearRow;
    private RelativeLayout yearlyRow;
    private BillingHelper billingHelper;
    /**
     * Per-tier buttons; there is no free button, so the free tier can only be chosen through its
     * container.
     */
    private Button proButton,weeklyButton,monthlyButton,yearlyButton,halfYearlyButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, otherwise they return null
        // and the listener wiring throws.
        setContentView(R2.Layout.billing_list_layout);

        billingHelper=new BillingHelper(this);
        billingItems =  ItemRegistry.getInstance().getItems();
        freeContainer=findViewById(R2.Id.parentFree);
        proContainer =findViewById(R2.Id.parentPro);
        weeklyContainer=findViewById(R2.Id.parentweekly);
        monthlyContainer=findViewById(R2.Id.parentMonthly);
        halfYearContainer=findViewById(R2.Id.parentHalfYear);
        yearlyContainer=findViewById(R2.Id.parentYearly);
        freeRow=findViewById(R2.Id.rl_parentFree);
        proRow =findViewById(R2.Id.rl_parentPro);
        weeklyRow=findViewById(R2.Id.rl_parentweekly);
        monthlyRow=findViewById(R2.Id.rl_parentMonthly);
        halfYearRow=findViewById(R2.Id.rl_parentHalfYear);
        yearlyRow=findViewById(R2.Id.rl_parentYearly);
        proButton=findViewById(R2.Id.btn_pro);
        weeklyButton=findViewById(R2.Id.btn_weekly);
        monthlyButton=findViewById(R2.Id.btn_monthly);
        yearlyButton=findViewById(R2.Id.btn_yearly);
        halfYearlyButton=findViewById(R2.Id.btn_halfyearly);



        // The buttons and the containers use the same listener, so a tap on a button and a tap on
        // its card go through the same ownership check and open the same item.
        proButton.setOnClickListener(clickListener);
        weeklyButton.setOnClickListener(clickListener);
        monthlyButton.setOnClickListener(clickListener);
        yearlyButton.setOnClickListener(clickListener);
        halfYearlyButton.setOnClickListener(clickListener);


        freeContainer.setOnClickListener(clickListener);
        weeklyContainer.setOnClickListener(clickListener);
        monthlyContainer.setOnClickListener(clickListener);
        proContainer.setOnClickListener(clickListener);
        halfYearContainer.setOnClickListener(clickListener);
        yearlyContainer.setOnClickListener(clickListener);
        System.out.println("Logs check 001");
        // Only the first true flag in the order pro, yearly, halfYear, monthly, weekly is used;
        // each branch greys out the free row and every lower tier and highlights its own row,
        // while higher tiers keep their layout background. For example, with only monthlyActive
        // set, weekly and free are greyed, monthly is highlighted and half-year, yearly and pro
        // are left untouched.
        if(SubscriptionStatus.proActive){
            System.out.println("Logs check 002");
            weeklyRow.setBackgroundColor(getResources().getColor(R2.Color.color_disable));
            monthlyRow.setBackgroundColor(getResources().getColor(R2.Color.color_disable));
            halfYearRow.setBackgroundColor(getResources().getColor(R2.Color.color_disable));
            yearlyRow.setBackgroundColor(getResources().getColor(R2.Color.color_disable));
            freeRow.setBackgroundColor(getResources().getColor(R2.Color.color_disable));
            proRow.setBackgroundResource(R2.Drawable.corner_color);
        }else if(SubscriptionStatus.yearlyActive){
            // Yearly branch: greys weekly, monthly, half-year and free, but leaves pro as it is,
            // since pro ranks above yearly in this chain.
            System.out.println("Logs check 002");
            weeklyRow.setBackgroundColor(getResources().getColor(R2.Color.color_disable));
            monthlyRow.setBackgroundColor(getResources().getColor(R2.Color.color_disable));
            halfYearRow.setBackgroundColor(getResources().getColor(R2.Color.color_disable));
            freeRow.setBackgroundColor(getResources().getColor(R2.Color.color_disable));
            yearlyRow.setBackgroundResource(R2.Drawable.corner_color);
        }else if(SubscriptionStatus.halfYearActive){
            // Half-year branch: only weekly, monthly and free rank below it, so yearly and pro
            // keep their layout background.
            System.out.println("Logs check 003");
            weeklyRow.setBackgroundColor(getResources().getColor(R2.Color.color_disable));
            monthlyRow.setBackgroundColor(getResources().getColor(R2.Color.color_disable));
            freeRow.setBackgroundColor(getResources().getColor(R2.Color.color_disable));
            halfYearRow.setBackgroundResource(R2.Drawable.corner_color);
        }else if(SubscriptionStatus.monthlyActive){
            // Monthly branch: only weekly and free are greyed.
            System.out.println("Logs check 004");
            weeklyRow.setBackgroundColor(getResources().getColor(R2.Color.color_disable));
            freeRow.setBackgroundColor(getResources().getColor(R2.Color.color_disable));
            monthlyRow.setBackgroundResource(R2.Drawable.corner_color);
        }else if(SubscriptionStatus.weeklyActive){
            // Weekly branch: weekly is highlighted and only the free row is greyed, as it is the
            // lowest paid tier.
            System.out.println("Logs check 005");
            weeklyRow.setBackgroundResource(R2.Drawable.corner_color);
            freeRow.setBackgroundColor(getResources().getColor(R2.Color.color_disable));
        }else {
            // No flag is set, so the free row is highlighted and nothing is greyed.
            System.out.println("Logs check 006");
            freeRow.setBackgroundResource(R2.Drawable.corner_color);
        }

        System.out.println("Logs check 0007"+billingItems.size());

        // Each item fills the card whose name matches its type, with case ignored; types that
        // match no card are skipped. If two items share a type, the later one overwrites the
        // card's texts, and the last image callback to arrive decides the picture.
        for (int i = 0; i <  billingItems.size(); i++) {
            System.out.println("Logs check 007"+ billingItems.get(i).type);
            System.out.println("BillingListActivity.onCreate "+ billingItems.get(i).type);
            // Pro card. This branch and those below follow one pattern: show the container, look
            // up that card's views, start the icon image load, set the texts, and then handle the
            // optional offer badge.
            if ( billingItems.get(i).type.equalsIgnoreCase("pro")) {
                proContainer.setVisibility(View.VISIBLE);
                final ImageView imageView = findViewById(R2.Id.iv_pro);
                TextView titleView=findViewById(R2.Id.tv_pro_title);
                TextView subTitleView=findViewById(R2.Id.tv_pro_subtitle);
                TextView priceView = findViewById(R2.Id.tv_price_pro);
                final ImageView offerView=findViewById(R2.Id.iv_offer_pro);
                // The anonymous callbacks cannot capture the changing loop variable, so the index
                // is copied into a final local.
                final int index = i;
                // The loader is started and reports back through onImagesLoaded; the callback
                // reads the list again at that moment, so it relies on billingItems still holding
                // this item at the same index.
                new ImageLoader(BillingListActivity.this,  billingItems.get(i).imageUrl, new ImageLoadListener() {
                    @Override
                    public void onImagesLoaded(Map<String, Bitmap> imageMap) {
                        // The map returned by the loader is looked up with the item's own imageUrl
                        // as the key; if no bitmap is stored under it, null is passed to
                        // setImageBitmap.
                        imageView.setImageBitmap(imageMap.get( billingItems.get(index).imageUrl));
                    }
                }).load();

                titleView.setText( billingItems.get(i).title);
                subTitleView.setText( billingItems.get(i).subtitle);
                // The price is parsed as HTML, so markup in the price string is rendered as
                // styling instead of showing as literal tags.
                priceView.setText(Html.fromHtml( billingItems.get(i).price));

                // The offer badge view is made visible whenever hasOffer is set, even if no offer
                // image is loaded into it afterwards.
                if ( billingItems.get(i).hasOffer) {
                    offerView.setVisibility(View.VISIBLE);
                    System.out.println("BillingListActivity.onCreate "+ billingItems.get(i).offerImageUrl);
                    // An offer image load is started only for a non-null, non-empty URL; otherwise
                    // the badge keeps whatever content the layout gives it.
                    if ( billingItems.get(i).offerImageUrl != null && !billingItems.get(i).offerImageUrl.equalsIgnoreCase("") ) {
                        System.out.println("BillingListActivity.onCreate ");
                        new ImageLoader(BillingListActivity.this,  billingItems.get(i).offerImageUrl, new ImageLoadListener() {
                            @Override
                            public void onImagesLoaded(Map<String, Bitmap> imageMap) {
                                offerView.setImageBitmap(imageMap.get( billingItems.get(index).offerImageUrl));
                            }
                        }).load();
                    }
                }

            }else if ( billingItems.get(i).type.equalsIgnoreCase("weekly")) {
                // Weekly card, filled the same way as the pro card but with its own view ids.
                weeklyContainer.setVisibility(View.VISIBLE);
                final ImageView imageView = findViewById(R2.Id.iv_weekly);
                TextView titleView=findViewById(R2.Id.tv_weekly_title);
                TextView subTitleView=findViewById(R2.Id.tv_weekly_subtitle);
                TextView priceView = findViewById(R2.Id.tv_weekly_price);
                final ImageView offerView=findViewById(R2.Id.iv_offer_weekly);
                final int index = i;
                new ImageLoader(BillingListActivity.this,  billingItems.get(i).imageUrl, new ImageLoadListener() {
                    @Override
                    public void onImagesLoaded(Map<String, Bitmap> imageMap) {
                        imageView.setImageBitmap(imageMap.get( billingItems.get(index).imageUrl));
                    }
                }).load();

                titleView.setText( billingItems.get(i).title);
                subTitleView.setText( billingItems.get(i).subtitle);
                priceView.setText(Html.fromHtml( billingItems.get(i).price));

                if ( billingItems.get(i).hasOffer) {
                    offerView.setVisibility(View.VISIBLE);
                    if ( billingItems.get(i).offerImageUrl != null && !billingItems.get(i).offerImageUrl.equalsIgnoreCase("") ) {
                        new ImageLoader(BillingListActivity.this,  billingItems.get(i).offerImageUrl, new ImageLoadListener() {
                            @Override
                            public void onImagesLoaded(Map<String, Bitmap> imageMap) {
                                offerView.setImageBitmap(imageMap.get( billingItems.get(index).offerImageUrl));
                            }
                        }).load();
                    }
                }

            }else if ( billingItems.get(i).type.equalsIgnoreCase("monthly")) {
                // Monthly card, same steps with the monthly view ids.
                monthlyContainer.setVisibility(View.VISIBLE);
                final ImageView imageView = findViewById(R2.Id.iv_monthly);
                TextView titleView=findViewById(R2.Id.tv_monthly_title);
                TextView subTitleView=findViewById(R2.Id.tv_monthly_subTitle);
                TextView priceView = findViewById(R2.Id.tv_monthly_price);
                final ImageView offerView=findViewById(R2.Id.iv_offer_monthly);
                final int index = i;
                new ImageLoader(BillingListActivity.this,  billingItems.get(i).imageUrl, new ImageLoadListener() {
                    @Override
                    public void onImagesLoaded(Map<String, Bitmap> imageMap) {
                        imageView.setImageBitmap(imageMap.get( billingItems.get(index).imageUrl));
                    }
                }).load();

                titleView.setText( billingItems.get(i).title);
                subTitleView.setText( billingItems.get(i).subtitle);
                priceView.setText(Html.fromHtml( billingItems.get(i).price));

                if ( billingItems.get(i).hasOffer) {
                    offerView.setVisibility(View.VISIBLE);
                    if ( billingItems.get(i).offerImageUrl != null && !billingItems.get(i).offerImageUrl.equalsIgnoreCase("") ) {
                        new ImageLoader(BillingListActivity.this,  billingItems.get(i).offerImageUrl, new ImageLoadListener() {
                            @Override
                            public void onImagesLoaded(Map<String, Bitmap> imageMap) {
                                offerView.setImageBitmap(imageMap.get( billingItems.get(index).offerImageUrl));
                            }
                        }).load();
                    }
                }

            }else if ( billingItems.get(i).type.equalsIgnoreCase("halfYear")) {
                // Half-year card; the type string compared here is "halfYear" with case ignored,
                // while the click handler compares it exactly.
                halfYearContainer.setVisibility(View.VISIBLE);
                final ImageView imageView = findViewById(R2.Id.iv_halfYear);
                TextView titleView=findViewById(R2.Id.tv_halfYear_title);
                TextView subTitleView=findViewById(R2.Id.tv_halfYear_subTitle);
                TextView priceView = findViewById(R2.Id.tv_halfYear_price);
                final ImageView offerView=findViewById(R2.Id.iv_offer_halfYear);
                final int index = i;
                new ImageLoader(BillingListActivity.this,  billingItems.get(i).imageUrl, new ImageLoadListener() {
                    @Override
                    public void onImagesLoaded(Map<String, Bitmap> imageMap) {
                        imageView.setImageBitmap(imageMap.get( billingItems.get(index).imageUrl));
                    }
                }).load();

                titleView.setText( billingItems.get(i).title);
                subTitleView.setText( billingItems.get(i).subtitle);
                priceView.setText(Html.fromHtml( billingItems.get(i).price));

                if ( billingItems.get(i).hasOffer) {
                    offerView.setVisibility(View.VISIBLE);
                    if ( billingItems.get(i).offerImageUrl != null && !billingItems.get(i).offerImageUrl.equalsIgnoreCase("") ) {
                        new ImageLoader(BillingListActivity.this,  billingItems.get(i).offerImageUrl, new ImageLoadListener() {
                            @Override
                            public void onImagesLoaded(Map<String, Bitmap> imageMap) {
                                offerView.setImageBitmap(imageMap.get( billingItems.get(index).offerImageUrl));
                            }
                        }).load();
                    }
                }
            }else if ( billingItems.get(i).type.equalsIgnoreCase("yearly")) {
                // Yearly card; here the offer view is looked up after the texts are set, but the
                // steps are the same as in the other paid tiers.
                yearlyContainer.setVisibility(View.VISIBLE);
                final ImageView imageView = findViewById(R2.Id.iv_Year);
                TextView titleView = findViewById(R2.Id.tv_Year_title);
                TextView subTitleView = findViewById(R2.Id.tv_Year_subTitle);
                TextView priceView = findViewById(R2.Id.tv_Year_price);

                final int index = i;
                new ImageLoader(BillingListActivity.this,  billingItems.get(i).imageUrl, new ImageLoadListener() {
                    @Override
                    public void onImagesLoaded(Map<String, Bitmap> imageMap) {
                        imageView.setImageBitmap(imageMap.get( billingItems.get(index).imageUrl));
                    }
                }).load();
                titleView.setText( billingItems.get(i).title);
                subTitleView.setText( billingItems.get(i).subtitle);
                priceView.setText(Html.fromHtml( billingItems.get(i).price));
                final ImageView offerView = findViewById(R2.Id.iv_offer_Year);

                if ( billingItems.get(i).hasOffer) {
                    offerView.setVisibility(View.VISIBLE);
                    if ( billingItems.get(i).offerImageUrl != null && !billingItems.get(i).offerImageUrl.equalsIgnoreCase("") ) {
                        new ImageLoader(BillingListActivity.this,  billingItems.get(i).offerImageUrl, new ImageLoadListener() {
                            @Override
                            public void onImagesLoaded(Map<String, Bitmap> imageMap) {
                                offerView.setImageBitmap(imageMap.get( billingItems.get(index).offerImageUrl));
                            }
                        }).load();
                    }
                }
            }else if (billingItems.get(i).type.equalsIgnoreCase("free")) {
                // Free card: fills the image, title, subtitle and price only, and never shows an
                // offer badge even if hasOffer is set.
                freeContainer.setVisibility(View.VISIBLE);
                final ImageView imageView = findViewById(R2.Id.iv_free);
                TextView titleView=findViewById(R2.Id.tv_free_title);
                TextView subTitleView=findViewById(R2.Id.tv_free_subtitle);
                TextView priceView = findViewById(R2.Id.tv_price_free);

                final int index = i;
                new ImageLoader(BillingListActivity.this,  billingItems.get(i).imageUrl, new ImageLoadListener() {
                    @Override
                    public void onImagesLoaded(Map<String, Bitmap> imageMap) {
                        imageView.setImageBitmap(imageMap.get( billingItems.get(index).imageUrl));
                    }
                }).load();
                titleView.setText( billingItems.get(i).title);
                subTitleView.setText( billingItems.get(i).subtitle);
                priceView.setText(Html.fromHtml( billingItems.get(i).price));
            }
        }
    }

    /**
     * One listener for all eleven clickable views, dispatched by view id. Each tier blocks the
     * purchase when the user already holds that tier or any higher one in the order weekly,
     * monthly, half-year, yearly, pro; otherwise it opens the detail screen for the matching item.
     */
    View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Free card: unlike the paid tiers it checks only isPremium, and it returns early
            // instead of using an else branch.
            if(view.getId()==R2.Id.parentFree) {
                if (SubscriptionStatus.isPremium(BillingListActivity.this)) {
                    Toast.makeText(BillingListActivity.this, "You are already a premium member", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Every item whose type equals the target exactly, with case counted, starts its
                // own detail activity, so two "free" items would open two screens and none opens
                // nothing.
                for (int i = 0; i <  billingItems.size(); i++) {
                    if ( billingItems.get(i).type.equals("free")) {
                        BillingItem billingItem =  billingItems.get(i);
                        // putExtra can only accept the item if BillingItem is Serializable or
                        // Parcelable, which the detail screen relies on to read it back under the
                        // "billing" key.
                        startActivity(new Intent(BillingListActivity.this, BillingDetailActivity.class).putExtra("billing", billingItem));
                    }
                }
            }else if(view.getId()==R2.Id.parentPro) {
                // Pro is the top tier, so holding pro is the only check that blocks this card.
                if (SubscriptionStatus.hasPro(BillingListActivity.this)) {
                    Toast.makeText(BillingListActivity.this, "You are already a premium member", Toast.LENGTH_SHORT).show();
                } else {
                    for (int i = 0; i <  billingItems.size(); i++) {
                        if ( billingItems.get(i).type.equals("pro")) {
                            BillingItem billingItem =  billingItems.get(i);
                            startActivity(new Intent(BillingListActivity.this, BillingDetailActivity.class).putExtra("billing", billingItem));
                        }
                    }
                }
            }else if(view.getId()==R2.Id.parentweekly) {
                // Weekly is the lowest paid tier, so holding any paid tier checked here (monthly,
                // half-year, yearly, pro or weekly itself) blocks it and shows the toast.
                if (SubscriptionStatus.hasMonthly(BillingListActivity.this)||
                        SubscriptionStatus.hasHalfYear(BillingListActivity.this)||
                        SubscriptionStatus.hasYearly(BillingListActivity.this)||
                        SubscriptionStatus.hasPro(BillingListActivity.this)||
                        SubscriptionStatus.hasWeekly(BillingListActivity.this)) {
                    Toast.makeText(BillingListActivity.this, "You are already a premium member", Toast.LENGTH_SHORT).show();
                } else {
                    for (int i = 0; i <  billingItems.size(); i++) {
                        if ( billingItems.get(i).type.equals("weekly")) {
                            BillingItem billingItem =  billingItems.get(i);
                            startActivity(new Intent(BillingListActivity.this, BillingDetailActivity.class).putExtra("billing", billingItem));
                        }
                    }
                }
            }else if(view.getId()==R2.Id.parentMonthly) {
                // Monthly is blocked by half-year, yearly, pro or monthly itself; a user who holds
                // only weekly can still open it.
                if (SubscriptionStatus.hasHalfYear(BillingListActivity.this)
                        ||SubscriptionStatus.hasYearly(BillingListActivity.this)
                        ||SubscriptionStatus.hasPro(BillingListActivity.this)
                        ||SubscriptionStatus.hasMonthly(BillingListActivity.this)) {
                    Toast.makeText(BillingListActivity.this, "You are already a premium member", Toast.LENGTH_SHORT).show();
                } else {
                    for (int i = 0; i <  billingItems.size(); i++) {
                        if ( billingItems.get(i).type.equals("monthly")) {
                            BillingItem billingItem =  billingItems.get(i);
                            startActivity(new Intent(BillingListActivity.this, BillingDetailActivity.class).putExtra("billing", billingItem));
                        }
                    }
                }
            }else if(view.getId()==R2.Id.parentHalfYear) {
                // Half-year is blocked by yearly, pro or half-year itself; weekly and monthly
                // holders may still open it.
                if (SubscriptionStatus.hasYearly(BillingListActivity.this)
                        ||SubscriptionStatus.hasPro(BillingListActivity.this)
                        ||SubscriptionStatus.hasHalfYear(BillingListActivity.this)) {
                    Toast.makeText(BillingListActivity.this, "You are already a premium member", Toast.LENGTH_SHORT).show();
                } else {
                    for (int i = 0; i <  billingItems.size(); i++) {
                        if ( billingItems.get(i).type.equals("halfYear")) {
                            BillingItem billingItem =  billingItems.get(i);
                            startActivity(new Intent(BillingListActivity.this, BillingDetailActivity.class).putExtra("billing", billingItem));
                        }
                    }
                }
            }else if(view.getId()==R2.Id.parentYearly) {
                // Yearly is blocked only by yearly itself or pro.
                if (SubscriptionStatus.hasYearly(BillingListActivity.this)
                        ||SubscriptionStatus.hasPro(BillingListActivity.this)) {
                    Toast.makeText(BillingListActivity.this, "You are already a premium member", Toast.LENGTH_SHORT).show();
                } else {
                    for (int i = 0; i <  billingItems.size(); i++) {
                        if ( billingItems.get(i).type.equals("yearly")) {
                            BillingItem billingItem =  billingItems.get(i);
                            startActivity(new Intent(BillingListActivity.this, BillingDetailActivity.class).putExtra("billing", billingItem));
                        }
                    }
                }
            }else if(view.getId()==R2.Id.btn_pro) {
                // The button cases repeat the container cases tier for tier, so a change to a
                // tier's guard or to its item lookup must be made in both places.
                if (SubscriptionStatus.hasPro(BillingListActivity.this)) {
                    Toast.makeText(BillingListActivity.this, "You are already a premium member", Toast.LENGTH_SHORT).show();
                } else{
                    for (int i = 0; i <  billingItems.size(); i++) {
                        if ( billingItems.get(i).type.equals("pro")) {
                            BillingItem billingItem =  billingItems.get(i);
                            startActivity(new Intent(BillingListActivity.this, BillingDetailActivity.class).putExtra("billing", billingItem));
                        }
                    }
                }
            }else if(view.getId()==R2.Id.btn_weekly) {
                // Same five-way guard as the weekly container.
                if (SubscriptionStatus.hasMonthly(BillingListActivity.this)||
                        SubscriptionStatus.hasHalfYear(BillingListActivity.this)||
                        SubscriptionStatus.hasYearly(BillingListActivity.this)||
                        SubscriptionStatus.hasPro(BillingListActivity.this)||
                        SubscriptionStatus.hasWeekly(BillingListActivity.this)) {
                    Toast.makeText(BillingListActivity.this, "You are already a premium member", Toast.LENGTH_SHORT).show();
                }else{
                    for (int i = 0; i <  billingItems.size(); i++) {
                        if ( billingItems.get(i).type.equals("weekly")) {
                            BillingItem billingItem =  billingItems.get(i);
                            startActivity(new Intent(BillingListActivity.this, BillingDetailActivity.class).putExtra("billing", billingItem));
                        }
                    }
                }
            }else if(view.getId()==R2.Id.btn_monthly) {
                // Same guard as the monthly container: half-year, yearly, pro or monthly.
                if (SubscriptionStatus.hasHalfYear(BillingListActivity.this)
                        ||SubscriptionStatus.hasYearly(BillingListActivity.this)
                        ||SubscriptionStatus.hasPro(BillingListActivity.this)
                        ||SubscriptionStatus.hasMonthly(BillingListActivity.this)) {
                    Toast.makeText(BillingListActivity.this, "You are already a premium member", Toast.LENGTH_SHORT).show();
                }else{
                    for (int i = 0; i <  billingItems.size(); i++) {
                        if ( billingItems.get(i).type.equals("monthly")) {
                            BillingItem billingItem =  billingItems.get(i);
                            startActivity(new Intent(BillingListActivity.this, BillingDetailActivity.class).putExtra("billing", billingItem));
                        }
                    }
                }
            }else if(view.getId()==R2.Id.btn_halfyearly) {
                // Same guard as the half-year container; the button id here is btn_halfyearly,
                // while the item type looked up is "halfYear".
                if (SubscriptionStatus.hasYearly(BillingListActivity.this)
                        ||SubscriptionStatus.hasPro(BillingListActivity.this)
                        ||SubscriptionStatus.hasHalfYear(BillingListActivity.this)) {
                    Toast.makeText(BillingListActivity.this, "You are already a premium member", Toast.LENGTH_SHORT).show();
                }else{
                    for (int i = 0; i <  billingItems.size(); i++) {
                        if ( billingItems.get(i).type.equals("halfYear")) {
                            BillingItem billingItem =  billingItems.get(i);
                            startActivity(new Intent(BillingListActivity.this, BillingDetailActivity.class).putExtra("billing", billingItem));
                        }
                    }
                }
            }else if(view.getId()==R2.Id.btn_yearly) {
                // Same guard as the yearly container: yearly or pro; any other id reaching this
                // listener does nothing.
                if (SubscriptionStatus.hasYearly(BillingListActivity.this)
                        ||SubscriptionStatus.hasPro(BillingListActivity.this)) {
                    Toast.makeText(BillingListActivity.this, "You are already a premium member", Toast.LENGTH_SHORT).show();
                }else{
                    for (int i = 0; i <  billingItems.size(); i++) {
                        if ( billingItems.get(i).type.equals("yearly")) {
                            BillingItem billingItem =  billingItems.get(i);
                            startActivity(new Intent(BillingListActivity.this, BillingDetailActivity.class).putExtra("billing", billingItem));
                        }
                    }
                }
            }
        }
    };
}
