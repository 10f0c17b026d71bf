/*
 * Builds a legacy preference screen from an XML resource, then adds entries in code: favorite
 * teams, a store rating link, a more-apps link, an optional Facebook page, and a privacy entry
 * whose target is chosen by shouldAskForAdConsent. While the activity is resumed it listens for
 * shared-preference changes. A change to the theme key updates the list summary, applies the theme
 * and relaunches this activity with FLAG_ACTIVITY_CLEAR_TOP. onResume registers the listener and
 * onPause removes it, so changes made while paused are not handled here. Each method catches its
 * own exceptions and logs them through Globals.log instead of throwing.
 */
package com.renretia.apps.footballgeneral;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

public class Settings extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener{

    /**
     * Boolean extra key, set to true on the intent that opens AdConsentActivity from this screen.
     */
    public static final String FROM_OLD_SETTINGS = "FROM_OLD_SETTINGS";

    @SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        try {
        	// Must run before every findPreference call below, including the one in
        	// setSummaryForTheme; otherwise those lookups return null and the outer catch ends the
        	// setup early.
        	addPreferencesFromResource(R.layout.new_preferences);
			ThemeHelper.setThemeOnActivity(this);
			// Shows the label of the stored theme as the theme list summary before any change
			// arrives.
			setSummaryForTheme();

			//noinspection deprecation
			getWindow().setStatusBarColor(ThemeHelper.getThemeColorTheme1(this));
			//noinspection deprecation
			getWindow().setNavigationBarColor(ThemeHelper.getThemeColorTheme1(this));
			getListView().setBackgroundColor(GUIContentHelper.getColorFromAttr(this, R.attr.theme4));
			
    		// Supplies the package name for the store link and the version name and code for the
    		// version row at the end.
    		PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

			// The favorite-teams entry goes into this category, and below API 26 the category
			// itself also gets an intent.
			PreferenceCategory prefGroup = (PreferenceCategory) findPreference("settings_category_os");

			Preference prefFavoriteTeams = new Preference(this);
			prefFavoriteTeams.setTitle(getText(R.string.txtPrefLiveMultiTit));
			prefFavoriteTeams.setSummary(getText(R.string.txtPrefLiveMultiSum));
			prefFavoriteTeams.setIntent(new Intent(this, FavoriteTeamsActivity.class));
			prefGroup.addPreference(prefFavoriteTeams);

			PreferenceCategory prefGroupDiverse = (PreferenceCategory) findPreference("pref_group_diverse");

        	Preference prefRating = new Preference(this);
        	prefRating.setTitle(getText(R.string.rta_dialog_title));
        	prefRating.setSummary(getText(R.string.rta_dialog_message));
            Intent ratingIntent = new Intent(Intent.ACTION_VIEW);
            // The store listing link is built from this app's own package name and opens in any
            // ACTION_VIEW handler.
            ratingIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + pInfo.packageName));
            prefRating.setIntent(ratingIntent);
        	prefGroupDiverse.addPreference(prefRating);

			Preference prefAppsByXoop = new Preference(this);
			prefAppsByXoop.setTitle(getText(R.string.more_apps_title));
			prefAppsByXoop.setSummary(getText(R.string.more_apps_summary));
			Intent moreAppsIntent = new Intent(Intent.ACTION_VIEW);
			moreAppsIntent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID"));
			prefAppsByXoop.setIntent(moreAppsIntent);
			prefGroupDiverse.addPreference(prefAppsByXoop);

			// The Facebook entry is added only when Globals.Facebook is non-empty; which intent it
			// gets depends on whether the Facebook app is installed.
			if (!Globals.Facebook.equals("")){
				Preference prefFacebook = new Preference(this);
				prefFacebook.setTitle(getText(R.string.facebookTitle));
				prefFacebook.setSummary(getText(R.string.facebookSum));
				try {

					// getPackageInfo throws NameNotFoundException when the package is absent,
					// which sends control to the catch and the web-page fallback.
					getPackageManager().getPackageInfo("com.facebook.katana", 0);
					Intent facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + Globals.Facebook));
					prefFacebook.setIntent(facebookIntent);

				} catch (Exception e) {

					try {
						Intent facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + Globals.Facebook));
						prefFacebook.setIntent(facebookIntent);
					}
					catch (Exception ex){

					}
				}
				prefGroupDiverse.addPreference(prefFacebook);
			}

			// Both branches add an entry with the same title and summary and differ only in the
			// target: the in-app consent screen when consent may be needed, otherwise the privacy
			// web page with the pro flag and UI language as query parameters.
			if (shouldAskForAdConsent()) {
				Preference prefCookieLort = new Preference(this);

				prefCookieLort.setTitle(getText(R.string.cookie_lort_privacy));
				prefCookieLort.setSummary(getText(R.string.cookie_lort_link));
				Intent cookieLortIntent = new Intent(this, AdConsentActivity.class);
				cookieLortIntent.putExtra(FROM_OLD_SETTINGS, true);
				prefCookieLort.setIntent(cookieLortIntent);

				prefGroupDiverse.addPreference(prefCookieLort);
			}
			else{
				Preference prefCookieLort = new Preference(this);

				prefCookieLort.setTitle(getText(R.string.cookie_lort_privacy));
				prefCookieLort.setSummary(getText(R.string.cookie_lort_link));
				Intent cookieLortIntent = new Intent(Intent.ACTION_VIEW);
				cookieLortIntent.setData(Uri.parse("https://vendor.example/policies/footballandroid.aspx?ip=" + Globals.IsPro + "&l=" + getResources().getConfiguration().locale.getLanguage() ));
				prefCookieLort.setIntent(cookieLortIntent);

				prefGroupDiverse.addPreference(prefCookieLort);
			}

			// Below API 26 (O), tapping the category opens this app's system details page; from O
			// on the category keeps no intent.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O){

				try{
					final String myPackageName = getPackageName();
					Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
							Uri.fromParts("package", myPackageName, null));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					prefGroup.setIntent(intent);

				}catch (Exception ignored){

				}
			}

    		// The screen density read here goes into the version summary at the end.
    		DisplayMetrics metrics = new DisplayMetrics();
        	this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        	Preference prefVersion = findPreference("settings_version");
			int whichDimens = getResources().getInteger(R.integer.test_whichDimens);
        	// Produces text such as "2.1.45 (480 dpi) - 3", the last number being the
        	// test_whichDimens integer resource for the current configuration.
        	prefVersion.setSummary( pInfo.versionName + '.' + pInfo.versionCode + " (" + metrics.densityDpi + " dpi) - " + whichDimens );
		} catch (Exception e) {
			// An exception at any step stops the rest of the setup, so entries after the failing
			// step are not added.
			Globals.log(e);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		try {
			super.onResume();
			// Paired with the unregister in onPause, so theme changes are handled only while this
			// screen is in the foreground.
			getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		} 
		catch (Exception e) {		
			Globals.log(e);
		}	     
    }

	@SuppressWarnings("deprecation")
	@Override
	protected void onPause() {
		try {
			super.onPause();
			getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		} 
		catch (Exception e) {		
			Globals.log(e);
		}	    	     
	}

    @Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		try {
			// Other keys are ignored; a null key throws inside the try and is only logged.
			if (key.equals(ThemeHelper.THEME_KEY)) {
				setSummaryForTheme();
				// THEME_LIGHT is the fallback if the key was removed rather than changed.
				ThemeHelper.setThemeSettings(this, sharedPreferences.getString(ThemeHelper.THEME_KEY, ThemeHelper.THEME_LIGHT));

				// Starting this same activity with CLEAR_TOP replaces the current instance, so the
				// screen is rebuilt under the new theme.
				Intent intent = new Intent(getApplicationContext(), Settings.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		} catch (Exception e) {
			Globals.log(e);
		}
	}
	
	/**
	 * Returns false for pro users, when the online settings exist and turn consent off, and on any
	 * exception. Otherwise it returns true unless the UMP consent status is NOT_REQUIRED, so
	 * UNKNOWN, REQUIRED and OBTAINED all count as needing the consent entry.
	 */
	private boolean shouldAskForAdConsent(){
		try {
			if (Globals.IsPro)
				return false;

			// A null online-settings result means there is no remote switch, so the decision falls
			// through to the SDK status.
			if (Globals.getSettingsOnline(this) != null && !Globals.getSettingsOnline(this).shouldAskForConsent())
				return false;

			return UserMessagingPlatform.getConsentInformation(this).getConsentStatus() != ConsentInformation.ConsentStatus.NOT_REQUIRED;
		}
		catch (Exception e){
			Globals.log(e);
			return false;
		}
	}
	
	@SuppressWarnings("deprecation")
	private void setSummaryForTheme() {
		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			ListPreference listPref = (ListPreference) findPreference(ThemeHelper.THEME_KEY);
			// findIndexOfValue gives -1 when the stored value is not among the list's entry
			// values; the summary is then left as it is.
			int index = listPref.findIndexOfValue(prefs.getString(listPref.getKey(), ThemeHelper.THEME_LIGHT));
			if (index >= 0)
				listPref.setSummary(listPref.getEntries()[index]);

		} catch (Exception e) {
			Globals.log(e);
		}		
	}
}
