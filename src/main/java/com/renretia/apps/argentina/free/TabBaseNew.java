/*
 * Base activity for the data tabs. On create it applies the theme, loads the row fade animation
 * and, unless the subclass is TableLive or TableStandings, fetches its feed. It also starts a
 * one-second timer that waits for mobile ads to initialize before setting up banners.
 * getOnlineData makes sure the team-name list is loaded, downloading it first if needed, then
 * getOnlineDataInternal downloads the feed for packageId on a worker thread and caches it under
 * cacheFile. A main-thread handler then clears the progress indicator and calls the subclass's
 * refresh. Subclasses must set packageId and cacheFile before calling super.onCreate, since the
 * fetch reads them.
 */
package com.renretia.apps.argentina.free;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renretia.apps.footballgeneral.BannerHelper;
import com.renretia.apps.footballgeneral.BaseActivity;
import com.renretia.apps.footballgeneral.FileUtilities;
import com.renretia.apps.footballgeneral.GUIContentHelper;
import com.renretia.apps.footballgeneral.Globals;
import com.renretia.apps.footballgeneral.NotificationFavorites;
import com.renretia.apps.footballgeneral.Team;
import com.renretia.apps.footballgeneral.ThemeHelper;

import java.net.UnknownHostException;
import java.util.Timer;
import java.util.TimerTask;

public abstract class TabBaseNew extends BaseActivity {

	/**
	 * Name of the cache file that receives the downloaded feed and that refresh reads back.
	 */
	protected String cacheFile = "";
	/**
	 * Feed id sent to the server; -1 until a subclass sets it.
	 */
	protected int packageId = -1;

	protected int _pageIndex = -1;
	protected Animation animation1 = null;
	protected SwipeRefreshLayout _swipe;

	/**
	 * Ads polling timer; only created in onCreate when banner or native ad setup is still pending.
	 */
	private Timer _timer;

	/**
	 * Runs on the timer thread and hops to the UI thread, because the banner setup touches views.
	 */
	private void TimerMethod() {
		try {
			this.runOnUiThread(new Runnable() {
				public void run() {
					try {
						// Until ads are initialized the timer keeps ticking every second; after
						// that it is cancelled on the first tick.
						if (Globals.MobileAdsInitialized) {
							_timer.cancel();
							// Globals.SetupBannerCalled is shared across activities, so banners
							// are set up once even if several tabs poll.
							if (!Globals.SetupBannerCalled) {
								Globals.SetupBannerCalled = true;
								BannerHelper.setupBannersWithSandwich(TabBaseNew.this);
							}
						}
					} catch (Exception ignored) {
					}
				}
			});
		} catch (Exception ignored) {
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			ThemeHelper.setThemeOnActivity(this);

			animation1 = AnimationUtils.loadAnimation(this, R.anim.fade_list_row);
			animation1.setDuration(300);

			// download them if needed
			if (!(this instanceof TableLive) && !(this instanceof TableStandings)) {
				// check if we need to get new data
				getOnlineData();
			}
			if (!Globals.SetupBannerCalled || !Globals.SetupNativeAdsCalled) {
				_timer = new Timer();
				// First tick after 10 ms, then every 1000 ms.
				_timer.schedule(new TimerTask() {
					@Override
					public void run() {
						TimerMethod();
					}

				}, 10, 1000);
			}
		} catch (Exception e) {
			Globals.log(e);
		}
	}

	@Override
	public void onDestroy() {
		// The ads timer may still be waiting for the ads to initialize.
		if (_timer != null) {
			_timer.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			GUIContentHelper.setAnimDurationBasedOnSetting(this, animation1);

			// Covers ads that finished initializing after the timer was cancelled or never
			// started; the flag is set before the call so the timer cannot repeat it.
			if (Globals.MobileAdsInitialized && !Globals.SetupBannerCalled) {
				Globals.SetupBannerCalled = true;
				BannerHelper.setupBannersWithSandwich(this);
			}
		} catch (Exception ignored) {
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			// The refresh menu item reloads the feed; any other item goes to the base class.
			if (item.getItemId() == R.id.menu_main_refresh) {
				// Repopulate table
				getOnlineData();
				return true;
			}
		} catch (Exception e) {
			try {
				Globals.log(e);
			} catch (Exception ignored) {
			}
		}
		return super.onOptionsItemSelected(item);
	}

	protected abstract void refresh(boolean onlyCountDown, boolean fromTimer);

	/**
	 * Sets the progress indicator first; if starting the fetch throws, the catch turns it back
	 * off.
	 */
	public void getOnlineData() {
		try {
			Main.setInProgress(true);
			if (Globals.NewTeamNames != null && Globals.NewTeamNames.size() != 0) {
				getOnlineDataInternal();
			} else {
				// download NewTeamNames
				Team.downloadNewTeamNames(this, new Team.TeamItemsReady() {
					public void onReady() {
						try {
							// getOnlineDataInternal builds a Handler tied to the calling thread's
							// looper, so it must be called on the UI thread, not on the download
							// callback's thread.
							runOnUiThread(new Runnable() {
								public void run() {
									try {
										getOnlineDataInternal();
									} catch (Exception e) {
										Globals.log(e);
									}
								}
							});
						} catch (Exception e) {
							Globals.log(e);
						}
					}
				});
			}
		} catch (Exception e) {
			Main.setInProgress(false);
		}
	}

	private void getOnlineDataInternal() throws Exception {
		// handleMessage ignores msg.what, so success and each failure code (1 to 3) all end in the
		// same refresh from the cache file.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					// Stop the progress bar
					Main.setInProgress(false);
					refresh(false, false);
				} catch (Exception e) {
					Globals.log(e);
				}
			}
		};

		// Download the data on a background thread
		new Thread() {
			@Override
			public void run() {
				try {
					boolean reminders = false;
					Downloader d = new Downloader();
					// The "&gt=1" extra is sent on every fetch from this base class.
					String response = d.getFromServer(TabBaseNew.this, String.valueOf(packageId), "&gt=1");
					if (response.startsWith("[")) {
						// For packages 3 and 123, an empty cache before saving counts as the first
						// fetch of the season, and favorites reminders are then set after the new
						// data is written.
						if (packageId == 3 || packageId == 123) {
							String content = FileUtilities.readFromCacheFile(TabBaseNew.this, cacheFile);
							// here we check if this is the 1st fetch
							// of data of the whole season
							if (content == "") {
								reminders = true;
							}
						}
						// Delete old file
						deleteFile(cacheFile);
						// Save received data to file
						d = new Downloader();
						// Only a response starting with "[" (a JSON array) replaces the cache; any
						// other response keeps the old file.
						d.writeToCacheFile(TabBaseNew.this, cacheFile, response);
						if (reminders) {
							NotificationFavorites.setFavoritesBasedOnSettings(TabBaseNew.this, true);
						}
						// Trigger the function to update
						// the UI
						handler.sendEmptyMessage(0);
					} else {
						// Codes: 1 non-array response, 2 unknown host, 3 any other error.
						handler.sendEmptyMessage(1);
					}
				} catch (UnknownHostException e) {
					handler.sendEmptyMessage(2);
				} catch (Exception e) {
					handler.sendEmptyMessage(3);
				}
			}
		}.start();
	}

	/**
	 * Clicks are passed on with this tab's packageId; errors are ignored.
	 */
	public void onClickFavorite(View v) {
		try {
			GUIContentHelper.onClickFavorite(this, packageId, v);
		} catch (Exception ignored) {
		}
	}

	public void onClickShareToCalendar(View v) {
		try {
			GUIContentHelper.onClickShareToCalendar(this, v);
		} catch (Exception ignored) {
		}
	}
}
