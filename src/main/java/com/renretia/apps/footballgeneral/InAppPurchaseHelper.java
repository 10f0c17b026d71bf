/*
 * Decides whether the user holds the pro subscription, and controls the remove-ads label. At app
 * resume, checkAtAppResume connects the billing client and picks the newest purchased subscription
 * for Globals.InAppProductId. It then trusts that purchase, re-confirms it through verifyPurchase,
 * or clears the pro flag, and each of these three branches ends by calling isProReady.
 * verifyPurchase sends the purchase token to a server on a background thread and caches the reply
 * in the inapp file. validate, check6hours and validateAndRemoveAds read that record back, check
 * its RSA signature against the certificate in R.raw.inapp_public, and then check its Issued or
 * Expires time.
 */
package com.renretia.apps.footballgeneral;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renretia.apps.footballgeneral.contracts.InAppInModel;
import com.renretia.apps.footballgeneral.contracts.InAppModel;
import com.renretia.apps.footballgeneral.contracts.InAppOutModel;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.List;

/**
 * The constructor registers this class as the billing client's purchase listener, but
 * onPurchasesUpdated ignores updates. Purchases are therefore only picked up through
 * queryPurchases in checkAtAppResume.
 */
public class InAppPurchaseHelper implements PurchasesUpdatedListener{
    /**
     * Builds the billing client with pending purchases enabled. If building throws, _billingClient
     * stays null, and the later billing calls hit that null inside their own catch blocks, where
     * they only log; loadProduct also reports null to its listener.
     */
    public InAppPurchaseHelper(final Context context){
        try{
            _billingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    /**
     * Clears the listener fields before ending the connection. The resume and verify callbacks
     * read these fields when they fire, so after this they skip their notifications.
     * _billingClient is left null, so this instance cannot run billing calls again.
     */
    public  void destroy(){
        try{
            _checkAtAppResumeListener = null;
            _verifyPurchaseListener = null;
            _checkBillingAvailabilityListener = null;
            _loadProductListener = null;
            _billingClient.endConnection();
            _billingClient = null;
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    private BillingClient _billingClient;
    /**
     * Name of the cache file that holds the last server reply. verifyPurchase writes it;
     * check6hours deletes it when it is stale, and checkAtAppResume deletes it when no purchase is
     * found.
     */
    static final String INAPP_FILE = "inapp";

    /**
     * Callers must wait for isProReady before reading Globals.IsPro. While a purchase exists, the
     * server is only asked when the cached record is missing, fails its signature check or is
     * older than six hours; otherwise the purchase is trusted without a network call.
     */
    void checkAtAppResume(final Context context, final CheckAtAppResumeListener checkAtAppResumeListener){
        try{
            _checkAtAppResumeListener = checkAtAppResumeListener;
            checkBillingAvailability(new CheckBillingAvailabilityListener(){
                public void available(boolean billingClientAvailable){
                    try{
                        Purchase newestOne = null;
                        if (billingClientAvailable){
                            // Only subscription purchases are queried. A purchase can list several
                            // SKUs, so each SKU is compared with Globals.InAppProductId.
                            Purchase.PurchasesResult purchasesResult = _billingClient.queryPurchases(BillingClient.SkuType.SUBS);
                            if (purchasesResult != null && purchasesResult.getPurchasesList() != null)
                                for (Purchase p : purchasesResult.getPurchasesList())
                                    for (String sku : p.getSkus())
                                        if (sku.equals(Globals.InAppProductId)){
                                            // Only completed purchases count
                                            if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED){
                                                // Keeps the purchase with the largest purchase time:
                                                // for purchase times 1000 and 5000, the one at 5000
                                                // is kept.
                                                if (newestOne == null || p.getPurchaseTime() > newestOne.getPurchaseTime())
                                                    newestOne = p;
                                            }
                                        }
                        }

                        // check6hours runs only when a purchase exists, because a stale result
                        // also deletes the cache file.
                        boolean doCheck6h = false;
                        if (newestOne != null)
                            doCheck6h = check6hours(context);

                        if (newestOne != null && doCheck6h){
                            // check with server, return
                            String token = newestOne.getPurchaseToken();
                            // Here the server answer decides IsPro. verifyPurchase normally calls
                            // this callback from its worker thread, so isProReady can run off the
                            // main thread.
                            verifyPurchase(context, token, new VerifyPurchaseListener() {
                                @Override
                                public void verified(boolean result) {
                                    Globals.IsPro = result;
                                    if (_checkAtAppResumeListener != null)
                                        _checkAtAppResumeListener.isProReady();
                                }
                            });
                        } else if (newestOne != null){
                            // return, but no check
                            Globals.IsPro = true;
                            if (_checkAtAppResumeListener != null)
                                _checkAtAppResumeListener.isProReady();
                        } else{
                            // With no purchase, pro is revoked and the cached record is removed.
                            // validate and setIsProBeforePush then also report false, whether the
                            // read returns empty or throws.
                            Globals.IsPro = false;
                            context.deleteFile(INAPP_FILE);
                            if (_checkAtAppResumeListener != null)
                                _checkAtAppResumeListener.isProReady();
                        }
                    } catch (Exception e) {
                        // A failure on this path falls back to non-pro but still notifies, so the
                        // caller is not left waiting.
                        Globals.log(e);
                        Globals.IsPro = false;
                        if (_checkAtAppResumeListener != null)
                            _checkAtAppResumeListener.isProReady();
                    }
                }
            });
        } catch (Exception e) {
            Globals.log(e);
            Globals.IsPro = false;
            if (_checkAtAppResumeListener != null)
                _checkAtAppResumeListener.isProReady();
        }
    }

    /**
     * Returns true when the cached record needs refreshing: the file is empty, the model parses to
     * null, the signature fails, or Data parses to null or was issued more than six hours ago. For
     * example, with Issued = 1,000,000 and 6 h = 21,600,000 ms, the record expires once the clock
     * passes 22,600,000. A true result also deletes the file. An exception thrown before expired
     * is set, such as a non-numeric Issued, is logged and yields false.
     */
    private boolean check6hours(final Context context){
        boolean expired = false;
        try{
            String c = FileUtilities.readFromCacheFile(context, INAPP_FILE);
            if (c.equals("")) {
                expired = true;
            } else {
                Gson gson = new Gson();
                InAppModel model = gson.fromJson(c, new TypeToken<InAppModel>(){}.getType());

                if (model == null || !verifyDigitalSignature(context, model)) {
                    expired = true;
                } else {
                    Gson gson2 = new Gson();
                    InAppOutModel outModel = gson2.fromJson(model.Data, new TypeToken<InAppOutModel>(){}.getType());

                    if (outModel == null) {
                        expired = true;
                    } else {
                        long issued = Long.parseLong(outModel.Issued);
                        expired = issued + (6 * 60 * 60 * 1000) < System.currentTimeMillis();
                    }
                }
            }

            if (expired)
                context.deleteFile(INAPP_FILE);
        } catch (Exception e) {
            Globals.log(e);
        }

        return expired;
    }

    /**
     * Listeners are kept in fields rather than only captured, so destroy can null them while calls
     * are still pending.
     */
    private VerifyPurchaseListener _verifyPurchaseListener;
    private CheckBillingAvailabilityListener _checkBillingAvailabilityListener;
    private LoadProductListener _loadProductListener;
    private CheckAtAppResumeListener _checkAtAppResumeListener;
    /**
     * Builds a JSON body of version code, token, product id and package name, and sends it from a
     * new thread. Any status other than 200, and any exception, reports false. The listener is
     * stored in a field, so if a second call starts before the first finishes, both results go to
     * the second listener.
     */
    void verifyPurchase(final Context context, final String token, final VerifyPurchaseListener verifyPurchaseListener){
        try{
            _verifyPurchaseListener = verifyPurchaseListener;
            Thread t = new Thread(){
                public void run() {
                    try {
                        PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                        String verCode = String.valueOf(pInfo.versionCode);
                        InAppInModel model = new InAppInModel(verCode, token, Globals.InAppProductId, pInfo.packageName);
                        Gson gson = new Gson();
                        String obj = gson.toJson(model);

                        URL url = new URL("https://inapp-verify.example/InApp.ashx");
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        connection.setConnectTimeout(10000);
                        connection.setRequestMethod("GET");
                        connection.setRequestProperty("Accept", "application/json");
                        connection.setRequestProperty("Content-type", "application/json");
                        connection.setDoOutput(true);
                        DataOutputStream os = new DataOutputStream(connection.getOutputStream());
                        os.writeBytes(obj);
                        os.flush();
                        os.close();
                        int responseCode = connection.getResponseCode();
                        if(responseCode == HttpURLConnection.HTTP_OK) { //code 200
                            StringBuilder response_s = new StringBuilder();
                            BufferedReader in = new BufferedReader(
                                    new InputStreamReader(connection.getInputStream()));
                            String inputLine = "";
                            // Lines are appended without separators, so the cached text is the
                            // reply with its line breaks removed.
                            while ((inputLine = in.readLine()) != null) {
                                response_s.append(inputLine);
                            }
                            in.close();

                            String rece = response_s.toString();

                            // save to cache
                            FileUtilities.writeToCacheFile(context, INAPP_FILE, rece);

                            // The listener gets true only if the reply is a correctly signed
                            // record whose Expires is later than now.
                            boolean validated = validate(context);

                            if (_verifyPurchaseListener != null)
                                _verifyPurchaseListener.verified(validated);
                        } else{
                            if (_verifyPurchaseListener != null)
                                _verifyPurchaseListener.verified(false);
                        }
                        connection.disconnect();
                    } catch (Exception ex) {
                        Globals.log(ex);
                        if (_verifyPurchaseListener != null)
                            _verifyPurchaseListener.verified(false);
                    }
                }
            };
            t.start();
        } catch (Exception e) {
            Globals.log(e);
            if (_verifyPurchaseListener != null)
                _verifyPurchaseListener.verified(false);
        }
    }

    /**
     * Acts only when the cached record's signature verifies and its Expires is not in the past. It
     * then sets IsPro, destroys the native ad, drops the interstitial, and hides the banner
     * container and the remove-ads label. An empty or unparsable file ends in the catch block and
     * changes nothing.
     */
    public void validateAndRemoveAds(final Activity activity){
        try{
            String c = FileUtilities.readFromCacheFile(activity, INAPP_FILE);
            Gson gson = new Gson();
            InAppModel model = gson.fromJson(c, new TypeToken<InAppModel>(){}.getType());
            if (!verifyDigitalSignature(activity, model)) return;

            Gson gson2 = new Gson();
            InAppOutModel outModel = gson2.fromJson(model.Data, new TypeToken<InAppOutModel>(){}.getType());

            long expires = Long.parseLong(outModel.Expires);
            if (expires < System.currentTimeMillis())
                return;

            Globals.IsPro = true;

            // remove ads
            if (Globals.AdMobNativeAd != null){
                Globals.AdMobNativeAd.destroy();
                Globals.AdMobNativeAd = null;
                Globals.AdMobNativeAdIsReady = false;
            }


            Globals.InterstitialAdMob = null;

            // remove banner
            if (activity != null){
                // The banner layout is looked up in the parent activity. For an activity without a
                // parent, only the remove-ads label is hidden.
                if (activity.getParent() != null) {
                    RelativeLayout adLayout = activity.getParent().findViewById(R.id.ad);
                    if (adLayout != null){
                        if (adLayout.getChildCount() > 0){
                            adLayout.removeAllViews();
                        }
                        adLayout.setVisibility(View.GONE);
                    }
                }
                View button = activity.findViewById(R.id.tvRemoveAds);
                if (button != null)
                    button.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    /**
     * Sets IsPro from the cached signed record alone, without the billing client or the network,
     * so it returns immediately.
     */
    static void setIsProBeforePush(final Context context) {
        try{
            Globals.IsPro = validate(context);
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    /**
     * True only when the cache is non-empty, parses to a model whose signature verifies, and its
     * Data parses with an Expires strictly later than now. For example, Expires 5,000 at time
     * 4,000 gives true, and at time 5,000 gives false. Every other case, including a non-numeric
     * Expires, gives false.
     */
    private static boolean validate(final Context context) {
        try{
            String c = FileUtilities.readFromCacheFile(context, INAPP_FILE);
            if (c.equals("")) return false;

            Gson gson = new Gson();
            InAppModel model = gson.fromJson(c, new TypeToken<InAppModel>(){}.getType());

            if (model == null || !verifyDigitalSignature(context, model)) return false;

            Gson gson2 = new Gson();
            InAppOutModel outModel = gson2.fromJson(model.Data, new TypeToken<InAppOutModel>(){}.getType());

            if (outModel == null) return false;

            long expires = Long.parseLong(outModel.Expires);
            if (expires > System.currentTimeMillis())
                return true;
        } catch (Exception e) {
            Globals.log(e);
        }
        return false;
    }

    /**
     * Checks a SHA1withRSA signature over the bytes of Data, using the platform default charset,
     * against Signature decoded from Base64 with NO_WRAP. Any exception ends in false.
     */
    private static boolean verifyDigitalSignature(final Context context, final InAppModel inAppModel) {
        try {
            PublicKey pk = getPublicKey(context);
            Signature s = Signature.getInstance("SHA1withRSA");
            s.initVerify(pk);
            s.update(inAppModel.Data.getBytes());
            return s.verify(Base64.decode(inAppModel.Signature, Base64.NO_WRAP));
        } catch (Exception e) {
            Globals.log(e);
        }

        return false;
    }

    /**
     * Parses the raw resource inapp_public as an X.509 certificate and returns its public key.
     * Failures are logged and return null.
     */
    private static PublicKey getPublicKey(final Context context) {
        try {
            CertificateFactory fact = CertificateFactory.getInstance("X509");
            byte data[] = FileUtilities.readFileFromRawDirectory(context, R.raw.inapp_public);
            InputStream is = new ByteArrayInputStream(data);
            Certificate cer = fact.generateCertificate(is);
            return cer.getPublicKey();
        } catch (Exception e) {
            Globals.log(e);
            return null;
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {

    }

    /**
     * Static, so the label's slide-in animation plays once per process, not once per activity.
     */
    public static boolean _firstTimeAnimation = true;

    /**
     * Hides the label for pro users or when Globals.InAppProductId is empty. Otherwise, when
     * allowOnlineCheck is set, it connects billing and loads the product, and shows the label on
     * the UI thread only once product details arrive. If billing is unavailable or the product is
     * missing, the label keeps the visibility it had.
     */
    public void setBuyLabelVisibility(final Activity activity, final boolean allowOnlineCheck){
        try {
            final TextView tvRemoveAds = activity.findViewById(R.id.tvRemoveAds);
            if (tvRemoveAds == null) return;

            if (Globals.IsPro || Globals.InAppProductId.equals("")){
                tvRemoveAds.setVisibility(View.GONE);
                return;
            }

            if (!allowOnlineCheck) return;

            _checkBillingAvailabilityListener = new CheckBillingAvailabilityListener(){
                @Override
                public void available(boolean available) {
                    if (available){
                        try{
                            InAppPurchaseHelper.this._loadProductListener = new LoadProductListener(){
                                @Override
                                public void product(final SkuDetails skuDetails) {
                                    try{
                                        // The helper is torn down as soon as the product result
                                        // arrives, which ends the billing connection. This
                                        // instance can't make billing calls afterwards.
                                        InAppPurchaseHelper.this.destroy();
                                        if (skuDetails == null) return;
                                        activity.runOnUiThread(new Runnable(){
                                            public void run(){
                                                try{
                                                    tvRemoveAds.setVisibility(View.VISIBLE);

                                                    SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(activity);
                                                    // GEN_ANIM defaults to true, so the animation runs
                                                    // unless that preference holds false.
                                                    boolean gen_anim = p.getBoolean("GEN_ANIM", true);

                                                    if (InAppPurchaseHelper._firstTimeAnimation && gen_anim){
                                                        InAppPurchaseHelper._firstTimeAnimation = false;
                                                        // Starts the label shifted right by its text width
                                                        // plus its start and end padding, then slides it
                                                        // back to 0 after 2.5 s, over 0.5 s. For example,
                                                        // 120 px of text with 16 px padding on each side
                                                        // starts at 152 px.
                                                        float textWidth = tvRemoveAds.getPaint().measureText(tvRemoveAds.getText().toString()) + (tvRemoveAds.getPaddingStart() + tvRemoveAds.getPaddingEnd());
                                                        tvRemoveAds.setTranslationX(textWidth);
                                                        tvRemoveAds.setVisibility(View.VISIBLE);
                                                        ObjectAnimator anim = ObjectAnimator.ofFloat(tvRemoveAds, "translationX", 0);
                                                        anim.setStartDelay(2500);
                                                        anim.setDuration(500);
                                                        anim.start();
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
                            };
                            loadProduct(InAppPurchaseHelper.this._loadProductListener);
                        } catch (Exception e) {
                            Globals.log(e);
                        }
                    }
                }
            };
            checkBillingAvailability(_checkBillingAvailabilityListener);

        } catch (Exception e) {
            Globals.log(e);
        }
    }

    /**
     * Queries details for the one subscription product. The listener receives the matching
     * SkuDetails, or null on a non-OK result, a null list, no match, or an exception.
     */
    private void loadProduct(final InAppPurchaseHelper.LoadProductListener loadProductListener){
        try{
            List<String> skuList = new ArrayList<>();
            skuList.add(Globals.InAppProductId);
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
            _billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener(){
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                    try{
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                && skuDetailsList != null){
                            for (SkuDetails skuDetails : skuDetailsList)
                                if (skuDetails.getSku().toLowerCase().equals(Globals.InAppProductId)){
                                    loadProductListener.product(skuDetails);
                                    return;
                                }
                        }
                        loadProductListener.product(null);
                    } catch (Exception e) {
                        Globals.log(e);
                        loadProductListener.product(null);
                    }
                }
            });
        } catch (Exception e) {
            Globals.log(e);
            loadProductListener.product(null);
        }
    }

    /**
     * Starts a new connection on every call and reports true only for an OK setup result. If
     * startConnection throws, or a disconnect happens, the listener is not called, and an
     * exception thrown by the listener is only logged.
     */
    private void checkBillingAvailability(final CheckBillingAvailabilityListener checkBillingAvailabilityListener){
        try{
            _billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    try{
                        if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                            // The billing client is ready
                            checkBillingAvailabilityListener.available(true);
                        }
                        else{
                            checkBillingAvailabilityListener.available(false);
                        }
                    } catch (Exception e) {
                        Globals.log(e);
                    }

                }
                @Override
                public void onBillingServiceDisconnected() {
                }
            });
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    public interface CheckBillingAvailabilityListener{
        void available(boolean available);
    }

    /**
     * Receives the server check result. verifyPurchase calls it from its worker thread, except
     * when starting that thread fails.
     */
    public interface VerifyPurchaseListener{
        void verified(boolean verified);
    }

    public interface LoadProductListener{
        void product(SkuDetails skuDetails);
    }

    /**
     * Called after checkAtAppResume has set Globals.IsPro.
     */
    public interface CheckAtAppResumeListener{
        void isProReady();
    }
}
