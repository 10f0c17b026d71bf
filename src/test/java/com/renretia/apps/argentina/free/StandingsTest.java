/*
 * Robolectric tests for the standings tab inside Main, run on the replies served for the live and
 * final tables. start launches the app and waits until the first table is drawn and the progress
 * view has closed; every test calls it, some after serving their own reply. The helpers read a
 * group's column, zone colours, move marks or the legend into one "|"-joined string, so each check
 * is a single string comparison. cache reads what the app wrote to its files folder, and shipped
 * reads the reply file the served data came from, so the two can be compared.
 */
package com.renretia.apps.argentina.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

/** Issue 5, the standings tab (TableStandings) as Main joins it, on the stand-in's data. */
public class StandingsTest extends AppHost {
	/**
	 * Endpoint of the live table, which the tab loads while the live box is checked.
	 */
	private static final String LIVE = "scores.example/ArgentinaHandler/2002_gt=1";
	/**
	 * Points column expected from the shipped live reply, leader first.
	 */
	private static final String POINTS = "13|12|7|7|5|1";

	private Main main;
	private TableStandings standings;
	private TableLayout groups;

	private void start() throws Exception {
		main = launch().get();
		standings = (TableStandings) tab(main, 0);
		groups = standings.findViewById(R.id.tlGroups);
		waitFor(() -> groups.getChildCount() > 0 && progressEnded());
	}

	/**
	 * A fetch has ended when the progress view is gone and the refresh button is back.
	 */
	private boolean progressEnded() {
		return main.findViewById(R.id.llProgress).getVisibility() == View.GONE
				&& main.findViewById(R.id.llRefresh).getVisibility() == View.VISIBLE;
	}

	/** The team rows of group g, spacer rows left out. */
	private List<View> rows(int g) {
		ViewGroup table = groups.getChildAt(g).findViewById(R.id.maintable);
		List<View> rows = new ArrayList<>();
		for (int i = 0; i < table.getChildCount(); i++) {
			// TableRow children are spacers, so only the other children, the team rows, are kept.
			if (!(table.getChildAt(i) instanceof TableRow)) {
				rows.add(table.getChildAt(i));
			}
		}
		return rows;
	}

	private static String join(List<View> views, Function<View, String> f) {
		return views.stream().map(f).collect(Collectors.joining("|"));
	}

	private String column(int g, int id) {
		return join(rows(g), r -> text(r, id));
	}

	private static String colour(View v) {
		// Example: a background created from circle_background_green2 yields "green2".
		return v.getResources().getResourceEntryName(shadowOf(v.getBackground()).getCreatedFromResId()).replace("circle_background_", "");
	}

	/** Each row's up/down/live mark; "-" for none. */
	private String marks(int g) {
		return join(rows(g), r -> {
			ImageView mark = r.findViewById(R.id.updown);
			// A BitmapDrawable means no mark; the clock icon marks a live match, and the rotation
			// tells up (270) from down (90).
			if (mark.getDrawable() instanceof BitmapDrawable) {
				return "-";
			}
			if (shadowOf(mark.getDrawable()).getCreatedFromResId() == R.drawable.ic_baseline_access_time_24) {
				return "live";
			}
			return mark.getRotation() == 270 ? "up" : mark.getRotation() == 90 ? "down" : "?";
		});
	}

	private String legend() {
		ViewGroup legend = standings.findViewById(R.id.tlStandingInfoExplain);
		List<View> rows = new ArrayList<>();
		for (int i = 0; i < legend.getChildCount(); i++) {
			rows.add(legend.getChildAt(i));
		}
		// Joins each legend row as its colour and text, or returns "" while the legend is hidden.
		return legend.getVisibility() != View.VISIBLE ? "" : join(rows, r -> colour(r.findViewById(R.id.position)) + " " + text(r, R.id.tvInfoLong));
	}

	private String cache(String file) throws Exception {
		return new String(Files.readAllBytes(new File(standings.getFilesDir(), file).toPath()), "UTF-8");
	}

	private static String shipped(String path) throws Exception {
		// The folder comes from the "data" system property and falls back to stubs/data.
		return new String(Files.readAllBytes(new File(System.getProperty("data", "stubs/data"), path).toPath()), "UTF-8");
	}

	/** Serves the shipped live table with the leader's points changed. */
	private void serveLeaderPoints(String points) throws Exception {
		// The leader's points appear as "c":"13" in the shipped reply, so passing "16" makes the
		// points column start with "16|".
		serve(LIVE, shipped(LIVE).replace("\"c\":\"13\"", "\"c\":\"" + points + "\""));
	}

	private void clickRefreshButton() {
		((ViewGroup) main.findViewById(R.id.llRefresh)).getChildAt(0).performClick();
	}

	@Test
	public void startShowsTheLiveTableWithMarksColoursAndLegend() throws Exception {
		start();
		// The live box starts checked, so the first table shown is the live one.
		assertTrue(((CheckBox) main.findViewById(R.id.cbBlitz)).isChecked());
		assertEquals("Standings", text(groups.getChildAt(0), R.id.teamname));
		assertEquals("1|2|3|4|5|6", column(0, R.id.position1));
		assertEquals("Boca Juniors|River Plate|San Lorenzo|Independiente|Estudiantes|Racing Club", column(0, R.id.teamname));
		assertEquals("6|6|6|5|6|5", column(0, R.id.matchescount1));
		assertEquals("+7|+3|+1|-2|-3|-6", column(0, R.id.goalsdiff1));
		assertEquals(POINTS, column(0, R.id.points1));
		assertEquals("live|live|up|down|live|-", marks(0));
		// infoIds 1 1 3 0 22 5: a spacer row between runs, the position coloured by zone
		assertEquals(10, ((ViewGroup) groups.getChildAt(0).findViewById(R.id.maintable)).getChildCount());
		assertEquals("green2|green2|blue2|grey|grey|red2", join(rows(0), r -> colour(r.findViewById(R.id.position1))));
		// Only zones with text enter the legend, and 0 and 22 have none.
		assertEquals("green2 Champions League|blue2 Europa League|red2 Relegation", legend());
		// The live reply is stored verbatim in standingNew.
		assertEquals(shipped(LIVE), cache("standingNew"));
		waitFor(() -> rows(0).stream().allMatch(r -> ((ImageView) r.findViewById(R.id.stan_team_icon)).getDrawable() != null));
	}

	@Test
	public void blitzBoxSwitchesToTheFinalTableAndBack() throws Exception {
		start();
		CheckBox blitz = main.findViewById(R.id.cbBlitz);
		blitz.performClick();
		assertFalse(blitz.isChecked());
		// Unchecking loads the final table, whose points and order differ from the live one.
		waitFor(() -> column(0, R.id.points1).equals("13|11|7|6|2|1") && progressEnded());
		assertEquals("Boca Juniors|River Plate|Independiente|San Lorenzo|Estudiantes|Racing Club", column(0, R.id.teamname));
		// The final table carries no move or live marks.
		assertEquals("-|-|-|-|-|-", marks(0));
		// The final reply is cached separately, as standing.
		assertEquals(shipped("scores.example/ArgentinaHandler/2003_gt=1"), cache("standing"));

		blitz.performClick();
		waitFor(() -> column(0, R.id.points1).equals(POINTS) && progressEnded());
	}

	@Test
	public void expandShowsAndHidesTheExtraColumnsAndTurnsTheArrows() throws Exception {
		start();
		// The arrow sits inside the expand control, so its parent is what gets clicked.
		View expand = (View) main.findViewById(R.id.arrow_left).getParent();
		View row = rows(0).get(0);
		View extra = row.findViewById(R.id.llExpandInfo);
		View header = groups.getChildAt(0).findViewById(R.id.llExpandInfoHeader);
		assertEquals(0, extra.getWidth());
		expand.performClick();
		// The width change is animated, so the test waits for both column sets to widen and both
		// arrows to reach 180 degrees.
		waitFor(() -> extra.getWidth() > 0 && header.getWidth() > 0 && arrowsAt(180));
		// The leader's won, drawn, lost and goals columns.
		assertEquals("4 1 1 11-4", text(row, R.id.won) + " " + text(row, R.id.draw) + " " + text(row, R.id.lost) + " " + text(row, R.id.goals));

		expand.performClick();
		// Collapsing brings the widths back to 0 and the arrows to 0 degrees.
		waitFor(() -> extra.getWidth() == 0 && header.getWidth() == 0 && arrowsAt(0));
	}

	private boolean arrowsAt(float rotation) {
		return main.findViewById(R.id.arrow_left).getRotation() == rotation && main.findViewById(R.id.arrow_right).getRotation() == rotation;
	}

	@Test
	public void tappingARowOpensThatTeamsPopup() throws Exception {
		start();
		// Index 2 is the third-placed team's row.
		rows(0).get(2).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		View content = popup.getContentView();
		assertEquals("San Lorenzo", text(content, R.id.tvTeamName));
		assertEquals("1 4 1 6 5", text(content, R.id.tvWonValue) + " " + text(content, R.id.tvDrawValue) + " " + text(content, R.id.tvLostValue)
				+ " " + text(content, R.id.tvScoredValue) + " " + text(content, R.id.tvReceivedValue));
		// Main sets Globals.UseTeamInfoOnStandingsPopup false: this app's popup has no players button
		assertEquals(View.GONE, content.findViewById(R.id.btnPopupStandingPlayers).getVisibility());
		waitFor(() -> ((ImageView) content.findViewById(R.id.ivRightLogo)).getDrawable() != null);

		content.findViewById(R.id.btnPopupStandingClose).performClick();
		assertFalse(popup.isShowing());
	}

	@Test
	public void menuRefreshButtonAndSwipeDownloadTheTableAgain() throws Exception {
		start();
		serveLeaderPoints("16");
		// a tab's menu is its parent's; the tab's onOptionsItemSelected takes the refresh
		Menu menu = new RoboMenu(standings);
		standings.onCreateOptionsMenu(menu);
		assertNotNull(menu.findItem(R.id.menu_main_refresh));
		shadowOf(standings).clickMenuItem(R.id.menu_main_refresh);
		// Each refresh path serves new leader points (16, 17 and 18), so each wait can only pass
		// on its own download.
		waitFor(() -> column(0, R.id.points1).startsWith("16|") && progressEnded());

		serveLeaderPoints("17");
		clickRefreshButton();
		waitFor(() -> column(0, R.id.points1).startsWith("17|") && progressEnded());

		serveLeaderPoints("18");
		SwipeRefreshLayout swipe = standings.findViewById(R.id.swipe);
		// pull ends by firing the spinner's animation end, after which the layout reports
		// refreshing until the fetch is done.
		pull(swipe);
		assertTrue(swipe.isRefreshing());
		waitFor(() -> column(0, R.id.points1).startsWith("18|") && progressEnded() && !swipe.isRefreshing());
		// The cache holds the last reply, with 18 as the leader's points.
		assertEquals(shipped(LIVE).replace("\"c\":\"13\"", "\"c\":\"18\""), cache("standingNew"));
	}

	/**
	 * A finger pulls the table down. SwipeRefreshLayout calls its listener when its spinner's
	 * animation ends, which Robolectric's drawing never reports to the view: that end is given here.
	 */
	private static void pull(ViewGroup swipe) throws Exception {
		// Every event shares one timestamp and only the y position changes.
		long t = SystemClock.uptimeMillis();
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		// Ten moves of 40 px take the finger from y 10 down to 400 before it lifts.
		for (int y = 40; y <= 400; y += 40) {
			swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400, 0));
		// View.onAnimationEnd is protected, so reflection opens it.
		Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
		animationEnd.setAccessible(true);
		for (int i = 0; i < swipe.getChildCount(); i++) {
			// The spinner is the layout's ImageView child, and ending its animation is what
			// triggers the refresh listener.
			if (swipe.getChildAt(i) instanceof ImageView) {
				animationEnd.invoke(swipe.getChildAt(i));
			}
		}
	}

	@Test
	public void aReplyThatIsNoJsonListKeepsTheCacheAndTheTable() throws Exception {
		start();
		String cached = cache("standingNew");
		serve(LIVE, "{\"error\":\"busy\"}");
		clickRefreshButton();
		// The progress view shows as soon as the refresh starts.
		assertEquals(View.VISIBLE, main.findViewById(R.id.llProgress).getVisibility());
		waitFor(this::progressEnded);
		// A reply that is an object rather than a list leaves both the cache file and the drawn
		// points unchanged.
		assertEquals(cached, cache("standingNew"));
		assertEquals(POINTS, column(0, R.id.points1));
	}

	private static String team(String id, String infoId, String k, String l) {
		// Builds one team entry. "a" takes the id's third character, so "101" gives "1". "j"
		// carries infoId, "k" and "l" come from the caller, and every other field is fixed.
		return "{\"f\":\"" + id + "\",\"a\":\"" + id.charAt(2) + "\",\"b\":\"3\",\"c\":\"5\",\"d\":\"1\",\"e\":\"2\",\"g\":\"0\",\"h\":\"4\",\"i\":\"2\",\"j\":\""
				+ infoId + "\",\"k\":\"" + k + "\",\"l\":\"" + l + "\",\"tlg\":\"logo" + id + "\"}";
	}

	@Test
	public void aChangedFeedWithTwoGroupsListsEachZoneOnceAndAMoveOutranksLive() throws Exception {
		// Group A sets k to "", "1" and "-1" with l "1"; group B leaves both empty.
		serve(LIVE, "[{\"a\":\"AR_GRP*A\",\"b\":[" + team("101", "7", "", "1") + "," + team("102", "22", "1", "1") + "," + team("103", "0", "-1", "1")
				+ "]},{\"a\":\"AR_GRP*B\",\"b\":[" + team("104", "9", "", "") + "," + team("105", "7", "", "") + "," + team("106", "9", "", "") + "]}]");
		start();
		assertEquals(2, groups.getChildCount());
		assertEquals("Group   A", text(groups.getChildAt(0), R.id.teamname));
		assertEquals("Group   B", text(groups.getChildAt(1), R.id.teamname));
		assertEquals("Independiente|San Lorenzo|Estudiantes", column(1, R.id.teamname));
		// All three group A teams have l "1", yet k "1" and "-1" show up and down, so a move
		// outranks live.
		assertEquals("live|up|down", marks(0));
		assertEquals("-|-|-", marks(1));
		// The infoIds 9, 7, 9 form three runs, which need two spacers: 3 + 2 = 5; across both
		// groups zones first appear as 7, 22, 0, 9, so the legend keeps 7 and then 9.
		assertEquals(5, ((ViewGroup) groups.getChildAt(1).findViewById(R.id.maintable)).getChildCount());
		// zones in the order they first appear, each once, none for 0 and 22
		assertEquals("green2 Promotion|yellow Europa League play-off", legend());
	}
}
