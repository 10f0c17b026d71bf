/*
 * Drives the whole app under Robolectric. Each test launches Main and waits for its background
 * work. It then clicks through tabs, popups and the activities they start, and checks Globals
 * flags, view visibility and the intents started. Helpers pop the next started intent and open it
 * as the expected activity. Purchases seeded into the billing client are cleared after each test.
 */
package com.renretia.apps.argentina.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.NativeAd;
import com.renretia.apps.footballgeneral.AdConsentActivity;
import com.renretia.apps.footballgeneral.FileUtilities;
import com.renretia.apps.footballgeneral.Globals;
import com.renretia.apps.footballgeneral.IncomeExplainActivity;
import com.renretia.apps.footballgeneral.PurchaseActivity;
import com.renretia.apps.footballgeneral.SettingsActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

/** Jobs 13-16: purchase and restore, ads, consent, rate the app, all through the stand-ins. */
public class AdsAndPurchaseTest extends AppHost {
	/**
	 * The app's default preferences, where the tests seed consent strings and the open count, and
	 * read back what the app stored.
	 */
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	@After
	public void noPurchase() {
		// Clears purchases seeded with addPurchaseForTest, so they do not carry into the next
		// test.
		BillingClient.resetForTest();
	}

	private static Intent started() {
		// Takes the next queued activity start from the application; null when none is queued,
		// which the consent test asserts.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		// Fails early if the intent targets another activity, then builds and fully sets up the
		// expected one from that intent.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Stores the next interstitial slot the way InterstitialHelper does, minutes from now. */
	private static void nextSlotIn(int minutes) throws Exception {
		// The 60000L keeps the product in long arithmetic. A negative count puts the slot in the
		// past, so the interstitial is due.
		FileUtilities.writeToCacheFile(RuntimeEnvironment.getApplication(), "nas",
				Globals.encrypt(String.valueOf(System.currentTimeMillis() + minutes * 60000L)));
	}

	@Test
	public void startFindsNoPurchaseAsksConsentAndLoadsBannersThatFallBackOnNoFill() throws Exception {
		Main main = launch().get();
		waitFor(() -> Globals.SetupNativeAdsCalled && Globals.SetupBannerCalled);
		assertFalse(Globals.IsPro);
		assertTrue(Globals.MobileAdsInitialized);
		View ad = main.findViewById(R.id.ad);
		// The banner slot is sized to 50 dp, converted to pixels with the screen density.
		assertEquals(Math.round(50 * main.getResources().getDisplayMetrics().density), ad.getLayoutParams().height);
		// Twelve seconds of main-looper time let the banner requests end without fill; after that
		// the slot is hidden and emptied.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(12));
		assertEquals(View.GONE, ad.getVisibility());
		assertEquals(0, ((ViewGroup) ad).getChildCount());

		// With no purchase, the live tab offers to remove ads.
		View removeAds = tab(main, 1).findViewById(R.id.tvRemoveAds);
		waitFor(() -> removeAds.getVisibility() == View.VISIBLE);
	}

	@Test
	public void removeAdsShowsTheProductBuyIsCancelledRestoreFindsNothing() throws Exception {
		Main main = launch().get();
		Activity live = tab(main, 1);
		View removeAds = live.findViewById(R.id.tvRemoveAds);
		waitFor(() -> removeAds.getVisibility() == View.VISIBLE);
		removeAds.performClick();
		PurchaseActivity purchase = open(PurchaseActivity.class, started());
		TextView description = purchase.findViewById(R.id.tvDescription);
		// The description fills in once product details arrive from the billing client.
		waitFor(() -> description.getText().toString().equals("Remove ads\nUS$ 1.99"));

		View buy = purchase.findViewById(R.id.btnPurchase);
		buy.performClick();
		// Buying disables the button until the cancelled flow is handled on the main looper; the
		// description is then unchanged.
		assertFalse(buy.isEnabled());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(buy.isEnabled());
		assertEquals("Remove ads\nUS$ 1.99", description.getText().toString());

		purchase.findViewById(R.id.btnRestore).performClick();
		Intent store = started();
		// Restore opens the store's subscription page for the product id, and a cancelled return
		// keeps the purchase screen open.
		assertTrue(store.getDataString().startsWith("https://play.google.com/store/account/subscriptions?sku=3_months_ar"));
		shadowOf(purchase).receiveResult(store, Activity.RESULT_CANCELED, null);
		assertTrue(purchase.findViewById(R.id.btnRestore).isEnabled());
		assertFalse(purchase.isFinishing());
		assertFalse(Globals.IsPro);
	}

	@Test
	public void aPurchaseIsRefusedByVerificationSoTheAppStaysFreeWithAds() throws Exception {
		// A purchased subscription exists before launch, yet IsPro stays false.
		BillingClient.addPurchaseForTest(new Purchase("3_months_ar", "token-1", 1000, Purchase.PurchaseState.PURCHASED));
		Main main = launch().get();
		waitFor(() -> Globals.MobileAdsInitialized);
		assertFalse(Globals.IsPro);

		Activity live = tab(main, 1);
		View removeAds = live.findViewById(R.id.tvRemoveAds);
		waitFor(() -> removeAds.getVisibility() == View.VISIBLE);
		removeAds.performClick();
		PurchaseActivity purchase = open(PurchaseActivity.class, started());
		waitFor(() -> ((TextView) purchase.findViewById(R.id.tvDescription)).length() > 0);
		purchase.findViewById(R.id.btnRestore).performClick();
		// A successful return from the store closes the purchase screen without turning the app
		// pro.
		shadowOf(purchase).receiveResult(started(), Activity.RESULT_OK, null);
		waitFor(purchase::isFinishing);
		assertFalse(Globals.IsPro);

		// Robolectric hands a tab child's result to the TabActivity; on a phone ActivityGroup passes it on.
		((TableLive) live).onActivityResult(10, shadowOf(purchase).getResultCode(), null);
		// Passing the result code on to the live tab, with request code 10, still leaves the
		// remove-ads link showing.
		assertFalse(Globals.IsPro);
		assertEquals(View.VISIBLE, removeAds.getVisibility());
	}

	@Test
	public void matchPopupHidesTheNativeSlotOnNoFillAndPlacesALoadedAd() throws Exception {
		Main main = launch().get();
		waitFor(() -> Globals.SetupNativeAdsCalled);
		TableLayout table = tab(main, 1).findViewById(R.id.maintable);
		waitFor(() -> table.getChildCount() > 0);
		// Tapping the first match row opens the match popup.
		table.getChildAt(0).findViewById(R.id.llContent).performClick();
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// No native ad is ready, so the ad slot and its divider are collapsed.
		assertEquals(View.GONE, popup.findViewById(R.id.native_ad).getVisibility());
		assertEquals(View.GONE, popup.findViewById(R.id.divider_before_native_ad).getVisibility());
		Globals.CurrentPopup.dismiss();

		// an ad without images is not placed: the slot stays hidden and the ad ready
		Globals.AdMobNativeAd = nativeAd(Collections.emptyList());
		Globals.AdMobNativeAdIsReady = true;
		table.getChildAt(0).findViewById(R.id.llContent).performClick();
		// Waits until the popup shown is a new one rather than the previous one.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView() != popup);
		View imageless = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals(View.GONE, imageless.findViewById(R.id.native_ad).getVisibility());
		assertTrue(Globals.AdMobNativeAdIsReady);
		Globals.CurrentPopup.dismiss();

		Globals.AdMobNativeAd = nativeAd(Collections.singletonList(new NativeAd.Image() { }));
		Globals.AdMobNativeAdIsReady = true;
		table.getChildAt(0).findViewById(R.id.llContent).performClick();
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView() != imageless);
		ViewGroup slot = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.native_ad);
		assertEquals(View.VISIBLE, slot.getVisibility());
		assertEquals("Ad headline", ((TextView) slot.findViewById(R.id.nativeAdSubTitle)).getText().toString());
		assertEquals("OPEN", ((TextView) slot.findViewById(R.id.callToActionText)).getText().toString());
		// Placing the ad consumes it: the ready flag drops to false, and the call to action shows
		// upper-cased.
		assertFalse(Globals.AdMobNativeAdIsReady);
	}

	private static NativeAd nativeAd(List<NativeAd.Image> images) {
		// A minimal native ad with a fixed headline and call to action; its image list decides
		// whether it is placed.
		return new NativeAd() {
			public List<Image> getImages() { return images; }
			public String getHeadline() { return "Ad headline"; }
			public String getBody() { return ""; }
			public String getCallToAction() { return "open"; }
			public void destroy() { }
		};
	}

	@Test
	public void interstitialShowsOnATabChangeAtMostOnceIn15Minutes() throws Exception {
		Main main = launch().get();
		waitFor(() -> Globals.SetupNativeAdsCalled && Globals.getSettingsOnline(main).showInterstitialAdOnTabShift());
		shadowOf(Looper.getMainLooper()).idle();
		// One-element arrays let the anonymous ad record calls from inside its methods.
		final int[] shown = { 0 };
		final FullScreenContentCallback[] callback = { null };
		InterstitialAd ad = new InterstitialAd() {
			public void setFullScreenContentCallback(FullScreenContentCallback c) { callback[0] = c; }
			public void show(Activity activity) { shown[0]++; }
		};
		Globals.InterstitialAdMob = ad;
		// Tabs 1 to 3 show nothing, the last change coming with the slot one minute ahead.
		tab(main, 1);
		tab(main, 2);
		nextSlotIn(1);
		tab(main, 3);
		assertEquals(0, shown[0]);
		// A slot one minute past makes the next tab change show the ad once.
		nextSlotIn(-1);
		tab(main, 4);
		assertEquals(1, shown[0]);
		// The tab change straight after a show does not show the ad again.
		tab(main, 0);
		assertEquals(1, shown[0]);
		// A slot 20 minutes ahead does not hold the ad back: the count reaches 2.
		nextSlotIn(20);
		tab(main, 1);
		assertEquals(2, shown[0]);

		// Once the main looper runs, dismissal clears the interstitial.
		callback[0].onAdDismissedFullScreenContent();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, Globals.InterstitialAdMob);

		// one that fails to show (expired) unmutes the music and is replaced as a dismissed one is
		AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
		Globals.InterstitialAdMob = ad;
		nextSlotIn(-1);
		tab(main, 2);
		assertEquals(3, shown[0]);
		// While the ad shows, the music stream is muted.
		assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
		callback[0].onAdFailedToShowFullScreenContent(new AdError(0, "The ad has expired.", "test"));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
		assertEquals(null, Globals.InterstitialAdMob);
	}

	@Test
	public void storedConsentShortOfTheMinimumsOpensConsentOrPay() throws Exception {
		// Serves a settings reply that makes shouldAskForConsent true, as the wait below checks.
		serve("scores.example/ArgentinaHandler/998", "{\"sv\":\"298\",\"d\":\"0\",\"f\":\"1\",\"z\":\"5\",\"g\":\"1\",\"sa\":true,"
				+ "\"fra\":true,\"mvvc\":[1],\"mvpc\":[0,2],\"mvvli\":[],\"mvpli\":[]}");
		// IAB TCF strings hold one "1" or "0" per vendor or purpose position; "101" consents to
		// purposes 1 and 3 but not 2.
		prefs.edit().putString("IABTCF_VendorConsents", "01").putString("IABTCF_PurposeConsents", "101")
				.putString("IABTCF_VendorLegitimateInterests", "0").putString("IABTCF_PurposeLegitimateInterests", "0").commit();
		Main main = launch().get();
		waitFor(() -> Globals.getSettingsOnline(main).shouldAskForConsent());
		// Drops the starts queued during launch, so started() returns the settings screen.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		shadowOf((Activity) main).clickMenuItem(R.id.menu_main_settings);
		SettingsActivity settings = open(SettingsActivity.class, started());
		View row = settings.findViewById(R.id.llAdConsent);
		assertEquals(View.VISIBLE, row.getVisibility());

		row.performClick();
		AdConsentActivity consent = open(AdConsentActivity.class, started());
		shadowOf(Looper.getMainLooper()).idle();
		// With these stored consents, the consent screen closes and starts nothing else.
		assertTrue(consent.isFinishing());
		assertEquals(null, started());

		// With only purpose 1 consented, the consent screen closes and opens the income
		// explanation instead.
		prefs.edit().putString("IABTCF_PurposeConsents", "10").commit();
		row.performClick();
		consent = open(AdConsentActivity.class, started());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(consent.isFinishing());
		Intent explain = started();

		IncomeExplainActivity income = open(IncomeExplainActivity.class, explain);
		// The explanation screen offers the purchase screen; rejecting closes it.
		income.findViewById(R.id.btnSeeSubscriptionOptions).performClick();
		open(PurchaseActivity.class, started());
		income.findViewById(R.id.btnRejectAndExit).performClick();
		assertTrue(income.isFinishing());

		// Reopened from the same intent, viewing the privacy choice again closes it, and after 200
		// ms Main is started anew.
		income = open(IncomeExplainActivity.class, explain);
		income.findViewById(R.id.btnViewPrivacyAgain).performClick();
		assertTrue(income.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
		assertEquals(Main.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void rateTheAppIsAskedOnceAfterTheOpenCountPassesTheThreshold() throws Exception {
		// Launch raises the open count from 4 to 5, which equals the threshold from the settings;
		// the wait checks both values.
		prefs.edit().putInt("OPEN_APP_COUNT", 4).commit();
		Main main = launch().get();
		waitFor(() -> prefs.getInt("OPEN_APP_COUNT", 0) == 5 && Globals.getSettingsOnline(main).getRateTheAppLaunchCount() == 5);
		// Keeps the interstitial slot 4 minutes ahead, so no interstitial is due on these tab
		// changes.
		nextSlotIn(4);
		tab(main, 2);
		shadowOf(Looper.getMainLooper()).idle();
		// A count equal to the threshold does not ask.
		assertFalse(prefs.getBoolean("RATE_APP_SHOWN_BEFORE", false));

		prefs.edit().putInt("OPEN_APP_COUNT", 6).commit();
		tab(main, 3);
		shadowOf(Looper.getMainLooper()).idle();
		// At 6, the next tab change asks, stores that the request was shown and sets
		// BackFromRateDialog.
		assertTrue(prefs.getBoolean("RATE_APP_SHOWN_BEFORE", false));
		assertTrue(Globals.BackFromRateDialog);

		Globals.BackFromRateDialog = false;
		tab(main, 4);
		shadowOf(Looper.getMainLooper()).idle();
		// Once the request was shown, a later tab change does not ask again, so the flag stays
		// false.
		assertFalse(Globals.BackFromRateDialog);
	}
}
