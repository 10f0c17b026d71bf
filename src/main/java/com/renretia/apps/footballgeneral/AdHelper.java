/*
 * Runs the ad consent check with the User Messaging Platform and reports its end through
 * AdHelperListener. checkForAdConsent skips everything for pro users; otherwise it requests a
 * consent info update and, on success, asks shouldAskForAdConsent whether a form is needed. If one
 * is, loadAdConsentForm loads it and showConsentForm displays it. After dismissal, isValid checks
 * the stored TCF strings through checkStringForMinimum: passing clears the force flag and
 * completes, failing opens IncomeExplainActivity and finishes the host. The _consentInformation
 * field links the update request to the later status checks.
 */
package com.renretia.apps.footballgeneral;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.Nullable;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.util.List;

public class AdHelper {

    /**
     * Called when the check finishes, whether a form was shown or skipped.
     */
    public interface AdHelperListener {
        void onCheckForAdConsentComplete();
    }

    /**
     * Assigned in checkForAdConsent and read by the update callback and shouldAskForAdConsent, so
     * those depend on it having been set first.
     */
    private ConsentInformation _consentInformation;

    public void checkForAdConsent(final Activity activity, final AdHelperListener adHelperListener) {

        try {
            // Pro users see no ads, so consent is not requested.
            if (Globals.IsPro) {
                checkForAdConsentComplete(adHelperListener);
                return;
            }

            // Marks the user as not under the age of consent for this request.
            ConsentRequestParameters params = new ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false).build();

            _consentInformation = UserMessagingPlatform.getConsentInformation(activity);
            _consentInformation.requestConsentInfoUpdate(
                    activity, params,
                    new ConsentInformation.OnConsentInfoUpdateSuccessListener() {

                        @Override
                        public void onConsentInfoUpdateSuccess() {

                            try {
                                // With no form available there is nothing to show, so the check
                                // completes.
                                if (_consentInformation.isConsentFormAvailable()) {
                                    if (shouldAskForAdConsent(activity, adHelperListener)) {
                                        loadAdConsentForm(activity, adHelperListener);
                                    } else {
                                        checkForAdConsentComplete(adHelperListener);
                                    }
                                } else {
                                    checkForAdConsentComplete(adHelperListener);
                                }
                            } catch (Exception exc) {
                                // An error while deciding ends the check instead of leaving the
                                // caller waiting.
                                checkForAdConsentComplete(adHelperListener);
                            }
                        }
                    }, new ConsentInformation.OnConsentInfoUpdateFailureListener() {

                @Override
                public void onConsentInfoUpdateFailure(FormError formError) {
                    // A failed update still completes the check, with no form shown.
                    checkForAdConsentComplete(adHelperListener);
                }
            });
        } catch (Exception exc) {
            Globals.log(exc);
            checkForAdConsentComplete(adHelperListener);
        }
    }

    /**
     * Loads a form and passes it to showConsentForm; a load failure completes the check instead.
     */
    private void loadAdConsentForm(final Activity activity, final AdHelperListener adHelperListener) {

        try {
            UserMessagingPlatform.loadConsentForm(activity, new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                @Override
                public void onConsentFormLoadSuccess(final ConsentForm consentForm) {
                    try {
                        showConsentForm(activity, consentForm, adHelperListener);
                    } catch (Exception exc) {
                        Globals.log(exc);
                    }
                }
            }, new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                @Override
                public void onConsentFormLoadFailure(FormError formError) {
                    checkForAdConsentComplete(adHelperListener);
                }
            });
        } catch (Exception exc) {
            Globals.log(exc);
            checkForAdConsentComplete(adHelperListener);
        }
    }

    /**
     * Shows the form and acts on its dismissal. A dismissal error loads and shows the form again.
     * Without an error, consent that fails isValid sends the user to IncomeExplainActivity and
     * closes the host without calling the listener, while valid consent clears the force flag and
     * completes.
     */
    private void showConsentForm(final Activity activity, ConsentForm consentForm, final AdHelperListener adHelperListener) {

        try {
            consentForm.show(activity, new ConsentForm.OnConsentFormDismissedListener() {
                @Override
                public void onConsentFormDismissed(@Nullable FormError formError) {
                    try {
                        if (formError == null) {
                            if (!isValid(activity)) {
                                activity.startActivity(new Intent(activity, IncomeExplainActivity.class));
                                activity.finish();
                            } else {
                                SharedPreferences prefs = activity.getSharedPreferences(
                                        "localPreferences", Context.MODE_PRIVATE);
                                // commit() writes synchronously, so the cleared flag is stored
                                // before the listener runs.
                                prefs.edit().putBoolean("SETTINGS_FORCE_ADMOB_CONSENT_V2", false).commit();
                                checkForAdConsentComplete(adHelperListener);
                            }
                        } else {
                            loadAdConsentForm(activity, adHelperListener);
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

    /**
     * Decides in this order: pro users get false, and the stored force flag gives true. Online
     * settings can then rule the form out. Otherwise a status of REQUIRED or UNKNOWN, or stored
     * choices that fail isValid, give true.
     */
    private boolean shouldAskForAdConsent(final Activity activity, final AdHelperListener adHelperListener) {

        try {

            if (Globals.IsPro)
                return false;

            SharedPreferences prefs = activity.getSharedPreferences(
                    "localPreferences", Context.MODE_PRIVATE);

            // AdConsentActivity sets this after a completed check, so the next check shows the
            // form.
            if (prefs.getBoolean("SETTINGS_FORCE_ADMOB_CONSENT_V2", false)) {
                return true;
            }

            // Missing online settings skip this rule rather than rule the form out.
            if (Globals.getSettingsOnline(activity) != null) {
                if (!Globals.getSettingsOnline(activity).shouldAskForConsent()) {
                    return false;
                }
            }

            boolean consentStatus =
                    _consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED ||
                    _consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.UNKNOWN;

           if (consentStatus) {
               return true;
           } else {
               // Even when the status says consent was obtained, stored choices missing a required
               // position ask again.
               if (!isValid(activity)) {
                   return true;
               }
           }

        } catch (Exception exc) {
            Globals.log(exc);
            checkForAdConsentComplete(adHelperListener);
        }

        return false;
    }

    /**
     * A null listener makes completion do nothing.
     */
    private void checkForAdConsentComplete(AdHelperListener adHelperListener) {
        if (adHelperListener != null) {
            adHelperListener.onCheckForAdConsentComplete();
        }
    }

    /**
     * Returns true when the online settings switch the rules off. Otherwise it returns true only
     * if each of the four TCF strings in default preferences holds '1' at every index listed for
     * it; a missing string or an error gives false.
     */
    private boolean isValid(final Context context) {

        try {

            // The online settings may switch the consent rules off
            if (Globals.getSettingsOnline(context) != null) {
                if (!Globals.getSettingsOnline(context).fourRulesApply()) {
                    return true;
                }
            }

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

            String val;

            // A missing key reads as the empty string, which checkStringForMinimum rejects.
            val = prefs.getString("IABTCF_VendorConsents", "");
            Globals.log("IABTCF_VendorConsents -> " + val);
            if (!checkStringForMinimum(val, Globals.getSettingsOnline(context).getMvvc())) {
                return false;
            }

            val = prefs.getString("IABTCF_PurposeConsents", "");
            Globals.log("IABTCF_PurposeConsents -> " + val);
            if (!checkStringForMinimum(val, Globals.getSettingsOnline(context).getMvpc())) {
                return false;
            }

            val = prefs.getString("IABTCF_VendorLegitimateInterests", "");
            Globals.log("IABTCF_VendorLegitimateInterests -> " + val);
            if (!checkStringForMinimum(val, Globals.getSettingsOnline(context).getMvvli())) {
                return false;
            }

            val = prefs.getString("IABTCF_PurposeLegitimateInterests", "");
            Globals.log("IABTCF_PurposeLegitimateInterests -> " + val);
            if (!checkStringForMinimum(val, Globals.getSettingsOnline(context).getMvpli())) {
                return false;
            }

        } catch (Exception exc) {
            Globals.log(exc);
            return false;
        }

        return true;
    }

    /**
     * Checks that consentString has '1' at each zero-based index in minimum. For "1101", [0, 1]
     * gives true, while [2] finds '0' and gives false. A blank string or null list gives false, an
     * empty list gives true, and an index past the end throws and falls through to false.
     */
    private boolean checkStringForMinimum(String consentString, List<Integer> minimum) {

        try {

            if (consentString == null || consentString.trim().equals("") || minimum == null) {
                return false;
            }

            for (int i = 0; i < minimum.size(); i++) {
                char c = consentString.charAt(minimum.get(i));
                if (c != '1') {
                    return false;
                }
            }

            return true;

        } catch (Exception exc) {
            Globals.log(exc);
        }

        return false;
    }
}
