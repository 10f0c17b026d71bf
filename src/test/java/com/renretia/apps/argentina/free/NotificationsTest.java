package com.renretia.apps.argentina.free;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renretia.apps.footballgeneral.Globals;
import com.renretia.apps.footballgeneral.NotificationFavorites;
import com.renretia.apps.footballgeneral.contracts.Live;
import com.renretia.apps.footballgeneral.contracts.PushAndroid;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** Jobs 11 and 12: push messages, push registration, the notifications on/off offers. */
public class NotificationsTest extends AppHost {
	/**
	 * One day in milliseconds; the weekly resend is tested at 6 and 8 of these.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000L;
	/**
	 * Channel ids are this package name followed by a suffix such as GOAL, CUP, HALFTIME or
	 * STARTSTOP.
	 */
	private static final String PACKAGE = "com.renretia.apps.argentina.free";

	private final Context app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	/**
	 * Created once per test instance, apart from Main, and called directly as the system would for
	 * a push.
	 */
	private final MyGcmListenerService service = Robolectric.buildService(MyGcmListenerService.class).create().get();

	/** Serves a copy of the data folder, so the push server's received.json lands there. */
	private File pushServer() throws Exception {
		// Serving 998 with its own content only triggers the copy; any earlier received.json is
		// then deleted, so a non-empty file proves a new registration.
		String settings = "scores.example/ArgentinaHandler/998";
		serve(settings, new String(Files.readAllBytes(new File(data, settings).toPath()), "UTF-8"));
		File received = new File(data, "push.example/received.json");
		received.delete();
		return received;
	}

	/** Starts Main with the teams loaded and the live tab's cache written. */
	private Main start() throws Exception {
		Main main = launch().get();
		// Team names and the live cache file must exist before messages arrive, because the tests
		// then read back the patched cache with match().
		waitFor(() -> !Globals.NewTeamNames.isEmpty());
		tab(main, 1);
		waitFor(() -> new File(main.getFilesDir(), "live").exists());
		return main;
	}

	/** Gives the service a push ("|" stands for the separator "¤") and returns what it posted at once. */
	private Notification receive(String title, String message) {
		// The app raises NOTIFICATION_ID when it posts, so an unchanged value means the message
		// was filtered or silent; e.g. 4 before and 5 after returns notification 5.
		int id = prefs.getInt("NOTIFICATION_ID", 0);
		Map<String, String> push = new HashMap<>();
		push.put("title", title.replace('|', '\u00a4'));
		push.put("message", message.replace('|', '\u00a4'));
		service.onMessageReceived(new RemoteMessage(push));
		int newId = prefs.getInt("NOTIFICATION_ID", 0);
		return newId == id ? null : shadowOf(manager).getNotification(newId);
	}

	/**
	 * The content intent must reopen Main flagged FROM_NOTIFICATION with the given
	 * GOTO_LIVETAB_NO; a missing actions array counts as zero actions.
	 */
	private static void assertShown(Notification n, String title, String text, String channel, int actions, int liveTab) {
		assertEquals(title, n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(text, n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(PACKAGE + channel, n.getChannelId());
		assertEquals(actions, n.actions == null ? 0 : n.actions.length);
		Intent back = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(Main.class.getName(), back.getComponent().getClassName());
		assertTrue(back.getBooleanExtra("FROM_NOTIFICATION", false));
		assertEquals(liveTab, back.getIntExtra("GOTO_LIVETAB_NO", 0));
	}

	/**
	 * Reads the named cache file (live or cup) through Downloader and returns the entry whose j
	 * equals id, or null when none does.
	 */
	private Live match(String cache, String id) throws Exception {
		String json = new Downloader().readFromCacheFile(app, cache);
		for (Live live : new Gson().<ArrayList<Live>>fromJson(json, new TypeToken<ArrayList<Live>>() {}.getType()))
			if (live.j.equals(id))
				return live;
		return null;
	}

	/**
	 * Idles the main looper after the click so the dialog's handlers and their preference writes
	 * have run before the asserts.
	 */
	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * SDK_INT is static final; ReflectionHelpers overwrites it so the app takes the path for that
	 * API level.
	 */
	private static void setSdk(int sdk) {
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void startRegistersForPushAndAGoalIsShownWithItsLogoAndLeadsToTheLiveTab() throws Exception {
		File received = pushServer();
		Main main = start();
		// Registration runs in the background at start; both the server's file and the saved
		// PUSH_URL must exist before they are read.
		waitFor(() -> received.length() > 0 && prefs.contains("PUSH_URL"));
		PushAndroid sent = new Gson().fromJson(new String(Files.readAllBytes(received.toPath()), "UTF-8"), PushAndroid.class);
		String token = FirebaseMessaging.getInstance().getToken().getResult();
		assertEquals(token, sent.b);
		assertEquals("AR", sent.c);
		assertEquals("298", sent.a);
		assertEquals(token, prefs.getString("PUSH_URL", ""));
		assertTrue(prefs.getLong("PUSH_LAST_TIME", 0) > System.currentTimeMillis() - DAY);

		// The goal below should be posted under the next id, one past the current NOTIFICATION_ID.
		int id = prefs.getInt("NOTIFICATION_ID", 0) + 1;
		ViewGroup list = main.getLocalActivityManager().getActivity("tab2").findViewById(R.id.maintable);
		// The live table has three rows; row 2 belongs to match 1018, which has no score yet and
		// shows -.
		waitFor(() -> list.getChildCount() == 3);
		TextView score = list.getChildAt(2).findViewById(R.id.sch_score_home);
		assertEquals("-", score.getText().toString());
		// The goal's score of 1 must reach row 2's home score, and its notification names both
		// teams.
		receive("goal", "104|103|1|0|1|IND|RAC|1018|logo104");
		waitFor(() -> shadowOf(manager).getNotification(id) != null);
		Notification goal = shadowOf(manager).getNotification(id);
		assertShown(goal, "Goal", "Independiente - Racing Club", "GOAL", 2, 1);
		assertNotNull(manager.getNotificationChannel(goal.getChannelId()));
		// The large icon built from the downloaded logo is expected to be 48 pixels wide.
		assertEquals(48, goal.getLargeIcon().loadDrawable(app).getIntrinsicWidth());
		// the shown live list draws the new score whole (real text widths: native graphics)
		waitFor(() -> score.getText().toString().equals("1") && !score.isLayoutRequested());
		assertTrue(score.getWidth() >= score.getPaint().measureText("1"));
		// memory collected while a logo is on its way: the goal is shown all the same
		receive("goal", "104|103|2|0|1|IND|RAC|1018|logo999");
		shadowOf(Looper.getMainLooper()).idle();
		System.gc();
		waitFor(() -> shadowOf(manager).getNotification(id + 1) != null);

		main.finish();
		// The goal's saved content intent relaunches Main, which must open on tab index 1 as
		// GOTO_LIVETAB_NO 1 asks.
		Main back = build(Main.class, shadowOf(goal.contentIntent).getSavedIntent()).setup().get();
		assertEquals(1, back.getTabHost().getCurrentTab());
	}

	@Test
	public void eachMessageTypeIsParsedAndPatchesTheCaches() throws Exception {
		Main main = start();
		// Showing the cup list writes the cup cache, which the cup goal and the silent-live-cup
		// update below patch.
		main.onClickActionOnLivePage(main.findViewById(R.id.btnLiveCup));
		waitFor(() -> new File(main.getFilesDir(), "cup").exists());

		// Each type posts its own title and channel and patches the cached status l: gs sets 7 and
		// fills m, hs sets 8, he sets 9 and fills n, ge sets 6.
		assertShown(receive("gs", "104|103|1018|IND|RAC"), "Kick-off", "Independiente - Racing Club", "STARTSTOP", 2, 1);
		assertEquals("7", match("live", "1018").l);
		assertFalse(match("live", "1018").getM().isEmpty());
		assertShown(receive("hs", "106|101|1016|EST|BOC"), "Half time", "Estudiantes - Boca Juniors", "HALFTIME", 2, 1);
		assertEquals("8", match("live", "1016").l);
		assertShown(receive("he", "105|102|1017|SLO|RIV"), "2nd half", "San Lorenzo - River Plate", "HALFTIME", 2, 1);
		assertEquals("9", match("live", "1017").l);
		assertFalse(match("live", "1017").getN().isEmpty());
		assertShown(receive("ge", "106|101|1016|EST|BOC|2|1"), "Full time", "Estudiantes - Boca Juniors", "STARTSTOP", 2, 1);
		assertEquals("6", match("live", "1016").l);

		// A goal sets the cached home score f; the same message ending in del sets it back and is
		// titled Goal cancelled.
		assertShown(receive("goal", "105|102|1|0|1|SLO|RIV|1017"), "Goal", "San Lorenzo - River Plate", "GOAL", 2, 1);
		assertEquals("1", match("live", "1017").f);
		assertShown(receive("goal", "105|102|0|0|1|SLO|RIV|1017|del"), "Goal cancelled", "San Lorenzo - River Plate", "GOAL", 2, 1);
		assertEquals("0", match("live", "1017").f);
		// The lineup message has empty fields between separators; its notification uses the lineup
		// icon.
		Notification lineup = receive("lineup", "104|103|||1-lineup|IND|RAC|1018");
		assertEquals("Lineup", lineup.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(R.drawable.ic_live_lineup, lineup.getSmallIcon().getResId());
		// A cup match (2001) goes to the CUP channel with one action and GOTO_LIVETAB_NO 2, and
		// patches the cup cache's f and g.
		assertShown(receive("goal", "101|105|3|1|2|BOC|SLO|2001"), "Goal", "Boca Juniors - San Lorenzo", "CUP", 1, 2);
		assertEquals("3", match("cup", "2001").f);
		assertEquals("1", match("cup", "2001").g);

		// For ownad and custom the title field carries the type, title and text; for ownad the
		// message is the URL.
		Notification ad = receive("ownad|Big news|Read it", "https://ad.example/news");
		assertShown(ad, "Big news", "Read it", "GOAL", 0, 1);
		assertEquals("https://ad.example/news", shadowOf(ad.contentIntent).getSavedIntent().getStringExtra("URL_OWNAD"));
		assertShown(receive("custom|Hello", "Custom text"), "Hello", "Custom text", "GOAL", 0, 1);

		// silent updates: base64 (Android DEFAULT, with line breaks) of a Live, for any match of the list
		String update = "{\"j\":\"1017\",\"f\":\"4\",\"g\":\"2\",\"k\":\"Pen\",\"m\":\"121220261916\"}";
		// A silent update posts nothing and merges its fields into the cached entry: f, g, k and m
		// change while l keeps the 9 set by the he message.
		assertNull(receive("silent-live-live", android.util.Base64.encodeToString(update.getBytes("UTF-8"), android.util.Base64.DEFAULT)));
		Live patched = match("live", "1017");
		assertEquals("4/2/Pen/121220261916/9", patched.f + "/" + patched.g + "/" + patched.k + "/" + patched.m + "/" + patched.l);
		// Flags 0 is Base64.DEFAULT too; the silent-live-cup type patches the cup cache instead of
		// the live one.
		assertNull(receive("silent-live-cup", android.util.Base64.encodeToString("{\"j\":\"2002\",\"l\":\"7\"}".getBytes("UTF-8"), 0)));
		assertEquals("7", match("cup", "2002").l);

		// Opening the ad's content intent makes Main start ACTION_VIEW on the URL carried as
		// URL_OWNAD.
		Main opened = build(Main.class, shadowOf(ad.contentIntent).getSavedIntent()).setup().get();
		Intent view = shadowOf((Activity) opened).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://ad.example/news", view.getDataString());
	}

	@Test
	public void settingsFavouritesAndMatchChoicesFilterMessages() throws Exception {
		Main main = start();
		// Neither 106 nor 101 is the favourite 103, so this goal is not posted, yet it still
		// patches the cache (g becomes 1).
		prefs.edit().putString("MY_FAVORITE", "103").commit();
		assertNull(receive("goal", "106|101|1|1|1|EST|BOC|1016"));
		assertEquals("1", match("live", "1016").g);
		// the star of a match shown as notifying: the first toggle mutes it, the next includes it
		prefs.edit().putString("MY_FAVORITE", "101;103").commit();
		NotificationFavorites.toggleMatch(main, 122, "1016", "");
		assertNull(receive("goal", "106|101|2|1|1|EST|BOC|1016"));
		assertNull(receive("gs", "106|101|1016|EST|BOC"));
		NotificationFavorites.toggleMatch(main, 122, "1016", "");
		prefs.edit().putString("MY_FAVORITE", "103").commit();
		assertNotNull(receive("goal", "106|101|3|1|1|EST|BOC|1016"));

		// LIVE_NOTIFY false stops goals, own ads and custom messages, while kick-off and half-time
		// follow their own flags.
		prefs.edit().putBoolean("LIVE_NOTIFY", false).commit();
		assertNull(receive("goal", "104|103|1|0|1|IND|RAC|1018"));
		assertNull(receive("ownad|Big news|Read it", "https://ad.example/news"));
		assertNull(receive("custom|Hello", "Custom text"));
		prefs.edit().putBoolean("LIVE_NOTIFY_HALFTIME", false).commit();
		assertNotNull(receive("gs", "104|103|1018|IND|RAC"));
		assertNull(receive("hs", "104|103|1018|IND|RAC"));
		prefs.edit().putBoolean("LIVE_NOTIFY_HALFTIME", true).putBoolean("LIVE_NOTIFY_START_END", false).commit();
		assertNull(receive("gs", "104|103|1018|IND|RAC"));
		assertNotNull(receive("hs", "104|103|1018|IND|RAC"));

		// 2002 (102 against 104) has no favourite and is filtered until toggleMatch with list 20
		// picks it, while 2003 involves the favourite 103; LIVE_NOTIFY_CUP false then stops cup
		// goals.
		assertNull(receive("goal", "102|104|1|0|2|RIV|IND|2002"));
		assertNotNull(receive("goal", "103|106|1|0|2|RAC|EST|2003"));
		NotificationFavorites.toggleMatch(main, 20, "2002", "1");
		assertNotNull(receive("goal", "102|104|2|0|2|RIV|IND|2002"));
		prefs.edit().putBoolean("LIVE_NOTIFY_CUP", false).commit();
		assertNull(receive("goal", "103|106|2|0|2|RAC|EST|2003"));

		// At SDK_INT 25 the posted notification's sound and vibrate fields follow PLAY_SOUND,
		// RING_TONE and VIBRATE: no sound gives the 300, 300 pattern, a ringtone with VIBRATE
		// false gives no pattern.
		setSdk(25);
		try {
			prefs.edit().putBoolean("LIVE_NOTIFY", true).putBoolean("PLAY_SOUND", false).commit();
			Notification quiet = receive("goal", "104|103|2|0|1|IND|RAC|1018");
			assertNull(quiet.sound);
			assertArrayEquals(new long[] { 300, 300 }, quiet.vibrate);
			prefs.edit().putBoolean("PLAY_SOUND", true).putString("RING_TONE", "content://media/goal").putBoolean("VIBRATE", false).commit();
			Notification loud = receive("goal", "104|103|3|0|1|IND|RAC|1018");
			assertEquals("content://media/goal", loud.sound.toString());
			assertNull(loud.vibrate);
			prefs.edit().putBoolean("LIVE_NOTIFY_LINEUP", false).commit();
			assertNull(receive("lineup", "104|103|||1-lineup|IND|RAC|1018"));
			// PREF_NOTIFICATIONS_TURNED_ON false stops even a goal while LIVE_NOTIFY is on.
			prefs.edit().putBoolean("PREF_NOTIFICATIONS_TURNED_ON", false).commit();
			assertNull(receive("goal", "104|103|4|0|1|IND|RAC|1018"));
		} finally {
			setSdk(35);
		}
	}

	@Test
	public void registrationIsSentAgainOnlyWithoutTokenOrAfterAWeek() throws Exception {
		File received = pushServer();
		// With no PUSH_LAST_TIME saved, a new token is sent at once.
		service.onNewToken("new");
		waitFor(() -> received.length() > 0 && prefs.contains("PUSH_URL"));

		received.delete();
		// Six days since the last send: a new token sends nothing, checked after idling and a
		// two-second sleep.
		prefs.edit().putLong("PUSH_LAST_TIME", System.currentTimeMillis() - 6 * DAY).commit();
		service.onNewToken("new");
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(2000);
		assertFalse(received.exists());

		// Eight days is more than a week, so the registration is sent again and PUSH_LAST_TIME
		// renewed.
		prefs.edit().putLong("PUSH_LAST_TIME", System.currentTimeMillis() - 8 * DAY).commit();
		service.onNewToken("new");
		waitFor(() -> received.exists() && prefs.getLong("PUSH_LAST_TIME", 0) > System.currentTimeMillis() - DAY);
	}

	@Test
	public void belowApi26ExitOffersToTurnNotificationsOffAndTheNextStartToTurnThemOn() throws Exception {
		setSdk(25);
		try {
			Main main = launch().get();
			// No dialog appears at start while notifications are on.
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
			((ViewGroup) main.findViewById(R.id.llExit)).getChildAt(0).performClick();
			// The first child of llExit opens the offer; its negative button turns notifications
			// off and still finishes Main.
			AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Turn off notifications while the app is closed?", shadowOf(offer).getMessage().toString());
			click(offer, DialogInterface.BUTTON_NEGATIVE);
			assertFalse(prefs.getBoolean("PREF_NOTIFICATIONS_TURNED_ON", true));
			assertTrue(main.isFinishing());

			// The next launch finds the flag off and offers to turn them on; here the negative
			// button turns them back on.
			launch();
			offer = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Notifications are turned off. Turn them on again?", shadowOf(offer).getMessage().toString());
			click(offer, DialogInterface.BUTTON_NEGATIVE);
			assertTrue(prefs.getBoolean("PREF_NOTIFICATIONS_TURNED_ON", false));
		} finally {
			setSdk(35);
		}
	}

	@Test
	public void dontShowAgainKeepsNotificationsOnAndSkipsTheOfferFromThenOn() throws Exception {
		setSdk(25);
		try {
			Main main = launch().get();
			shadowOf((Activity) main).clickMenuItem(R.id.menu_main_exit);
			AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
			// Checking skip disables the negative button, so the positive one closes the offer,
			// setting PREF_NEVER_SHOW_AGAIN and keeping notifications on.
			offer.findViewById(R.id.skip).performClick();
			assertFalse(offer.getButton(DialogInterface.BUTTON_NEGATIVE).isEnabled());
			click(offer, DialogInterface.BUTTON_POSITIVE);
			assertTrue(prefs.getBoolean("PREF_NEVER_SHOW_AGAIN", false));
			assertTrue(prefs.getBoolean("PREF_NOTIFICATIONS_TURNED_ON", false));
			assertTrue(main.isFinishing());

			// reset() clears the recorded dialogs, so a null latest dialog after onClickExit shows
			// that no offer was made.
			ShadowAlertDialog.reset();
			main.onClickExit(null);
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
		} finally {
			setSdk(35);
		}
	}
}
