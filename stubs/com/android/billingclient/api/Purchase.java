// Stand-in for Google Play Billing 4 (not available here): a purchase; only tests make one.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Purchase {
    public interface PurchaseState {
        int PURCHASED = 1;
    }

    private final String sku;
    private final String token;
    private final long time;
    private final int state;
    /**
     * Package-private so this stub's acknowledgePurchase can set it; real purchases are read-only,
     * parsed from store data.
     */
    boolean acknowledged;

    /** Test only. */
    public Purchase(String sku, String token, long time, int state) {
        this.sku = sku;
        this.token = token;
        this.time = time;
        this.state = state;
    }

    public ArrayList<String> getSkus() { return new ArrayList<>(Collections.singletonList(sku)); }

    public int getPurchaseState() { return state; }

    public long getPurchaseTime() { return time; }

    public String getPurchaseToken() { return token; }

    public boolean isAcknowledged() { return acknowledged; }

    public static class PurchasesResult {
        private final List<Purchase> list;

        PurchasesResult(List<Purchase> list) { this.list = list; }

        public List<Purchase> getPurchasesList() { return list; }
    }
}
