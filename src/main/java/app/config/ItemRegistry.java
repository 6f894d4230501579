/*
 * Process-wide singleton that holds one mutable list of BillingItem objects, which callers reach
 * through getInstance and then read or replace directly.
 */
package app.config;

import java.util.ArrayList;

public class ItemRegistry {

    private static final ItemRegistry instance = new ItemRegistry();
    private ArrayList<BillingItem> items = new ArrayList<BillingItem>();
    public static ItemRegistry getInstance(){
        return instance;
    }
    private ItemRegistry(){}

    /**
     * Returns the live list rather than a copy, so any change a caller makes is seen by every
     * other user of the singleton.
     */
    public ArrayList<BillingItem> getItems() {
        return items;
    }

    /**
     * Swaps in the caller's list object itself, so later outside edits to it show up here.
     */
    public void setItems(ArrayList<BillingItem> items) {
        this.items = items;
    }
}
