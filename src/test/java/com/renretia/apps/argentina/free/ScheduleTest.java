/*
 * Robolectric tests that launch Main through AppHost's helpers, wait for the background download
 * to set the current round, and then drive the schedule tab's round header, match rows, paging
 * buttons, favourite star and calendar button. openSchedule must run first in each test, because
 * it fills controller and main. The tests share JVM-wide state: the default time zone, which
 * restoreZone puts back after each test, and the static Globals and NotificationFavorites fields,
 * which some tests read or reset directly.
 */
package com.renretia.apps.argentina.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.renretia.apps.footballgeneral.Globals;
import com.renretia.apps.footballgeneral.NotificationFavorites;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.TimeZone;

/** Job 5, the schedule tab: the current round, round navigation, the match star, add to calendar. */
public class ScheduleTest extends AppHost {
	/**
	 * JUnit builds a fresh instance for each test, so this captures the default zone before any
	 * test body changes it.
	 */
	private final TimeZone zone = TimeZone.getDefault();
	private ActivityController<Main> controller;
	private Main main;

	@After
	public void restoreZone() {
		// TimeZone.setDefault is JVM-wide, so without this a zone set by one test would shift the
		// times seen by later tests.
		TimeZone.setDefault(zone);
	}

	/** Starts the app and opens the schedule tab once its current round is drawn. */
	private TableSchedule openSchedule(int round) throws Exception {
		controller = launch();
		main = controller.get();
		// Both the round and the team names come from the background fetch, and rows drawn earlier
		// would show the wrong round or blank names.
		waitFor(() -> Globals.CurrentRound == round && Globals.NewTeamNames.size() > 0);
		TableSchedule schedule = (TableSchedule) tab(main, 2);
		TableLayout rows = schedule.findViewById(R.id.maintable);
		// Rows are added after the data arrives, so the table gets its own wait before the tests
		// index into it.
		waitFor(() -> rows.getChildCount() > 0);
		return schedule;
	}

	private static String header(TableSchedule schedule) {
		return ((TextView) schedule.findViewById(R.id.tvScheduleHeader)).getText().toString();
	}

	private static View row(TableSchedule schedule, int i) {
		return ((TableLayout) schedule.findViewById(R.id.maintable)).getChildAt(i);
	}

	private static int icon(View row) {
		// Reads the resource id the star's drawable was created from, so tests compare it with
		// favorite_checked or favorite_unchecked.
		return shadowOf(((ImageButton) row.findViewById(R.id.btnFavorite)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void showsTheCurrentRoundInThePhonesTimeZone() throws Exception {
		// The expected kickoff text is in Buenos Aires time and keeps the trailing space the row
		// writes.
		TimeZone.setDefault(TimeZone.getTimeZone("America/Argentina/Buenos_Aires"));
		TableSchedule schedule = openSchedule(6);
		assertEquals("Round 6 / 6", header(schedule));
		View first = row(schedule, 0);
		assertEquals("Sat, Dec 12, 2:00 PM ", text(first, R.id.sch_matchtime));
		assertEquals("Estudiantes", text(first, R.id.sch_team_home));
		assertEquals("-", text(first, R.id.sch_score_away));
		assertEquals(View.VISIBLE, first.findViewById(R.id.llFavorite).getVisibility());
		assertEquals(View.VISIBLE, first.findViewById(R.id.llShareToCalendar).getVisibility());
		// The TV logo loads asynchronously, so the test waits for it; the third row's TV view is
		// hidden instead.
		waitFor(() -> ((ImageView) first.findViewById(R.id.sch_tv)).getDrawable() != null);
		assertEquals(View.GONE, row(schedule, 2).findViewById(R.id.sch_tv).getVisibility());

		// Back moves to round 5, whose played match shows both scores and hides the star.
		main.findViewById(R.id.btnBack).performClick();
		View played = row(schedule, 1);
		assertEquals("Independiente", text(played, R.id.sch_team_home));
		assertEquals("(0)  0", text(played, R.id.sch_score_home));
		assertEquals("(1)  1", text(played, R.id.sch_score_away));
		assertEquals(View.GONE, played.findViewById(R.id.llFavorite).getVisibility());
	}

	@Test
	public void navigationPagesTheRoundsAndWrapsAroundAtTheEnds() throws Exception {
		serve("scores.example/ArgentinaHandler/102", "3");
		TableSchedule schedule = openSchedule(3);
		// Each pair is a button and the round it must show: from round 3, Next gives 4, Last 6,
		// Next wraps to 1, Back wraps to 6, First 1, Back 6, and Current returns to 3.
		int[][] clicks = { { R.id.btnNext, 4 }, { R.id.btnLast, 6 }, { R.id.btnNext, 1 }, { R.id.btnBack, 6 },
				{ R.id.btnFirst, 1 }, { R.id.btnBack, 6 }, { R.id.btnCurrent, 3 } };
		for (int[] click : clicks) {
			main.findViewById(click[0]).performClick();
			// Example: round 6 must show "Round 6 / 6", and its first match id is 1000 + 18 - 2 =
			// 1016.
			assertEquals("Round " + click[1] + " / 6", header(schedule));
			// round r starts with match 1000 + 3r - 2
			assertEquals(String.valueOf(1000 + 3 * click[1] - 2), text(row(schedule, 0), R.id.id_schedule));
		}

		// An empty reply keeps what is known: the cached schedule and the round in memory.
		serve("scores.example/ArgentinaHandler/123_gt=1", "");
		serve("scores.example/ArgentinaHandler/102", "");
		main.onClickRefresh(null);
		// The refresh button reappearing marks the end of the fetch.
		waitFor(() -> main.findViewById(R.id.llRefresh).getVisibility() == View.VISIBLE);
		main.findViewById(R.id.btnNext).performClick();
		// The last click was Current, so the round held is still 3 and Next gives 4 despite the
		// empty replies.
		assertEquals("Round 4 / 6", header(schedule));
		main.deleteFile("CURRENT_ROUND");
		// With the cached round file deleted, the position must still come back as 3.
		assertEquals(3, new Downloader().getSchedulePosition(main));
	}

	@Test
	public void starTogglesTheMatchsNotificationsAndKeepsThemAcrossARestart() throws Exception {
		TableSchedule schedule = openSchedule(6);
		// Match 1016 opens round 6 and starts with notifications on.
		assertEquals(R.drawable.favorite_checked, icon(row(schedule, 0)));
		row(schedule, 0).findViewById(R.id.btnFavorite).performClick();
		assertEquals("Notifications off", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.favorite_unchecked, icon(row(schedule, 0)));
		// Turning a match off stores true under its id in the excluded map.
		assertEquals(true, NotificationFavorites.LigaExcludedMatches.get("1016"));

		controller.pause().stop().destroy();
		// Nulling the static map makes the restarted app load it again, so the star state must
		// come from storage.
		NotificationFavorites.LigaExcludedMatches = null;
		schedule = openSchedule(6);
		assertEquals(R.drawable.favorite_unchecked, icon(row(schedule, 0)));
		assertEquals(R.drawable.favorite_checked, icon(row(schedule, 1)));
		row(schedule, 0).findViewById(R.id.btnFavorite).performClick();
		assertEquals("Notifications on", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.favorite_checked, icon(row(schedule, 0)));
	}

	@Test
	public void calendarButtonInsertsTheMatchAsATwoHourEvent() throws Exception {
		// The begin time is an absolute instant, so it must match in any zone; a non-Argentine
		// zone shows that no local offset leaks into it.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Helsinki"));
		TableSchedule schedule = openSchedule(6);
		((ViewGroup) row(schedule, 1).findViewById(R.id.llShareToCalendar)).getChildAt(0).performClick();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(Intent.ACTION_INSERT, intent.getAction());
		assertEquals(CalendarContract.Events.CONTENT_URI, intent.getData());
		assertEquals("San Lorenzo - River Plate", intent.getStringExtra(CalendarContract.Events.TITLE));
		long begin = 1797102900000L; // 12 Dec 2026 19:15 UTC
		assertEquals(begin, intent.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
		// The end is the begin time plus 2 * 3600 * 1000 = 7,200,000 ms.
		assertEquals(begin + 2 * 3600 * 1000, intent.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
	}

	@Test
	public void firstFetchOfTheSeasonSetsTheMatchesFromTheFavouriteTeams() throws Exception {
		// Written before launch, so the first fetch of the season sees favourite 101 among the
		// active teams.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("ACTIVE_TEAMS", "101;102;103;104;105;106").putString("MY_FAVORITE", "101").commit();
		TableSchedule schedule = openSchedule(6);
		// 18 entries, one for each match of the six rounds of three.
		assertEquals(18, NotificationFavorites.LigaExcludedMatches.size());
		assertEquals(R.drawable.favorite_checked, icon(row(schedule, 0)));
		assertEquals(R.drawable.favorite_unchecked, icon(row(schedule, 1)));

		// Later fetches keep the user's choices.
		row(schedule, 1).findViewById(R.id.btnFavorite).performClick();
		main.onClickRefresh(null);
		waitFor(() -> main.findViewById(R.id.llRefresh).getVisibility() == View.VISIBLE);
		// The star tap turned match 1017 on, and the refresh leaves it false instead of resetting
		// it.
		assertEquals(false, NotificationFavorites.LigaExcludedMatches.get("1017"));
	}
}
