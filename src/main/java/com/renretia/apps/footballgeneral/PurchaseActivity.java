/*
 * Shows one Google Play subscription product, lets the user buy it or open the Play subscription
 * page to restore it, and reports success to the caller through setResult(RESULT_OK). onCreate
 * binds the views and then initBilling connects the BillingClient. On a good connection
 * loadProduct fetches the SKU details and wires both buttons. A purchase runs
 * purchaseSubscription, then onPurchasesUpdated, then handlePurchase, which acknowledges the
 * purchase and verifies it with InAppPurchaseHelper. A restore returns through onActivityResult,
 * which re-queries owned subscriptions and verifies the newest one. The two busy helpers share
 * _disableOnBack, which blocks leaving the screen while either flow runs.
 */
package com.renretia.apps.footballgeneral;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PurchaseActivity extends BaseActivity
        implements PurchasesUpdatedListener {
    public static final int REQUEST_CODE = 10;
    /**
     * Passed to startActivityForResult for the Play subscriptions page; onActivityResult matches
     * on it to run the restore check.
     */
    public static final int SUBSCRIPTION_REQUEST_CODE = 20;

    private LinearLayout _llMain;
    private ProgressBar _progressBarMain;
    private RobotoButton _btnPurchase;
    private RobotoButton _btnRestore;
    private RobotoTextView _tvDescription;
    private ProgressBar _progressBarPurchase;
    private ProgressBar _progressBarRestore;
    private ImageButton _ibBack;

    /**
     * Created in initBilling and then used by loadProduct, purchaseSubscription, handlePurchase
     * and onActivityResult; it stays null if onCreate throws before initBilling.
     */
    private BillingClient _billingClient;

    /**
     * Written only by setIsBusyPurchase and setIsBusyRestore on the UI thread. It is read by
     * onBackPressed and the on-screen back button, so the screen cannot be left while it is true.
     */
    private boolean _disableOnBack = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            ThemeHelper.setThemeOnActivity(this);
            setContentView(R.layout.activity_purchase);

            findAllViews();
            setupButtonBack();
            // The billing callbacks are what hide _progressBarMain and show _llMain, whether setup
            // succeeds or fails.
            initBilling();
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // While busy the press is ignored entirely, so nothing happens until a busy helper
            // clears the flag.
            if(!_disableOnBack) {
                super.onBackPressed();
            }
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchaseList) {
        try {
            if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchaseList != null) {
                Purchase maxPurchase = null;
                for (Purchase purchase : purchaseList) {
                    for (String productId : purchase.getSkus()) {
                        if (productId.equals(Globals.InAppProductId)) {
                            int purchaseState = purchase.getPurchaseState();
                            if (purchaseState == Purchase.PurchaseState.PURCHASED) {
                                // Strict greater-than, so among purchases with equal times the
                                // first one seen is kept.
                                if (maxPurchase == null || purchase.getPurchaseTime() > maxPurchase.getPurchaseTime()) {
                                    maxPurchase = purchase;
                                }
                            }
                        }
                    }
                }
                if(maxPurchase != null) {
                    handlePurchase(maxPurchase);
                }
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                setIsBusyPurchase(false);
            } else {
                setIsBusyPurchase(false);
                showText(R.string.remove_ads_unknown);
            }
        } catch (Exception e) {
            // Clearing the busy state here re-enables both buttons and the back actions after a
            // failure.
            setIsBusyPurchase(false);
            Globals.log(e);
        }
    }

    /**
     * The on-screen back button follows the same busy rule as onBackPressed but calls finish
     * directly.
     */
    private void setupButtonBack() {
        try {
            _ibBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if(!_disableOnBack) {
                            PurchaseActivity.this.finish();
                        }
                    } catch (Exception e) {
                        Globals.log(e);
                    }
                }
            });
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    /**
     * Builds the client with this activity as its PurchasesUpdatedListener; the Billing library
     * requires enablePendingPurchases before build. The connection completes asynchronously. Only
     * an OK setup moves on to loadProduct; otherwise the layout is revealed with the error text
     * and the buttons never get click listeners.
     */
    private void initBilling() {
        try {
            _billingClient = BillingClient.newBuilder(this)
                    .setListener(this)
                    .enablePendingPurchases()
                    .build();

            _billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    try {
                        if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                            loadProduct();
                        } else {
                            _progressBarMain.setVisibility(View.GONE);
                            _llMain.setVisibility(View.VISIBLE);
                            showText(R.string.remove_ads_unknown);
                        }
                    } catch (Exception e) {
                        Globals.log(e);
                    }
                }
                @Override
                public void onBillingServiceDisconnected() {}
            });
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    /**
     * Queries details for the single id Globals.InAppProductId as a subscription (SkuType.SUBS).
     * The response may arrive off the UI thread, so all view work is posted with runOnUiThread.
     * The main layout is shown whatever the result. The buttons and description are set up only
     * when a matching SKU comes back, so on an error or an empty list the buttons have no click
     * listeners.
     */
    private void loadProduct() {
        try {
            List<String> list = new ArrayList<>();
            list.add(Globals.InAppProductId);

            SkuDetailsParams.Builder paramsBuilder = SkuDetailsParams.newBuilder();
            paramsBuilder.setSkusList(list).setType(BillingClient.SkuType.SUBS);

            _billingClient.querySkuDetailsAsync(paramsBuilder.build(), new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                    try {
                        runOnUiThread(()-> {
                            try {
                                _progressBarMain.setVisibility(View.GONE);
                                _llMain.setVisibility(View.VISIBLE);

                                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                                    for (SkuDetails skuDetails : skuDetailsList) {
                                        // Only the returned id is lowercased, so a match needs
                                        // InAppProductId itself to be all lowercase. For example,
                                        // a configured "pro" matches a returned "PRO".
                                        if (skuDetails.getSku().toLowerCase().equals(Globals.InAppProductId)) {
                                            setupPurchase(skuDetails);
                                            setupRestore();
                                            setupDescription(skuDetails);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                Globals.log(e);
                            }
                        });
                    } catch (Exception e) {
                        Globals.log(e);
                    }
                }
            });
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    /**
     * Clears the busy state, which enables both buttons, and binds the click to the captured
     * details. The flag is set before the flow launches, so both buttons stay disabled until
     * onPurchasesUpdated clears it.
     */
    private void setupPurchase(final SkuDetails skuDetails) {
        try {
            setIsBusyPurchase(false);
            _btnPurchase.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        setIsBusyPurchase(true);
                        purchaseSubscription(skuDetails);
                    } catch (Exception e) {
                        Globals.log(e);
                    }
                }
            });
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    /**
     * Binds the restore button to open the Play subscriptions page for this SKU and package
     * through ACTION_VIEW. The page is started for a result so that onActivityResult runs on
     * return, and the busy state stays set until that callback clears it or the activity finishes.
     */
    private void setupRestore() {
        try {
            setIsBusyRestore(false);
            Activity activity = this;
            _btnRestore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        setIsBusyRestore(true);

                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions?sku=" + Globals.InAppProductId + "&package=" + activity.getPackageName()));
                        startActivityForResult(browserIntent, SUBSCRIPTION_REQUEST_CODE);
                    } catch (Exception e) {
                        Globals.log(e);
                    }
                }
            });
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);

            if (requestCode == SUBSCRIPTION_REQUEST_CODE) {
                Purchase.PurchasesResult result = _billingClient.queryPurchases(BillingClient.SkuType.SUBS);
                if(result != null && result.getPurchasesList() != null) {
                    Purchase maxPurchase = null;
                    for (Purchase purchase : result.getPurchasesList()) {
                        for (String productId : purchase.getSkus()) {
                            if (productId.equals(Globals.InAppProductId)) {
                                int purchaseState = purchase.getPurchaseState();
                                if (purchaseState == Purchase.PurchaseState.PURCHASED) {
                                    if (maxPurchase == null || purchase.getPurchaseTime() > maxPurchase.getPurchaseTime()) {
                                        maxPurchase = purchase;
                                    }
                                }
                            }
                        }
                    }

                    if (maxPurchase != null) {
                        // Context.deleteFile removes the app-private file named "inapp" before
                        // verification and simply returns false if the file does not exist.
                        deleteFile("inapp");

                        InAppPurchaseHelper inAppPurchaseHelper = new InAppPurchaseHelper(this);
                        final Activity activity = this;
                        final Purchase purchase = maxPurchase;
                        inAppPurchaseHelper.verifyPurchase(this, purchase.getPurchaseToken(), new InAppPurchaseHelper.VerifyPurchaseListener() {
                            @Override
                            public void verified(boolean isVerified) {
                                try {
                                    // The helper is created for this one verification and released
                                    // as soon as its answer arrives.
                                    inAppPurchaseHelper.destroy();

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                _progressBarRestore.setVisibility(View.INVISIBLE);
                                            } catch (Exception e) {
                                                Globals.log(e);
                                            }
                                        }
                                    });

                                    // Unlike the purchase path, this stores the verification
                                    // result in Globals.IsPro and then sets RESULT_OK and shows
                                    // the thank-you text whether or not verification passed.
                                    Globals.IsPro = isVerified;

                                    Intent returnIntent = new Intent();
                                    setResult(Activity.RESULT_OK, returnIntent);

                                    showText(R.string.remove_ads_thanks);

                                    // A delay of 0 runs the task almost at once on the Timer's own
                                    // thread. Its first run cancels the timer, so the 3000 ms
                                    // period never repeats and the activity finishes right after
                                    // the text is posted.
                                    final Timer timer = new Timer();
                                    timer.schedule(new TimerTask() {
                                        @Override
                                        public void run() {
                                            try {
                                                timer.cancel();
                                                activity.finish();
                                            } catch (Exception e) {
                                                Globals.log(e);
                                            }
                                        }
                                    }, 0, 3000);
                                } catch (Exception e) {
                                    Globals.log(e);
                                    // On failure the pro flag is forced to false and the restore
                                    // controls are re-enabled.
                                    Globals.IsPro = false;
                                    setIsBusyRestore(false);
                                }
                            }
                        });
                    } else {
                        setIsBusyRestore(false);
                    }
                } else {
                    setIsBusyRestore(false);
                }
            } else {
                setIsBusyRestore(false);
            }
        } catch (Exception e) {
            Globals.log(e);
            setIsBusyRestore(false);
        }
    }

    /**
     * Posts to the UI thread so billing callbacks can call it from any thread. true disables both
     * buttons, tints the purchase label and shows its spinner; false reverses each of these. Both
     * busy helpers write the same _disableOnBack, so the latest call decides.
     */
    private void setIsBusyPurchase(final boolean busy) {
        try {
            runOnUiThread(()-> {
                try {
                    _disableOnBack = busy;
                    if (busy) {
                        _btnPurchase.setEnabled(false);
                        _btnRestore.setEnabled(false);
                        _btnPurchase.setTextColor(getResources().getColor(R.color.light_colorMyGreen));
                        _progressBarPurchase.setVisibility(View.VISIBLE);
                    } else {
                        _btnPurchase.setEnabled(true);
                        _btnRestore.setEnabled(true);
                        _btnPurchase.setTextColor(getResources().getColor(android.R.color.white));
                        _progressBarPurchase.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception e) {
                    Globals.log(e);
                }
            });
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    /**
     * Mirror of setIsBusyPurchase for the restore button and its spinner; it also locks or unlocks
     * both buttons and _disableOnBack.
     */
    private void setIsBusyRestore(final boolean busy) {
        try {
            runOnUiThread(()-> {
                try {
                    _disableOnBack = busy;
                    if (busy) {
                        _btnPurchase.setEnabled(false);
                        _btnRestore.setEnabled(false);
                        _btnRestore.setTextColor(getResources().getColor(R.color.light_theme6));
                        _progressBarRestore.setVisibility(View.VISIBLE);
                    } else {
                        _btnPurchase.setEnabled(true);
                        _btnRestore.setEnabled(true);
                        _btnRestore.setTextColor(getResources().getColor(android.R.color.white));
                        _progressBarRestore.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception e) {
                    Globals.log(e);
                }
            });
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    /**
     * launchBillingFlow opens the Play purchase sheet, and the real outcome arrives later in
     * onPurchasesUpdated. An immediate non-OK or null result only shows the error text; the busy
     * state set by the click is left on.
     */
    private void purchaseSubscription(final SkuDetails skuDetails) {
        try {
            BillingFlowParams params = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .build();
            BillingResult billingResult = _billingClient.launchBillingFlow(this, params);
            if(billingResult == null || billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                showText(R.string.remove_ads_unknown);
            }
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    private void setupDescription(final SkuDetails skuDetails) {
        try {
            // Description and price go on two lines: "No ads" and "€2.99" become "No ads" with
            // "€2.99" beneath it.
            _tvDescription.setText(String.format("%s\n%s", skuDetails.getDescription(), skuDetails.getPrice()));
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    /**
     * Acts only on a PURCHASED purchase that is not yet acknowledged; an already acknowledged one
     * does nothing here. After the acknowledge callback it verifies the token, whatever the
     * acknowledge response code was. If verified, it sets RESULT_OK, shows thanks and finishes
     * with the same timer pattern; otherwise it shows the error text. This path never writes
     * Globals.IsPro.
     */
    private void handlePurchase(final Purchase purchase) {
        try {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                final Activity activity = this;
                _billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        try {
                            InAppPurchaseHelper inAppPurchaseHelper = new InAppPurchaseHelper((Activity)activity);
                            inAppPurchaseHelper.verifyPurchase((Activity)activity, purchase.getPurchaseToken(), new InAppPurchaseHelper.VerifyPurchaseListener() {
                                @Override
                                public void verified(boolean isVerified) {
                                    try {
                                        inAppPurchaseHelper.destroy();

                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    // Only the spinner is hidden. The busy flag stays
                                                    // set, so the buttons remain disabled and back stays
                                                    // blocked until the activity finishes.
                                                    _progressBarPurchase.setVisibility(View.INVISIBLE);
                                                } catch (Exception e) {
                                                    Globals.log(e);
                                                }
                                            }
                                        });

                                        if (isVerified) {
                                            Intent returnIntent = new Intent();
                                            setResult(Activity.RESULT_OK, returnIntent);

                                            showText(R.string.remove_ads_thanks);

                                            final Timer timer = new Timer();
                                            timer.schedule(new TimerTask() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        timer.cancel();
                                                        activity.finish();
                                                    } catch (Exception e) {
                                                        Globals.log(e);
                                                    }
                                                }
                                            }, 0, 2000);
                                        } else {
                                            showText(R.string.remove_ads_unknown);
                                        }
                                    } catch (Exception e) {
                                        showText(R.string.remove_ads_unknown);
                                        Globals.log(e);
                                    }
                                }
                            });
                        } catch (Exception e) {
                            showText(R.string.remove_ads_unknown);
                            Globals.log(e);
                        }
                    }
                });
            }
        } catch (Exception e) {
            showText(R.string.remove_ads_unknown);
            Globals.log(e);
        }
    }

    /**
     * Replaces the SKU description and price with a string resource. Posting to the UI thread
     * makes it callable from billing and timer callbacks.
     */
    private void showText(final int stringId) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        _tvDescription.setText(stringId);
                    } catch (Exception e) {
                        Globals.log(e);
                    }
                }
            });
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    /**
     * Each cast assumes the layout id maps to that view type. A mismatch throws
     * ClassCastException, which is logged, and every field after it stays null.
     */
    private void findAllViews() {
        try {
            _llMain = (LinearLayout) findViewById(R.id.llMain);
            _progressBarMain = (ProgressBar) findViewById(R.id.progressBarMain);
            _btnPurchase = (RobotoButton) findViewById(R.id.btnPurchase);
            _btnRestore = (RobotoButton) findViewById(R.id.btnRestore);
            _tvDescription = (RobotoTextView) findViewById(R.id.tvDescription);
            _progressBarPurchase = (ProgressBar) findViewById(R.id.progressBarPurchase);
            _progressBarRestore = (ProgressBar) findViewById(R.id.progressBarRestore);
            _ibBack = (ImageButton) findViewById(R.id.ibBack);
        } catch (Exception e) {
            Globals.log(e);
        }
    }
}
