package com.renretia.apps.argentina.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TableLayout;

import com.renretia.apps.footballgeneral.LineupView;
import com.renretia.apps.footballgeneral.PurchaseActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/** Jobs 3 and 4: the live tab (league and cup lists) and the match details popup. */
public class LiveTest extends AppHost {
	private static final String DIR = "scores.example/ArgentinaHandler/";

	@Test
	public void liveTabShowsTheLeagueAndTheCupThroughTheCupButtons() throws Exception {
		// The first tab's tlGroups table must have rows before the live tab is opened, so the live
		// tab is opened only after the first tab has loaded.
		Main main = launch().get();
		TableLayout groups = tab(main, 0).findViewById(R.id.tlGroups);
		waitFor(() -> groups.getChildCount() > 0);
		Activity live = tab(main, 1);

		// row() blocks until row 0 carries id 1016, so the assertions below read the filled list
		// and not an earlier state of the table.
		View row = row(live, 0, "1016");
		assertEquals("Estudiantes (#5)", text(row, R.id.sch_team_home));
		assertEquals("Boca Juniors (#1)", text(row, R.id.sch_team_away));
		assertEquals("1", text(row, R.id.sch_score_home));
		assertEquals(View.VISIBLE, row.findViewById(R.id.llFavorite).getVisibility());
		// The team logo arrives separately (AppHost sets up PicassoProvider), so the icon's
		// drawable is polled rather than read at once.
		waitFor(() -> ((ImageView) row.findViewById(R.id.sch_team_home_icon)).getDrawable() != null);
		assertEquals(View.GONE, main.findViewById(R.id.btnLiveEuroCL).getVisibility());

		// The cup button swaps the same live activity's table to the cup list, so row 0 has to
		// turn into 2001; the Liga button then has to bring 1016 back.
		main.findViewById(R.id.btnLiveCup).performClick();
		View cup = row(live, 0, "2001");
		assertEquals("Boca Juniors", text(cup, R.id.sch_team_home));
		assertEquals("(Full time)", text(cup, R.id.statusText));
		assertEquals(View.GONE, cup.findViewById(R.id.llFavorite).getVisibility());
		main.findViewById(R.id.btnLiveLiga).performClick();
		row(live, 0, "1016");

		// tvRemoveAds is not visible at once, so it is polled; its click must start
		// PurchaseActivity, read as the application's next started intent.
		View removeAds = live.findViewById(R.id.tvRemoveAds);
		waitFor(() -> removeAds.getVisibility() == View.VISIBLE);
		removeAds.performClick();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PurchaseActivity.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void tappingAMatchOpensEventsSubstitutionsAndThePitch() throws Exception {
		Main main = launch().get();
		Activity live = tab(main, 1);
		// Clicking a row's llContent opens the match popup; null as before accepts any popup that
		// is showing.
		row(live, 0, "1016").findViewById(R.id.llContent).performClick();
		View popup = popupAfter(null);
		ViewGroup shown = popup.findViewById(R.id.llPopupLive);
		ViewGroup events = (ViewGroup) shown.getChildAt(0);
		assertEquals(3, events.getChildCount());
		assertEquals("Franco Medina    23'", text(events.getChildAt(0), R.id.tvTitle));
		assertEquals("   (Ezequiel Nunez)", text(events.getChildAt(0), R.id.tvExtraInfo));
		assertEquals(View.VISIBLE, events.getChildAt(2).findViewById(R.id.varRight).getVisibility());
		assertEquals(View.GONE, popup.findViewById(R.id.native_ad).getVisibility());

		// The details button replaces that child with the substitutions list, so
		// shown.getChildAt(0) is read again instead of reusing events.
		popup.findViewById(R.id.btnPopupLiveDetails).performClick();
		ViewGroup subs = (ViewGroup) shown.getChildAt(0);
		assertEquals(2, subs.getChildCount());
		assertEquals("EST 14    40'", text(subs.getChildAt(1), R.id.tvTitle));

		popup.findViewById(R.id.btnPopupLiveLineup).performClick();
		// The pitch needs a further request, so the test waits until the first child of the shown
		// content is a LineupView.
		waitFor(() -> ((ViewGroup) shown.getChildAt(0)).getChildAt(0) instanceof LineupView);
		popup.findViewById(R.id.btnPopupLiveClose).performClick();

		// a schedule row opens the same popup
		PopupWindow first = latestPopup();
		// The schedule tab (index 2) also lists 1016, awaited at row 0 in the same way as the live
		// rows.
		Activity schedule = tab(main, 2);
		waitFor(() -> {
			View r = ((TableLayout) schedule.findViewById(R.id.maintable)).getChildAt(0);
			return r != null && "1016".equals(text(r, R.id.id_schedule));
		});
		((TableLayout) schedule.findViewById(R.id.maintable)).getChildAt(0).findViewById(R.id.llContent).performClick();
		// Passing first makes popupAfter skip the closed popup, which Robolectric still reports as
		// the latest.
		ViewGroup again = popupAfter(first).findViewById(R.id.llPopupLive);
		assertEquals("Franco Medina    23'", text(((ViewGroup) again.getChildAt(0)).getChildAt(0), R.id.tvTitle));
	}

	@Test
	public void notificationOpensTheLiveTabOnTheListItNames() throws Exception {
		// GOTO_LIVETAB_NO 2 must land on tab index 1 showing the cup list, whose first row is
		// 2001.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Main.class)
				.putExtra("FROM_NOTIFICATION", true).putExtra("GOTO_LIVETAB_NO", 2);
		Main main = build(Main.class, intent).setup().get();
		assertEquals(1, main.getTabHost().getCurrentTab());
		row(main.getLocalActivityManager().getActivity("tab2"), 0, "2001");
	}

	@Test
	public void aEuropeanGoalNotificationOpensItsPageWhoseFailedGroupsEndTheProgress() throws Exception {
		// GOTO_LIVETAB_NO 3 opens the live tab on a list that shows btnCLELGroups; the wait needs
		// both the button shown and the progress gone, so the click below starts from an idle
		// state.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Main.class)
				.putExtra("FROM_NOTIFICATION", true).putExtra("GOTO_LIVETAB_NO", 3);
		Main main = build(Main.class, intent).setup().get();
		View progress = main.findViewById(R.id.llProgress);
		View groups = main.getLocalActivityManager().getActivity("tab2").findViewById(R.id.btnCLELGroups);
		waitFor(() -> groups.getVisibility() == View.VISIBLE && progress.getVisibility() == View.GONE);
		// the stand-in has no group tables for it: 404
		groups.performClick();
		// Right after the click the progress is shown; the failed request must hide it again, or
		// the wait below times out after 20 s.
		assertEquals(View.VISIBLE, progress.getVisibility());
		waitFor(() -> progress.getVisibility() == View.GONE);
	}

	@Test
	public void statusShowsTheCountdownOrTheLiveMinute() throws Exception {
		// Nine matches are served with times relative to now; status() reads by position, so the
		// rows must keep this order, rows 0 to 8 holding ids 1 to 9.
		serve(DIR + "122", "[" + match("1", "7", utc(-30), utc(-30), "") + "," + match("2", "7", utc(-50), utc(-50), "")
				+ "," + match("3", "9", utc(-60), utc(-60), utc(-10)) + "," + match("4", "8", utc(-50), utc(-50), "")
				+ "," + match("5", "6", utc(90), "", "") + "," + match("6", "1", utc(90), "", "")
				+ "," + match("7", "2", utc(90), "", "") + "," + match("8", "3", utc(90), "", "")
				+ "," + match("9", "1", utc(60 * 30), "", "") + "]");
		Main main = launch().get();
		Activity live = tab(main, 1);
		// Waiting for the last row (index 8, id 9) means the whole list is built before any status
		// is read.
		row(live, 8, "9");
		// Each pattern allows one minute either way, as the times were built before the launch and
		// the minute can roll over meanwhile: row 0, kicked off 30 minutes ago, reads 30 or 31,
		// and row 1, 50 minutes ago, reads 45+5 or 45+6.
		assertTrue(status(live, 0).matches("\\(1st half, 3[01]'\\)"));
		assertTrue(status(live, 1).matches("\\(1st half, 45\\+[56]'\\)"));
		assertTrue(status(live, 2).matches("\\(2nd half, 5[56]'\\)"));
		assertEquals("(Half time)", status(live, 3));
		assertEquals("(Full time)", status(live, 4));
		// Row 5 kicks off in 90 minutes, so the countdown starts near 01:30:00 and the pattern
		// takes 01:2x or 01:3x; its text is kept to compare after the timer fires.
		String countdown = status(live, 5);
		assertTrue(countdown.matches("\\(01:[23]\\d:\\d\\d\\)"));
		assertEquals("(Postponed)", status(live, 6));
		assertEquals("(Cancelled)", status(live, 7));
		// Row 8 is 30 hours away (60 * 30 minutes) and is expected to read Not started rather than
		// a countdown like row 5.
		assertEquals("(Not started)", status(live, 8));
		// the one-second timer redraws the countdown
		waitFor(() -> !status(live, 5).equals(countdown));
	}

	/**
	 * Native graphics make view.draw paint real pixels, which count() then reads.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void thePitchIsDrawnAgainWithTheTeamLogosOnceTheyArrive() throws Exception {
		Main main = launch().get();
		row(tab(main, 1), 0, "1016").findViewById(R.id.llContent).performClick();
		View popup = popupAfter(null);
		popup.findViewById(R.id.btnPopupLiveLineup).performClick();
		ViewGroup shown = popup.findViewById(R.id.llPopupLive);
		waitFor(() -> ((ViewGroup) shown.getChildAt(0)).getChildAt(0) instanceof LineupView);
		View pitch = ((ViewGroup) shown.getChildAt(0)).getChildAt(0);
		byte[] png = Files.readAllBytes(new File(data, "logos.example/teamlogodarktheme/logo106.png").toPath());
		Bitmap logo = BitmapFactory.decodeByteArray(png, 0, png.length);
		int size = main.getResources().getDimensionPixelSize(R.dimen.teamLogoSizeMiddle);
		int color = logo.getPixel(logo.getWidth() / 2, logo.getHeight() / 2);
		// once is how many pixels of the logo's centre colour one scaled copy holds; e.g. if that
		// is 120, the frame must hold exactly 240.
		int once = count(Bitmap.createScaledBitmap(logo, size, size, true), color);
		// drawn as a phone draws it: a frame holds what the draw left, a new one comes when the view asks
		Bitmap[] frame = { frame(pitch) };
		waitFor(() -> {
			if (shadowOf(pitch).wasInvalidated()) {
				frame[0] = frame(pitch);
			}
			// Estudiantes' logo on the pitch and in its header
			return count(frame[0], color) == 2 * once;
		});
	}

	/**
	 * Clears the invalidated flag before drawing, so a later wasInvalidated() reports only
	 * requests made after this frame; the returned immutable copy is what count() scans.
	 */
	private static Bitmap frame(View view) {
		shadowOf(view).clearWasInvalidated();
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap.copy(Bitmap.Config.ARGB_8888, false);
	}

	/**
	 * Compares whole ARGB ints, so a pixel that differs in any channel, alpha included, is not
	 * counted.
	 */
	private static int count(Bitmap bitmap, int color) {
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		int n = 0;
		for (int pixel : pixels)
			n += pixel == color ? 1 : 0;
		return n;
	}

	@Test
	public void thePitchNeedsTwentyTwoPlacedPlayersElseTheList() throws Exception {
		// The first object after a comma that holds "c":47 and no nested braces is cut from 1016's
		// lineup, so that match has fewer placed players than the pitch needs.
		String lineup = new String(Files.readAllBytes(new File(data, DIR + "80_idl=1016").toPath()), "UTF-8");
		serve(DIR + "80_idl=1016", lineup.replaceFirst(",\\{[^{}]*\"c\":47[^{}]*\\}", ""));
		Main main = launch().get();
		Activity live = tab(main, 1);
		PopupWindow before = null;
		// Match 1016 uses the shortened lineup and 1017 the unchanged one; both are expected in
		// list form, team name in the first row and first player in the second.
		String[][] matches = { { "1016", "ESTUDIANTES", "EST 1" }, { "1017", "SAN LORENZO", "SLO 1" } };
		for (int i = 0; i < 2; i++) {
			String[] match = matches[i];
			row(live, i, match[0]).findViewById(R.id.llContent).performClick();
			// before holds the previous match's popup, so the second pass waits for a new one.
			View popup = popupAfter(before);
			before = latestPopup();
			popup.findViewById(R.id.btnPopupLiveLineup).performClick();
			ViewGroup shown = popup.findViewById(R.id.llPopupLive);
			// The wait ends once the first child holds a tvTeamName view, which is the list form.
			waitFor(() -> ((ViewGroup) shown.getChildAt(0)).getChildAt(0).findViewById(R.id.tvTeamName) != null);
			ViewGroup list = (ViewGroup) shown.getChildAt(0);
			assertEquals(match[1], text(list.getChildAt(0), R.id.tvTeamName));
			assertEquals(match[2], text(list.getChildAt(1), R.id.tvPersonName));
			popup.findViewById(R.id.btnPopupLiveClose).performClick();
		}
	}

	@Test
	public void emptyOrFailedRepliesLeaveTheListAndThePopupWorking() throws Exception {
		// An empty league array must still give row 0, with an empty id, whose match time reads No
		// matches.
		serve(DIR + "122", "[]");
		String cup = new String(Files.readAllBytes(new File(data, DIR + "20").toPath()), "UTF-8");
		serve(DIR + "20", cup.replace("\"w\":\"0\"", "\"w\":\"1\""));
		Main main = launch().get();
		Activity live = tab(main, 1);
		assertEquals("No matches", text(row(live, 0, ""), R.id.sch_matchtime));

		// no events (9 fails): the popup still opens; a failed lineup (80) keeps it on the events
		main.findViewById(R.id.btnLiveCup).performClick();
		row(live, 1, "2002").findViewById(R.id.llContent).performClick();
		View popup = popupAfter(null);
		ViewGroup shown = popup.findViewById(R.id.llPopupLive);
		assertEquals("No information yet", text(shown.getChildAt(0), R.id.tvTitle));
		popup.findViewById(R.id.btnPopupLiveLineup).performClick();
		// A fixed two-second wait through waitFor keeps the looper and clock running, so a late
		// lineup reply would have replaced the events before the check below.
		long end = System.currentTimeMillis() + 2000;
		waitFor(() -> System.currentTimeMillis() > end);
		assertEquals("No information yet", text(shown.getChildAt(0), R.id.tvTitle));
		// Serving 1017's lineup under 2002's name gives the next request a reply, so a second tap
		// on the lineup button must now show the list.
		serve(DIR + "80_idl=2002", new String(Files.readAllBytes(new File(data, DIR + "80_idl=1017").toPath()), "UTF-8"));
		popup.findViewById(R.id.btnPopupLiveLineup).performClick();
		waitFor(() -> ((ViewGroup) shown.getChildAt(0)).getChildAt(0).findViewById(R.id.tvTeamName) != null);
	}

	/**
	 * Waits up to 20 s until the row at index holds id in id_schedule; a row with another id, such
	 * as one from the list shown before a button switch, keeps it waiting. The row is then looked
	 * up again to return it.
	 */
	private static View row(Activity live, int index, String id) throws Exception {
		waitFor(() -> {
			View r = ((TableLayout) live.findViewById(R.id.maintable)).getChildAt(index);
			return r != null && id.equals(text(r, R.id.id_schedule));
		});
		return ((TableLayout) live.findViewById(R.id.maintable)).getChildAt(index);
	}

	/**
	 * Reads without waiting; callers first wait for the list with row().
	 */
	private static String status(Activity live, int index) {
		return text(((TableLayout) live.findViewById(R.id.maintable)).getChildAt(index), R.id.statusText);
	}

	/**
	 * Robolectric's latest popup for the application, which may already be dismissed.
	 */
	private static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/**
	 * Needs a popup that differs from before and is showing; passing the dismissed previous popup
	 * keeps the check from passing on it before the new one opens.
	 */
	private static View popupAfter(PopupWindow before) throws Exception {
		waitFor(() -> latestPopup() != null && latestPopup() != before && latestPopup().isShowing());
		return latestPopup().getContentView();
	}

	/**
	 * One match object for the served list: id in j, status code in l, kick-off in d, the given m
	 * and n, fixed b and c values 101 and 102, and f, g and w set to 0.
	 */
	private static String match(String id, String status, String kickOff, String m, String n) {
		return "{\"j\":\"" + id + "\",\"b\":\"101\",\"c\":\"102\",\"d\":\"" + kickOff + "\",\"m\":\"" + m + "\",\"n\":\"" + n
				+ "\",\"l\":\"" + status + "\",\"f\":\"0\",\"g\":\"0\",\"w\":\"0\",\"e\":\"1\"}";
	}

	/** A kick-off time the given minutes from now, as the server writes it (UTC). */
	private static String utc(int minutes) {
		// Minute precision in GMT, so seconds are dropped; e.g. -30 gives the minute thirty
		// minutes before now.
		SimpleDateFormat format = new SimpleDateFormat("ddMMyyyyHHmm");
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format.format(new Date(System.currentTimeMillis() + minutes * 60000L));
	}
}
