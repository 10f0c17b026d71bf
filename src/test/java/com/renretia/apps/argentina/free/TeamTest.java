/*
 * Tests the team tab against the served data. Each test starts the app, waits for the standings
 * table on tab 0 to fill, and only then opens tab 4, where it checks the team spinner, the match
 * list and whether the position graph is shown. The first test also picks another team, checks
 * that the choice is stored in shared preferences, then destroys the activity and relaunches it to
 * see that choice restored. The second test serves its own match list for team 101 and expects the
 * graph to be hidden.
 */
package com.renretia.apps.argentina.free;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** Job 7, the team tab: the team spinner, the chosen team's matches (5 &tid=) and its position graph. */
public class TeamTest extends AppHost {
	/** Opens the team tab once the standings (the spinner's logos) are in, as a user would. */
	private Activity teamTab(Main main) throws Exception {
		TableLayout groups = tab(main, 0).findViewById(R.id.tlGroups);
		waitFor(() -> groups.getChildCount() > 0);
		return tab(main, 4);
	}

	/**
	 * Gives an empty string while the list has no rows yet, so waitFor can poll it safely before
	 * any match has been laid out.
	 */
	private static String firstHomeTeam(ListView list) {
		return list.getChildCount() == 0 ? "" : ((TextView) list.getChildAt(0).findViewById(R.id.tvTeamMatchHome)).getText().toString();
	}

	@Test
	public void choosingATeamShowsItsMatchesAndGraphAndIsKeptForTheNextStart() throws Exception {
		ActivityController<Main> first = launch();
		Main main = first.get();
		Activity team = teamTab(main);
		Spinner spinner = main.findViewById(R.id.spinner_teams);
		ListView matches = team.findViewById(R.id.lvTeam);
		// Waiting for the first row's home team means the match data has arrived, so the counts
		// below are not read too early.
		waitFor(() -> firstHomeTeam(matches).equals("Boca Juniors"));
		assertEquals(6, spinner.getCount());
		assertEquals(6, matches.getAdapter().getCount());
		assertEquals(View.VISIBLE, team.findViewById(R.id.llGraphView).getVisibility());
		ImageView logo = spinner.getAdapter().getDropDownView(0, null, spinner).findViewById(R.id.ivSpinnerLogo);
		// The logo in the drop-down row arrives asynchronously, so the test polls for its drawable
		// instead of asserting it at once.
		waitFor(() -> logo.getDrawable() != null);

		spinner.setSelection(3);
		// Position 3 in the served standings is the team whose id is 104, and that id is what the
		// app saves under TEAM_ID.
		waitFor(() -> firstHomeTeam(matches).equals("Racing Club"));
		assertEquals("104", main.getSharedPreferences("SPINNER_SELECTED_TEAM", 0).getString("TEAM_ID", ""));

		// The first activity is fully torn down so the second launch has to read the saved team
		// back from preferences.
		first.pause().stop().destroy();
		Main next = launch().get();
		ListView nextMatches = teamTab(next).findViewById(R.id.lvTeam);
		waitFor(() -> firstHomeTeam(nextMatches).equals("Racing Club"));
		assertEquals(3, ((Spinner) next.findViewById(R.id.spinner_teams)).getSelectedItemPosition());
	}

	@Test
	public void fourPositionsDrawNoGraph() throws Exception {
		// The same entry is repeated four times, followed by one entry without the f, g and p
		// fields, giving five rows in the list.
		String played = "{\"b\":\"101\",\"c\":\"102\",\"d\":\"071120261700\",\"f\":\"1\",\"g\":\"0\",\"p\":\"1\"},";
		// Replaces the default response at this path for this test only.
		serve("scores.example/ArgentinaHandler/5_tid=101", "[" + played + played + played + played
				+ "{\"b\":\"101\",\"c\":\"103\",\"d\":\"141120261700\"}]");
		Activity team = teamTab(launch().get());
		ListView matches = team.findViewById(R.id.lvTeam);
		waitFor(() -> matches.getAdapter() != null && matches.getAdapter().getCount() == 5);
		assertEquals(View.GONE, team.findViewById(R.id.llGraphView).getVisibility());
	}
}
