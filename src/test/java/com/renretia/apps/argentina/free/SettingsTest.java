/*
 * Robolectric tests for the two settings screens, the theme choice and the favourite-teams list.
 * Main opens SettingsActivity for a result. Because Robolectric only records started activities,
 * the test builds that screen by hand from the captured intent. It then calls Main's
 * onActivityResult with the same request code to check whether Main restarts. Theme choices are
 * written to the default shared preferences under ThemeHelper.THEME_KEY, and each screen reads
 * them when it is built. withText finds a view by its exact label and row takes that label's
 * parent as the tappable row; clickPreference plays the same part for the older preference list.
 */
package com.renretia.apps.argentina.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renretia.apps.footballgeneral.FavoriteTeamsActivity;
import com.renretia.apps.footballgeneral.GUIContentHelper;
import com.renretia.apps.footballgeneral.Globals;
import com.renretia.apps.footballgeneral.NotificationFavorites;
import com.renretia.apps.footballgeneral.Settings;
import com.renretia.apps.footballgeneral.SettingsActivity;
import com.renretia.apps.footballgeneral.ThemeHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

/** Jobs 9 and 10: the settings screens, the theme, and the favourite teams. */
public class SettingsTest extends AppHost {
	@Test
	public void settingsButtonOpensTheSettingsWhoseRowsWorkAndAThemeChangeRestartsMain() throws Exception {
		// A copy of the data folder, which keeps the push registration's body.
		String settingsOnline = "scores.example/ArgentinaHandler/998";
		serve(settingsOnline, new String(Files.readAllBytes(new File(data, settingsOnline).toPath()), "UTF-8"));
		File received = new File(data, "push.example/received.json");
		Main main = launch().get();
		// Waits for the registration sent at launch, then deletes its file so a later wait only
		// passes on a new registration.
		waitFor(received::exists);
		received.delete();
		ShadowActivity shadow = shadowOf((Activity) main);
		// Clears the record, so later reads see only the activities started by the clicks below.
		shadow.clearNextStartedActivities();

		shadow.clickMenuItem(R.id.menu_main_settings);
		assertEquals(SettingsActivity.class.getName(), shadow.getNextStartedActivityForResult().intent.getComponent().getClassName());
		// The on-screen settings entry must open the same screen as the menu item; its request
		// code is kept for the results below.
		withText(main, R.string.txtMenuSettings).performClick();
		ShadowActivity.IntentForResult opened = shadow.getNextStartedActivityForResult();
		assertEquals(SettingsActivity.class.getName(), opened.intent.getComponent().getClassName());
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, opened.intent).setup().get();
		assertEquals(R.style.AppThemeLight, settings.getThemeResId());
		assertEquals("Light", ((TextView) settings.findViewById(R.id.txtThemeName)).getText().toString());
		assertTrue(((TextView) settings.findViewById(R.id.txtAppVersion)).getText().toString().startsWith("2.198.0.298 "));
		// The ad consent row stays hidden here.
		assertEquals(View.GONE, settings.findViewById(R.id.llAdConsent).getVisibility());

		row(settings, R.string.settings_animations).performClick();
		assertFalse(((CheckBox) settings.findViewById(R.id.cbUseAnimations)).isChecked());
		Animation animation = new AlphaAnimation(0, 1);
		// With animations switched off, the helper sets the duration to 0.
		GUIContentHelper.setAnimDurationBasedOnSetting(main, animation);
		assertEquals(0, animation.getDuration());

		// Taps the notifications, favourite-teams, store, social-page and privacy rows in this
		// order, so the reads below pop the privacy link, the social page host, the store host,
		// the favourite teams screen, and last the system notification settings for this package.
		for (int title : new int[] { R.string.txtNotifications, R.string.txtPrefLiveMultiTit, R.string.more_apps_title,
				R.string.facebookTitle, R.string.cookie_lort_privacy }) {
			row(settings, title).performClick();
		}
		// The started activities come back latest first.
		assertTrue(shadow.getNextStartedActivity().getData().toString().startsWith("https://vendor.example/policies/"));
		assertEquals("www.facebook.com", shadow.getNextStartedActivity().getData().getHost());
		assertEquals("play.google.com", shadow.getNextStartedActivity().getData().getHost());
		assertEquals(FavoriteTeamsActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		Intent os = shadow.getNextStartedActivity();
		assertEquals(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS, os.getAction());
		assertEquals(main.getPackageName(), os.getStringExtra(android.provider.Settings.EXTRA_APP_PACKAGE));

		// Back in Main without a theme change: the push registration again, no restart.
		main.onActivityResult(opened.requestCode, Activity.RESULT_CANCELED, null);
		// Main stays open when the theme did not change.
		assertFalse(main.isFinishing());
		waitFor(received::exists);

		row(settings, R.string.txtPrefGenThemeTit).performClick();
		// Item 1 is the dark theme; SettingsActivity restarts itself with CLEAR_TOP so that it is
		// built again with the new style.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(ThemeHelper.THEME_DARK, prefs().getString(ThemeHelper.THEME_KEY, ""));
		Intent restart = shadow.getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), restart.getComponent().getClassName());
		assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		SettingsActivity dark = Robolectric.buildActivity(SettingsActivity.class, restart).setup().get();
		assertEquals(R.style.AppThemeDark, dark.getThemeResId());
		assertEquals("Dark", ((TextView) dark.findViewById(R.id.txtThemeName)).getText().toString());

		// The request code and result are the same as before and only the stored theme differs,
		// yet now Main finishes and starts a fresh Main.
		main.onActivityResult(opened.requestCode, Activity.RESULT_CANCELED, null);
		assertTrue(main.isFinishing());
		assertEquals(Main.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void olderSettingsScreenShowsItsPreferencesAndRestartsOnAThemeChange() throws Exception {
		// The older preference-based screen, built directly without a launching intent.
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		assertEquals(R.style.AppThemeLight, settings.getThemeResId());
		assertTrue(settings.findPreference("settings_version").getSummary().toString().startsWith("2.198.0.298 "));
		// Rate, more apps and privacy; no Facebook entry without Main's page id.
		assertEquals(3, ((PreferenceGroup) settings.findPreference("pref_group_diverse")).getPreferenceCount());

		clickPreference(settings, R.string.settings_animations);
		// GEN_ANIM defaults to true here, so false proves the tap wrote it.
		assertFalse(prefs().getBoolean("GEN_ANIM", true));
		clickPreference(settings, R.string.txtPrefLiveMultiTit);
		assertEquals(FavoriteTeamsActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

		clickPreference(settings, R.string.txtPrefGenThemeTit);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// The list posts its dismiss to the dialog's window, which Robolectric never attaches.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// Runs the tasks queued on the main thread, so the preference change and the restart
		// happen before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ThemeHelper.THEME_DARK, prefs().getString(ThemeHelper.THEME_KEY, ""));
		assertEquals("Dark", settings.findPreference(ThemeHelper.THEME_KEY).getSummary());
		// The screen restarts itself, and building it from that intent shows the dark style.
		Intent restart = shadowOf(settings).getNextStartedActivity();
		assertEquals(Settings.class.getName(), restart.getComponent().getClassName());
		assertEquals(R.style.AppThemeDark, Robolectric.buildActivity(Settings.class, restart).setup().get().getThemeResId());
	}

	@Test
	public void themeFollowsTheChoiceAndInAutoTheNightMode() throws Exception {
		prefs().edit().putString(ThemeHelper.THEME_KEY, ThemeHelper.THEME_AUTO).commit();
		// setQualifiers changes the configuration for activities built afterwards, so each build
		// reads the night mode again.
		RuntimeEnvironment.setQualifiers("+night");
		assertEquals(R.style.AppThemeDark, Robolectric.buildActivity(FavoriteTeamsActivity.class).setup().get().getThemeResId());
		RuntimeEnvironment.setQualifiers("+notnight");
		FavoriteTeamsActivity day = Robolectric.buildActivity(FavoriteTeamsActivity.class).setup().get();
		assertEquals(R.style.AppThemeLight, day.getThemeResId());
		// The same theme again is no change, so Main does not restart.
		assertFalse(ThemeHelper.setThemeOnActivity(day));
		prefs().edit().putString(ThemeHelper.THEME_KEY, ThemeHelper.THEME_DARK).commit();
		// A changed stored theme makes the call return true and apply the dark style to the same
		// activity.
		assertTrue(ThemeHelper.setThemeOnActivity(day));
		assertEquals(R.style.AppThemeDark, day.getThemeResId());
	}

	@Test
	public void favouriteTeamsOpenOnceAtTheFirstStartAndOnCloseRebuildTheMatchChoices() throws Exception {
		// The prompt needs the team names, which race the consent flow: here they come first.
		ActivityController<Main> start = build().create().start().postCreate(null).resume();
		// The lifecycle is stepped by hand so this loop can wait for the team names first; it
		// polls every 10 ms for up to 20 s, and if the names never arrive it just ends and the
		// assertions below decide.
		for (long end = System.currentTimeMillis() + 20000; Globals.NewTeamNames.isEmpty() && System.currentTimeMillis() < end; ) {
			Thread.sleep(10);
		}
		// Visibility and focus come only after the wait, so the prompt check runs with the names
		// loaded.
		Main main = start.visible().windowFocusChanged(true).get();
		Intent prompt = shadowOf((Activity) main).getNextStartedActivity();
		assertEquals(FavoriteTeamsActivity.class.getName(), prompt.getComponent().getClassName());
		GUIContentHelper.checkForTeamNotificationsFirstTime(main);
		// A second check starts nothing, because the prompt is only shown once.
		assertNull(shadowOf((Activity) main).getNextStartedActivity());
		tab(main, 2);
		// Opening the schedule tab fetches the matches and fills the exclusion map.
		waitFor(() -> NotificationFavorites.LigaExcludedMatches.containsKey("1002"));

		ActivityController<FavoriteTeamsActivity> controller = Robolectric.buildActivity(FavoriteTeamsActivity.class, prompt).setup();
		FavoriteTeamsActivity favourites = controller.get();
		ListView list = favourites.getListView();
		// Six teams, whose ids 101 to 106 appear in MY_FAVORITE.
		assertEquals(6, list.getAdapter().getCount());
		View boca = list.getAdapter().getView(0, null, list);
		assertEquals("Boca Juniors", ((TextView) boca.findViewById(R.id.team_name)).getText().toString());
		ImageView logo = boca.findViewById(R.id.team_icon);
		waitFor(() -> logo.getDrawable() instanceof BitmapDrawable);

		list.getAdapter().getView(1, null, list).performClick();
		// Tapping the second row drops 102 from the semicolon-separated list.
		assertEquals("101;103;104;105;106", prefs().getString("MY_FAVORITE", null));
		withText(favourites, R.string.fav_teams_all).performClick();
		// Compared as sets, because this test does not fix the order that select-all writes.
		assertEquals(new HashSet<>(Arrays.asList("101", "102", "103", "104", "105", "106")),
				new HashSet<>(Arrays.asList(prefs().getString("MY_FAVORITE", null).split(";"))));
		withText(favourites, R.string.fav_teams_none).performClick();
		// Select-none stores an empty string, not null.
		assertEquals("", prefs().getString("MY_FAVORITE", null));
		CheckBox box = list.getAdapter().getView(0, null, list).findViewById(R.id.check_box);
		assertFalse(box.isChecked());
		box.performClick();
		// Checking the first box writes only its id.
		assertEquals("101", prefs().getString("MY_FAVORITE", null));

		withText(favourites, R.string.fav_teams_close).performClick();
		assertTrue(favourites.isFinishing());
		controller.pause().stop().destroy();
		// Closing and destroying the screen rebuilds the exclusions from the choice: 1001, one of
		// team 101's matches, is on (false), and 1002 is off (true).
		assertFalse(NotificationFavorites.LigaExcludedMatches.get("1001"));
		assertTrue(NotificationFavorites.LigaExcludedMatches.get("1002"));
	}

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/**
	 * Looks in the activity's window for a view whose text equals the string resource, and returns
	 * null when none matches.
	 */
	private static View withText(Activity activity, int text) {
		ArrayList<View> found = new ArrayList<>();
		// findViewsWithText also matches case-insensitive substrings, so the loop below keeps only
		// an exact match.
		activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
		for (View view : found) {
			if (((TextView) view).getText().toString().equals(activity.getString(text))) {
				return view;
			}
		}
		return null;
	}

	private static View row(Activity activity, int title) {
		// The label's parent is the row the tests tap.
		return (View) withText(activity, title).getParent();
	}

	/** Taps a preference's row, as the list of the preference screen passes it on. */
	private static void clickPreference(Settings settings, int title) {
		// Clicks every list item whose title equals the resource text.
		ListView list = settings.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (settings.getString(title).equals(((Preference) list.getAdapter().getItem(i)).getTitle())) {
				// A null view and an id of 0 are enough, because the list passes the position on
				// to the preference.
				list.performItemClick(null, i, 0);
			}
		}
	}
}
