/*
 * Tests the top scorers tab, tab 3. The first test checks the ranking rows, how equal goal counts
 * share a rank, and the goals popup that opens when a player is tapped. The second serves a single
 * dash entry and expects one row with the no-information text. The first test changes the default
 * time zone; restoreZone puts it back after each test.
 */
package com.renretia.apps.argentina.free;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.TimeZone;

/** Job 6, the top scorers tab: the ranking (4) and the player's goals popup (7 &idp=). */
public class TopscorerTest extends AppHost {
	/**
	 * Captured when JUnit builds the test instance, before any test body has changed the default
	 * zone.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	@Test
	public void rankingSharesRanksOnEqualGoalsAndTappingAPlayerShowsHisGoals() throws Exception {
		// Set before launch so the app formats dates in a zone that differs from the server's.
		TimeZone.setDefault(TimeZone.getTimeZone("America/Argentina/Buenos_Aires"));
		Main main = launch().get();
		LinearLayout table = tab(main, 3).findViewById(R.id.maintable);
		// The served ranking gives seven rows.
		waitFor(() -> table.getChildCount() == 7);
		View first = table.getChildAt(0);
		assertEquals("1 Martin Acosta  Boca Juniors 5",
				text(first, R.id.top_number) + " " + text(first, R.id.top_name) + " " + text(first, R.id.top_teamname) + " " + text(first, R.id.top_goals));
		// Rows 2 and 3 share a rank: the second shows 2, the third hides its number, and the
		// fourth shows 4, so the count skips past the shared place.
		assertEquals("2", text(table.getChildAt(1), R.id.top_number));
		assertEquals(View.INVISIBLE, table.getChildAt(2).findViewById(R.id.top_number).getVisibility());
		assertEquals("4", text(table.getChildAt(3), R.id.top_number));
		ImageView logo = first.findViewById(R.id.top_team_icon);
		waitFor(() -> logo.getDrawable() != null);

		table.getChildAt(0).performClick();
		// The popup appears only after the player's goals are fetched, so the test polls until one
		// exists.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		LinearLayout goals = popup.getContentView().findViewById(R.id.llPopupTopScorer);
		assertEquals(5, goals.getChildCount());
		assertEquals("BOC-RIV", text(goals.getChildAt(1), R.id.tvTeams));
		// the server's match day (07.11.2026), whatever the phone's time zone
		assertEquals("11/07/2026", text(goals.getChildAt(0), R.id.tvMatchTime));
	}

	@Test
	public void aSingleDashEntryShowsNoScorers() throws Exception {
		// An entry with empty names and a dash must be treated as no data rather than drawn as a
		// scorer.
		serve("scores.example/ArgentinaHandler/4_gt=1", "[{\"a\":\"\",\"b\":\"\",\"c\":\"-\",\"d\":\"0\"}]");
		Main main = launch().get();
		LinearLayout table = tab(main, 3).findViewById(R.id.maintable);
		waitFor(() -> table.getChildCount() > 0);
		assertEquals(1, table.getChildCount());
		assertEquals(main.getString(R.string.txtNoInformation), text(table.getChildAt(0), R.id.top_name));
	}
}
