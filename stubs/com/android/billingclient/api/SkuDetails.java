// Stand-in for Google Play Billing 4 (not available here): product details.
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    private final String description;
    private final String price;

    /**
     * Play Billing builds these from JSON; this takes fields directly.
     */
    SkuDetails(String sku, String description, String price) {
        this.sku = sku;
        this.description = description;
        this.price = price;
    }

    public String getSku() { return sku; }

    public String getDescription() { return description; }

    public String getPrice() { return price; }
}
