package app.config;

import java.io.Serializable;

/**
 * One plan tier. It goes to the detail screen through the Intent extra "billing", so it is
 * Serializable.
 */
public class BillingItem implements Serializable {

    /**
     * Only Strings and a boolean, so the object serializes into the Intent extra as it stands.
     */
    public String type;
    public String title;
    public String subtitle;
    public String price;
    public String imageUrl;
    public boolean hasOffer;
    public String offerImageUrl;
}
