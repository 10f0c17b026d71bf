/*
 * Runs the ad consent check on a screen of its own. It applies the theme, shows its layout and
 * hands itself to AdHelper, which may show a consent form. When the check reports completion, it
 * stores the flag that makes the next check show the form and clears the ad state kept in Globals.
 * It then stops banner requests and closes, and when launched with the old-settings extra it also
 * ends the process.
 */
package com.renretia.apps.footballgeneral;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class AdConsentActivity extends AppCompatActivity {

    /**
     * Set from the launching intent's extra; decides whether completion also ends the process.
     */
    private boolean _fromOldSettings = false;
    public static final int REQUEST_CODE = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        try {
            // Extras may be absent, so they are null-checked first; a missing key reads as false.
            if (getIntent().getExtras() != null && getIntent().getExtras().getBoolean(Settings.FROM_OLD_SETTINGS, false)) {
                _fromOldSettings = true;
            }

            ThemeHelper.setThemeOnActivity(this);
            setContentView(R.layout.activity_ad_consent);

            AdHelper adHelper = new AdHelper();
            adHelper.checkForAdConsent(this, new AdHelper.AdHelperListener() {
                @Override
                public void onCheckForAdConsentComplete() {
                    try {

                        SharedPreferences prefs = AdConsentActivity.this.getSharedPreferences(
                                "localPreferences", Context.MODE_PRIVATE);
                        prefs.edit().putBoolean("SETTINGS_FORCE_ADMOB_CONSENT_V2", true).commit();
                        // Clearing these globals makes later ad setup treat ads as not yet
                        // created; BannerHelper, for one, sets up interstitials again only when
                        // InterstitialAdMob is null.
                        Globals.MobileAdsInitialized = false;
                        Globals.SetupBannerCalled = false;
                        Globals.InterstitialAdMob = null;
                        // The native ad is destroyed before its reference is dropped, and only
                        // when one is held.
                        if (Globals.AdMobNativeAd != null) {
                            Globals.AdMobNativeAd.destroy();
                            Globals.AdMobNativeAd = null;
                            Globals.AdMobNativeAdIsReady = false;
                        }
                        BannerHelper.killAdRequests();

                        // finish() runs before System.exit, so the activity is closed whether or
                        // not the process is ended.
                        AdConsentActivity.this.finish();
                        if (_fromOldSettings) {
                            System.exit(0);
                        }
                    } catch (Exception exc) {
                        Globals.log(exc);
                    }
                }
            });
        } catch (Exception exc) {
            Globals.log(exc);
        }
    }
}
