package com.renretia.apps.argentina.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.widget.TextView;

import com.renretia.apps.footballgeneral.Globals;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;

/** Job 1, the start: Main, its five tabs, the online settings and the current round. */
public class MainTest extends AppHost {
	@Test
	public void startBuildsTheTabsFromTheServersSettingsAndRound() throws Exception {
		Main main = launch().get();
		assertEquals(5, main.getTabHost().getTabWidget().getTabCount());
		// Globals is static and AppHost resets it before each test, so these values show that the
		// settings and round replies of this run have arrived.
		waitFor(() -> Globals.CurrentRound == 6 && Globals.getSettingsOnline(main).showTeamLogos());
		assertTrue(Globals.getSettingsOnline(main).settingsForAppVersionOk(main));
		assertNotNull(main.findViewById(android.R.id.tabhost));

		Menu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		assertNotNull(menu.findItem(R.id.menu_main_settings));
	}

	@Test
	public void tooOldAppShowsTheExpiryNoticeAndOnlyExit() throws Exception {
		// The settings file 998 is replaced with a reply that makes the app show the expiry
		// notice; that view only exists once the reply is handled, hence the wait.
		serve("scores.example/ArgentinaHandler/998", "{\"sv\":\"298\",\"d\":\"1\",\"f\":\"0\",\"g\":\"1\"}");
		Main main = launch().get();
		waitFor(() -> main.findViewById(R.id.buttonAppExpired) != null);
		TextView notice = main.findViewById(R.id.buttonAppExpired);
		assertEquals("This version of the app is out of date.\r\n\r\nTap here to get the new version.", notice.getText().toString());
		notice.performClick();
		Intent store = shadowOf((Activity) main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.renretia.apps.argentina.free", store.getDataString());

		Menu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		assertEquals(1, menu.size());
		assertNotNull(menu.findItem(R.id.menu_main_exit));
	}
}
