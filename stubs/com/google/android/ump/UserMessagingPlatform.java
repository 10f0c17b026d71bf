// Stand-in for Google UMP consent SDK (not available here): update succeeds, consent OBTAINED earlier;
// the form shows nothing and is closed at once, so the stored IABTCF_* strings stay as they are.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Every consent step succeeds at once, unlike the UMP SDK: the status is always OBTAINED, the form
 * is always available, and showing it dismisses it without displaying anything.
 */
public class UserMessagingPlatform {
    private static final ConsentInformation INFO = new ConsentInformation() {
        @Override
        public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                             final OnConsentInfoUpdateSuccessListener onSuccess,
                                             OnConsentInfoUpdateFailureListener onFailure) {
            if (onSuccess != null) new Handler(Looper.getMainLooper()).post(onSuccess::onConsentInfoUpdateSuccess);
        }

        @Override
        public boolean isConsentFormAvailable() { return true; }

        @Override
        public int getConsentStatus() { return ConsentStatus.OBTAINED; }
    };

    public static ConsentInformation getConsentInformation(Context context) { return INFO; }

    public static void loadConsentForm(Context context, final OnConsentFormLoadSuccessListener onSuccess,
                                       OnConsentFormLoadFailureListener onFailure) {
        new Handler(Looper.getMainLooper()).post(() -> onSuccess.onConsentFormLoadSuccess((activity, dismissed) ->
                new Handler(Looper.getMainLooper()).post(() -> dismissed.onConsentFormDismissed(null))));
    }

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm consentForm);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError formError);
    }
}
