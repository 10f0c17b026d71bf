/*
 * Live screen that shows one of five feeds chosen by onClickLive: live matches, cup, and three
 * European competitions that share package 62 and differ by _pageIndex. currentView "0" shows the
 * match list parsed from cacheFile; "1" shows group standings fetched by downloadCLEL into a
 * "CACHE_" file. While the activity is resumed, a one-second timer redraws countdowns and
 * periodically reloads the list. loadContentView replaces the whole layout and rebinds every view
 * field and listener, so it must run after each layout switch before those fields are used. Row
 * clicks open a standings popup for group rows or a match-details popup for match rows.
 */
package com.renretia.apps.argentina.free;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renretia.apps.footballgeneral.AnimationsHelper;
import com.renretia.apps.footballgeneral.GUICLELHelper;
import com.renretia.apps.footballgeneral.GUIContentHelper;
import com.renretia.apps.footballgeneral.Globals;
import com.renretia.apps.footballgeneral.InAppPurchaseHelper;
import com.renretia.apps.footballgeneral.NotificationFavorites;
import com.renretia.apps.footballgeneral.PurchaseActivity;
import com.renretia.apps.footballgeneral.RobotoTextView;
import com.renretia.apps.footballgeneral.contracts.GroupStanding;
import com.renretia.apps.footballgeneral.contracts.Live;
import com.renretia.apps.footballgeneral.contracts.Standings;

import java.io.StringReader;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class TableLive extends TabBaseNew implements View.OnClickListener {
	/**
	 * Created in each onResume and cancelled and nulled in onPause, so only one tick timer runs.
	 */
	private Timer myTimer;
	/**
	 * Tick counter: each tick before 60 only redraws countdowns; at 60 a full refresh runs and the
	 * counter goes back to 1. The first full refresh comes at tick 60, and later ones every 59
	 * ticks.
	 */
	private int timerCount = 0;
	/**
	 * "0" for the matches view, "1" for the groups view; compared as strings with view tags.
	 */
	private String currentView = "0";

	private View _rlLiveHeader1;
	private Spinner _spinnerCLEL;
	private RobotoTextView _btnCLELGroups;
	private TableLayout _tableLayout;
	/**
	 * Lets only the first onResume trigger the initial download.
	 */
	private boolean _firstTime = true;
	private RobotoTextView _tvRemoveAds;

	/**
	 * Set to true on every layout rebuild so the selection event the new spinner fires on its own
	 * is ignored.
	 */
	private boolean _clelSpinnerFirstTime = true;

	private Runnable Timer_Tick = new Runnable() {
		public void run() {
			try {
				timerCount++;
				// Example: ticks 1 to 59 call refresh(true, true) and re-hide the buy label; tick
				// 60 calls refresh(false, true).
				if (timerCount == 60) {
					refresh(false, true);
					timerCount = 1;
				} else {
					refresh(true, true);
					// check for ads
					InAppPurchaseHelper iph = new InAppPurchaseHelper(TableLive.this);
					iph.setBuyLabelVisibility(TableLive.this, false);
				}
			} catch (Exception e) {
				Globals.log(e);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			packageId = Globals.PackageIdForLive;
			cacheFile = "live";
			// Feed and cache name must be set before the base onCreate; the base skips its fetch
			// for TableLive, so the first download happens in onResume.
			super.onCreate(savedInstanceState);

			loadContentView(false, 0);
		} catch (Exception e) {
			Globals.log(e);
		}
	}

	/**
	 * This overrides the base fetch, so the team names download and the "&gt=1" extra are never
	 * used here. While the groups view is shown, a refresh reloads the groups instead.
	 */
	public void getOnlineData() {
		try {
			// In the groups view a refresh reloads the groups instead of the match list.
			if (currentView.equals("1")) {
				downloadCLEL();
				return;
			}
			Main.setInProgress(true);
			// Shows or hides the competition controls for the current packageId before the
			// download starts.
			setButtonStates();

			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					try {
						// Stop the progress bar
						Main.setInProgress(false);
						// refresh
						refresh(false, false);
					} catch (Exception ignored) {
					}
				}
			};

			// The thread keeps the feed it was started for, even if the user switches feeds meanwhile.
			final int packageIdFinal = packageId;
			final String cacheFileFinal = cacheFile;
			// Download the data on a background thread
			new Thread() {
				@Override
				public void run() {
					try {
						// Stays empty for every package except 62.
						String extras = "";
						// Only package 62 needs spinner extras. Page 2, 3 or 4 selects CL, EL or
						// UECL for the chosen round.
						if (packageIdFinal == 62) {
							// _pageIndex and the spinner are read when the worker thread runs, not
							// when it was started.
							if (_pageIndex == 2) {
								// CL
								extras = GUICLELHelper.getExtrasForDownload(_spinnerCLEL, GUICLELHelper.CL);
							} else if (_pageIndex == 3) {
								// EL
								extras = GUICLELHelper.getExtrasForDownload(_spinnerCLEL, GUICLELHelper.EL);
							} else if (_pageIndex == 4) {
								// UECL
								extras = GUICLELHelper.getExtrasForDownload(_spinnerCLEL, GUICLELHelper.UECL);
							}
						}

						Downloader d = new Downloader();
						String response = d.getFromServer(TableLive.this,
								String.valueOf(packageIdFinal), extras);
						if (response.startsWith("[")) {
							// Delete old file
							deleteFile(cacheFileFinal);
							// Save received data to file
							d = new Downloader();
							// The cache is replaced only for a response starting with "["; then
							// favorites are set for any new live matches in the cached feed.
							d.writeToCacheFile(TableLive.this, cacheFileFinal, response);
							// set favorites for new live matches
							NotificationFavorites.setFavoritesForNewMatchesBasedOnSettings(
									TableLive.this, packageIdFinal, cacheFileFinal);

							// Trigger the function to update
							// the UI
							handler.sendEmptyMessage(0);
						} else {
							// Codes: 1 non-array response, 2 unknown host, 3 other error; the
							// handler refreshes the same way for all of them.
							handler.sendEmptyMessage(1);
						}
					} catch (UnknownHostException e) {
						handler.sendEmptyMessage(2);
					} catch (Exception e) {
						handler.sendEmptyMessage(3);
					}
				}
			}.start();

		} catch (Exception e) {
			Main.setInProgress(false);
		}
	}

	/**
	 * Pull-to-refresh goes to the groups download in the groups view, and to getOnlineData
	 * otherwise.
	 */
	private SwipeRefreshLayout.OnRefreshListener getOnRefreshListener() {
		return new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				try {
					if (currentView.equals("1")) {
						// just re-do download...
						downloadCLEL();
					} else {
						getOnlineData();
					}
				} catch (Exception e) {
					Globals.log(e);
				}
			}
		};
	}

	@Override
	public void onResume() {
		try {
			super.onResume();

			// Ticks start 1 s after resume and repeat every second; TimerMethod posts each one to
			// the UI thread.
			myTimer = new Timer();
			myTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					TimerMethod();
				}

			}, 1000, 1000);

			// The initial fetch is skipped when the activity was opened from a notification; in
			// that case, and on later resumes, the table is shown from what is already loaded.
			if (_firstTime && !Globals.FromNotification) {
				getOnlineData();
			} else {
				// Returning from the rate dialog skips the fade; the flag is cleared so the next
				// resume fades again.
				if (!Globals.BackFromRateDialog) {
					_tableLayout.startAnimation(animation1);
				}
				Globals.BackFromRateDialog = false;
			}
			_firstTime = false;
			Globals.FromNotification = false;
		} catch (Exception e) {
			Globals.log(e);
		}
	}

	@Override
	public void onPause() {
		try {
			super.onPause();
			// Cancel and purge stop the ticks while paused; onResume builds a new timer.
			myTimer.cancel(); // Cancel the Timer
			myTimer.purge();
			myTimer = null;
		} catch (Exception e) {
			Globals.log(e);
		}
	}

	/**
	 * Only the matches view is redrawn; in the groups view the call does nothing. onlyCountDown
	 * and fromTimer pass straight to the table fill.
	 */
	protected void refresh(boolean onlyCountDown, boolean fromTimer) {
		try {
			if (currentView.equals("0")) {
				Gson gson = new Gson();

				StringReader reader = new StringReader(new Downloader().readFromCacheFile(this,
						cacheFile));
				// The cache holds the JSON array saved by getOnlineData, parsed into Live rows.
				ArrayList<Live> items = gson.fromJson(reader, new TypeToken<ArrayList<Live>>() {
				}.getType());
				GUIContentHelper.getLiveFill(this, new Downloader(), this, _tableLayout, items,
						animation1, onlyCountDown, packageId, fromTimer);
				// stop the swipe refresh indicator
				_swipe.setRefreshing(false);
			}
		} catch (Exception e) {
			// The swipe indicator is stopped on failure too, so a bad cache cannot leave it
			// spinning.
			_swipe.setRefreshing(false);
			Globals.log(e);
		}
	}

	/**
	 * Timer ticks arrive on the timer thread; runOnUiThread moves Timer_Tick to the main thread.
	 */
	private void TimerMethod() {
		this.runOnUiThread(Timer_Tick);
	}

	public void onClickLive(int ix) {
		try {
			// Index 0 is the live feed and 1 the cup (package 20). Each index keeps its own cache
			// file, so feeds do not overwrite each other.
			if (ix == 0) {
				cacheFile = "live";
				packageId = Globals.PackageIdForLive;
				_pageIndex = 0;
			} else if (ix == 1) {
				cacheFile = "cup";
				packageId = 20;
				_pageIndex = 1;
			}

			// Indexes 2 to 4 share package 62. _pageIndex selects CL, EL or UECL, and each has its
			// own cache file. Any other index keeps the current feed but still rebuilds the view
			// and downloads.
			if (ix == 2) {
				cacheFile = "eurocl";
				packageId = 62;
				_pageIndex = 2;
			} else if (ix == 3) {
				cacheFile = "euroel";
				packageId = 62;
				_pageIndex = 3;
			} else if (ix == 4) {
				cacheFile = "eurouecl";
				packageId = 62;
				_pageIndex = 4;
			}

			// A feed change always returns to the matches view before the download, so
			// getOnlineData does not turn into a groups reload.
			currentView = "0";
			loadContentView(false, 0);

			getOnlineData();
		} catch (Exception e) {
			Globals.log(e);
		}
	}

	/**
	 * The tag "0" or "1" of the clicked control selects the matches or groups view.
	 */
	public void onClickChangeContent(View v) {
		try {
			// no need to do reloads, if the selected is ok.
			if (v.getTag().equals("0") && !currentView.equals("0")) {
				loadContentView(false, 0);
				currentView = "0";
				getOnlineData();
			} else if (v.getTag().equals("1") && !currentView.equals("1")) {
				// Switching to groups rebuilds the groups layout and keeps the selected round
				// position.
				loadContentView(true, _spinnerCLEL.getSelectedItemPosition());
			}

			// A click on "1" when the groups view is already shown skips the rebuild but still
			// reloads the groups below.
			currentView = v.getTag().toString();
			if (currentView.equals("1")) {
				_btnCLELGroups.setBackgroundResource(R.drawable.background_states_2);
				_spinnerCLEL.setBackgroundResource(R.drawable.background_states_3);
				downloadCLEL();
			} else {
				_btnCLELGroups.setBackgroundResource(R.drawable.background_states_3);
				_spinnerCLEL.setBackgroundResource(R.drawable.background_states_2);
			}

		} catch (Exception e) {
			Globals.log(e);
		}
	}

	public void downloadCLEL() {
		try {
			// Game type by page: 6 for page 2 (and any other page), 5 for page 3, 20 for page 4.
			String gameTypeId = "6";
			if (_pageIndex == 3) {
				gameTypeId = "5";
			} else if (_pageIndex == 4) {
				gameTypeId = "20";
			}

			final String gameTypeIdFinal = gameTypeId;
			Main.setInProgress(true);

			// A TextView that is never shown; it holds the response text from the worker thread
			// for the handler.
			final TextView content = new TextView(this);

			final TableLive activity = this;
			// Stops the progress bar and swipe indicator for every outcome; only code 0 fills the
			// group tables.
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					try {
						// Stop the progress bar
						Main.setInProgress(false);
						_swipe.setRefreshing(false);

						if (msg.what == 0) {
							// get the response
							String response = content.getText().toString();
							TableLayout groups = (TableLayout) findViewById(R.id.tlGroups);
							TableLayout standingInfoExplain = (TableLayout) findViewById(R.id.tlStandingInfoExplain);

							GUIContentHelper.fillMultipleStanding(activity, activity,
									animation1, groups, standingInfoExplain, response, true, true);
						}
					} catch (Exception e) {
						Globals.log(e);
					}
				}
			};

			new Thread() {
				@Override
				public void run() {
					try {
						Downloader d = new Downloader();
						// The cache name is "CACHE_" plus packageId plus game type, e.g. package
						// 62 on page 3 gives "CACHE_625"; onClick reads the same name to find a
						// team's standing.
						String response = d.getFromSpecificHandler(activity, "CLHandler",
								"CLffdf44Wfgffffee", "2002", "&gt=" + gameTypeIdFinal);
						if (response.startsWith("[")) {
							// set the text
							content.setText(response);

							// cache this...
							String fileName = "CACHE_" + packageId + gameTypeIdFinal;
							// Delete old file
							deleteFile(fileName);
							// Save received data to file
							d = new Downloader();
							d.writeToCacheFile(activity, fileName, response);

							// Trigger the function to update
							// the UI
							handler.sendEmptyMessage(0);
						} else {
							handler.sendEmptyMessage(1);
						}
					} catch (Exception e) {
						// Every failure, including an unknown host, gets code 1, which only clears
						// the indicators.
						handler.sendEmptyMessage(1);
					}
				}
			}.start();

		} catch (Exception e) {
			Main.setInProgress(false);
			_swipe.setRefreshing(false);
		}
	}

	/**
	 * Views tagged "1" or "2" are group standings rows; every other view is treated as a match
	 * row.
	 */
	public void onClick(final View v) {
		try {
			if (v.getTag() != null && (v.getTag().equals("1") || v.getTag().equals("2"))) {
				// clel group table buttons
				String gameTypeId = "6";
				if (_pageIndex == 3) {
					gameTypeId = "5";
				} else if (_pageIndex == 4) {
					gameTypeId = "20";
				}
				LinearLayout ll = (LinearLayout) v;

				TextView teamId = (TextView) ll.findViewById(R.id.teamid);
				String id = teamId.getText().toString();

				Standings stand = null;

				// The team lookup reads the groups cache for the current page rather than
				// downloading again.
				Gson gson = new Gson();
				String fileName = "CACHE_" + packageId + gameTypeId;
				StringReader reader = new StringReader(new Downloader().readFromCacheFile(this,
						fileName));

				ArrayList<GroupStanding> group = gson.fromJson(reader,
						new TypeToken<ArrayList<GroupStanding>>() {
						}.getType());

				for (int i = 0; i < group.size(); i++) {
					ArrayList<Standings> standings = group.get(i).getStandings();
					for (int j = 0; j < standings.size(); j++) {
						Standings curStand = standings.get(j);
						// break exits only the inner loop, so if a team id is in several groups,
						// the last match found is used.
						if (curStand.getIdTeam().equals(id)) {
							// found it
							stand = curStand;
							break;
						}
					}
				}
				// If the id is not in the cache, no popup is shown.
				if (stand != null) {
					GUIContentHelper.showStandingsPopup(stand, this, ll, new Downloader());
				}
			} else {
				// Match row: fetches extra match info on a worker thread and shows it in a popup
				// anchored to the row's parent.
				final View parentView = (View) v.getParent();
				final String id_schedule = ((TextView) v.findViewById(R.id.id_schedule)).getText()
						.toString();

				final ProgressBar pb = (ProgressBar) v
						.findViewById(R.id.tablerow_schedule_progress_bar);
				final TextView content = new TextView(this);

				pb.setVisibility(View.VISIBLE);
				final Activity activity = this;
				final Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						try {
							pb.setVisibility(View.GONE);

							String teamH = ((TextView) v.findViewById(R.id.sch_team_home))
									.getText().toString();
							String teamA = ((TextView) v.findViewById(R.id.sch_team_away))
									.getText().toString();

							// The lineup counts as confirmed when the hidden lineup view has any
							// tag.
							boolean isLineupConfirmed = v.findViewById(R.id.id_hide_lineup).getTag() != null;

							GUIContentHelper.showLiveMatchInfoExtraPopup(
									content.getText().toString(), activity, parentView,
									new Downloader(), isLineupConfirmed, teamH, teamA, id_schedule);
						} catch (Exception ignored) {
						}
					}
				};

				// The finally block sends the message even when the fetch fails, so the progress
				// bar is always hidden; the popup then gets whatever text was set, possibly empty.
				new Thread() {
					@Override
					public void run() {
						try {
							Downloader downloader = new Downloader();
							content.setText(GUIContentHelper.getMatchInfoExtra(activity,
									downloader, id_schedule));
						} catch (Exception ignored) {
						} finally {
							// send handler
							handler.sendEmptyMessage(0);
						}
					}
				}.start();
			}
		} catch (Exception e) {
			Globals.log(e);
		}
	}

	/**
	 * For package 62 the live header is replaced by the round spinner and groups button.
	 * Background style 2 marks the active control and style 3 the other one.
	 */
	private void setButtonStates() {
		try {
			if (packageId == 62) {
				_rlLiveHeader1.setVisibility(View.GONE);
				_spinnerCLEL.setVisibility(View.VISIBLE);
				_btnCLELGroups.setVisibility(View.VISIBLE);

				if (currentView.equals("1")) {
					_btnCLELGroups.setBackgroundResource(R.drawable.background_states_2);
					_spinnerCLEL.setBackgroundResource(R.drawable.background_states_3);
				} else {
					_btnCLELGroups.setBackgroundResource(R.drawable.background_states_3);
					_spinnerCLEL.setBackgroundResource(R.drawable.background_states_2);
				}
			} else {
				_rlLiveHeader1.setVisibility(View.VISIBLE);
				_spinnerCLEL.setVisibility(View.GONE);
				_btnCLELGroups.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			Globals.log(e);
		}
	}

	/**
	 * goToGroups picks the groups or matches layout; newItemPosition is the spinner round to
	 * restore.
	 */
	private void loadContentView(final boolean goToGroups, final int newItemPosition) {
		_clelSpinnerFirstTime = true;
		ViewGroup vg = ((ViewGroup) findViewById(android.R.id.content));
		// All content views are removed before setContentView, then every field is looked up again
		// from the new layout.
		vg.removeAllViews();
		if (goToGroups) {
			setContentView(R.layout.standings_multiple_groups_with_spinner);
		} else {
			setContentView(R.layout.new_live);
		}

		// initialize UI elements
		_swipe = (SwipeRefreshLayout) findViewById(R.id.swipe);
		_swipe.setOnRefreshListener(getOnRefreshListener());

		_rlLiveHeader1 = findViewById(R.id.rlLiveHeader1);
		_spinnerCLEL = (Spinner) findViewById(R.id.spinner_clel);
		_btnCLELGroups = (RobotoTextView) findViewById(R.id.btnCLELGroups);
		_tableLayout = (TableLayout) findViewById(R.id.maintable);
		_tvRemoveAds = (RobotoTextView) findViewById(R.id.tvRemoveAds);

		// In the matches view of pages 2 to 4, the groups button text color is animated.
		if (_pageIndex >= 2 && !goToGroups) {
			AnimationsHelper.animTextColor(this, _btnCLELGroups);
		}

		// set visibility
		InAppPurchaseHelper iph = new InAppPurchaseHelper(TableLive.this);
		// The remove-ads label is shown here, while the timer tick passes false for it.
		iph.setBuyLabelVisibility(TableLive.this, true);
		_tvRemoveAds.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					Intent i = new Intent(TableLive.this, PurchaseActivity.class);
					startActivityForResult(i, PurchaseActivity.REQUEST_CODE);
				} catch (Exception e) {
					Globals.log(e);
				}
			}
		});

		// fill
		if (_pageIndex == 2) {
			GUICLELHelper.fillSpinnerCLEL(this, _spinnerCLEL, GUICLELHelper.CL);
		} else if (_pageIndex == 3) {
			GUICLELHelper.fillSpinnerCLEL(this, _spinnerCLEL, GUICLELHelper.EL);
		} else if (_pageIndex == 4) {
			GUICLELHelper.fillSpinnerCLEL(this, _spinnerCLEL, GUICLELHelper.UECL);
		}

		// Position 0 cannot be restored: 0 falls through to the current round from online settings
		// for the page.
		if (newItemPosition > 0) {
			// this means we have just created, as a result of re-selection
			// for the matches tab.
			_spinnerCLEL.setSelection(newItemPosition);
		} else {
			// otherwise set the current round
			if (_pageIndex == 2) {
				_spinnerCLEL.setSelection(Globals.getSettingsOnline(this).getCurrentRoundCL(this));
			} else if (_pageIndex == 3) {
				_spinnerCLEL.setSelection(Globals.getSettingsOnline(this).getCurrentRoundEL(this));
			} else if (_pageIndex == 4) {
				_spinnerCLEL.setSelection(Globals.getSettingsOnline(this).getCurrentRoundUECL(this));
			}
		}

		_spinnerCLEL.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				try {
					// as this is the first time, don't proceed
					if (_clelSpinnerFirstTime) {
						// Skips the event the spinner fires after the setup above; later user
						// selections fall through.
						_clelSpinnerFirstTime = false;
						return;
					}

					// switch back from the groups view to the matches view
					if (currentView.equals("1")) {
						// load with the selected item position
						loadContentView(false, position);
					}
					// then we need to tell the getOnlineData() that we
					// really want to get the data, so set the current view
					currentView = "0";
					// A new round is fetched after forcing the matches view; if the groups view
					// was shown, loadContentView rebuilt the matches layout first, and that reset
					// the first-time flag again.
					getOnlineData();
				} catch (Exception e) {
					Globals.log(e);
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		_spinnerCLEL.setOnTouchListener(new Spinner.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				try {
					// In the groups view, a touch on the spinner switches back to matches at the
					// current round and consumes the touch, so the dropdown does not open.
					if (currentView.equals("1")) {
						loadContentView(false, _spinnerCLEL.getSelectedItemPosition());

						// set this so as getOnlineData() will know to
						// really only call download
						currentView = "0";
						getOnlineData();
						// consume the touch, so as no further action is taken...
						return true;
					}
				} catch (Exception e) {
					Globals.log(e);
				}
				return false;
			}
		});

		setButtonStates();
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
		try {
			super.onActivityResult(requestCode, resultCode, data);
			// check if purchase went ok!
			if (requestCode == PurchaseActivity.REQUEST_CODE) {
				// Only a successful purchase result validates the purchase and removes the ads.
				if (resultCode == Activity.RESULT_OK) {
					InAppPurchaseHelper iph = new InAppPurchaseHelper(TableLive.this);
					iph.validateAndRemoveAds(TableLive.this);
				}
			}
		} catch (Exception e) {
			Globals.log(e);
		}
	}
}
