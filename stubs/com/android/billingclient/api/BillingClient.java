// Stand-in for Google Play Billing 4 (not available here): answers unpaid; only a test may add a purchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public abstract class BillingClient {
    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
    }

    public interface SkuType {
        String SUBS = "subs";
    }

    private static final List<Purchase> TEST_PURCHASES = new ArrayList<>();

    /** Test only: the next queryPurchases answers include this purchase. */
    public static synchronized void addPurchaseForTest(Purchase purchase) { TEST_PURCHASES.add(purchase); }

    /** Test only: back to no purchases. */
    public static synchronized void resetForTest() { TEST_PURCHASES.clear(); }

    public static Builder newBuilder(Context context) { return new Builder(); }

    public abstract void startConnection(BillingClientStateListener listener);

    public abstract void endConnection();

    public abstract Purchase.PurchasesResult queryPurchases(String skuType);

    public abstract void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener);

    public abstract BillingResult launchBillingFlow(Activity activity, BillingFlowParams params);

    public abstract void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener);

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) { this.listener = listener; return this; }

        public Builder enablePendingPurchases() { return this; }

        public BillingClient build() { return new Local(listener); }
    }

    private static class Local extends BillingClient {
        private final Handler main = new Handler(Looper.getMainLooper());
        private final PurchasesUpdatedListener updates;

        Local(PurchasesUpdatedListener updates) { this.updates = updates; }

        @Override
        public void startConnection(final BillingClientStateListener listener) {
            // Reports setup OK on the main looper with no real connection;
            // onBillingServiceDisconnected is never called.
            main.post(() -> listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
        }

        @Override
        public void endConnection() { }

        @Override
        public Purchase.PurchasesResult queryPurchases(String skuType) {
            synchronized (BillingClient.class) {
                // Returns only copies of purchases added by addPurchaseForTest, never purchases
                // held by the Play Store.
                return new Purchase.PurchasesResult(new ArrayList<>(TEST_PURCHASES));
            }
        }

        @Override
        public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
            final List<SkuDetails> list = new ArrayList<>();
            // Every requested SKU gets the same fixed description and price; nothing is fetched
            // from the store.
            for (String sku : params.skus) list.add(new SkuDetails(sku, "Remove ads", "US$ 1.99"));
            main.post(() -> listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), list));
        }

        @Override
        public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
            // Shows no purchase screen: the listener is told the user canceled, while the call
            // returns OK.
            if (updates != null) main.post(() -> updates.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null));
            return new BillingResult(BillingResponseCode.OK);
        }

        @Override
        public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
            synchronized (BillingClient.class) {
                for (Purchase p : TEST_PURCHASES) if (p.getPurchaseToken().equals(params.purchaseToken)) p.acknowledged = true;
            }
            main.post(() -> listener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK)));
        }
    }
}
