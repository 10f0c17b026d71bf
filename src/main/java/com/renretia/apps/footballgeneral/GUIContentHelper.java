/*
 * Builds and refreshes the screens of the football app from parsed data: standings tables,
 * schedule and live match rows, top scorer lists, a team results graph, and the popups that open
 * from those rows. Each fill method first clears its container. It then inflates one row layout
 * per item and stores hidden ids in the rows, which click handlers such as onClickFavorite and
 * onClickShareToCalendar read back by climbing the view tree. Lineup and squad data are fetched on
 * worker threads and handed to the main thread through a Handler. Launch count, rating state, the
 * chosen team and the animation switch are kept in SharedPreferences that several methods share.
 */
package com.renretia.apps.footballgeneral;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jjoe64.graphview.CustomLabelFormatter;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GraphViewSeries;
import com.jjoe64.graphview.LineGraphView;
import com.renretia.apps.footballgeneral.contracts.GroupStanding;
import com.renretia.apps.footballgeneral.contracts.Lineup;
import com.renretia.apps.footballgeneral.contracts.LineupItem;
import com.renretia.apps.footballgeneral.contracts.Live;
import com.renretia.apps.footballgeneral.contracts.LiveMatchInfoExtra;
import com.renretia.apps.footballgeneral.contracts.Schedule;
import com.renretia.apps.footballgeneral.contracts.Standings;
import com.renretia.apps.footballgeneral.contracts.TeamCounter;
import com.renretia.apps.footballgeneral.contracts.TeamMatch;
import com.renretia.apps.footballgeneral.contracts.TeamPlayerItem;
import com.renretia.apps.footballgeneral.contracts.TeamPlayers;
import com.renretia.apps.footballgeneral.contracts.Topscorer;
import com.renretia.apps.footballgeneral.contracts.TopscorerInfoExtra;

import java.io.StringReader;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class GUIContentHelper {
	
	
	/**
	 * Clears both ad setup flags so the next mainOnCreate and ad setup start over, then stops
	 * banner requests. Any exception here is dropped without logging.
	 */
	public static void mainOnDestroy(){
		
		try {
			Globals.SetupNativeAdsCalled = false;
			
			Globals.SetupBannerCalled = false;
			BannerHelper.killAdRequests();
			
		} catch (Exception e) {
			
		}
	}
	
	
	/**
	 * Runs the per-launch setup of the main activity. It resets the ad flags, re-arms the purchase
	 * animation, hides the assist button when assists are off, creates notification channels once,
	 * bumps the launch counter and stores the activity in the application object.
	 */
	public static void mainOnCreate(final Activity activity){
		
		try {
			Globals.SetupBannerCalled = false;
			Globals.SetupNativeAdsCalled = false;
			
			// Set back to true on every create, so the purchase animation runs again after each
			// launch of the main activity.
			InAppPurchaseHelper._firstTimeAnimation = true;
			
			if (Globals.UseAssist == false) {
				View btnAssist = activity.findViewById(R.id.btnAssist);
				btnAssist.setVisibility(View.GONE);
			}
			
			// Channels are created only when none exist yet, so repeated launches do not recreate
			// them.
			if (Notifier.notificationChannelExists(activity) == false){
				Notifier.createChannels(activity);	
			}
			
			// The counter is written on a background thread, so this call returns before the new
			// count is stored.
			raiseOpenAppCount(activity);
			
			// Other code can reach the current main activity through the application object. This
			// reference is replaced on every create.
			MyApplication appState = ((MyApplication)activity.getApplicationContext());
			appState.activityMain = activity;			
			
		} catch (Exception e) {
			Globals.log(e);
		}
		
	}

	/**
	 * Restarts the app by launching its own launcher intent 100 ms later on the main looper. The
	 * current activity is not finished here.
	 */
	public static void restartApp(final Activity activity){
		
		try {
		
			Handler handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(
					new Runnable() {
					    @Override
					    public void run() {
					    	try {
			    				// getLaunchIntentForPackage returns null when the package has no
			    				// launcher entry. startActivity then throws, and the inner catch
			    				// drops that error silently.
			    				Intent mStartActivity = activity.getBaseContext().getPackageManager().getLaunchIntentForPackage(activity.getBaseContext().getPackageName());
			    			    activity.startActivity(mStartActivity);
					    	}
					    	catch (Exception ex){
					    		
					    	}
					    }
					},
					100);
			
		}
		catch (Exception ex){
			Globals.log(ex);
		}
		
	}
	
		
	/**
	 * Adds one to OPEN_APP_COUNT in the default preferences, which showRateTheApp compares against
	 * the online threshold. A missing key starts from 0, so the first launch stores 1.
	 */
	private static void raiseOpenAppCount(final Context context){
		try {
			
			Thread thread = new Thread() {
				@Override
				public void run() {
									
					try {
						SharedPreferences prefs = PreferenceManager
								.getDefaultSharedPreferences(context);
	
						int openAppCount = prefs.getInt("OPEN_APP_COUNT", 0);
						openAppCount = openAppCount + 1;
	
						// commit writes synchronously, which is why the read-increment-write runs
						// on its own thread and not on the caller's.
						prefs.edit().putInt("OPEN_APP_COUNT", openAppCount).commit();
	
					} catch (Exception ex2) {
					}
				}
			};
			
			thread.start();
			
		} catch (Exception ex) {
			Globals.log(ex);
		}
	}
	
	
	/**
	 * Opens the settings screen with request code 0, so the caller's onActivityResult sees 0 when
	 * the user comes back.
	 */
	public static void launchSettings(final Activity activity){
		try {
		
			// API 26 and later get SettingsActivity. Older versions get the Settings class.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				activity.startActivityForResult(new Intent(activity, SettingsActivity.class), 0);
			} 
			else {
				activity.startActivityForResult(new Intent(activity, Settings.class), 0);
			}		
			
		}
		catch (Exception ex){
			Globals.log(ex);
		}		
	}
	
	
	/**
	 * Blocks an outdated app. When online settings say the version is too old, the whole content
	 * view is replaced by the notice layout, whose button leads to the store page. If online
	 * settings are not loaded yet, the method returns and nothing changes.
	 */
	public static void checkVersionExpired(final Activity activity){
		
		
		if (Globals.getSettingsOnline(activity) == null){
			return;
		}
		
		if (Globals.getSettingsOnline(activity).appTooOld()){
			
			String text = activity.getText(R.string.app_expired).toString();
			text += "\r\n\r\n";
			text += activity.getText(R.string.comm_find_press);
		
			// setContentView discards the current screen, so the activity shows nothing but the
			// expiry notice from here on.
			activity.setContentView(R.layout.notice);
		
			Button btn = (Button) activity.findViewById(R.id.buttonAppExpired);
			btn.setText(text);

			btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {

					// The store id is the package name of the activity's class, so it follows the
					// package that class is declared in.
					String url = "https://play.google.com/store/apps/details?id="
							+ activity.getClass().getPackage().getName();

					Intent i = new Intent(Intent.ACTION_VIEW);

					// NEW_TASK lets the store page open in its own task, apart from this
					// activity's stack.
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					i.setData(Uri.parse(url));
					activity.startActivity(i);
				}
			});
		}
		
	}
	
	
	/**
	 * Prepares native ads through NativePopup. Failures are logged and do not stop the caller.
	 */
	static void setupNativeAds(final Activity activity){
		try {		
			NativePopup.prepareNativeAds(activity);
			
		} catch (Exception e) {
			Globals.log(e);
		}
	}
	
		
	/**
	 * Sets the star icon from the stored favorite state. A true value from getValueFromKey shows
	 * the unchecked icon, which matches onClickFavorite, where true goes with the
	 * notifications-off toast.
	 */
	private static void setFavoriteCheck(final int packageId, final String idSchedule, final ImageButton imgButton, final String gameType){
		
		try {
			if (NotificationFavorites.getValueFromKey(packageId, idSchedule, gameType)){
				imgButton.setImageResource(R.drawable.favorite_unchecked);
			}
			else {
				imgButton.setImageResource(R.drawable.favorite_checked);
			}
		}
		catch (Exception ex){	
			
		}
	
	}	
	
	
	/**
	 * Toggles notifications for the match row that holds the tapped star. It then re-reads the
	 * stored state to choose the icon and the toast, so both always reflect what was actually
	 * saved.
	 */
	public static void onClickFavorite(final Context context, final int packageId, final View view){
		
		try {
		
			// The star sits four parent levels below the row view that holds the hidden
			// id_schedule and id_game_type fields filled by getLiveFill and getScheduleFill.
			// Changing the nesting of the row layout breaks this lookup.
			View schedule = (View) view.getParent().getParent().getParent().getParent();
			
			TextView tvId = (TextView) schedule
					.findViewById(R.id.id_schedule);
			String idSchedule = tvId.getText().toString();

			TextView tvGameType = (TextView) schedule
					.findViewById(R.id.id_game_type);
			String gameType = tvGameType.getText().toString();
			
			// The key is packageId plus schedule id plus game type. getScheduleFill writes an
			// empty game type, so those rows toggle under the "" game type.
			NotificationFavorites.toggleMatch(context, packageId, idSchedule, gameType);
			
			// The icon and the toast come from the state read after toggling, not from the state
			// before it.
			if (NotificationFavorites.getValueFromKey(packageId, idSchedule, gameType)){
				
				ImageButton btnFavorite = (ImageButton) view;
				btnFavorite.setImageResource(R.drawable.favorite_unchecked);
				
				Toast.makeText(context, context.getText(R.string.txtNotificationsOff), Toast.LENGTH_SHORT).show();				
				
			}
			else {
				ImageButton btnFavorite = (ImageButton) view;
				btnFavorite.setImageResource(R.drawable.favorite_checked);
				
				Toast.makeText(context, context.getText(R.string.txtNotificationsOn), Toast.LENGTH_SHORT).show();				
				
			}
			
		}
		catch (Exception ex){	
			
		}
		
	}	
	
	
	/**
	 * Opens the calendar app's insert screen for the match in the tapped row. The begin time comes
	 * from the row's hidden UTC start text, and the title is "home - away".
	 */
	public static void onClickShareToCalendar(final Activity activity, final View view){
		
		try {
			
			// The same four-level climb as in onClickFavorite. Only rows built by getScheduleFill
			// fill match_start_utc and show the share button.
			View schedule = (View) view.getParent().getParent().getParent().getParent();
			
			String match_start_utc = "", teamnamehome = "", teamnameaway = "";
			
			match_start_utc = ((TextView)schedule.findViewById(R.id.match_start_utc)).getText().toString();
			teamnamehome = ((TextView)schedule.findViewById(R.id.sch_team_home)).getText().toString();
			teamnameaway = ((TextView)schedule.findViewById(R.id.sch_team_away)).getText().toString();
			
			final String description = "https://football-apps.example/apps/ao/" + Globals.TournamentPrefix.toLowerCase() + ".aspx\r\n";
			
			// The parsed calendar is marked as GMT, and its instant is then copied into a calendar
			// in the device zone. cal.getTimeInMillis() is that instant.
			Calendar calendar = Globals.convertStringToCalendar(match_start_utc);
			calendar.setTimeZone(TimeZone.getTimeZone("gmt"));
			
			Calendar cal = Calendar.getInstance(TimeZone.getDefault());
			cal.setTime(calendar.getTime());
			
			// The event lasts two hours
			Intent intent = new Intent(Intent.ACTION_INSERT)
			        .setData(CalendarContract.Events.CONTENT_URI)
			        .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, cal.getTimeInMillis())
			        .putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false)
			        .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, cal.getTimeInMillis() + ( 60 * 60 * 2 * 1000))
			        .putExtra(CalendarContract.Events.TITLE, teamnamehome + " - " + teamnameaway)
			        .putExtra(CalendarContract.Events.DESCRIPTION, description);
			
			// With no app to handle ACTION_INSERT, startActivity throws, and the error is logged.
			activity.startActivity(intent);
			
		}
		catch (Exception ex){	
			Globals.log(ex);
		}
		
	}		
	
	
	/**
	 * Draws a team's result history. The JSON is read from the text of textViewWithContent, which
	 * works as a content holder. It is parsed into TeamMatch items that feed both the position
	 * graph and the match list below it.
	 */
	public static void fillTeamPage(final Activity activity, final TextView textViewWithContent, final LinearLayout llTeamPage, int teamsCount, final SwipeRefreshLayout mPullToRefreshView, Animation animationTableLayout, final Downloader downloader, final String idTeamSelectedDropDown ){
		
		try {
			
			// An empty holder means no data has arrived yet, so the page keeps what it shows.
			if (textViewWithContent.getText().toString().equals("")){
				return;
			}
			
			Gson gson = new Gson();
			
			Type listType = new TypeToken<ArrayList<TeamMatch>>(){}.getType();
	        ArrayList<TeamMatch> list = gson.fromJson(new StringReader(textViewWithContent.getText().toString()), listType);
	        
	        // The graph is built before the animation starts and before the list adapter is set,
	        // so the animation covers the refreshed graph.
	        fillTeamGraph(activity, llTeamPage, teamsCount, list);
	        
			llTeamPage.startAnimation(animationTableLayout);			
			
			fillTeamListView(activity, llTeamPage, list, mPullToRefreshView, downloader, idTeamSelectedDropDown);	
			
		}
		catch(Exception ex){
			Globals.log(ex);
		}
		
	}
	
	
	/**
	 * Plots one point per match with graphValue on a line graph whose Y axis runs from 1 to
	 * teamsCount. The graph is shown only when at least five matches have a value.
	 */
	private static void fillTeamGraph(final Activity activity, final LinearLayout llTeamPage, int teamsCount, final ArrayList<TeamMatch> list) {
		try {

			LinearLayout llGraphView = (LinearLayout) llTeamPage
					.findViewById(R.id.llGraphView);
			
			// Hidden first, so every early return leaves it hidden. Only a completed build reaches
			// the setVisibility(VISIBLE) at the end.
			llGraphView.setVisibility(View.GONE);
			
			int goodResultCount = 0;
			for (int i=0 ; i<list.size() ; i++){
				if (list.get(i).graphValue != null){
					goodResultCount++;
				}
			}
			
			// With four or fewer values the graph stays hidden, for example on a team with three
			// rated matches.
			if (goodResultCount < 5){
				return;
			}
			
			GraphView graphView;

			// An existing GraphView is reused with its series cleared. Adding a new view on each
			// refresh would stack several graphs in the container.
			if (llGraphView.getChildCount() > 0) {
				graphView = (GraphView) llGraphView.getChildAt(0);
				graphView.removeAllSeries();
			} else {
				graphView = new LineGraphView(activity, "");
			}
			
			GraphView.GraphViewData[] values = new GraphView.GraphViewData[goodResultCount];

			for (int i=0 ; i<goodResultCount ; i++){				
				values[i] = new GraphView.GraphViewData(i, Double.valueOf(list.get(i).graphValue));
			}

			// The small font size drives both the label text size and the line thickness, which is
			// fontSize/5. A 30 px font gives a 6 px line.
			int fontSize = activity.getResources().getDimensionPixelSize(R.dimen.FontSmall);
			
			GraphViewSeries mySeries = new GraphViewSeries("",
					new GraphViewSeries.GraphViewSeriesStyle(getColorFromAttr(activity, R.attr.myColorAccent), fontSize/5), values);

			// X labels show only at odd indexes, numbered from 1. Index 1 shows "2", index 2 shows
			// "", and index 3 shows "4", so every second match is labelled. Y labels are cut to
			// whole numbers.
			graphView.setCustomLabelFormatter(new CustomLabelFormatter() {
				
				@Override
				public String formatLabel(double value, boolean isValueX) {
					if (isValueX){
						if (value % 2 != 0){
							return String.valueOf((int)value + 1);
						}						
						else {
							return "";							
						}
					}
					else {
						return String.valueOf((int)value);
					}
				}
			});
			
			
			graphView.setShowLegend(false);
			
			graphView.getGraphViewStyle().setHorizontalLabelsColor(getColorFromAttr(activity, R.attr.font_color_on_light));
			graphView.getGraphViewStyle().setVerticalLabelsColor(getColorFromAttr(activity, R.attr.font_color_on_light));

			// Y bounds of 1 to teamsCount cover every table position. With 20 teams, the
			// setNumVerticalLabels call on the next line gives 10 labels.
			graphView.setManualYAxisBounds(1, teamsCount); 
			// Integer division halves the label count. An odd count such as 17 gives 8 labels.
			graphView.getGraphViewStyle().setNumVerticalLabels(teamsCount/2);
			
			graphView.getGraphViewStyle().setNumHorizontalLabels(goodResultCount);
			
			graphView.getGraphViewStyle().setTextSize(fontSize);


			graphView.addSeries(mySeries);
						
			// Added only when the container was empty, which pairs with the reuse branch above.
			if (llGraphView.getChildCount() == 0) {
				llGraphView.addView(graphView);
			}

			
			llGraphView.setVisibility(View.VISIBLE);
			
			
		} catch (Exception ex) {
			Globals.log(ex);	
		}
		
	}
	
	
	/**
	 * Resolves a theme attribute to a color. The attribute must lead to a color resource id,
	 * because the id is passed to getColor. Any failure is logged and 0 is returned, which renders
	 * as fully transparent.
	 */
	public static int getColorFromAttr(final Context context, final int _attr){
		
		try {
		
		TypedValue typedValue = new TypedValue();
		// With resolveRefs true, chained references are followed to the final resource. An
		// attribute holding a literal color leaves resourceId at 0, getColor then throws, and the
		// catch returns 0.
		context.getTheme().resolveAttribute(_attr, typedValue, true);
		int colorResId = typedValue.resourceId;
		return context.getResources().getColor(colorResId);
		
		}
		catch (Exception ex){	
			Globals.log(ex);	
		}
		
		return 0;
		
	}
	

	/**
	 * Hooks the team list to pull-to-refresh and sets its adapter. Refresh gestures are allowed
	 * only while the list is scrolled fully to the top.
	 */
	private static void fillTeamListView(final Activity activity, final LinearLayout llTeamPage, final ArrayList<TeamMatch> list, final SwipeRefreshLayout mPullToRefreshView, final Downloader downloader, final String idTeamSelectedDropDown){
		
		try {
			
			final ListView lvTeam = (ListView) llTeamPage.findViewById(R.id.lvTeam);
			
			lvTeam.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					/* if user is standing on top of list then enable intercepting touch events */

					try {

						// The top of the first child is its pixel offset inside the list. An empty
						// list counts as 0, which is "at top".
						int topOfFirstItem = (lvTeam != null && lvTeam.getChildCount() != 0) ? lvTeam.getChildAt(0).getTop() : 0;
						boolean firstItemVisible = firstVisibleItem == 0;
						// Refresh needs both the first item at index 0 and its top at or below the
						// list's top edge. Scrolling 10 px into the first item gives a top of -10,
						// so refresh is disabled.
						boolean topOfFirstItemVisible = topOfFirstItem >= 0;
						mPullToRefreshView.setEnabled(firstItemVisible && topOfFirstItemVisible);
						
					} catch (Exception ex) {
						Globals.log(ex);
					}
				}

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {

				}
			});
			
			// A null list keeps whatever adapter was there before, so the old rows stay on screen.
			if (list != null) {
				lvTeam.setAdapter(new TeamAdapter(activity, R.layout.new_teamrow, list, downloader, idTeamSelectedDropDown));
			}
			
		} catch (Exception ex) {
			Globals.log(ex);
		}
		
	}
	

	/**
	 * Rebuilds the top scorer table from list, one inflated row per scorer. Rows tied on goals
	 * hide their rank number. A list holding only a "-" placeholder, or an empty list, shows a
	 * single no-information row instead.
	 */
	public static void getFillTopScorer(Activity activity, View.OnClickListener onClickListener, final LinearLayout tlMain, ArrayList<Topscorer> list, Animation animationTableLayout) {
		try {

			// Screen metrics are read once and used to cap the team name width in every row.
			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			
			LayoutInflater inflater = activity.getLayoutInflater();

			// Clears the previous rows, because the table is refilled from scratch on each call.
			if (tlMain.getChildCount() > 0) {
				tlMain.removeViews(0, tlMain.getChildCount());
			}
			
			tlMain.setVisibility(View.VISIBLE);
			
			// i is the 1-based rank of the row being built and goes up with counter. rowsAdded
			// counts rows actually attached, which decides the empty placeholder.
			int i = 1;
			int rowsAdded = 0;
			
			for (int counter = 0; counter < list.size(); counter++) {

				View topScorerRow = inflater.inflate(R.layout.new_topscorerrow,
						tlMain, false);

				topScorerRow.setOnClickListener(onClickListener);
				
				
				TextView tvNameNum = (TextView) topScorerRow
						.findViewById(R.id.top_number);

				// Ranks show only where the goal count changes. Goals of 5, 5 and 3 give "1", a
				// hidden number, then "3". The comparison is on goal strings with equals, so "05"
				// and "5" count as different.
				if (i > 1){
					
					if (i <= list.size()){
						if (list.get(i-1).getGoals().equals(list.get(i - 2).getGoals())){
							
							tvNameNum.setVisibility(View.INVISIBLE);
						}
						else {
							
							tvNameNum.setVisibility(View.VISIBLE);
							
							tvNameNum.setText(String.valueOf(i));
						}
					}
				}

				else {
					
					tvNameNum.setVisibility(View.VISIBLE);
					
					tvNameNum.setText(String.valueOf(i));
				}
				
				if (i > list.size()){
					
					((TextView) topScorerRow
							.findViewById(R.id.top_name)).setText("-");
					
					((TextView) topScorerRow
							.findViewById(R.id.top_teamname)).setText("-");
					
					((TextView) topScorerRow
							.findViewById(R.id.top_goals)).setText("0");
					
				
				}
				else {

					// The leading space separates the team name from the logo beside it.
					String teamName = " " + Team.getTeamLongNameNew(activity, list.get(counter).getTeamId());
	
					// The team name may take at most a quarter of the screen width. On a 1080 px
					// wide screen that is 270 px.
					double desiredWidth = 0.25;
					desiredWidth = dm.widthPixels * desiredWidth;
					((TextView) topScorerRow
							.findViewById(R.id.top_teamname)).setMaxWidth((int)desiredWidth);
					
					((TextView) topScorerRow
							.findViewById(R.id.top_name)).setText(list.get(counter).getPlayerName());		
					
					((TextView) topScorerRow
							.findViewById(R.id.top_teamname)).setText(teamName);
	
					((TextView) topScorerRow
							.findViewById(R.id.top_goals)).setText(list.get(counter).getGoals());
					
					((TextView) topScorerRow
							.findViewById(R.id.top_idplayer)).setText(list.get(counter).getPlayerId());
					
				}
				
				
				ImageView imgTeamLogo = (ImageView)topScorerRow.findViewById(R.id.top_team_icon);
				
				// The logo setting is read for every row. When logos are off, the icon is removed
				// from the layout with GONE, not just blanked.
				boolean showLogos = Globals.getSettingsOnline(activity).showTeamLogos();				
				if (showLogos){
					Team.setTeamLogoFromId(activity, imgTeamLogo, list.get(counter).getTeamId());
				}
				else {
					
					imgTeamLogo.setVisibility(View.GONE);
				}
			
				i += 1;
				
				topScorerRow
						.startAnimation(animationTableLayout);
				
				// A single "-" entry means there is nothing to show
				if (list.size() != 1 || !list.get(0).getPlayerName().trim().equals("-")){
				
					// Rows are attached only after this check, so a single "-" entry yields
					// rowsAdded 0 and the placeholder below.
					topScorerRow.setBackgroundResource(R.drawable.background_states_tablerow_1);
					
					tlMain.addView(topScorerRow);
					rowsAdded++;
				}
			}
			
			// The placeholder reuses the scorer row layout, with a theme3 background, the
			// no-information text in the name field and no logo.
			if (rowsAdded == 0){
				
				LinearLayout ll = (LinearLayout)inflater.inflate(R.layout.new_topscorerrow, tlMain, false);
				ll.setBackgroundColor(GUIContentHelper.getColorFromAttr(activity, R.attr.theme3));
				
				TextView tv = (TextView)ll.findViewById(R.id.top_name);
				tv.setText(activity.getText(R.string.txtNoInformation));
				
				ll.findViewById(R.id.top_team_icon).setVisibility(View.GONE);
				
				tlMain.addView(ll);				
				
			}
			
		} catch (Exception ex) {
			Globals.log(ex);
		}
		
	}
	
	
	/**
	 * Rebuilds the per-team counter table, one row per TeamCounter in list order. Each row carries
	 * the team key in a hidden field for the click listener. An empty list gets one no-information
	 * row.
	 */
	public static void getFillTopScorerYellowRedAndMore(Activity activity, View.OnClickListener onClickListener, final LinearLayout tlMain, ArrayList<TeamCounter> list, Animation animationTableLayout){

		try {
				
				LayoutInflater inflater = activity.getLayoutInflater();
	
				if (tlMain.getChildCount() > 0) {
					tlMain.removeViews(0, tlMain.getChildCount());
				}
				
				// Unlike getFillTopScorer, every item becomes a row, so rowsAdded is 0 only for an
				// empty list.
				int rowsAdded = 0;
				
				for (int i = 1; i <= list.size(); i++) {
					
					LinearLayout llTemp = (LinearLayout)inflater.inflate(R.layout.new_topscorerrowothers, tlMain, false);

	
					
					TextView tvNameNum = (TextView) llTemp
							.findViewById(R.id.top_number);
					
					// The tie rule is the same as in getFillTopScorer, here on getCount. Counts of
					// 7, 7 and 4 show ranks "1", hidden, then "3".
					if (i > 1){
						
						if (list.get(i - 1).getCount().equals(list.get(i - 2).getCount())){
							tvNameNum.setVisibility(View.INVISIBLE);
						}
						else {
							tvNameNum.setVisibility(View.VISIBLE);
							tvNameNum.setText(String.valueOf(i));
						}
					}
					else {
						tvNameNum.setVisibility(View.VISIBLE);
						tvNameNum.setText(String.valueOf(i));
					}
					
					
					ImageView imgTeamLogo = (ImageView)llTemp.findViewById(R.id.top_team_icon);
					
					boolean showLogos = Globals.getSettingsOnline(activity).showTeamLogos();				
					if (showLogos){
						Team.setTeamLogoFromId(activity, imgTeamLogo, list.get(i-1).getIdTeam());
					}
					else {
						imgTeamLogo.setVisibility(View.GONE);
					}
					
					// The displayed name is looked up by team key, while the logo above is looked
					// up by getIdTeam.
					String teamName =  Team.getTeamLongNameNew(activity, list.get(i-1).getTeamKey());
					((TextView)llTemp.findViewById(R.id.top_teamname)).setText(teamName);					
				
					((TextView)llTemp
							.findViewById(R.id.top_counter)).setText(list.get(i-1).getCount());
			
					((TextView)llTemp
							.findViewById(R.id.top_idteam)).setText(list.get(i-1).getTeamKey());
					
										
					llTemp.startAnimation(animationTableLayout);
					
					llTemp.setBackgroundResource(R.drawable.background_states_tablerow_1);
					
					// The listener gets the row itself. The team key stored in top_idteam is what
					// identifies the team from that row.
					llTemp.setOnClickListener(onClickListener);
					
					tlMain.addView(llTemp);
					rowsAdded++;
					
				}
				
				if (rowsAdded == 0){
					
					LinearLayout ll = (LinearLayout)inflater.inflate(R.layout.new_topscorerrowothers, tlMain, false);
					ll.setBackgroundColor(GUIContentHelper.getColorFromAttr(activity, R.attr.theme3));
					
					TextView tv = (TextView)ll.findViewById(R.id.top_teamname);
					tv.setText(activity.getText(R.string.txtNoInformation));
					
					ll.findViewById(R.id.top_team_icon).setVisibility(View.GONE);
					
					tlMain.addView(ll);				
					
				}
				
			} catch (Exception ex) {
				Globals.log(ex);
			}
		
	}
	
	
	/**
	 * Sets the three column headers over the top lists for the given packageId. Any id other than
	 * 4, 500 and 14 to 17 leaves the headers as they are.
	 */
	public static void setHeaderTextsTopScorer(Activity activity, View layoutTopHeader, int packageId) {
		
		if (packageId == 14 || packageId == 15 || packageId == 16 || packageId == 17){ // gule, roede kort, straffekast og forbrudte straffekast
			
			String sHeader = activity.getText(R.string.txtStandingTeam).toString();
			
			// The header becomes the txtStandingTeam text plus one label per id, and the team and
			// goals columns are blanked, because these lists have one named column plus a counter.
			if (packageId == 14){
				sHeader += " " + activity.getText(R.string.txtYellowCards).toString();
			}
			else if (packageId == 15){
				sHeader += " " + activity.getText(R.string.txtRedCards).toString();
			}
			else if (packageId == 16){
				sHeader += " " + activity.getText(R.string.txtPenalty).toString();
			}
			else if (packageId == 17){
				sHeader += " " + activity.getText(R.string.txtMissedPenalty).toString();
			}
			
			((TextView) layoutTopHeader.findViewById(R.id.txtTopName)).setText(sHeader);
			((TextView) layoutTopHeader.findViewById(R.id.txtTopTeam)).setText("");	
			((TextView) layoutTopHeader.findViewById(R.id.txtTopGoals)).setText("");
			
		}
		
		
		
		// For 4 and 500, the tab title is lower-cased and then given a capital first letter. "TOP
		// SCORERS" becomes "Top scorers" and is shown in brackets after the txtTopName text.
		if ( (packageId == 4 || packageId == 500)) {
			
			String sTabName = "";
			
			if (packageId == 4){
				String sTop = activity.getText(R.string.txtTabTop).toString().toLowerCase();
				sTabName =  sTop.substring(0, 1).toUpperCase() + sTop.substring(1);
			}
			else {
				String sAssist = activity.getText(R.string.txtTabAssist).toString().toLowerCase();
				sTabName =  sAssist.substring(0, 1).toUpperCase() + sAssist.substring(1);
			}
			
			((TextView) layoutTopHeader.findViewById(R.id.txtTopName)).setText(activity.getText(R.string.txtTopName) + " (" + sTabName + ")");
			((TextView) layoutTopHeader.findViewById(R.id.txtTopTeam)).setText(activity.getText(R.string.txtTopTeam));	
			((TextView) layoutTopHeader.findViewById(R.id.txtTopGoals)).setText(activity.getText(R.string.txtTopGoals));

			
		}

			
		
	}
	
	
	/**
	 * Gives the long legend text for a standings info id. It pairs with setStandingPositionColor,
	 * which gives the same id its circle color. Null, empty, "22" and any unlisted id return "",
	 * so those get no explanation.
	 */
	private static CharSequence getStandingInfoTextFromIdLong(final Activity activity, final String id){

		
		if (id == null){
			return "";
		}
		
		if (id.equals("")){
			return "";
		}
		
		
		if (id.equals("1")) {
			return activity.getText(R.string.txtStandingCLLong);
		} else if (id.equals("2")) {
			return activity.getText(R.string.txtStandingCLKvalLong);
		} else if (id.equals("3")) {
			return activity.getText(R.string.txtStandingELLong);
		} else if (id.equals("4")) {
			return activity.getText(R.string.txtStandingELKvalLong);
		} else if (id.equals("5")) {
			return activity.getText(R.string.txtStandingOutLong);
		} else if (id.equals("6")) {
			return activity.getText(R.string.txtStandingOutPlayOffLong);
		} else if (id.equals("7")) {
			return activity.getText(R.string.txtStandingUpLong);
		} else if (id.equals("8")) {
			return activity.getText(R.string.txtStandingUpPlayOffLong);
		} else if (id.equals("9")) {
			return activity.getText(R.string.txtStandingELPlayOffLong);
		} else if (id.equals("10")){
			return activity.getText(R.string.txtStandingMSPILLong).toString();
		} else if (id.equals("11")){
			return activity.getText(R.string.txtStandingGRP1Long).toString();
		} else if (id.equals("12")){
			return activity.getText(R.string.txtStandingGRP2Long).toString();
		} else if (id.equals("13")){
			return activity.getText(R.string.txtStandingQUALGRPLong).toString();
		} else if (id.equals("20")) {
			return activity.getText(R.string.txtStandingEightLong);
		} else if (id.equals("21")) {
			// Ids "3" and "21" share the same long text.
			return activity.getText(R.string.txtStandingELLong);
		} else if (id.equals("22")) {
			return "";
		} else if (id.equals("23")) {
			return activity.getText(R.string.txtStandingSixteenLong);
		} else if (id.equals("24")) {
			return activity.getText(R.string.txtStandingUECLQLong);
		} else if (id.equals("25")) {
			return activity.getText(R.string.txtStandingUECLLong);
		} else if (id.equals("26")) {
			return activity.getText(R.string.txtStandingUECLPOLong);
		}

		
		return "";

		
	}
	
	
	/**
	 * Returns a " (#n)" suffix with the team's table position, used after team names in live rows.
	 * It works only for packageId 2 and 122, and only for a team that has played at least one
	 * match.
	 */
	private static String getStandingPos(ArrayList<Standings> standingsList, String teamId, final int packageId){
		
		// Any other package gets no suffix, even when standings are loaded.
		if (packageId != 2 && packageId != 122){
			return "";
		}
		
		if (standingsList == null || standingsList.size() == 0){
			return "";
		}
		
		// The first entry with this team id and matchesPlayed above 0 wins. A position of "3"
		// gives " (#3)". matchesPlayed must hold a whole number, or Integer.valueOf throws.
		for (int i=0 ; i<standingsList.size() ; i++){
			int matchesPlayed = Integer.valueOf(standingsList.get(i).matchesPlayed);
			if (standingsList.get(i).teamId.equals(teamId) && matchesPlayed > 0){
				return " (#" + standingsList.get(i).position + ")";
			}
		}
				
		return "";
		
	}
	
	
	/**
	 * Gives a hh:mm:ss countdown to kick-off for a match that is neither finished, postponed nor
	 * cancelled. It returns "" outside the window of 0 to 86,400 seconds.
	 */
	private static String getCountDown(final Live live){
		
		if (live.isFinished() || live.isPostponed() || live.isCancelled()){
			return "";
		}
		
		String sMatchStartUTC = live.getMatchStartUtc();

		// The time difference is negated, so the countdown window is 0 to 86,400 seconds of the
		// negated value. Anything outside gives "".
		long diffInSec = Globals.getTimeDiffInSeconds(sMatchStartUTC);
		diffInSec = -1 * diffInSec;


		if (diffInSec > 60*60*24 || diffInSec < 0) {
			return "";
		} else {

			// 3725 seconds splits into 1 hour, 125 remaining seconds, then 2 minutes and 5
			// seconds, shown as "01:02:05". Hours cannot exceed 24, because larger values were
			// rejected above.
			long hours = diffInSec / 3600;
			long minutes = (diffInSec - (hours * 3600)) / 60;
			long seconds = diffInSec - (hours * 3600) - (minutes * 60);
			return String.format("%02d:%02d:%02d", hours,
					minutes, seconds);
		}
		
	}	
	
		
	/**
	 * Updates the banner container after a tab switch. Pro users lose the ad views entirely. Other
	 * users see the container again on tabs other than 1, but only once it holds an ad view.
	 */
	public static void onTabChanged(final Activity activity, final int _currentTab){
		
		try {
			
			RelativeLayout ll = (RelativeLayout)activity.findViewById(R.id.ad);
			
			if (ll != null){
			
				// Pro removes the children as well as hiding the container, so nothing is left to
				// show on later tab changes.
				if (Globals.IsPro){
					if (ll.getChildCount() > 0){
						ll.removeAllViews();	
					}
					
					ll.setVisibility(View.GONE);
				}
				else {
					
					// On tab 1 the visibility is not touched, so it stays whatever it was before.
					if (_currentTab != 1){
						if (ll.getChildCount() > 0){
							ll.setVisibility(View.VISIBLE);
						}
					}
					
				}
				
			}
		}
		catch (Exception ex){
	
		}	
	}		
	
	
	/**
	 * Writes the bracketed status of a match row: a running minute in the two half-time states,
	 * otherwise a countdown or the plain status text. An unknown status leaves the old text
	 * untouched.
	 */
	private static void setStatusText(final Activity activity, final TextView txtStatus, final String id_status, final Live live){
		
		try {
			
			String statusText = getStatusText(activity, id_status);
			
			// getStatusText returns "" for null and unknown ids, and that case returns before
			// anything is written.
			if (statusText.trim().equals("")){
				return;
			}
			
			// The minute suffix is used only for status "7" with a first-half start, or status "9"
			// with a second-half start. All other statuses show a countdown or just the status
			// text.
			if (id_status.equals("7") && live.getFirstHalfStartUtc().equals("") == false){

				long difference = Globals.getTimeDiffInMinutes(live.getFirstHalfStartUtc());
				
				// Minutes since the first-half start are shown as 1 at the least, and above 45 as
				// stoppage time capped at +99. Examples: 0 gives "1", 30 gives "30", 50 gives
				// "45+5", 200 gives "45+99".
				String sMinutes = difference < 1 ? "1" : (difference > 45 ? "45+" + Math.min(difference - 45, 99) : String.valueOf(difference));
				
				txtStatus.setText("(" + statusText + ", " + sMinutes +"')");
				
			}
			else if (id_status.equals("9") && live.getSecondHalfStartUtc().equals("") == false){

				// Minutes since the second-half start are shifted by 45, then clamped the same way
				// around 45 and 90. Examples: -3 gives "45", 10 gives "55", 50 gives 95, shown as
				// "90+5".
				long minutesAfterZero = Globals.getTimeDiffInMinutes(live.getSecondHalfStartUtc()) + 45;
				
				String sMinutes = minutesAfterZero < 45 ? "45" : (minutesAfterZero > 90 ? "90+" + Math.min(minutesAfterZero - 90, 99) : String.valueOf(minutesAfterZero));
				
				txtStatus.setText("(" + statusText + ", " + sMinutes +"')");
				
			}
			else {									

				// A countdown, when one applies, replaces the status text. A match starting in 90
				// seconds shows "(00:01:30)", not its status.
				String sCountDown = getCountDown(live);
				
				if (sCountDown.equals("")){
					txtStatus.setText("(" + statusText + ")");
				}
				else {
					txtStatus.setText("(" + sCountDown + ")");
				}
				
				
			}
			
		}
		catch (Exception ex) {
			Globals.log(ex);	
		}	
		
	}
	

	/**
	 * Fills the live match table. With onlyCountDown it updates scores, times and status of rows
	 * already on screen. Otherwise it reloads cached standings for position suffixes and rebuilds
	 * every row, ending with a placeholder row when there are no matches.
	 */
	public static void getLiveFill(final Activity activity, final Downloader downloader, final View.OnClickListener onClickListener, final TableLayout tlMain, ArrayList<Live> liveList,
			Animation animationTableLayout, boolean onlyCountDown, int packageId, final boolean fromTimer) {
		
		// The fast path inflates nothing. It matches existing rows to liveList by id_schedule, so
		// a timer can refresh the table without recreating views or replaying the row animation.
		if (onlyCountDown == true) {
			
			for (int i = 0 ; i< liveList.size() ; i++){							
				
				String id_status = liveList.get(i).getStatusId();
											
				// Every row is checked for every match, so the work grows with rows times matches.
				// Any match with no matching row is skipped silently.
				for (int j = 0; j < tlMain.getChildCount(); j++) {
					
					View child = tlMain.getChildAt(j);
					
					if (child == null) {
						continue;
					}
					
					TextView tvIdSchedule = ((TextView) child
							.findViewById(R.id.id_schedule));
					
					TextView txtStatus = ((TextView) child
							.findViewById(R.id.statusText));

					// Rows without an id_schedule view are skipped. The no-matches placeholder has
					// an empty id, so it never matches a schedule id.
					if (tvIdSchedule != null && tvIdSchedule.getText().toString().equals(liveList.get(i).getIdSchedule())) {
						
						((TextView) child.findViewById(R.id.sch_score_home)).setText(liveList.get(i).getHalfTimeAndLiveScoreHome());
						((TextView) child.findViewById(R.id.sch_score_away)).setText(liveList.get(i).getHalfTimeAndLiveScoreAway());													
						
						// The time prefix from the Live item goes in front of the kick-off time
						// converted to the phone's time zone. The trailing space pads the text.
						String sTime = liveList.get(i).getTimePrefix() + Globals.convertUtcMatchTimeToPhoneTimeZone_Long(liveList.get(i).getMatchStartUtc());					
						((TextView) child.findViewById(R.id.sch_matchtime)).setText(sTime + " ");							
						
						setStatusText(activity, txtStatus, id_status, liveList.get(i));
						
						// The lineup tag is only ever set to 1, never cleared. A row that once
						// showed a confirmed lineup keeps the mark until it is rebuilt.
						if (liveList.get(i).isLineupConfirmed() == true){
							((TextView) child.findViewById(R.id.id_hide_lineup)).setTag(1);									
						}
						
						// The blink state follows the status of every refresh, starting or
						// stopping as the status changes.
						toggleAnimation(activity, txtStatus, id_status);
						
					}
										
				}
			}
			
			// The fast path ends here, so standings are not read and no row is added or removed.
			return;
		}		
		
		
		// Stays null when the cache is missing or unreadable. getStandingPos then returns "" and
		// names get no position suffix.
		ArrayList<Standings> standingsList = null;
		
		try {
			
			// Uses the same "standingNew" cache entry that createSpinner reads.
			String content = downloader.readFromCacheFile(activity, "standingNew");
			Type listType = null;
			
			StringReader reader = new StringReader(content);
			
			Gson gson = new Gson();
			
			listType = new TypeToken<ArrayList<GroupStanding>>(){}.getType();
			ArrayList<GroupStanding> listGroupStanding = gson.fromJson(reader, listType);
			
			if (listGroupStanding != null) {
				
				// With several groups, the standings of every group whose name starts with the
				// localized txtGroup text are skipped, and the rest are merged. With one group,
				// its standings are used directly.
				if (listGroupStanding.size() > 1) {
					
					standingsList = new ArrayList<Standings>();
	
					for (int i = 0; i < listGroupStanding.size(); i++) {
						
						if (listGroupStanding.get(i).getGroupName(activity).startsWith(activity.getText(R.string.txtGroup).toString())){
							continue;
						}
						
						for (int j = 0; j < listGroupStanding.get(i).getStandings().size(); j++) {
							
							standingsList.add(listGroupStanding.get(i).getStandings().get(j));
							
						}
					}
					
				}
				else {
					
					// An empty parsed list throws at get(0). The catch logs it and standingsList
					// stays null.
					standingsList = listGroupStanding.get(0).getStandings();
				}
			}			
			
		}
		catch (Exception ex) {
			Globals.log(ex);
		}				
		
		// Full rebuild: old rows are removed before the new ones are inflated.
		if (tlMain.getChildCount() > 0) {
			tlMain.removeViews(0, tlMain.getChildCount());
		}
		
		tlMain.setVisibility(View.VISIBLE);
		
		int rowsAdded = 0;
		
		final LayoutInflater inflater = activity.getLayoutInflater();
		
		for (int i = 0 ; i< liveList.size() ; i++){
			
			View child = inflater.inflate(R.layout.new_matchrow, tlMain, false);
			 
			// Each row stores hidden data: the lineup tag, the game type, and the schedule id.
			// onClickFavorite and the fast path above read them back.
			final String id_status = liveList.get(i).getStatusId();
						
			if (liveList.get(i).isLineupConfirmed() == true){
				((TextView) child.findViewById(R.id.id_hide_lineup)).setTag(1);									
			}
			 
			 ((TextView) child.findViewById(R.id.id_game_type)).setText(liveList.get(i).getGameType());
			 
			 TextView txtStatus = ((TextView) child.findViewById(R.id.statusText));
			 setStatusText(activity, txtStatus, id_status, liveList.get(i));
			 
			 
			String sTime = liveList.get(i).getTimePrefix() + Globals.convertUtcMatchTimeToPhoneTimeZone_Long(liveList.get(i).getMatchStartUtc());					
			((TextView) child.findViewById(R.id.sch_matchtime)).setText(sTime + " ");		
			
			TextView tvIdSchedule = ((TextView) child.findViewById(R.id.id_schedule));
			tvIdSchedule.setText(liveList.get(i).getIdSchedule());
			
			ImageView homeLogo = (ImageView)child.findViewById(R.id.sch_team_home_icon);
			ImageView awayLogo = (ImageView)child.findViewById(R.id.sch_team_away_icon);

			
			// The logo setting is read again for every match row.
			boolean showLogos = Globals.getSettingsOnline(activity).showTeamLogos();
			
			if (showLogos) {
				Team.setTeamLogo(activity, homeLogo, liveList.get(i).getTeamLogoGuid1());
				Team.setTeamLogo(activity, awayLogo, liveList.get(i).getTeamLogoGuid2());
			}
			else {
				
				// Without logos, the icon circles show the live result. The winner is green and
				// the loser red, so a home score of 2 against 1 gives a green home circle and a
				// red away circle, and a draw gives two grey circles.
				if (liveList.get(i).getScoreLiveHomeAsInt() > liveList.get(i).getScoreLiveAwayAsInt()){
					
					homeLogo.setBackgroundResource(R.drawable.circle_background_green);
					awayLogo.setBackgroundResource(R.drawable.circle_background_red);					
				}
				else if (liveList.get(i).getScoreLiveHomeAsInt() < liveList.get(i).getScoreLiveAwayAsInt()){				
					
					homeLogo.setBackgroundResource(R.drawable.circle_background_red);
					awayLogo.setBackgroundResource(R.drawable.circle_background_green);					
				}
				else {

					homeLogo.setBackgroundResource(R.drawable.circle_background_grey);
					awayLogo.setBackgroundResource(R.drawable.circle_background_grey);					
					
				}				
				
			}
			
			// The names get the standings suffix, so home and away show their table position only
			// for package 2 and 122.
			String team_home = Team.getTeamLongNameNew(activity, liveList.get(i).getHomeTeamId());
			team_home = team_home + GUIContentHelper.getStandingPos(standingsList, liveList.get(i).getHomeTeamId(), packageId);
			
			((TextView) child.findViewById(R.id.sch_team_home)).setText(team_home);									
			((TextView) child.findViewById(R.id.sch_score_home)).setText(liveList.get(i).getHalfTimeAndLiveScoreHome());	
			
			String team_away = Team.getTeamLongNameNew(activity, liveList.get(i).getAwayTeamId());
			team_away = team_away + GUIContentHelper.getStandingPos(standingsList, liveList.get(i).getAwayTeamId(), packageId);
			
			((TextView) child.findViewById(R.id.sch_team_away)).setText(team_away);																			
			((TextView) child.findViewById(R.id.sch_score_away)).setText(liveList.get(i).getHalfTimeAndLiveScoreAway());													

			// The click listener goes on llContent, the inner content block, not on the whole row.
			final LinearLayout ll = (LinearLayout)child.findViewById(R.id.llContent);	
			
			ll.setOnClickListener(onClickListener);
			
			final ImageButton ibStar = ((ImageButton) child.findViewById(R.id.btnFavorite));
			
			// Only unfinished matches show the favorite star. Finished rows keep the layout's
			// default hidden star.
			if (liveList.get(i).isFinished() == false){

				TableLayout tlHeader = ((TableLayout) child.findViewById(R.id.tlHeader));
				
				// The right padding shrinks to 70% to make room for the star. A 20 px padding
				// becomes 14 px, after the float is truncated to int.
				tlHeader.setPadding(tlHeader.getPaddingLeft(), tlHeader.getPaddingTop(), (int)(tlHeader.getPaddingRight() * 0.7f), tlHeader.getPaddingBottom());
				
				child.findViewById(R.id.llFavorite).setVisibility(View.VISIBLE);
				
				setFavoriteCheck(packageId, liveList.get(i).getIdSchedule(), ibStar, liveList.get(i).getGameType());
															
			}

			// Timer-driven rebuilds skip the entry animation, so rows do not flash on every
			// refresh.
			if (fromTimer == false) {
				ll.startAnimation(animationTableLayout);
			}			
			
			ll.setBackgroundResource(R.drawable.rounded_selector);

			tlMain.addView(child);
			rowsAdded++;
			
			// Called after addView, so the blink starts on a row that is already attached.
			toggleAnimation(activity, txtStatus, id_status);
			
		}

		// Only reached when liveList is empty. The placeholder reuses the match row layout, with
		// the message in the time field and both logos hidden.
		if (rowsAdded == 0){
			
			 View child = inflater.inflate(R.layout.new_matchrow, tlMain, false);
				 
			 LinearLayout ll = (LinearLayout)child.findViewById(R.id.llContent);
			
			
			TextView tv = (TextView)ll.findViewById(R.id.sch_matchtime);
			tv.setText(activity.getText(R.string.txtLiveNoMatches));
			
			ll.findViewById(R.id.sch_team_home_icon).setVisibility(View.GONE);
			ll.findViewById(R.id.sch_team_away_icon).setVisibility(View.GONE);
			
			ll.setBackgroundColor(GUIContentHelper.getColorFromAttr(activity, R.attr.theme3));
			
			tlMain.addView(child);				
			
		}

	}
		
	
	/**
	 * Fetches extra match events for one schedule id, using request "9" with an idl parameter. Any
	 * failure returns "", which callers must treat as no data. The request runs on the caller's
	 * thread.
	 */
	public static String getMatchInfoExtra(final Activity activity, final Downloader downloader, final String schedule_id){
		
		try {
			
			return downloader.getFromServer(activity, "9", "&idl=" + schedule_id);
									
		}
		catch (Exception ex){
			return "";
		}
		
	}
	

	/**
	 * Offers the favorite teams screen once per install. The asked flag lives in the private
	 * "localPreferences" file, not in the default preferences.
	 */
	public static void checkForTeamNotificationsFirstTime(final Activity activity){
	
		
		try {
			
		SharedPreferences prefs = activity.getSharedPreferences("localPreferences", Context.MODE_PRIVATE);
		
		boolean settings_favorite_team_asked = prefs.getBoolean("SETTINGS_FAVORITE_TEAMS_ASKED", false);
		
		if (settings_favorite_team_asked == false){
		
			// The flag is saved before the team names are checked, so when no names are loaded
			// yet, the screen is never offered later either.
			prefs.edit().putBoolean("SETTINGS_FAVORITE_TEAMS_ASKED", true).commit();
		
			if (Globals.NewTeamNames == null || Globals.NewTeamNames.size() == 0){
				return;
			}
			
			Intent intent = new Intent(activity, FavoriteTeamsActivity.class);
			activity.startActivity(intent);
			
		}
		
		}
		catch (Exception ex) {
			Globals.log(ex);
		}				
		
		
	}
	
	
	/**
	 * Makes the status text blink for statuses 7, 9, 11, 13 and 14 and stops it for every other
	 * status. The GEN_ANIM preference can switch blinking off.
	 */
	private static void toggleAnimation(final Context context, final TextView txtStatus, final String id_status){
		
		try {
			
			
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			boolean isAnim = prefs.getBoolean("GEN_ANIM", true);
		
			// With animations off, the method returns without touching an animation already
			// running, so a blink that started earlier keeps going.
			if (isAnim == false) {
				return;
			}
			
					
			if (id_status.equals("7") || id_status.equals("9") || id_status.equals("11") || id_status.equals("13") || id_status.equals("14")){
						
				// New blink: alpha goes from 1 to 0 over 100 ms, then reverses, endlessly. A view
				// that already has an animation gets it reset and restarted instead of a second
				// one.
				if (txtStatus.getAnimation() == null){
					Animation anim = new AlphaAnimation(1.0f, 0.0f);
					anim.setDuration(100); //You can manage the blinking time with this parameter
					anim.setStartOffset(300); // All in milliseconds
					anim.setRepeatMode(Animation.REVERSE);
					anim.setRepeatCount(Animation.INFINITE);
					
					txtStatus.startAnimation(anim);
				}
				else {
					// Both branches end with reset and start. The running case cancels first.
					if (txtStatus.getAnimation().hasEnded()){
						txtStatus.getAnimation().reset();
						txtStatus.getAnimation().start();
					}
					else {
						txtStatus.getAnimation().cancel();
						txtStatus.getAnimation().reset();
						txtStatus.getAnimation().start();
					}
				}			
					
									
			}
			else {
				
				// Other statuses only cancel, and the animation object stays on the view for the
				// next call.
				if (txtStatus.getAnimation() != null){
					txtStatus.getAnimation().cancel();
				}
				
			}
		}
		catch (Exception ex) {
			
		}
	}
	
	
	/**
	 * Toggles the extra standings columns in every group. For each group header and each row, the
	 * weight of the team name and of the expand-info view is animated in opposite directions over
	 * 500 ms. The arrows in the main activity are then turned to match.
	 */
	public static void expandStandingsInfo(final Activity activityMain, final Activity activityTab){
		
		try {
		
			TableLayout tlGroups = ((TableLayout)activityTab.findViewById(R.id.tlGroups));	
		
			// Stays true unless some group header is found expanded. It tells animateExpandArrows
			// which way the columns are going.
			boolean isContracted = true;
			
			for (int cnt=0 ; cnt<tlGroups.getChildCount() ; cnt++){
			
				
				// Gruppeheader				
				TableLayout tlHeader = (TableLayout)tlGroups.getChildAt(cnt).findViewById(R.id.headertable);
								
				final View viewTeamname_header = tlHeader.findViewById(R.id.teamname);
				final View viewExpandInfo_header = tlHeader.findViewById(R.id.llExpandInfoHeader);			
				
				if (viewTeamname_header != null && viewExpandInfo_header != null) {
					
					final LinearLayout.LayoutParams paramTeamname_header = (LinearLayout.LayoutParams) viewTeamname_header.getLayoutParams();
					final LinearLayout.LayoutParams paramExpandInfo = (LinearLayout.LayoutParams) viewExpandInfo_header.getLayoutParams();
							
					float startWeight, endWeight;
					
					// A team name weight above 0.01 counts as expanded. It then shrinks from 0.5
					// to 0 while the info view grows. Otherwise the reverse happens.
					if (paramTeamname_header.weight > 0.01){
						isContracted = false;
						startWeight = 0.5f;
						endWeight = 0.0f;
					}
					else {
						
						startWeight = 0.0f;
						endWeight = 0.5f;
					}
							
					ValueAnimator va = ValueAnimator.ofFloat(startWeight, endWeight);
					int mDuration = 500; //in millis
					va.setDuration(mDuration);
					va.setStartDelay(0);
			
					va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			
						public void onAnimationUpdate(ValueAnimator animation) {
			
							Float f = (Float) (animation.getAnimatedValue());
			
							paramTeamname_header.weight = f;
							// The two weights always add up to 0.5. At an animated value of 0.2,
							// the team name gets 0.2 and the info view 0.3.
							paramExpandInfo.weight = 0.5f - f;
			
							viewTeamname_header.requestLayout();
							viewExpandInfo_header.requestLayout();
			
						}
			
					});			
			
					va.setInterpolator(new AccelerateDecelerateInterpolator());
					va.start();			
												
				}
				
			
				// MainTable					
				TableLayout tlMain = (TableLayout)tlGroups.getChildAt(cnt).findViewById(R.id.maintable);

				// Every row decides its own direction from its own weight, so a row that is out of
				// step with its header flips the other way.
				for (int rowCount=0 ; rowCount<tlMain.getChildCount() ; rowCount++) {
				
					final View viewTeamname = tlMain.getChildAt(rowCount).findViewById(R.id.teamname);
					final View viewExpandInfo = tlMain.getChildAt(rowCount).findViewById(R.id.llExpandInfo);			
					
					if (viewTeamname != null && viewExpandInfo != null) {
						
						final LinearLayout.LayoutParams paramTeamname = (LinearLayout.LayoutParams) viewTeamname.getLayoutParams();
						final LinearLayout.LayoutParams paramExpandInfo_ = (LinearLayout.LayoutParams) viewExpandInfo.getLayoutParams();
								
						float startWeight, endWeight;
						
						if (paramTeamname.weight > 0.01){
							startWeight = 0.5f;
							endWeight = 0.0f;
						}
						else {
							
							startWeight = 0.0f;
							endWeight = 0.5f;
						}
								
						ValueAnimator va = ValueAnimator.ofFloat(startWeight, endWeight);
						int mDuration = 500; //in millis
						va.setDuration(mDuration);
						va.setStartDelay(0);
				
						va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				
							public void onAnimationUpdate(ValueAnimator animation) {
				
								Float f = (Float) (animation.getAnimatedValue());
				
								paramTeamname.weight = f;
								paramExpandInfo_.weight = 0.5f - f;
				
								viewTeamname.requestLayout();
								viewExpandInfo.requestLayout();
				
							}
				
						});			
				
						va.setInterpolator(new AccelerateDecelerateInterpolator());
						va.start();			
													
					}
					
				}
						
			}
			
			// Called right after the animators start, so the arrows turn while the columns
			// animate.
			animateExpandArrows(activityMain, isContracted, true);			
				
		}
		catch (Exception ex) {
			Globals.log(ex);
		}		
	}
	
	
	/**
	 * Turns both arrows 180 degrees, with a squash effect around the turn. They end at 0 degrees
	 * for isContracted true and at 180 otherwise. When the left arrow is already at the target
	 * angle, nothing runs.
	 */
	public static void animateExpandArrows(final Activity activityMain, final boolean isContracted, final boolean animate){
		
		try {
			
			View arrowleft = activityMain.findViewById(R.id.arrow_left);
			View arrowright = activityMain.findViewById(R.id.arrow_right);
			
			// Default is 0 to 180. isContracted reverses it to 180 to 0.
			float start = 0;
			float end = 180;
			
			if (isContracted) {
				start = 180;
				end = 0;			
			}				
			
			// The angles are compared as ints, so a rotation of 179.6 counts as 179 and the
			// animation runs again.
			if ((int)arrowleft.getRotation() == (int)end){
				return;
			}
				
						
			// Each arrow squashes its width to 10% in 250 ms, turns in 1 ms while thin, then
			// widens back in 250 ms, about 501 ms in total. The turn is hidden inside the squash.
			ObjectAnimator animX0size = ObjectAnimator.ofFloat(arrowleft, "scaleX", 1f, 0.1f);
			int animationDuration = 250;
			animX0size.setDuration(animationDuration);
			
			ObjectAnimator animX0 = ObjectAnimator.ofFloat(arrowleft, "rotation", start, end);	
			animX0.setDuration(1);
			
			ObjectAnimator animX = ObjectAnimator.ofFloat(arrowleft, "scaleX", 0.1f, 1);
			animX.setDuration(animationDuration);
								
			ObjectAnimator animY0size = ObjectAnimator.ofFloat(arrowright, "scaleX", 1f, 0.1f);
			animY0size.setDuration(animationDuration);
			
			ObjectAnimator animY0 = ObjectAnimator.ofFloat(arrowright, "rotation", start, end);	
			animY0.setDuration(1);
			
			ObjectAnimator animY = ObjectAnimator.ofFloat(arrowright, "scaleX", 0.1f, 1);
			animY.setDuration(animationDuration);
			
			// playSequentially runs the three steps one after another. The two sets start
			// together, so both arrows turn in step.
			AnimatorSet animatorsX = new AnimatorSet();
			animatorsX.playSequentially(animX0size, animX0, animX);		
			
			AnimatorSet animatorsY = new AnimatorSet();
			animatorsY.playSequentially(animY0size, animY0, animY);		
			
			
			// animate false still plays the animation. It only holds back the start by 500 ms.
			if (animate == false){
				animatorsX.setStartDelay(500);
				animatorsY.setStartDelay(500);
			}
			
			animatorsX.start();
			animatorsY.start();
								
		}
		catch (Exception ex) {
			Globals.log(ex);
		}
		
	}		
	
	
	/**
	 * Fills one group's standings table from standings, one row per team. A spacer row is inserted
	 * wherever infoId changes, and each position gets the color circle for its info id. Rows show
	 * results, goals, a trend arrow and, unless isCLEL, carry the Standings object as tag.
	 */
	private static void getStandingFill(Activity activity, View.OnClickListener onClickListener, View view, ArrayList<Standings> standings, Animation animationTableLayout, final boolean isCLEL) {
	
		try {								
		
				LayoutInflater inflater = activity.getLayoutInflater();
		
				TableLayout headerTable = (TableLayout)view.findViewById(R.id.headertable);
				TableLayout tlMain = (TableLayout)view.findViewById(R.id.maintable);
			
				tlMain.setVisibility(View.VISIBLE);
					
				if (tlMain.getChildCount() > 0){
					tlMain.removeViews(0, tlMain.getChildCount());
				}

				// Starts as the first row's infoId, so the first row never gets a spacer above it.
				String id = "";
			
				if (standings != null && standings.size() > 0){
					id = standings.get(0).infoId;				
				}			

				boolean showLogos = Globals.getSettingsOnline(activity).showTeamLogos();				
				
				// With logos off, the logo column header is hidden as well, so the columns line up
				// with the rows.
				if (showLogos == false){
					View header = headerTable.findViewById(R.id.position_icon);
					header.setVisibility(View.GONE);
				}
				
				
				for (int counter = 0; counter < standings.size(); counter++) {
					
					String id2 = standings.get(counter).infoId;
						
					// Info ids of 1, 1, 3, 3, 5 give spacers before the first 3 and before the 5,
					// which separates the table zones.
					if (id.equals(id2) == false) {						
						
						// Need space row
						TableRow spacerRow = (TableRow) inflater.inflate(R.layout.liverowspacer, tlMain, false);
					
						tlMain.addView(spacerRow);		
						id = id2;
					}
					
					final LinearLayout llStandingsRow = (LinearLayout) inflater.inflate(R.layout.new_standingrow, tlMain, false);

					// row_pos
					final TextView tvRowPos = ((TextView) llStandingsRow
							.findViewById(R.id.position1));
					
					tvRowPos.setText(standings.get(counter).position);
				
					ImageView imgTeamLogo = (ImageView)llStandingsRow.findViewById(R.id.stan_team_icon);
				
					
					if (showLogos){						
						Team.setTeamLogo(activity, imgTeamLogo, standings.get(counter).getTeamLogoGuid());
					}
					else {					
						imgTeamLogo.setVisibility(View.GONE);					
					}
					
					// The same color mapping fills the legend in fillStandingInfoExplanation, so
					// position circles match the legend.
					setStandingPositionColor(id2, tvRowPos);

					((TextView) llStandingsRow.findViewById(R.id.teamname)).setText(Team.getTeamLongNameNew(activity, standings.get(counter).teamId));				
					
					
					ImageView imgTeamRise = (ImageView)llStandingsRow.findViewById(R.id.updown);
					
					// One forward-arrow icon serves both trends. It is turned 270 degrees and
					// tinted green for a rise, or 90 degrees and red for a fall. isEvenLive shows
					// a tinted clock instead, and any other row has no image.
					if (standings.get(counter).isHigher()){
						
						imgTeamRise.setImageResource(R.drawable.ic_baseline_arrow_forward_ios_24);

						imgTeamRise.setColorFilter(ContextCompat.getColor(activity, R.color.light_colorMyGreen), PorterDuff.Mode.SRC_IN);
						imgTeamRise.setRotation(270f);
					}
					else if (standings.get(counter).isLower()){						
						imgTeamRise.setImageResource(R.drawable.ic_baseline_arrow_forward_ios_24);
						
						imgTeamRise.setColorFilter(ContextCompat.getColor(activity, R.color.light_colorMyRed), PorterDuff.Mode.SRC_IN);
						imgTeamRise.setRotation(90f);
					}
					else if (standings.get(counter).isEvenLive()){
						
						imgTeamRise.setImageResource(R.drawable.ic_baseline_access_time_24);
						
						imgTeamRise.setColorFilter(ContextCompat.getColor(activity, R.color.light_colorAccent), PorterDuff.Mode.SRC_IN);
						
					}
					else {
						imgTeamRise.setImageBitmap(null);  
					}
					

					((TextView) llStandingsRow.findViewById(R.id.matchescount1)).setText(standings.get(counter).matchesPlayed);
					((TextView) llStandingsRow.findViewById(R.id.goalsdiff1)).setText(standings.get(counter).getGoalsDiff());				
					((TextView) llStandingsRow.findViewById(R.id.points1)).setText(standings.get(counter).points);
					
					((TextView) llStandingsRow.findViewById(R.id.teamid)).setText(standings.get(counter).teamId);
					
					// Only rows outside the CL/EL mode get the Standings tag, so code reading the
					// tag must handle null on those tables.
					if (isCLEL == false){
						llStandingsRow.setTag(standings.get(counter));
					}
					
					((TextView) llStandingsRow.findViewById(R.id.won)).setText(standings.get(counter).gamesWon);
					((TextView) llStandingsRow.findViewById(R.id.draw)).setText(standings.get(counter).gamesDraw);
					((TextView) llStandingsRow.findViewById(R.id.lost)).setText(standings.get(counter).gamesLost);
					((TextView) llStandingsRow.findViewById(R.id.goals)).setText(standings.get(counter).getGoalsForAndAgainst());
				
					
					llStandingsRow.setOnClickListener(onClickListener);
					
					llStandingsRow.setBackgroundResource(R.drawable.background_states_tablerow_1);
				
					tlMain.addView(llStandingsRow);
					
					// A null animation is allowed here, and the rows then appear without one.
					if (animationTableLayout != null) {
						llStandingsRow.startAnimation(animationTableLayout);
					}
				}
						
				
		} 
		catch (Exception ex) {
			Globals.log(ex);
		}			
			
	}

	
	/**
	 * Sets the colored circle behind a position number from its info id. Some ids share a color,
	 * such as 2, 8, 10, 20 and 23, which all use plain green. Every unlisted id, including "0" and
	 * "22", falls to grey.
	 */
	private static void setStandingPositionColor(final String infoId, final TextView tvPosition){
		
		
		try {
			
			if (infoId == null || infoId.equals("")){
				tvPosition.setBackgroundResource(R.drawable.circle_background_grey);
			}
			
			
			if (infoId.equals("1")) { // cl
	
				tvPosition.setBackgroundResource(R.drawable.circle_background_green2);
	
			}
			else if (infoId.equals("2")) { // cl kval
	
				tvPosition.setBackgroundResource(R.drawable.circle_background_green);
	
			} else if (infoId.equals("3")) { // El
	
				tvPosition.setBackgroundResource(R.drawable.circle_background_blue2);
	
			} else if (infoId.equals("4")) { // el kval
	
				tvPosition.setBackgroundResource(R.drawable.circle_background_blue);
	
			} else if (infoId.equals("5")) {
	
				tvPosition.setBackgroundResource(R.drawable.circle_background_red2);
	
			} else if (infoId.equals("6")) {
	
				tvPosition.setBackgroundResource(R.drawable.circle_background_red);
	
			} else if (infoId.equals("7")) {
	
				tvPosition.setBackgroundResource(R.drawable.circle_background_green2);
	
			}
			else if (infoId.equals("8")) {
	
				tvPosition.setBackgroundResource(R.drawable.circle_background_green);
	
			} else if (infoId.equals("9")) {
	
				tvPosition.setBackgroundResource(R.drawable.circle_background_yellow);
	
			} else if (infoId.equals("10")){
				tvPosition.setBackgroundResource(R.drawable.circle_background_green);
	
			}
			else if (infoId.equals("11")){
				
				tvPosition.setBackgroundResource(R.drawable.circle_background_red);
	
			}
			else if (infoId.equals("12")){
				
				tvPosition.setBackgroundResource(R.drawable.circle_background_red2);
	
			}
			
			else if (infoId.equals("13")){
				
				tvPosition.setBackgroundResource(R.drawable.circle_background_red);
	
			}
			
			else if (infoId.equals("20")) {
	
				tvPosition.setBackgroundResource(R.drawable.circle_background_green);
	
			}
			else if (infoId.equals("21")) {
	
				tvPosition.setBackgroundResource(R.drawable.circle_background_blue);
	
			} else if (infoId.equals("23")) {
	
				tvPosition.setBackgroundResource(R.drawable.circle_background_green);
	
			}
			
			else if (infoId.equals("24")) {
	
				tvPosition.setBackgroundResource(R.drawable.circle_background_yellow2);
	
			} else if (infoId.equals("25")) {
	
				tvPosition.setBackgroundResource(R.drawable.circle_background_purple);
	
			} else if (infoId.equals("26")) {
	
				tvPosition.setBackgroundResource(R.drawable.circle_background_yellow);
	
			}
			
			else {
				tvPosition.setBackgroundResource(R.drawable.circle_background_grey);
			}
		}
		catch (Exception ex){
			Globals.log(ex);	
		}		
		
	}
	
	
	
	/**
	 * Fills one schedule group with matchesInGroup rows, read from scheduleList starting at index.
	 * It returns the index after the last row used, so successive calls walk through the list. 10
	 * with 8 matches builds entries 10 to 17 and returns 18.
	 */
	public static int getScheduleFill(Activity activity, View.OnClickListener onClickListener, int matchesInGroup, TableLayout tl, ArrayList<Schedule> scheduleList, int index,			
			Animation animationTableLayout) {
		
		try {
		
				LayoutInflater inflater = activity.getLayoutInflater();
												
				if (tl.getChildCount() > 0){
					tl.removeViews(0, tl.getChildCount());
				}
				
				tl.setVisibility(View.VISIBLE);
				
				// scheduleList must hold at least index + matchesInGroup entries. Running past the
				// end throws and returns 0.
				for (int i=0 ; i<matchesInGroup ; i++){
					
					// Each row is inflated fresh, and only the row of the current index is
					// touched.
					View child = inflater.inflate(R.layout.new_matchrow, tl, false);
					
					if (scheduleList.get(index).isLineupConfirmed() == true){
						((TextView) child.findViewById(R.id.id_hide_lineup)).setTag(1);									
					}					
					
					((TextView) child.findViewById(R.id.id_game_type)).setText("");
					
					String sTime = Globals.convertUtcMatchTimeToPhoneTimeZone_Long(scheduleList.get(index).getMatchStartUtc());
					((TextView) child.findViewById(R.id.sch_matchtime)).setText(sTime + " ");
									
					((TextView) child.findViewById(R.id.sch_team_home)).setText(Team.getTeamLongNameNew(activity, scheduleList.get(index).getHomeTeam()));
					((TextView) child.findViewById(R.id.sch_team_away)).setText(Team.getTeamLongNameNew(activity, scheduleList.get(index).getAwayTeam()));				
					((TextView) child.findViewById(R.id.sch_score_home)).setText(scheduleList.get(index).getHalfTimeAndLiveScoreHome());
					((TextView) child.findViewById(R.id.sch_score_away)).setText(scheduleList.get(index).getHalfTimeAndLiveScoreAway());
					
					((TextView) child.findViewById(R.id.match_start_utc)).setText(scheduleList.get(index).getMatchStartUtc());
					
					ImageView homeLogo = (ImageView)child.findViewById(R.id.sch_team_home_icon);
					ImageView awayLogo = (ImageView)child.findViewById(R.id.sch_team_away_icon);
															
					// A finished match hides the star, shows the status text for id "6", and
					// colors the logo circles by the final score when logos are off. An unfinished
					// match shows the calendar and star buttons and grey circles.
					if (scheduleList.get(index).isFinished()){

						child.findViewById(R.id.llFavorite).setVisibility(View.GONE);						
						
						// The status is fixed to id "6" for every finished row, whatever status
						// the Schedule item carries.
						String sStatusText = "(" + GUIContentHelper.getStatusText(activity, "6") + ")";

						((TextView) child.findViewById(R.id.statusText)).setText(sStatusText);	
						
						boolean showLogos = Globals.getSettingsOnline(activity).showTeamLogos();				
						
						if (showLogos){
							Team.setTeamLogo(activity, homeLogo, scheduleList.get(index).getTeamLogoGuid1());
							Team.setTeamLogo(activity, awayLogo, scheduleList.get(index).getTeamLogoGuid2());
						}
						else {
							if (scheduleList.get(index).getScoreHomeAsInt() > scheduleList.get(index).getScoreAwayAsInt()){
								
								homeLogo.setBackgroundResource(R.drawable.circle_background_green);
								awayLogo.setBackgroundResource(R.drawable.circle_background_red);					
							}
							else if (scheduleList.get(index).getScoreHomeAsInt() < scheduleList.get(index).getScoreAwayAsInt()){				
								
								homeLogo.setBackgroundResource(R.drawable.circle_background_red);
								awayLogo.setBackgroundResource(R.drawable.circle_background_green);					
							}
							else {

								homeLogo.setBackgroundResource(R.drawable.circle_background_grey);
								awayLogo.setBackgroundResource(R.drawable.circle_background_grey);					
								
							}	
						}
						
					
					}
					else {
						
						// Only unfinished matches can be added to the calendar.
						// onClickShareToCalendar reads the match_start_utc text written above.
						child.findViewById(R.id.llShareToCalendar).setVisibility(View.VISIBLE);
						
						final ImageButton ibStar = ((ImageButton) child.findViewById(R.id.btnFavorite));
						
						TableLayout tlHeader = ((TableLayout) child.findViewById(R.id.tlHeader));
						tlHeader.setPadding(tlHeader.getPaddingLeft(), tlHeader.getPaddingTop(), (int)(tlHeader.getPaddingRight() * 0.7f), tlHeader.getPaddingBottom());
						
						child.findViewById(R.id.llFavorite).setVisibility(View.VISIBLE);
						
						// Schedule rows always use package id 2 for the favorite key, whatever
						// package the screen belongs to.
						final int packageId = 2;
						setFavoriteCheck(packageId, scheduleList.get(index).getIdSchedule(), ibStar, "");
						
						boolean showLogos = Globals.getSettingsOnline(activity).showTeamLogos();				
						
						if (showLogos){
							Team.setTeamLogo(activity, homeLogo, scheduleList.get(index).getTeamLogoGuid1());
							Team.setTeamLogo(activity, awayLogo, scheduleList.get(index).getTeamLogoGuid2());
						}
						else {
							
							homeLogo.setBackgroundResource(R.drawable.circle_background_grey);
							awayLogo.setBackgroundResource(R.drawable.circle_background_grey);					
							
						}						
					}
					
				
					// A TV logo appears only for an unfinished match whose TV id is neither null,
					// empty nor "-1".
					if (scheduleList.get(index).getTvId() != null && scheduleList.get(index).getTvId().equals("") == false && !scheduleList.get(index).getTvId().equals("-1")){
						if (scheduleList.get(index).isFinished() == false){
							
							ImageView tvImage = (ImageView)child.findViewById(R.id.sch_tv);
							tvImage.setVisibility(View.VISIBLE);
							
							TV.setTvLogo(activity, tvImage, scheduleList.get(index).getTvId());
						}
						
					}
					((TextView) child.findViewById(R.id.id_schedule)).setText(scheduleList.get(index).getIdSchedule());					
					
					
									
					LinearLayout ll = (LinearLayout)child.findViewById(R.id.llContent);			
										
					ll.setOnClickListener(onClickListener);
									
					// A schedule id of "0" still adds the row and still uses up an index, but the
					// row is hidden.
					if (scheduleList.get(index).getIdSchedule().equals("0")){
						child.setVisibility(View.GONE);
					}							
															
					// Moves index on for every row built. On an exception, the method returns 0
					// instead of the advanced index.
					index += 1;						
					
					ll.setBackgroundResource(R.drawable.rounded_selector);		
					
					tl.addView(child);
					tl.startAnimation(animationTableLayout);
						
				}
						
		} 
		catch (Exception ex) {
			Globals.log(ex);
			
			return 0;
		}
		
		// The index after the last row used. A call that builds no rows returns the index it was
		// given.
		return index;
		
		
	}	
	
	
	/**
	 * Shows the in-app review flow when due. Pro users get it on every call. Other users get it
	 * only while it has not been shown before and the launch count is above the online threshold.
	 */
	public static void showRateTheApp(final Activity activity){
		
		try {
		
			// Starts as true, so the Pro path skips every preference check.
			boolean shouldShowRateTheApp = true;
			
			if (Globals.IsPro == false){
			
				int shouldShowRateAt = Globals.getSettingsOnline(activity).getRateTheAppLaunchCount();					
				
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
				int openAppCount = prefs.getInt("OPEN_APP_COUNT", 0);
				
				boolean rateAppShownBefore = prefs.getBoolean("RATE_APP_SHOWN_BEFORE", false);
				
				// A strict comparison. With a threshold of 5, a count of 6 shows the review and a
				// count of 5 does not.
				shouldShowRateTheApp = !rateAppShownBefore && openAppCount > shouldShowRateAt;
			}
						
			if (shouldShowRateTheApp){

				showRateTheAppDialog(activity);
				
				
			}
			
		}
		catch (Exception ex){
			
		}	
		
	}
	
	
	/**
	 * Asks the Play review API for review info and launches the review flow once the request
	 * completes. When the flow finishes, BackFromRateDialog is set.
	 */
	public static void showRateTheAppDialog(final Activity activity){
		
		try {

			ReviewManager manager = ReviewManagerFactory.create(activity);
			Task<ReviewInfo> request = manager.requestReviewFlow();
			request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
			    @Override
			    public void onComplete(Task<ReviewInfo> task) {
			    	
		    		try {
		    			
		    			// The shown flag is stored before getResult, so a failed request still
		    			// counts as shown. getResult throws on failure, and the catch logs it.
		    			PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("RATE_APP_SHOWN_BEFORE", true).commit();
		    			
		                // We can get the ReviewInfo object
		                ReviewInfo reviewInfo = task.getResult();
		                
		                Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
		        		flow.addOnCompleteListener(new OnCompleteListener<Void>() {
		        		    @Override
		        		    public void onComplete(Task<Void> task) {
		        		        // The flow has finished. The API does not indicate whether the user
		        		        // reviewed or not, or even whether the review dialog was shown. Thus, no
		        		        // matter the result, we continue our app flow.
		        		    	Globals.BackFromRateDialog = true;
		        		    }
		        		});
		    		}
		    		catch (Exception ex){
		    			Globals.log(ex);
		    		}		
			    	
			    }
			});
			
				
		}
		catch (Exception ex){
			Globals.log(ex);
		}		
		
	}
	

	/**
	 * Opens the page named by Globals.Facebook, in the native app when its package is installed,
	 * otherwise in a browser.
	 */
	public static void onClickFacebook(final Activity activity){
		
		try {  
            // getPackageInfo throws NameNotFoundException when the package is missing. That sends
            // control to the catch before the app link is tried.
            activity.getPackageManager().getPackageInfo("com.facebook.katana", 0);  
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + Globals.Facebook)));  
    	}  
    	
		catch (Exception ex){  
			
            // Facebook app not installed, open the page in the browser
           	try {
           	
           		// The browser fallback uses the same page id. A failure here is dropped.
           		activity.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("https://www.facebook.com/" + Globals.Facebook)));  
           	}
           	catch (Exception ex2){}
        }
		
		
	}
	
	
	/**
	 * Fills the team spinner once, with every active team, and restores the last chosen team. A
	 * non-null adapter argument means the spinner is already set up, so nothing happens. The new
	 * adapter is set only on the spinner and is not handed back.
	 */
	public static void createSpinner(final Activity activity, final AdapterView.OnItemSelectedListener onItemSelectedListener, TeamSpinnerAdapter adapter){
		
		if (adapter != null){
			return;
		}
		
		try {
			
	        Spinner s = (Spinner) activity.findViewById(R.id.spinner_teams);

	        // Active team ids come as one string separated by ";". "12;7" gives two spinner items,
	        // in that order.
	        String[] team_ids = Team.getActiveTeamIds(activity).split(";");
	        
			Gson gson = new Gson();
			
			Type listType = null;
			
			List<Standings> standingsList = new ArrayList<Standings>();
			
			StringReader reader;
			
			reader = new StringReader(FileUtilities.readFromCacheFile(activity, "standingNew"));
			
			listType = new TypeToken<ArrayList<GroupStanding>>(){}.getType();
			ArrayList<GroupStanding> groupStandings = gson.fromJson(reader, listType);
			
			// All groups are flattened so that a logo can be found for any team, whatever group it
			// is in.
			for (GroupStanding g : groupStandings){
				
				for (Standings st : g.getStandings()){
					
					standingsList.add(st);
					
				}				
				
			}
			
	 		List<TeamSpinnerItem> teams = new ArrayList<TeamSpinnerItem>();
	 		
	 		for (int cnt=0 ; cnt<team_ids.length ; cnt++){
	 			
	 			String teamName = Team.getTeamLongNameNew(activity, team_ids[cnt]);
	 			
		 		String logo = "";
		 		
		 		// The first standings entry with a matching team id gives the logo. A team missing
		 		// from the standings gets "".
		 		for (Standings st : standingsList){
		 			
		 			if (st.getIdTeam().equals(team_ids[cnt])){
		 				logo = st.getTeamLogoGuid();
		 				break;
		 			}
		 		}		 		

		 		TeamSpinnerItem item = new TeamSpinnerItem(team_ids[cnt], teamName, logo);
		 		teams.add(item);
		 		
	 		}
	 		

	        TeamSpinnerAdapter adapter_new = new TeamSpinnerAdapter(activity,teams);
	        
	        s.setAdapter(adapter_new);

	        s.setOnItemSelectedListener(onItemSelectedListener);
	        
	        // The choice is kept under TEAM_ID in the "SPINNER_SELECTED_TEAM" file. On first use,
	        // the first item's id is stored and the spinner stays on position 0.
	        SharedPreferences pref = activity.getSharedPreferences("SPINNER_SELECTED_TEAM", Context.MODE_PRIVATE);
			String team_id = pref.getString("TEAM_ID", "");
						
			if (team_id.equals("")){
				team_id = ((TeamSpinnerItem)s.getItemAtPosition(0)).team_id;
				
				SharedPreferences.Editor editor = pref.edit();					       
			    editor.putString("TEAM_ID", team_id);
			     
			    editor.commit();			
			}
			else {
			
				// A stored id no longer in the list matches no item, and the spinner keeps its
				// default position.
				for (int i=0 ; i<s.getCount() ; i++){
					if (((TeamSpinnerItem)s.getItemAtPosition(i)).team_id.equals(team_id)){
						s.setSelection(i, true);
						break;
					}
				}
			}			
		
		}
		catch (Exception ex){
		
		}
				
	}
	
	
	/**
	 * Reports whether the installer package is the Play Store, with getInstallerPackageName called
	 * by reflection. A null installer gives false. A failing reflection call gives true.
	 */
	private static boolean verifyInstaller(Context context) {
		
		String installer = null;
		
		try {
            final PackageManager packageManager = context.getPackageManager();
            Class[] argTypes = new Class[]{String.class};
            // The method is looked up by name at runtime, with a single String parameter.
            final Method method = PackageManager.class.getMethod(
                    "getInstallerPackageName", argTypes);

            // Call this method: installer = packageManager.getInstallerPackageName(context.getPackageName());
            installer = (String) method.invoke(
                    packageManager, context.getPackageName());
            
            if (installer == null){
            	return false;
            }
        } 
        catch (Exception ex) {
        	installer = null;
        	// Any exception during the lookup or the call counts as a pass.
        	return true;
        }
        
        
        if (installer != null && installer.equals("com.android.vending")){
        	return true;
        }
        else {
        	return false;
        }		
		
	}
    
	
	/**
	 * Shows the controls of the current tab and hides the rest. Tab 0 has the standings bottom
	 * bar, tab 1 the cup navigation, tab 2 the schedule bar. With withTopScorer, tab 3 has the top
	 * navigation and tab 4 the team box; without it, the team box is on tab 3. Opening the team
	 * box fills the team spinner.
	 */
	public static void toggleBlitz(final Activity activity, final int currentTab, TeamSpinnerAdapter adapter,
			final AdapterView.OnItemSelectedListener onItemSelectedListener, final boolean withTopScorer){
		
		try {
    		
    		View llStandingBottom = activity.findViewById(R.id.llStandingBottom);			
    		View cupNavigation = activity.findViewById(R.id.cupNavigation);
    		LinearLayout llScheduleTop = (LinearLayout)activity.findViewById(R.id.llSchedule);
    		View topNavigation = activity.findViewById(R.id.topNavigation);	
    		LinearLayout llBoxTeamLayout = (LinearLayout)activity.findViewById(R.id.llBoxTeamLayout);
    		
    		// Each view may be missing from the current layout, so it is null-checked before use.
    		if (llStandingBottom != null) {
    			if (currentTab != 0) {
	    			llStandingBottom.setVisibility(View.GONE);
	    		}
	    		else {				
	    			llStandingBottom.setVisibility(View.VISIBLE);
	    		}		
    		}
    		
    		
    		if (cupNavigation != null){
    			// Cup navigation shows only on tab 1, and only when the cup is enabled.
    			if (currentTab == 1){
    				if (Globals.UseCup){
    					cupNavigation.setVisibility(View.VISIBLE);
    					
        				Button btnLigaGruppe = (Button)activity.findViewById(R.id.btnLiveLiga);
        				
        				// The league button label is the app name in upper case with " PRO"
        				// removed, so the free and Pro builds get the same label. A few specific
        				// names are then mapped to fixed short labels.
        				String trApptype = activity.getText(R.string.app_name).toString().toUpperCase().replace(" PRO", "");
        				
        				if (trApptype.toUpperCase().equals("FODBOLD DK")){
    						trApptype = "SUPERLIGA";
    					}
        				else if (trApptype.toUpperCase().startsWith("PRIMEIRA LIGA")){
    						trApptype = "LIGA";
		        		}
        				else if (trApptype.toUpperCase().endsWith(" NL") || trApptype.toUpperCase().endsWith(" NL")){
        					trApptype = "EREDIVISIE";
		        		}
        				else if (trApptype.toUpperCase().startsWith("PREMIER LEAGUE")){
		        			trApptype = "EPL";
		        		}
        				
        				btnLigaGruppe.setText(trApptype);
        				
        				// With Euro off, the three Euro buttons are hidden. With Euro on, the
        				// weights 0.28 + 4 × 0.18 add up to 1.0 across the league, cup and three
        				// Euro buttons.
        				if (Globals.UseEuro == false){
        	    			View btnCl = activity.findViewById(R.id.btnLiveEuroCL);
        	    			btnCl.setVisibility(View.GONE);
        	    			View btnEl = activity.findViewById(R.id.btnLiveEuroEL);
        	    			btnEl.setVisibility(View.GONE);
        	    			View btnUECL = activity.findViewById(R.id.btnLiveEuroUECL);
        	    			btnUECL.setVisibility(View.GONE);
        		    	}
        		    	else {

        		    		LinearLayout.LayoutParams _layoutParams = (LinearLayout.LayoutParams) activity.findViewById(R.id.btnLiveLiga).getLayoutParams();
        		            _layoutParams.weight = 0.28f;

        		        	_layoutParams = (LinearLayout.LayoutParams) activity.findViewById(R.id.btnLiveCup).getLayoutParams();			
        		        	_layoutParams.weight = 0.18f;

        		        	_layoutParams = (LinearLayout.LayoutParams) activity.findViewById(R.id.btnLiveEuroCL).getLayoutParams();			
        		        	_layoutParams.weight = 0.18f;

        		        	_layoutParams = (LinearLayout.LayoutParams) activity.findViewById(R.id.btnLiveEuroEL).getLayoutParams();			
        		        	_layoutParams.weight = 0.18f;

        		        	_layoutParams = (LinearLayout.LayoutParams) activity.findViewById(R.id.btnLiveEuroUECL).getLayoutParams();			
        		        	_layoutParams.weight = 0.18f;    				    						    						    		
        		    	}
    					
    				}
    				else {
    					cupNavigation.setVisibility(View.GONE);	
    				}    				
    			}
    			else {
    				cupNavigation.setVisibility(View.GONE);	
    			}
    		}
    		
    		if (llScheduleTop != null) {
    			if (currentTab != 2) {
    				llScheduleTop.setVisibility(View.GONE);
    			}
    			else {				
    				llScheduleTop.setVisibility(View.VISIBLE);
    			}
    		}

    		// With the top scorer tab, the tabs from 3 on shift by one, which is why the team box
    		// tab changes between 4 and 3.
    		if (withTopScorer){
	    		
	    		if (topNavigation != null){
	    			if (currentTab == 3 && Globals.UseExtendedTop){
	    				topNavigation.setVisibility(View.VISIBLE);
	    			}
	    			else {
	    				topNavigation.setVisibility(View.GONE);
	    			}
	    		}
	    		
	    		if (llBoxTeamLayout != null){
	    			if (currentTab != 4){
	    				llBoxTeamLayout.setVisibility(View.GONE);
	    			}
	    			else {
	    				llBoxTeamLayout.setVisibility(View.VISIBLE);				    				
	    				createSpinner(activity, onItemSelectedListener, adapter);
	    			}
	    		}
    		}
    		else {
    			// Without the top scorer tab, topNavigation is not touched at all.
    			if (llBoxTeamLayout != null){
	    			if (currentTab != 3){
	    				llBoxTeamLayout.setVisibility(View.GONE);
	    			}
	    			else {
	    				llBoxTeamLayout.setVisibility(View.VISIBLE);				    				
	    				createSpinner(activity, onItemSelectedListener, adapter);
	    			}
	    		}
    		}
		}
		catch (Exception ex){
			
		}
 		    		
	}
	
	
	/**
	 * Opens a popup for a standings row. It shows results and goals first and can switch to a
	 * squad list loaded on demand. Team name and id are read from the tapped row v, which
	 * getStandingFill filled.
	 */
	public static void showStandingsPopup(final Standings standings, final Activity activity, final View v, final Downloader downloader){
		try {
			
			LayoutInflater layoutInflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
			
			final LinearLayout popupView = (LinearLayout) layoutInflater.inflate(R.layout.popup_standings, null);
			
			final LinearLayout llPopupStanding = (LinearLayout)popupView.findViewById(R.id.llPopupStanding);
			
			final LinearLayout llPopupStandingInner = (LinearLayout) layoutInflater.inflate(R.layout.popup_standings_info_extra, null);
			
			LinearLayout.LayoutParams paramLLEdit = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	
			// 10 dp converted to pixels with rounding. At density 2.0 this gives 20.5, cut to 20
			// px.
			int pad = 10;
			float dpas = activity.getResources().getDisplayMetrics().density;
			pad = (int) (pad * dpas + 0.5f);
	
			final LinearLayout llStandingPlayers = new LinearLayout(activity);
			
			llStandingPlayers.setOrientation(LinearLayout.VERTICAL);	
			llStandingPlayers.setBackgroundResource(R.drawable.background_states_popup);
			llStandingPlayers.setLayoutParams(paramLLEdit);
			llStandingPlayers.setPadding(pad, pad, pad, pad);
			
			// Tapping the content area, the squad list or the close button dismisses this popup.
			final MyPopup myPopup = new MyPopup(activity, popupView);
			
			llPopupStanding.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					myPopup.dismiss();
				}
			});			
			
			// The tapped row's team name text is copied as it is, including any suffix the row
			// shows.
			String teamName = ((TextView)v.findViewById(R.id.teamname)).getText().toString();
			
			((TextView)popupView.findViewById(R.id.tvTeamName)).setText(teamName);			
			
			((TextView)llPopupStandingInner.findViewById(R.id.tvWonValue)).setText(standings.getGamesWon());
			((TextView)llPopupStandingInner.findViewById(R.id.tvDrawValue)).setText(standings.getGamesDraw());
			((TextView)llPopupStandingInner.findViewById(R.id.tvLostValue)).setText(standings.getGamesLost());
			((TextView)llPopupStandingInner.findViewById(R.id.tvScoredValue)).setText(standings.getGoalsFor());
			((TextView)llPopupStandingInner.findViewById(R.id.tvReceivedValue)).setText(standings.getGoalsAgainst());
			
				
			ImageView imgTeamLogo = (ImageView)popupView.findViewById(R.id.ivRightLogo);
			
			boolean showLogos = Globals.getSettingsOnline(activity).showTeamLogos();				
			if (showLogos){
						
				Team.setTeamLogo(activity, imgTeamLogo, standings.getTeamLogoGuid());
			}
			else {
				imgTeamLogo.setVisibility(View.GONE);
			}						
			
			
			final RelativeLayout btnPopupStandingExtInfo = (RelativeLayout)popupView.findViewById(R.id.btnPopupStandingExtInfo);
			final RelativeLayout btnPopupStandingPlayers = (RelativeLayout)popupView.findViewById(R.id.btnPopupStandingPlayers);
			final RelativeLayout btnPopupStandingClose = (RelativeLayout)popupView.findViewById(R.id.btnPopupStandingClose);
			final ProgressBar pb_players = ((ProgressBar)popupView.findViewById(R.id.pb_players));
			final View pb_players_dummy = popupView.findViewById(R.id.pb_players_dummy);
						
			// Shows the results tab again. The previous content is removed, and the inner results
			// view is added back.
			btnPopupStandingExtInfo.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					btnPopupStandingExtInfo.setBackgroundResource(R.drawable.background_states_2);
					btnPopupStandingPlayers.setBackgroundResource(R.drawable.background_states_3);
					
					llPopupStanding.removeAllViews();
					llPopupStanding.addView(llPopupStandingInner);
				}
			});
			
			// The squad tab exists only when UseTeamInfoOnStandingsPopup is set. Otherwise its
			// button is hidden.
			if (Globals.UseTeamInfoOnStandingsPopup) {
			
				final String idTeam = ((TextView)v.findViewById(R.id.teamid)).getText().toString();
							
				btnPopupStandingPlayers.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						btnPopupStandingExtInfo.setBackgroundResource(R.drawable.background_states_3);
						btnPopupStandingPlayers.setBackgroundResource(R.drawable.background_states_2);
						
						// The squad is downloaded the first time only. Later taps reuse the filled
						// list, and while a download runs, another tap starts a second one.
						if (llStandingPlayers.getChildCount() == 0){
							
							pb_players_dummy.setVisibility(View.GONE);
							pb_players.setVisibility(View.VISIBLE);
							
							GUIContentHelper.downloadPlayers(activity, downloader, idTeam, llPopupStanding, llStandingPlayers, pb_players, pb_players_dummy);	
						}
						else {
							llPopupStanding.removeAllViews();
							llPopupStanding.addView(llStandingPlayers);
						}					
						
											
					}
				});
			}
			else {
				btnPopupStandingPlayers.setVisibility(View.GONE);
			}
			
			llPopupStanding.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					myPopup.dismiss();					
				}
			});			
			
			llStandingPlayers.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					myPopup.dismiss();					
				}
			});						
			
			btnPopupStandingClose.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					myPopup.dismiss();					
				}
			});		
			
			// Results are the first tab shown when the popup opens.
			llPopupStanding.addView(llPopupStandingInner);
					
			myPopup.show(v, 0.80f);
						
			
		}
		catch (Exception ex){
			Globals.log(ex);
		}
		
	}
	
	
	
	/**
	 * Opens the live match popup built from content, a JSON list of events. Substitutions go to
	 * the details tab, all other events to the goals tab, and a lineup tab loads on demand.
	 * Without a confirmed lineup the tab menu is hidden, so only the goals tab can be seen.
	 */
	public static void showLiveMatchInfoExtraPopup(final String content, final Activity activity, final View v, final Downloader downloader, final boolean isLineupConfirmed, final String teamname_home, final String teamname_away, final String schedule_id){
		
		try {
				
			Type listType = new TypeToken<ArrayList<LiveMatchInfoExtra>>(){}.getType();
				
			Gson gson = new Gson();
			// A null parse result from empty content is handled like an empty list.
			final ArrayList<LiveMatchInfoExtra> liveMatchInfoExtras = gson.fromJson(new StringReader(content), listType);					
				
			LayoutInflater layoutInflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
			
			final LinearLayout popupView = (LinearLayout) layoutInflater.inflate(R.layout.popup_live, null);			
			
		
			final LinearLayout llPopupLive = (LinearLayout)popupView.findViewById(R.id.llPopupLive);			
			
			final LinearLayout.LayoutParams paramLLEdit = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);	
	
			final int pad = activity.getResources().getDimensionPixelSize(R.dimen.PageMargin);
									
			final LinearLayout llLiveMatchInfoGoals = new LinearLayout(activity);
			llLiveMatchInfoGoals.setOrientation(LinearLayout.VERTICAL);		

			llLiveMatchInfoGoals.setBackgroundResource(R.drawable.background_states_popup);
			llLiveMatchInfoGoals.setLayoutParams(paramLLEdit);
			llLiveMatchInfoGoals.setPadding(pad, pad, pad, pad);
			
			final LinearLayout llLiveMatchInfoDetails = new LinearLayout(activity);
			llLiveMatchInfoDetails.setOrientation(LinearLayout.VERTICAL);

			llLiveMatchInfoDetails.setBackgroundResource(R.drawable.background_states_popup);
			llLiveMatchInfoDetails.setLayoutParams(paramLLEdit);
			llLiveMatchInfoDetails.setPadding(pad, pad, pad, pad);

			
			final LinearLayout llLineup = new LinearLayout(activity);
			llLineup.setOrientation(LinearLayout.VERTICAL);
			
			llLineup.setBackgroundResource(R.drawable.background_states_popup);
			llLineup.setLayoutParams(paramLLEdit);
			
			int countGoals = 0;
			int countDetails = 0;
			
			if (liveMatchInfoExtras != null && liveMatchInfoExtras.size() > 0){
					
				// Each event becomes one item, with the player name and the minute, e.g. "Name
				// 23'".
				for (int i = 0 ; i<liveMatchInfoExtras.size() ; i++){
					
					final LinearLayout llPopupLiveItem = (LinearLayout) layoutInflater.inflate(R.layout.popup_live_item, null);
					
					String text = "";
					
					text += liveMatchInfoExtras.get(i).getPlayerName();							
					text += "    " + liveMatchInfoExtras.get(i).getMinute() + "'";
					
					((TextView)llPopupLiveItem.findViewById(R.id.tvTitle)).setText(text);					

					String extraText = "";
					
					// The extra label is picked in order: penalty, missed penalty, own goal, VAR
					// reason, then assist name. An event of a listed type never shows an assist
					// name.
					if (liveMatchInfoExtras.get(i).getIdEventType().equals("8") || liveMatchInfoExtras.get(i).getIdEventType().equals("12")){ // penalty
						extraText = "   " + activity.getText(R.string.txtPenalty);
					}
					else if (liveMatchInfoExtras.get(i).getIdEventType().equals("9") || liveMatchInfoExtras.get(i).getIdEventType().equals("11")){ // missed penalty
						extraText = "   " + activity.getText(R.string.txtMissedPenalty);
					}
					else if (liveMatchInfoExtras.get(i).getIdEventType().equals("10")) { // OWNGOAL
						extraText = "   " + activity.getText(R.string.txtOwngoal);
					}
					else if (liveMatchInfoExtras.get(i).getIdEventType().equals("33")) { // VAR
						extraText = "   (" + liveMatchInfoExtras.get(i).getVarReason(activity) + ")";
					}
					else if (liveMatchInfoExtras.get(i).getAssistName().equals("") == false){
						extraText = "   (" + liveMatchInfoExtras.get(i).getAssistName() + ")";	
					}
					
					if (extraText.equals("") == false){

						final TextView tvExtraInfo = ((TextView)llPopupLiveItem.findViewById(R.id.tvExtraInfo));
						tvExtraInfo.setVisibility(View.VISIBLE);
						tvExtraInfo.setText(extraText);							
					}							
					
					final ImageView imgLeft = ((ImageView)llPopupLiveItem.findViewById(R.id.ivLeft));
					final ImageView imgRight = ((ImageView)llPopupLiveItem.findViewById(R.id.ivRight));
					
					Drawable d = null;
					
					// Events of other types get no specific drawable here and fall back to the
					// penalty icon below.
					String idEventType = liveMatchInfoExtras.get(i).getIdEventType();
					
					if (idEventType.equals("14")){ // yellow card
						d = activity.getResources().getDrawable(R.drawable.yellowcard);
					}
					else if (idEventType.equals("9") || idEventType.equals("11")){ // missed penalty
						d = activity.getResources().getDrawable(R.drawable.missedpenalty);
					} 
					else if (idEventType.equals("15")){ // 2 yellow => red card
						d = activity.getResources().getDrawable(R.drawable.twoyellowcard);
					} 
					
					else if (idEventType.equals("16")) { // red card
						d = activity.getResources().getDrawable(R.drawable.redcard);
					} 
					
					else if (idEventType.equals("32") && liveMatchInfoExtras.get(i).getEventBelongTo().equals("1")) { // sub in
						d = activity.getResources().getDrawable(R.drawable.subs_in);
					}
					else if (idEventType.equals("20") && liveMatchInfoExtras.get(i).getEventBelongTo().equals("1")) { // sub out
						d = activity.getResources().getDrawable(R.drawable.subs_out);
					}
					
					else if (idEventType.equals("32") && liveMatchInfoExtras.get(i).getEventBelongTo().equals("2")) { // sub in konversely
						d = activity.getResources().getDrawable(R.drawable.subs_in_conversely);
					}
					else if (idEventType.equals("20") && liveMatchInfoExtras.get(i).getEventBelongTo().equals("2")) { // sub out konversely
						d = activity.getResources().getDrawable(R.drawable.subs_out_conversely);
					}
					
					else if (idEventType.equals("33")){ // VAR
						
						// VAR events hide the image on their team's side and show that side's VAR
						// marker.
						if (liveMatchInfoExtras.get(i).getEventBelongTo().equals("1")){
							
							imgLeft.setVisibility(View.GONE);
							
							llPopupLiveItem.findViewById(R.id.varLeft).setVisibility(View.VISIBLE);
							
						}
						else {
							
							imgRight.setVisibility(View.GONE);
							
							llPopupLiveItem.findViewById(R.id.varRight).setVisibility(View.VISIBLE);							
							
						}
					}
					
					
					// eventBelongTo "1" puts the icon on the left. Any other value puts it on the
					// right.
					if (liveMatchInfoExtras.get(i).getEventBelongTo().equals("1")){
						
						if (d != null){
							imgLeft.setImageDrawable(d);							
						}
						else {
							imgLeft.setImageResource(R.drawable.penalty);
						}
					}
					else {
						
						if (d != null){
							imgRight.setImageDrawable(d);
						}
						else {
							imgRight.setImageResource(R.drawable.penalty);
						}
					}
					
					// Substitution events (20 and 32) go to the details tab. Everything else goes
					// to the goals tab and is counted in countGoals.
					if (idEventType.equals("20") || idEventType.equals("32")){
						llLiveMatchInfoDetails.addView(llPopupLiveItem);
						
						countDetails += 1;
					}
					else {
						
						llLiveMatchInfoGoals.addView(llPopupLiveItem);
						countGoals += 1;
					}																					
					
														
				}
									
					
			}
			
			
			// An empty goals tab shows a no-information row. Without a confirmed lineup the top
			// divider goes too, and the divider before the ad is hidden.
			if (countGoals == 0){
				
				final LinearLayout llPopupLiveItem = (LinearLayout) layoutInflater.inflate(R.layout.popup_live_item, null);
				
				((TextView)llPopupLiveItem.findViewById(R.id.tvTitle)).setText(activity.getText(R.string.txtNoInformation));
				
				llLiveMatchInfoGoals.addView(llPopupLiveItem);
				
				// The details tab below repeats the same hiding.
				if (isLineupConfirmed == false){
					popupView.findViewById(R.id.live_popup_divider).setVisibility(View.GONE);
				}
				
				popupView.findViewById(R.id.divider_before_native_ad).setVisibility(View.GONE);
			}
			
			if (countDetails == 0){
				
				final LinearLayout llPopupLiveItem = (LinearLayout) layoutInflater.inflate(R.layout.popup_live_item, null);
				
				((TextView)llPopupLiveItem.findViewById(R.id.tvTitle)).setText(activity.getText(R.string.txtNoInformation));
				
				llLiveMatchInfoDetails.addView(llPopupLiveItem);
				
				if (isLineupConfirmed == false){
					popupView.findViewById(R.id.live_popup_divider).setVisibility(View.GONE);
				}			
				
				popupView.findViewById(R.id.divider_before_native_ad).setVisibility(View.GONE);
				
			}
			
			// Goals is the tab shown first, so the native ad is added after it in the same
			// container.
			llPopupLive.addView(llLiveMatchInfoGoals);
			
			// An ad is tried only when there is something to show. If none is added, the divider
			// before it is hidden.
			if ((countGoals > 0 || countDetails > 0 || isLineupConfirmed)){
				if (NativePopup.addNativeAd(activity, llPopupLive) == false){
					View view = popupView.findViewById(R.id.divider_before_native_ad);
					if (view != null){
						view.setVisibility(View.GONE);
					}
				}			
			}
			
			// With no events and no lineup, the divider is hidden here as well.
			if (countGoals == 0 && countDetails == 0 && isLineupConfirmed == false){
				popupView.findViewById(R.id.live_popup_divider).setVisibility(View.GONE);
			}
									
			
			final RelativeLayout btnPopupLiveGoals = (RelativeLayout)popupView.findViewById(R.id.btnPopupLiveGoals);
			final RelativeLayout btnPopupLiveDetails = (RelativeLayout)popupView.findViewById(R.id.btnPopupLiveDetails);									
			final RelativeLayout btnPopupLiveLineup = (RelativeLayout)popupView.findViewById(R.id.btnPopupLiveLineup);			
			final RelativeLayout btnPopupLiveClose = (RelativeLayout)popupView.findViewById(R.id.btnPopupLiveClose);
			
			final ProgressBar pb_lineup = ((ProgressBar)popupView.findViewById(R.id.pb_lineup));
			final View pb_lineup_dummy = popupView.findViewById(R.id.pb_lineup_dummy);
			
			// Without a confirmed lineup, the whole tab menu is hidden, and with it the details
			// and lineup buttons.
			if (isLineupConfirmed == false){
				
				((LinearLayout)popupView.findViewById(R.id.llPopLiveTopMenu)).setVisibility(View.GONE);
				
				popupView.findViewById(R.id.live_popup_divider).setVisibility(View.GONE);
				
			}
			
			
			// Each tab handler marks its own button with background_states_2 and the others with
			// background_states_3, then swaps the container's only child.
			final View.OnClickListener onClickGoals = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					btnPopupLiveGoals.setBackgroundResource(R.drawable.background_states_2);
					btnPopupLiveDetails.setBackgroundResource(R.drawable.background_states_3);
					btnPopupLiveLineup.setBackgroundResource(R.drawable.background_states_3);
					
					llPopupLive.removeAllViews();
					llPopupLive.addView(llLiveMatchInfoGoals);
				}
			};
			
			btnPopupLiveGoals.setOnClickListener(onClickGoals);
			
			btnPopupLiveDetails.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					btnPopupLiveGoals.setBackgroundResource(R.drawable.background_states_3);
					btnPopupLiveDetails.setBackgroundResource(R.drawable.background_states_2);
					btnPopupLiveLineup.setBackgroundResource(R.drawable.background_states_3);
										
					llPopupLive.removeAllViews();
					llPopupLive.addView(llLiveMatchInfoDetails);
				}
			});
			
			final MyPopup myPopup = new MyPopup(activity, popupView);
			
			btnPopupLiveLineup.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					btnPopupLiveGoals.setBackgroundResource(R.drawable.background_states_3);
					btnPopupLiveDetails.setBackgroundResource(R.drawable.background_states_3);
					btnPopupLiveLineup.setBackgroundResource(R.drawable.background_states_2);
											
					
					// The lineup is downloaded only while llLineup is empty, using the popup's
					// current width to size the field. Later taps show the filled view.
					if (llLineup.getChildCount() == 0){
						
						pb_lineup_dummy.setVisibility(View.GONE);
						pb_lineup.setVisibility(View.VISIBLE);
						
						GUIContentHelper.downloadLineup(activity, downloader, schedule_id, llPopupLive, llLineup, teamname_home, teamname_away, pb_lineup, pb_lineup_dummy, myPopup.getWidth(), liveMatchInfoExtras);	
					}
					else {
						llPopupLive.removeAllViews();
						llPopupLive.addView(llLineup);
					}					
														
				}
			});					
			
			// Tapping any tab's content closes the popup.
			llLiveMatchInfoGoals.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					myPopup.dismiss();					
				}
			});			
			
			llLiveMatchInfoDetails.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					myPopup.dismiss();					
				}
			});		
						
			llLineup.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					myPopup.dismiss();
				}
			});	
			
			btnPopupLiveClose.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					myPopup.dismiss();
				}
			});						
																	
			myPopup.show(v, 0.9f);									

		}
		catch (Exception ex){
			Globals.log(ex);
		}
		
	}
	
	
	
	/**
	 * Opens a popup listing the matches behind a scorer's entry, one row per item with date and
	 * short team names. An empty list gives one no-information row. Content that parses to null
	 * throws, the error is logged, and no popup appears.
	 */
	public static void showTopScorerInfoExtraPopup(final String content, final Activity activity, final View v){
	
		try {
				
			Type listType = new TypeToken<ArrayList<TopscorerInfoExtra>>(){}.getType();
				
			Gson gson = new Gson();
			final ArrayList<TopscorerInfoExtra> list = gson.fromJson(content, listType);					
				
			LayoutInflater layoutInflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
			
			final LinearLayout popupView = (LinearLayout) layoutInflater.inflate(R.layout.popup_topscorer, null);			
			
		
			final LinearLayout llPopupTopScorer = (LinearLayout)popupView.findViewById(R.id.llPopupTopScorer);			
			
			boolean anything = false;
			
			if (list.size() > 0){
				
				for (int i = 0 ; i<list.size() ; i++){
											
					LinearLayout llPopupTopScorerItem = (LinearLayout) layoutInflater.inflate(R.layout.popup_topscorer_item, null);
					
					TextView tvMatchTime = ((TextView)llPopupTopScorerItem.findViewById(R.id.tvMatchTime));
					
					TextView tvTeams = ((TextView)llPopupTopScorerItem.findViewById(R.id.tvTeams));					

					// The dots are removed from the start text before the date conversion.
					tvMatchTime.setText(Globals.convertUtcMatchDateToPhoneTimeZone_Short(list.get(i).getMatchStart().replace(".", "")));
					tvTeams.setText(list.get(i).getTeamHomeShortName() + "-" + list.get(i).getTeamAwayShortName());					
					
					llPopupTopScorer.addView(llPopupTopScorerItem);
					
					anything = true;
													
				}
									
					
			}
						
			
			// Reached only with an empty list, since every item sets anything.
			if (anything == false){				
				
				LinearLayout llPopupLiveItem = (LinearLayout) layoutInflater.inflate(R.layout.popup_live_item, null);
				
				((TextView)llPopupLiveItem.findViewById(R.id.tvTitle)).setText(activity.getText(R.string.txtNoInformation));
				
				llPopupTopScorer.addView(llPopupLiveItem);			
				
			}			
			
			final MyPopup myPopup = new MyPopup(activity, popupView);			
									
			llPopupTopScorer.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					myPopup.dismiss();
				}
			});	
						
																	
			myPopup.show(v, 0.7f);									

		}
		catch (Exception ex){
			Globals.log(ex);
		}
		
	}
	
	/**
	 * Opens a popup with one row per TeamCounter item, showing getIdTeam and the counter. An empty
	 * list gives one no-information row.
	 */
	public static void showTeamCounterPopup(final String content, final Activity activity, final View v){
		
		try {
				
			Type listType = new TypeToken<ArrayList<TeamCounter>>(){}.getType();
				
			Gson gson = new Gson();
			final ArrayList<TeamCounter> list = gson.fromJson(content, listType);					
				
			LayoutInflater layoutInflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
			
			final LinearLayout popupView = (LinearLayout) layoutInflater.inflate(R.layout.popup_teamcounter, null);			
			
		
			final LinearLayout llPopupTeamCounter = (LinearLayout)popupView.findViewById(R.id.llPopupTeamCounter);			
			
			boolean anything = false;
			
			if (list.size() > 0){
				
				for (int i = 0 ; i<list.size() ; i++){
											
					LinearLayout llPopupTeamCounterItem = (LinearLayout) layoutInflater.inflate(R.layout.popup_teamcounter_item, null);
					
					TextView tvPlayerName = ((TextView)llPopupTeamCounterItem.findViewById(R.id.tvPlayerName));
					
					TextView tvCounter = ((TextView)llPopupTeamCounterItem.findViewById(R.id.tvCounter));					

					// The name column is filled from getIdTeam.
					tvPlayerName.setText(list.get(i).getIdTeam());
					tvCounter.setText(list.get(i).getCounter());					
					
					llPopupTeamCounter.addView(llPopupTeamCounterItem);
					
					anything = true;
													
				}
									
					
			}
						
			
			if (anything == false){				
				
				LinearLayout llPopupLiveItem = (LinearLayout) layoutInflater.inflate(R.layout.popup_live_item, null);
				
				((TextView)llPopupLiveItem.findViewById(R.id.tvTitle)).setText(activity.getText(R.string.txtNoInformation));
				
				llPopupTeamCounter.addView(llPopupLiveItem);			
				
			}			
			
			final MyPopup myPopup = new MyPopup(activity, popupView);			
									
			llPopupTeamCounter.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					myPopup.dismiss();
				}
			});	
						
																	
			myPopup.show(v, 0.8f);									

		}
		catch (Exception ex){
			Globals.log(ex);
		}
		
	}
	
	
	/**
	 * Cuts a name at its first "(", dropping the character just before it. "Team B (2)" becomes
	 * "Team B". A name starting with "(" makes substring throw, and the caller's catch handles it.
	 */
	private static String trimParenthesesFromTeamName(String teamName) {
		
		if (teamName.contains("(")) {
			teamName = teamName.substring(0, teamName.indexOf("(") - 1);
		}

		return teamName;
	}
	
	
	/**
	 * Maps status ids "1" to "17" to their localized texts. Null and any other id return "", which
	 * setStatusText treats as "write nothing".
	 */
	private static String getStatusText(final Activity activity, final String id_status){
			
			if (id_status == null){
					
				return "";
			}
			
			if (id_status.equals("1")) {
	
				return activity.getText(R.string.statusId1).toString();
	
			} else if (id_status.equals("2")) {
	
				return activity.getText(R.string.statusId2).toString();
	
			} else if (id_status.equals("3")) {
	
				return activity.getText(R.string.statusId3).toString();
	
			} else if (id_status.equals("4")) {
	
				return activity.getText(R.string.statusId4).toString();
	
			} else if (id_status.equals("5")) {
	
				return activity.getText(R.string.statusId5).toString();
	
			} else if (id_status.equals("6")) {
	
				return activity.getText(R.string.statusId6).toString();
	
			} else if (id_status.equals("7")) {
	
				return activity.getText(R.string.statusId7).toString();
	
			} else if (id_status.equals("8")) {
	
				return activity.getText(R.string.statusId8).toString();
	
			} else if (id_status.equals("9")) {
	
				return activity.getText(R.string.statusId9).toString();
	
			} else if (id_status.equals("10")) {
	
				return activity.getText(R.string.statusId10).toString();
	
			} else if (id_status.equals("11")) {
	
				return activity.getText(R.string.statusId11).toString();
	
			} else if (id_status.equals("12")) {
	
				return activity.getText(R.string.statusId12).toString();
	
			} else if (id_status.equals("13")) {
	
				return activity.getText(R.string.statusId13).toString();
	
			} else if (id_status.equals("14")) {
	
				return activity.getText(R.string.statusId14).toString();
	
			} else if (id_status.equals("15")) {
	
				return activity.getText(R.string.statusId15).toString();
	
			} else if (id_status.equals("16")) {
	
				return activity.getText(R.string.statusId16).toString();
	
			} else if (id_status.equals("17")) {
	
				return activity.getText(R.string.statusId17).toString();
	
			}
	
			return "";
	}
	
	
	/**
	 * Only shows the groups button. false leaves it in whatever state it already has.
	 */
	private static void showOrHideCLELButtons(boolean showGroupsButton, View tlGroups){
		
		if (showGroupsButton){
						
			try {
				
				View v = tlGroups.findViewById(R.id.btnCLELGroups);
				
				if (v != null){
					v.setVisibility(View.VISIBLE);
				}
				
			}
			catch (Exception ex){
				Globals.log(ex);	
			}					
				
		}
		
	}
	
	
	/**
	 * Rebuilds every standings group from content, a JSON list of groups. Each group gets its own
	 * table view, filled by getStandingFill with the group name as its title. The shared legend is
	 * then rebuilt from all groups.
	 */
	public static void fillMultipleStanding(final Activity activity, final View.OnClickListener onClickListener, final Animation animLayout, final TableLayout tlGroups,
			final TableLayout tlShortInfo, final String content, final boolean showGroupsButton, final boolean isCLEL){
		
		try {
		
			// Null or empty content returns before anything is cleared, so the old tables stay.
			if (content == null || content.equals("")){
				return;
			}
			
			showOrHideCLELButtons(showGroupsButton, tlGroups);
		
			Gson gson = new Gson();		
			
			Type listType = null;		
			
			listType = new TypeToken<ArrayList<GroupStanding>>(){}.getType();
			ArrayList<GroupStanding> listGroupStanding = gson.fromJson(content, listType);
	
			// The groups table is emptied here, so the getChildAt lookup below finds no child and
			// every group gets a freshly inflated view.
			tlGroups.removeAllViews();
			
			for (int cnt=0 ; cnt<listGroupStanding.size() ; cnt++){
								
				
				View view = tlGroups.getChildAt(cnt+1);
				boolean viewCreated = false;
				
				
				if (view == null){
					view = activity.getLayoutInflater().inflate(R.layout.standings_group, null);
					viewCreated = true;
				}
				
				// The view is filled before it is attached, so the row animations are set up on a
				// detached view.
				getStandingFill(activity, onClickListener, view, listGroupStanding.get(cnt).getStandings(), animLayout, isCLEL);
				
											
				((TextView) view.findViewById(R.id.teamname)).setText(listGroupStanding.get(cnt).getGroupName(activity));
				
				if (viewCreated){
					tlGroups.addView(view);
				}
			}
			
			// The legend is built from every group, not just the first.
			fillStandingInfoExplanation(activity, listGroupStanding, tlShortInfo);												
							
		} 
		catch (Exception ex) {
			Globals.log(ex);
		}
	}
	
	
	/**
	 * Builds the legend of standings colors. It holds one row per distinct info id, in the order
	 * first seen across all groups, with its color circle and long text. The legend is hidden when
	 * no id qualifies.
	 */
	private static void fillStandingInfoExplanation(final Activity activity, final ArrayList<GroupStanding> listGroupStanding, final TableLayout tlStandingInfoExplain){
		
		try {

			tlStandingInfoExplain.removeAllViews();
			
			tlStandingInfoExplain.setBackgroundResource(R.drawable.rounded_theme3);
						
			// The list keeps first-seen order. Ids 1, 1, 3, 0, 5 give legend rows for 1, 3 and 5.
			List<String> infoIds_unique = new ArrayList<String>();
			
			for (GroupStanding g : listGroupStanding){
				
				for (Standings standings : g.getStandings()){
					
					// "0" and "22" are left out. getStandingInfoTextFromIdLong returns no text for
					// "22".
					if (infoIds_unique.contains(standings.infoId) == false && standings.infoId.equals("0") == false && standings.infoId.equals("22") == false){
						infoIds_unique.add(standings.infoId);
					}
					
				}				
				
			}
			
			for (String id : infoIds_unique){
				
				View view = activity.getLayoutInflater().inflate(R.layout.standing_info_explanation_row, null);
				
				TextView tv = (TextView)view.findViewById(R.id.position);
				
				
				setStandingPositionColor(id, tv);
				
				
				((TextView)view.findViewById(R.id.tvInfoLong)).setText(getStandingInfoTextFromIdLong(activity, id));
				
				tlStandingInfoExplain.addView(view);
				
				
			}
			
			// An empty legend is hidden, so no blank rounded box shows.
			if (infoIds_unique.size() == 0){
				tlStandingInfoExplain.setVisibility(View.GONE);
			}
			else {
				tlStandingInfoExplain.setVisibility(View.VISIBLE);				
			}
			
					
		} 
		catch (Exception ex) {
			Globals.log(ex);
		}

		
	}
	
	
	/**
	 * Downloads a team's squad on a worker thread, using request "91" with a tid parameter. A
	 * reply starting with "{" is passed to the main thread, where the squad is filled and swapped
	 * into the popup. Any other reply only stops the progress bar.
	 */
	public static void downloadPlayers(final Activity activity,
									   final Downloader downloader,
									   final String idTeam,
									   final LinearLayout llPopupStanding,
									   final LinearLayout llStandingsPlayers,
									   final ProgressBar pbPlayers,
									   final View pb_players_dummy){
		try {
			
			// The reply text goes from the worker thread to the handler through this unattached
			// TextView.
			final TextView tvDownloader = new TextView(activity);
			
			// The no-argument Handler binds to the looper of the calling thread, so this method
			// must be called from the main thread for the UI work in handleMessage.
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {

					try {
											
						// Both messages end the progress state. Only message 0 changes the popup's
						// content.
						pbPlayers.setVisibility(View.GONE);
						pb_players_dummy.setVisibility(View.VISIBLE);
						
						if (msg.what == 0) {

							String content = tvDownloader.getText().toString();
													
							GUIContentHelper.fillPlayers(activity, content, llStandingsPlayers);
							
							llPopupStanding.removeAllViews();
							llPopupStanding.addView(llStandingsPlayers);
												
						}

					} catch (Exception ex) {

						;
					}
				}
			};

			Thread thread = new Thread() {
				public void run() {

					try {

						String content = downloader.getFromServer(activity, "91", "&tid=" + idTeam);
						
						// Message 0 means a reply starting with "{". Message 1 covers every other
						// reply and every exception.
						if (content.startsWith("{")){
							
							tvDownloader.setText(content);
							handler.sendEmptyMessage(0);
						}
						else {
							handler.sendEmptyMessage(1);
						}
						
					} catch (Exception ex) {
						handler.sendEmptyMessage(1);
					}

				}
			};
			
			thread.start();
		}
		catch (Exception ex) {
			Globals.log(ex);
		}
	}
	
	
	/**
	 * Checks that the lineup JSON has 22 placed players. It counts one per goalkeeper, plus the
	 * sizes of the defender, midfielder and forward lists for both teams. Any parse or null-team
	 * error gives false.
	 */
	private static boolean fieldReady(final String jsonLineup){
		
		try {
			
			Gson gson = new Gson();		
					
			Lineup lineup = gson.fromJson(jsonLineup, new TypeToken<Lineup>(){}.getType());
			
			int playersFound = 0;
			
			// A team with 1 goalkeeper, 4 defenders, 4 midfielders and 2 forwards counts 11. Two
			// such teams give 22 and pass, and a list one player short gives 21 and fails.
			if (lineup.getTeamHome().getGoalKeeper() != null){
				playersFound += 1;
			}
			
			if (lineup.getTeamHome().getDefenders() != null){
				playersFound += lineup.getTeamHome().getDefenders().size();
			}
			
			if (lineup.getTeamHome().getMidfielders() != null){
				playersFound += lineup.getTeamHome().getMidfielders().size();
			}
			
			if (lineup.getTeamHome().getForwarders() != null){
				playersFound += lineup.getTeamHome().getForwarders().size();
			}
			
			
			if (lineup.getTeamAway().getGoalKeeper() != null){
				playersFound += 1;
			}
			
			if (lineup.getTeamAway().getDefenders() != null){
				playersFound += lineup.getTeamAway().getDefenders().size();
			}
			
			if (lineup.getTeamAway().getMidfielders() != null){
				playersFound += lineup.getTeamAway().getMidfielders().size();
			}
			
			if (lineup.getTeamAway().getForwarders() != null){
				playersFound += lineup.getTeamAway().getForwarders().size();
			}
			
			// Two full teams of eleven players
			return playersFound == 22;
		}
		catch (Exception ex){
			Globals.log(ex);
			
			// false sends downloadLineup to the plain text list.
			return false;
		}
		
		
	}
	
	
	/**
	 * Downloads a match lineup on a worker thread, using request "80" with an idl parameter. On
	 * the main thread it draws either the field view or the text list, then swaps it into the
	 * popup.
	 */
	public static void downloadLineup(final Activity activity,
			   						  final Downloader downloader,
			   						  final String idSchedule,
			   						  final LinearLayout llPopupLive,
			   						  final LinearLayout llLineup,
			   						  final String teamname_home,
			   						  final String teamname_away,
			   						  final ProgressBar pbLineup,
			   						  final View pbLineup_dummy,
			   						  final int popupWidth,
			   						  final List<LiveMatchInfoExtra> liveMatchInfoExtras){
		
		try {
			
			final TextView tvDownloader = new TextView(activity);
			
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {

					try {
											
						pbLineup.setVisibility(View.GONE);
						pbLineup_dummy.setVisibility(View.VISIBLE);
						
						if (msg.what == 0) {

							String content = tvDownloader.getText().toString();
													
							// The field view is used only when the tournament prefix is not "Z2"
							// and all 22 positions are present. Otherwise the text list gets a
							// bottom padding of one page margin.
							if (Globals.TournamentPrefix.equals("Z2") == false && fieldReady(content)){
								
								GUIContentHelper.fillLineupSoccerField(activity, content, llLineup, teamname_home, teamname_away, popupWidth, liveMatchInfoExtras);
							}
							else {
																			
								// The padding is set before the list is filled, so it stays after
								// the refill.
								final int pad = activity.getResources().getDimensionPixelSize(R.dimen.PageMargin);
								llLineup.setPadding(0, 0, 0, pad);
								
								GUIContentHelper.fillLineup(activity, content, llLineup, teamname_home, teamname_away);
								
							}	
							
							llPopupLive.removeAllViews();
							llPopupLive.addView(llLineup);
												
						}

					} catch (Exception ex) {

						;
					}
				}
			};

			Thread thread = new Thread() {
				public void run() {

					try {

						String content = downloader.getFromServer(activity, "80", "&idl=" + idSchedule);
						
						// Only a reply that starts with "{" is handed on. Any other reply sends
						// message 1, which ends the progress and keeps the current tab.
						if (content.startsWith("{")){
							
							tvDownloader.setText(content);
							handler.sendEmptyMessage(0);
						}
						else {
							handler.sendEmptyMessage(1);
						}
						
					} catch (Exception ex) {
						handler.sendEmptyMessage(1);
					}

				}
			};
			
			thread.start();
		}
		catch (Exception ex) {
			Globals.log(ex);
		}
		
	}
	
	
	/**
	 * Fills the squad list in a fixed order: coach, goalkeepers, defenders, midfielders, forwards,
	 * then other players with no position label. The coach is colored colorMyGreen, the others
	 * font_color_on_popup.
	 */
	private static void fillPlayers(final Activity activity, final String jsonPlayers, final LinearLayout llStandingsPlayers){
		
		try {		
		
			llStandingsPlayers.removeAllViews();
			
			Gson gson = new Gson();		
					
			TeamPlayers players = gson.fromJson(jsonPlayers, new TypeToken<TeamPlayers>(){}.getType());
			
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			// A null coach or an empty coach name adds nothing, and addPlayer catches the error.
			addPlayer(inflater, llStandingsPlayers, players.getCoach(), activity.getResources().getText(R.string.txtLineupTypeCOACH).toString(), GUIContentHelper.getColorFromAttr(activity, R.attr.colorMyGreen));
			
			addPlayers(inflater, llStandingsPlayers, players.getGoalKeepers(), activity.getResources().getText(R.string.txtLineupTypeGK).toString(), GUIContentHelper.getColorFromAttr(activity, R.attr.font_color_on_popup));
			
			addPlayers(inflater, llStandingsPlayers, players.getDefenders(), activity.getResources().getText(R.string.txtLineupTypeDEF).toString(), GUIContentHelper.getColorFromAttr(activity, R.attr.font_color_on_popup));
			
			addPlayers(inflater, llStandingsPlayers, players.getMidfielders(), activity.getResources().getText(R.string.txtLineupTypeMID).toString(), GUIContentHelper.getColorFromAttr(activity, R.attr.font_color_on_popup));
			
			addPlayers(inflater, llStandingsPlayers, players.getForwarders(), activity.getResources().getText(R.string.txtLineupTypeFWD).toString(), GUIContentHelper.getColorFromAttr(activity, R.attr.font_color_on_popup));
			
			// The remaining players get an empty label, shown as a single space.
			addPlayers(inflater, llStandingsPlayers, players.getPlayers(), "", GUIContentHelper.getColorFromAttr(activity, R.attr.font_color_on_popup));
			
		}		
		catch (Exception ex){
			Globals.log(ex);
		}	
		
		
	}
	
	/**
	 * Fills the lineup as text. Each team gets a header row, then goalkeeper, starters, defenders,
	 * midfielders, forwards, coach and substitutes. The coach is shown in colorMyGreen and the
	 * substitutes in colorMyRed.
	 */
	private static void fillLineup(final Activity activity, final String jsonLineup, final LinearLayout llLineup, final String teamname_home, final String teamname_away){
	
		try {		
		
			llLineup.removeAllViews();
			
			Gson gson = new Gson();		
					
			Lineup lineup = gson.fromJson(jsonLineup, new TypeToken<Lineup>(){}.getType());
			
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
			// The home block is fully built before the away block, so the list reads home then
			// away.
			addTeamHeader(activity, inflater, llLineup, lineup.getTeamHome().getTeamLogoGuid(), teamname_home, lineup.getFormationHome());
			addPerson(inflater, llLineup, lineup.getTeamHome().getGoalKeeper(), activity.getResources().getText(R.string.txtLineupTypeGK).toString(), GUIContentHelper.getColorFromAttr(activity, R.attr.font_color_on_popup));
			addPersons(inflater, llLineup, lineup.getTeamHome().getStarters(), activity.getResources().getText(R.string.txtLineupTypeSTART).toString(), GUIContentHelper.getColorFromAttr(activity, R.attr.font_color_on_popup));
			addPersons(inflater, llLineup, lineup.getTeamHome().getDefenders(), activity.getResources().getText(R.string.txtLineupTypeDEF).toString(), GUIContentHelper.getColorFromAttr(activity, R.attr.font_color_on_popup));
			addPersons(inflater, llLineup, lineup.getTeamHome().getMidfielders(), activity.getResources().getText(R.string.txtLineupTypeMID).toString(), GUIContentHelper.getColorFromAttr(activity, R.attr.font_color_on_popup));
			addPersons(inflater, llLineup, lineup.getTeamHome().getForwarders(), activity.getResources().getText(R.string.txtLineupTypeFWD).toString(), GUIContentHelper.getColorFromAttr(activity, R.attr.font_color_on_popup));
			addPerson(inflater, llLineup, lineup.getTeamHome().getCoach(), activity.getResources().getText(R.string.txtLineupTypeCOACH).toString(), GUIContentHelper.getColorFromAttr(activity, R.attr.colorMyGreen));
			addPersons(inflater, llLineup, lineup.getTeamHome().getSubstitutions(), activity.getResources().getText(R.string.txtLineupTypeSUBST).toString(), GUIContentHelper.getColorFromAttr(activity, R.attr.colorMyRed));
			
			addTeamHeader(activity, inflater, llLineup, lineup.getTeamAway().getTeamLogoGuid(), teamname_away,  lineup.getFormationAway());
			addPerson(inflater, llLineup, lineup.getTeamAway().getGoalKeeper(), activity.getResources().getText(R.string.txtLineupTypeGK).toString(), GUIContentHelper.getColorFromAttr(activity, R.attr.font_color_on_popup));
			addPersons(inflater, llLineup, lineup.getTeamAway().getStarters(), activity.getResources().getText(R.string.txtLineupTypeSTART).toString(), GUIContentHelper.getColorFromAttr(activity, R.attr.font_color_on_popup));
			addPersons(inflater, llLineup, lineup.getTeamAway().getDefenders(), activity.getResources().getText(R.string.txtLineupTypeDEF).toString(), GUIContentHelper.getColorFromAttr(activity, R.attr.font_color_on_popup));
			addPersons(inflater, llLineup, lineup.getTeamAway().getMidfielders(), activity.getResources().getText(R.string.txtLineupTypeMID).toString(), GUIContentHelper.getColorFromAttr(activity, R.attr.font_color_on_popup));
			addPersons(inflater, llLineup, lineup.getTeamAway().getForwarders(), activity.getResources().getText(R.string.txtLineupTypeFWD).toString(), GUIContentHelper.getColorFromAttr(activity, R.attr.font_color_on_popup));
			addPerson(inflater, llLineup, lineup.getTeamAway().getCoach(), activity.getResources().getText(R.string.txtLineupTypeCOACH).toString(), GUIContentHelper.getColorFromAttr(activity, R.attr.colorMyGreen));
			addPersons(inflater, llLineup, lineup.getTeamAway().getSubstitutions(), activity.getResources().getText(R.string.txtLineupTypeSUBST).toString(), GUIContentHelper.getColorFromAttr(activity, R.attr.colorMyRed));
			
		}		
		catch (Exception ex){
			Globals.log(ex);
		}	
	}
	
	
	/**
	 * Draws the lineup on a LineupView sized from popupWidth. Below the field are team rows,
	 * substitutes, coaches and an optional label row. On OutOfMemoryError it falls back to the
	 * text list.
	 */
	private static void fillLineupSoccerField(final Activity activity,
			 final String jsonLineup,
			 final LinearLayout llLineup,
			 final String teamname_home,
			 final String teamname_away,
			 final int popupWidth,
			 final List<LiveMatchInfoExtra> liveMatchInfoExtras){
	
		try {								
			
			int spaceBetweenPersons = activity.getResources().getDimensionPixelOffset(R.dimen.ElementMargin);
			int marginSides = activity.getResources().getDimensionPixelSize(R.dimen.PageMargin);
			
			// Eleven slots, after two side gaps, shrunk to 80%. A 1000 px popup with 16 px gaps
			// gives 968 / 11 = 88 by integer division, times 0.8, which is 70 px.
			int playerSize = (int)(((popupWidth - spaceBetweenPersons*2)/11) * 0.8f);
			
			
			int teamRowSize = activity.getResources().getDimensionPixelSize(R.dimen.teamLogoSizeMiddle);						
			
			llLineup.removeAllViews();
			
			Gson gson = new Gson();		
					
			Lineup lineup = gson.fromJson(jsonLineup, new TypeToken<Lineup>(){}.getType());								
			
			// Height of the field, proportional to its width
			int height = (int)(popupWidth * 1.5132743f);
			int width = popupWidth;
			

			// Only coaches with a non-empty name add a row below the field, so 0 to 2 rows.
			int coaches = 0;
			
			if (lineup.getTeamHome().getCoach() != null && lineup.getTeamHome().getCoach().getPersonName().equals("") == false){
				coaches += 1;
			}
			
			if (lineup.getTeamAway().getCoach() != null && lineup.getTeamAway().getCoach().getPersonName().equals("") == false){
				coaches += 1;
			}
			
			// spectators and venues
			int labelHeight = 0;
			
			// The label row takes one team row plus three gaps. With 60 px rows and 16 px gaps
			// that is 108 px. Without spectators or venue it takes 0.
			if (lineup.getSpectators().equals("") == false || lineup.getVenueName().equals("") == false) {
				labelHeight = teamRowSize + spaceBetweenPersons + spaceBetweenPersons + spaceBetweenPersons;				
			}		
			
			// Two team rows, plus one player row per substitute and coach, plus one margin per row
			// and 7 more. With 60 px team rows, 70 px player rows, 16 px margins, 14 substitutes
			// and 2 coaches: 120 + 1120 + 16 × 23 = 1608 px.
			int teamsHeight = (teamRowSize * 2) +
					(playerSize * (lineup.getTeamHome().getSubstitutions().size() + lineup.getTeamAway().getSubstitutions().size() + coaches)) + 
					marginSides * (7 + (lineup.getTeamHome().getSubstitutions().size() + lineup.getTeamAway().getSubstitutions().size() + coaches));
			
			
			
			final LineupView lineupView = new LineupView(activity, width, height, teamsHeight, lineup, liveMatchInfoExtras,
					trimParenthesesFromTeamName(teamname_home),
					trimParenthesesFromTeamName(teamname_away));
			
			// The total height is field plus team area plus label row. A 1000 px width gives a
			// field of about 1513 px, so with the figures above the view is 3229 px tall.
			lineupView.setLayoutParams(new LinearLayout.LayoutParams(width, height + teamsHeight + labelHeight));
			
			llLineup.addView(lineupView);
		}		
		catch (OutOfMemoryError er){
			
			// The fallback is the same text list used when the field is not ready.
			try {
				GUIContentHelper.fillLineup(activity, jsonLineup, llLineup, teamname_home, teamname_away);		
			}
			catch (Exception ex2){
				Globals.log(ex2);
			}
			
		}
		catch (Exception ex){
			Globals.log(ex);
		}	
	}
	
	
	/**
	 * Adds a lineup team header with the upper-cased name, cut at any "(", the logo if logos are
	 * on, and the formation text.
	 */
	private static void addTeamHeader(final Activity activity, final LayoutInflater inflater, final LinearLayout llLineup, final String logoGuid,  final String teamname, final String formation){
		
		try {
			
		// The row is inflated without a parent, so the layout's own root params are not applied
		// before addView.
		LinearLayout llTeamHeader = (LinearLayout) inflater.inflate(R.layout.popup_lineup_teamheader, null);
			
		((TextView)llTeamHeader.findViewById(R.id.tvTeamName)).setText(trimParenthesesFromTeamName(teamname.toUpperCase()));
		
		ImageView imgTeamLogo = (ImageView)llTeamHeader.findViewById(R.id.ivRightLogo);
		
		boolean showLogos = Globals.getSettingsOnline(activity).showTeamLogos();				
		if (showLogos){
					
			Team.setTeamLogo(activity, imgTeamLogo, logoGuid);
		}
		else {
			imgTeamLogo.setVisibility(View.GONE);
		}
		
		((TextView)llTeamHeader.findViewById(R.id.tvFormation)).setText(formation);
		
		llLineup.addView(llTeamHeader);
		
		}
		catch (Exception ex) {
			Globals.log(ex);
		}		
	}
	
	
	/**
	 * Adds one lineup row per item. A null list throws at size(), and the error is logged. Rows
	 * added before an error stay.
	 */
	private static void addPersons(final LayoutInflater inflater, final LinearLayout llLineup, final ArrayList<LineupItem> listLineupItem, final String playerPosition, final int color) {
	
		try {
			for (int i=0 ; i<listLineupItem.size() ; i++){
				addPerson(inflater, llLineup, listLineupItem.get(i), playerPosition, color);
			}
		}
		catch (Exception ex) {
			Globals.log(ex);
		}		
		
	}
	
	/**
	 * Adds one lineup row with shirt number, name and a position label. An empty name is skipped.
	 */
	private static void addPerson(final LayoutInflater inflater, final LinearLayout llLineup, final LineupItem lineupItem, final String playerPosition, final int color) {
		
		try {
			
			if (lineupItem.getPersonName().equals("")){
				return;
			}
			
			LinearLayout llRowLineup = (LinearLayout) inflater.inflate(R.layout.popup_lineup_item, null);
			
			TextView tvNumber = ((TextView)llRowLineup.findViewById(R.id.tvPlayerNumber));
			TextView tvName = ((TextView)llRowLineup.findViewById(R.id.tvPersonName));
			TextView tvPosition = ((TextView)llRowLineup.findViewById(R.id.tvPlayerPosition));
			
			// Color.WHITE means "keep the layout colors", so white can never be forced as text
			// color here.
			if (color != Color.WHITE) {

				
				tvNumber.setTextColor(color);
				tvName.setTextColor(color);
				tvPosition.setTextColor(color);			
			}
			
			// A shirt number of "" or "0" is shown as "-".
			if (lineupItem.getShirtNumber().equals("") || lineupItem.getShirtNumber().equals("0")){
				tvNumber.setText("-");	
			}
			else {
				tvNumber.setText(lineupItem.getShirtNumber());				
			}
				
			tvName.setText(lineupItem.getPersonName());			
			// The trailing space keeps the label off the next element, and an empty label becomes
			// a single space.
			tvPosition.setText(playerPosition + " ");
			
			llLineup.addView(llRowLineup);
		}
		catch (Exception ex) {
			Globals.log(ex);
		}		
	}
	
	
	/**
	 * Adds one squad row per item. A null list is logged, and the section is skipped.
	 */
	private static void addPlayers(final LayoutInflater inflater, final LinearLayout llPlayers, final ArrayList<TeamPlayerItem> listPlayerItem, final String playerPosition, final int color) {
		try {
			for (int i=0 ; i<listPlayerItem.size() ; i++){
				addPlayer(inflater, llPlayers, listPlayerItem.get(i), playerPosition, color);
			}
		}
		catch (Exception ex) {
			Globals.log(ex);
		}		
	}
	
	/**
	 * Adds one squad row, with the same rules as addPerson: an empty name is skipped, white keeps
	 * the layout colors, and "" or "0" shows "-". It uses the standings squad layout.
	 */
	private static void addPlayer(final LayoutInflater inflater, final LinearLayout llPlayers, final TeamPlayerItem playerItem, final String playerPosition, final int color) {
		
		try {
			
			if (playerItem.getPersonName().equals("")){
				return;
			}
			
			LinearLayout llRowPlayer = (LinearLayout) inflater.inflate(R.layout.popup_standings_players_item, null);
			
			TextView tvNumber = ((TextView)llRowPlayer.findViewById(R.id.tvPlayerNumber));
			TextView tvName = ((TextView)llRowPlayer.findViewById(R.id.tvPersonName));
			TextView tvPosition = ((TextView)llRowPlayer.findViewById(R.id.tvPlayerPosition));
			
			if (color != Color.WHITE) {

				
				tvNumber.setTextColor(color);
				tvName.setTextColor(color);
				tvPosition.setTextColor(color);			
			}
			
			if (playerItem.getShirtNumber().equals("") || playerItem.getShirtNumber().equals("0")){
				tvNumber.setText("-");	
			}
			else {
				tvNumber.setText(playerItem.getShirtNumber());				
			}
				
			tvName.setText(playerItem.getPersonName());			
			tvPosition.setText(playerPosition + " ");
			
			llPlayers.addView(llRowPlayer);
		}
		catch (Exception ex) {
			Globals.log(ex);
		}		
	}


	/**
	 * On API 26 and later, both notification preferences are stored as true and the exit bar is
	 * hidden. Older versions are left unchanged.
	 */
	public static void maybeHideXClose(final Activity activity) {

		try {

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("PREF_NOTIFICATIONS_TURNED_ON", true);
				editor.putBoolean("PREF_NEVER_SHOW_AGAIN", true);
				editor.commit();

				((LinearLayout) activity.findViewById(R.id.llExit)).setVisibility(View.GONE);
			}
		}
		catch (Exception ex) {

		}
	}

	/**
	 * Sets the row animation duration from GEN_ANIM, the same preference toggleAnimation reads: 0
	 * ms when off, 300 ms otherwise. A missing preference counts as on.
	 */
	public static void setAnimDurationBasedOnSetting(final Context context, final Animation anim){
	
		try {
			
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			boolean isAnim = prefs.getBoolean("GEN_ANIM", true);
		
			if (isAnim == false){
				anim.setDuration(0);
			}
			else {
				anim.setDuration(300);
			}			
		}
		catch (Exception ex){
			Globals.log(ex);
		}
		
	}
	
	
	public static void onTabChangeEffect(final Activity activity){

	}

	
}
