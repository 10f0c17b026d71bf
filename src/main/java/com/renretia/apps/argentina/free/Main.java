/*
 * Tab-host activity that configures the shared football library for the Argentine tournament and
 * routes the user's taps to the child activity of the current tab. onCreate fills in Globals first
 * and only then inflates the layout, starts ads and adds the five tabs. It also starts two
 * background jobs: one fetches the schedule position at once, and one downloads online settings
 * after the first layout pass. onResume registers push, loads teams and favorites, and acts on
 * intent extras left by a notification. Click handlers check the current tab index, fetch that
 * tab's child activity by its tag through the LocalActivityManager, cast it and forward the call.
 * Each method swallows its own exceptions, so a failure skips the rest of that method only.
 */
package com.renretia.apps.argentina.free;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TabHost;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.renretia.apps.footballgeneral.BaseTabActivity;
import com.renretia.apps.footballgeneral.GUICLELHelper;
import com.renretia.apps.footballgeneral.GUIContentHelper;
import com.renretia.apps.footballgeneral.Globals;
import com.renretia.apps.footballgeneral.InterstitialHelper;
import com.renretia.apps.footballgeneral.MyApplication;
import com.renretia.apps.footballgeneral.NotificationFavorites;
import com.renretia.apps.footballgeneral.Notifier;
import com.renretia.apps.footballgeneral.Team;
import com.renretia.apps.footballgeneral.TeamSpinnerAdapter;
import com.renretia.apps.footballgeneral.TeamSpinnerItem;
import com.renretia.apps.footballgeneral.ThemeHelper;
import com.renretia.apps.footballgeneral.TurnOnOffNotifications;

/**
 * Registers itself as the TabHost's tab-change listener and hands itself to toggleBlitz as the
 * spinner selection listener.
 */
public class Main extends BaseTabActivity implements TabHost.OnTabChangeListener, AdapterView.OnItemSelectedListener {
	/**
	 * Static so the static setInProgress can reach the views; set in onCreate, and setInProgress
	 * throws if it runs before that.
	 */
	private static LinearLayout llProgress;
	private static LinearLayout llRefresh;
	/**
	 * Reassigned on every onCreate, so it points at the most recently created Main and is what
	 * onTabChanged passes to the helper.
	 */
	private static Activity activity;
	private TeamSpinnerAdapter teamSpinnerAdapter = null;
	/**
	 * Per-instance flags, true until the first click on the matching top-scorer sub-button, which
	 * forces a fresh download; later clicks go through onClickUnderTab instead.
	 */
	private boolean firstTimeAssist = true;
	private boolean firstTimeYellow = true;
	private boolean firstTimeRed = true;
	private boolean firstTimePenalty = true;
	private boolean firstTimeMissed = true;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// One try covers all setup, so an exception at any step leaves the remaining steps undone
    	// without any report.
    	try {
	        super.onCreate(savedInstanceState);
	        activity = this;
	        ThemeHelper.setThemeOnActivity(this);
	        
			// Only ever sets FromNotification to true; nothing here clears it.
			if (getIntent().getExtras() != null) {	        					
				if (getIntent().getExtras().getBoolean("FROM_NOTIFICATION")) {
					Globals.FromNotification = true;
				}
			}
	        
	        // Globals are set before setContentView and before any tab is added, so code that runs
	        // later in this method already sees the tournament values.
	        Globals.UseTeamInfoOnStandingsPopup = false;
	        Globals.Facebook = "YOUR_FACEBOOK_APP_ID";
	        Globals.TournamentPrefix = "AR";
	        Globals.PackageIdForLive = 122;
			
			setContentView(R.layout.new_main_free_nohw);
			
			GUIContentHelper.maybeHideXClose(this);						
			findViewById(R.id.cupNavigation).setVisibility(View.GONE);
			findViewById(R.id.topNavigation).setVisibility(View.GONE);
			Globals.UseCup = true;
			Globals.UseEuro = false;
			Globals.UseInternational = false;
			
			Globals.UseExtendedTop = false;
			Globals.UseAssist = false;
			
        	Globals.InAppProductId = "3_months_ar";
        	Globals.AdMobBannerHighFillID = "YOUR_ADMOB_BANNER_HIGH_FILL_ID";
        	Globals.AdMobBannerHighEcpmID = "YOUR_ADMOB_BANNER_HIGH_ECPM_ID";
        	Globals.AdMobAppID 			= "YOUR_ADMOB_APP_ID";    
        	Globals.AdMobInterstitialID	 = "YOUR_ADMOB_INTERSTITIAL_ID"; 
        	Globals.AdMobNativePopupKey	= "YOUR_ADMOB_NATIVE_POPUP_ID";
        	Globals.AdMobRvID = "YOUR_ADMOB_REWARDED_ID";        	
        	Globals.MoPubBannerID = "YOUR_MOPUB_BANNER_ID";
        	Globals.MoPubInterstitialID = "YOUR_MOPUB_INTERSTITIAL_ID";
        	Globals.MoPubNativeID = "YOUR_MOPUB_NATIVE_ID";
        	
        	// Called after every ad unit id above has been assigned.
        	Globals.initializeMobileAds(this);    		
			
			// Both views must be looked up before waitForLayout, which attaches to llProgress's
			// ViewTreeObserver.
			llProgress = (LinearLayout)findViewById(R.id.llProgress);
			llRefresh = (LinearLayout)findViewById(R.id.llRefresh);
			
			// Defers the settings download until the first global layout pass.
			waitForLayout();
			
			// Starts a background thread immediately; it does not wait for the layout pass.
			getSchedulePosition();
				        
	        // Tab order fixes the indices the click handlers test: 0 standings, 1 live, 2
	        // schedule, 3 top scorers, 4 team; tags run from tab1 to tab5.
	        TabHost tabHost = getTabHost();
	        
	        View tab1 = getLayoutInflater().inflate(R.layout.tabindicator1, null);
	            
	        tabHost.addTab(tabHost.newTabSpec("tab1")
	        	    .setIndicator(tab1)	        		        
	        		.setContent(new Intent(this, TableStandings.class)));
	        
	        View tab2 = getLayoutInflater().inflate(R.layout.tabindicator2, null);
	            
	        tabHost.addTab(tabHost.newTabSpec("tab2")
	        	    .setIndicator(tab2)	        		        
	        		.setContent(new Intent(this, TableLive.class)));
		        
	        View tab3 = getLayoutInflater().inflate(R.layout.tabindicator3, null);
	            
	        tabHost.addTab(tabHost.newTabSpec("tab3")
	        	    .setIndicator(tab3)	        		        
	        		.setContent(new Intent(this, TableSchedule.class)));
	        
	        View tab4 = getLayoutInflater().inflate(R.layout.tabindicator4, null);
	            
	        tabHost.addTab(tabHost.newTabSpec("tab4")
	        	    .setIndicator(tab4)	        		        
	        		.setContent(new Intent(this, TableTopscorer.class)));
	                  
	        View tab5 = getLayoutInflater().inflate(R.layout.tabindicator5, null);
	            
	        tabHost.addTab(tabHost.newTabSpec("tab5")
	        	    .setIndicator(tab5)	        		        
	        		.setContent(new Intent(this, TableTeam.class)));
	        
	        // The listener is set only after the tabs are added, so selecting the first tab does
	        // not call onTabChanged; the next call to toggleBlitz covers the initial tab instead.
	        tabHost.setOnTabChangedListener(this);
        	tabHost.getTabWidget().setDividerDrawable(null); 	       	      
	        
			GUIContentHelper.toggleBlitz(this, getTabHost().getCurrentTab(), teamSpinnerAdapter, this, true);
			
			TurnOnOffNotifications.onAppStart(this);
						
			GUIContentHelper.mainOnCreate(this);    		
    	} catch (Exception e) {
    	}
    }
    
    @Override
    public void onResume() {
    	try {
	    	super.onResume();
	    	  			
			// Push registration runs again on every resume, not just the first.
			Notifier.registerPush(this, "AR");
			
	    	Team.initTeams(this, new Downloader());    	
	    	
	    	NotificationFavorites.loadNotificationFavorites(this);
			
			// Extras are handled only if settings are not loaded yet (null) or they do not mark
			// the app as too old.
			if (Globals.getSettingsOnline(this) == null || !Globals.getSettingsOnline(this).appTooOld()) {
				final Bundle extras = getIntent().getExtras();
				
				if (extras != null) {
					final boolean fromNotification = extras.getBoolean("FROM_NOTIFICATION");
					String url = extras.getString("URL_OWNAD");
					// Three cases. A notification with a non-empty URL_OWNAD opens that URL. A
					// notification without one switches to the live tab. Anything else honours an
					// optional "tab" extra, where -1 means none.
					if (fromNotification && url != null && !url.equals("")) {
						try {
							Intent i = new Intent(Intent.ACTION_VIEW);
							// NEW_TASK is added to the intent that opens the notification's URL.
							i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							i.setData(Uri.parse(url));				
							startActivity(i); 
						} catch (Exception e) {
						}
					} else if (fromNotification) {
						getTabHost().setCurrentTab(1);
						// GOTO_LIVETAB_NO is 1-based and turned into a 0-based index: a value of 3
						// gives index 2, and a missing value gives 1 - 1 = 0.
						gotoTabFromNotification(extras.getInt("GOTO_LIVETAB_NO", 1) - 1);
					} else {					
						int tab = extras.getInt("tab", -1);
						if (tab > -1) {
							getTabHost().setCurrentTab(tab);
							// Removing "tab" keeps a later resume with the same intent from
							// switching tabs again.
							getIntent().removeExtra("tab");
						}
						
					} 
					
					// With FROM_NOTIFICATION removed, the next resume of this intent falls into
					// the "tab" branch, so the notification action runs only once.
					getIntent().removeExtra("FROM_NOTIFICATION");
				}
			}
    	} catch (Exception e) {
    	}
    }
    
    /**
     * Relies on the caller having already made the live tab current; otherwise the cast to
     * TableLive fails and the exception is swallowed.
     */
    private void gotoTabFromNotification(int index) {
    	try {
        	GUICLELHelper.onClickActionOnLivePage(this, index);
        	
        	String tabid = getTabHost().getCurrentTabTag();
		    TableLive activity = (TableLive) getLocalActivityManager().getActivity(tabid);
		    activity.onClickLive(index);
    	} catch (Exception e) {
    	}
    }       
    
    @Override
    public void onPause() {
    	try {
	    	super.onPause();
	
	    	// Saves the favorites loaded in onResume.
	    	NotificationFavorites.saveNotificationFavorites(this);
    	} catch (Exception e) {
    	}
    }     	  

    @Override
    public void onDestroy() {
    	try {
	    	super.onDestroy();
	    	
			GUIContentHelper.mainOnDestroy();
    	} catch (Exception e) {
    	}
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	try {																	        		        
	        switch (item.getItemId()) {
	            case R.id.menu_main_settings:
	            	GUIContentHelper.launchSettings(this);	      
	        	return true;
	            case R.id.menu_main_exit:
	            	// The exit item returns true even if onAppStop throws.
	            	try {
	            		TurnOnOffNotifications.onAppStop(this);	            		           
	            	} catch (Exception e) {
	            	}
	        	return true;	            
	            default:
	        	return super.onOptionsItemSelected(item);
	        }
    	} catch (Exception e) {
    		return super.onOptionsItemSelected(item);
    	}
    }    
   
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
    	// Only requestCode 0 is handled; other results are ignored.
    	if (requestCode == 0) {
    		try {
    			// The schedule tab (index 2) is refreshed only if it is showing when the result
    			// arrives.
    			if (getTabHost().getCurrentTab() == 2) {
		    		String tabid = getTabHost().getCurrentTabTag();
		    		TabBaseNew activity = (TabBaseNew) getLocalActivityManager().getActivity(tabid);
		    		activity.refresh(true, false);
    			}
    			
    			Notifier.sendToWanida(this, Globals.TournamentPrefix);
    			
    			// setThemeOnActivity always runs first; resultCode 10 is tested only when it
    			// returns false. Either one recreates Main by finishing it and starting it again
    			// with the same intent.
    			if (ThemeHelper.setThemeOnActivity(this) || resultCode == 10) {
    				Intent intent = getIntent();
		    		finish();
		    		startActivity(intent);
    			}
    		} catch (Exception e) {
    		}
    	}
    }
    
    /**
     * Runs the schedule lookup off the UI thread and stores the result in Globals.CurrentRound
     * when it finishes, with no ordering against the tabs created afterwards.
     */
    private void getSchedulePosition() {
    	try {
			Thread thread = new Thread() {	    		
			    public void run() {
			    	try {	  
						Globals.CurrentRound = (new Downloader()).getSchedulePosition(Main.this);			    	    		    	
					} catch (Exception e) {
					}				
			    }
			};
			thread.start();
		} catch (Exception e) {
		}
    }    
    
    public void onClickSettings(View v) {
    	try {
    		GUIContentHelper.launchSettings(this);
    	} catch (Exception e) {
    	}    	
    }
    
    /**
     * Reloads whichever tab is showing through its TabBaseNew base type. For standings it also
     * animates the arrows on the application's activityMain, which may not be this instance.
     */
    public void onClickRefresh(View v) {    	
    	try {
    		String tabid = getTabHost().getCurrentTabTag();
		    TabBaseNew activity = (TabBaseNew) getLocalActivityManager().getActivity(tabid);
		    activity.getOnlineData();    
		    
		    if (activity instanceof TableStandings) {
		    	GUIContentHelper.animateExpandArrows(((MyApplication)this.getApplicationContext()).activityMain, true, false);
		    }
    	} catch (Exception e) {
    	}    	
    }
            
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
	    try {
	    	MenuInflater inflater = getMenuInflater();    	
	    	// When the settings mark the app as too old, only the exit menu is inflated.
	    	if (Globals.getSettingsOnline(this) != null && Globals.getSettingsOnline(this).appTooOld()) {
	    		inflater.inflate(R.menu.menu_main_exit, menu);
	    	} else {
	    		inflater.inflate(R.menu.menu_main, menu);
	    	}
	    } catch (Exception e) {
	    }	    
        // Returns true even after an exception, so the menu is still shown, possibly empty.
        return true;
    }
    
    private void waitForLayout() {
    	try {
    		final ViewTreeObserver observer = llProgress.getViewTreeObserver();                         		                    		
    		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 	
    			@Override
    			public void onGlobalLayout() {
    				try {    					
			        	// The listener removes itself before downloading, so the download starts
			        	// only on the first layout pass, not on later ones.
			        	llProgress.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			        	
			        	downloadSettings();
	    			} catch (Exception e) {
	    				Globals.log(e);
	    			}
    			}
    		});
    	} catch (Exception e) {
    		Globals.log(e);
    	}	    	
    }
        
    private void downloadSettings() {
    	try { 
    		final Activity activity = this;
    		// The handler is built inside onGlobalLayout on the UI thread, and the no-argument
    		// Handler binds to that thread's looper, so checkVersionExpired runs on the UI thread.
    		final Handler handler = new Handler() {
    	        @Override
    	        public void handleMessage(Message msg) {      
    	        	try {
    		        	GUIContentHelper.checkVersionExpired(activity);
    	        	} catch (Exception e) {
    	        	}        		        	
    	        }
    	    };
    		Thread thread = new Thread() {	    		
			    public void run() {
			    	try {	  			    				    	    		
						Globals.downloadSettingsOnline(activity, new Downloader());
			    	} catch (Exception e) {
			    	}			    	
					// Sent outside the inner try, so the version check runs even when the download
					// throws.
					handler.sendEmptyMessage(0);			    	    			    
			    }
			};
			thread.start();
    	} catch (Exception e) {
    	}
    }    
    
    /**
     * Shows exactly one of the two views: progress while loading, the refresh button otherwise.
     */
    public static void setInProgress(boolean inProgress) {
		if (inProgress) {
			llProgress.setVisibility(View.VISIBLE);
			llRefresh.setVisibility(View.GONE);
		} else {
			llProgress.setVisibility(View.GONE);
			llRefresh.setVisibility(View.VISIBLE);
		}
	}    

	@Override
	public void onTabChanged(String tabId) {
		try {
			// On each tab switch: toggle the blitz controls for the new index, possibly show an
			// interstitial, then run the helper's tab-change logic and effect.
			GUIContentHelper.toggleBlitz(this, getTabHost().getCurrentTab(), teamSpinnerAdapter, this, true);
			
			InterstitialHelper.callFullScreenAd(this);
						
			GUIContentHelper.onTabChanged(activity, getTabHost().getCurrentTab());
			GUIContentHelper.onTabChangeEffect(activity);
		} catch (Exception e) {
		}
	}    
	
	public void onClickBlitz(View view) {
		try {	
			int currentTab = getTabHost().getCurrentTab();
			// Acts only on the standings tab and forwards the checkbox's current checked state.
			if (currentTab == 0) {
				AppCompatCheckBox cb = (AppCompatCheckBox)findViewById(R.id.cbBlitz);
				String tabid = getTabHost().getCurrentTabTag();
			    TableStandings activity = (TableStandings) getLocalActivityManager().getActivity(tabid);
			    activity.onClickBlitz(cb.isChecked());
			}
		} catch (Exception e) {
			// Unlike the other handlers, a failure here hides the progress view and brings back
			// the refresh button.
			setInProgress(false);
		}
	}

	public void onClickStandingsExpand(View view) {
		try {
			// Looks up the standings activity by the fixed tag tab1, whichever tab is showing.
			GUIContentHelper.expandStandingsInfo(this, getLocalActivityManager().getActivity("tab1"));
		} catch (Exception e) {
		}		
	}

	public void onClickActionOnLivePage(View view) {
		 try {
			int currentTab = getTabHost().getCurrentTab();
			if (currentTab == 1) {
				// The index is parsed from the view's tag: a tag of "2" gives 2. A non-numeric tag
				// throws, and the tap then does nothing.
				int index = Integer.valueOf(view.getTag().toString());
	        	GUICLELHelper.onClickActionOnLivePage(this, index);
	        	
	        	String tabid = getTabHost().getCurrentTabTag();
			    TableLive activity = (TableLive) getLocalActivityManager().getActivity(tabid);
			    activity.onClickLive(index);
			}			    					    
		} catch (Exception e) {
		}		
	}

	public void onClickScheduleNavigate(View view) {
		try {
			int currentTab = getTabHost().getCurrentTab();
			if (currentTab == 2) {
				String tabid = getTabHost().getCurrentTabTag();
			    TableSchedule activity = (TableSchedule) getLocalActivityManager().getActivity(tabid);			    
			    // Passes the tapped view itself on to the schedule activity, which decides what to
			    // do with it.
			    activity.onClick(view);		
			}			    		    
		} catch (Exception e) {
		}		
	}
	
	public void onClickTop(View v) {
		try {
			int currentTab = getTabHost().getCurrentTab();
			if (currentTab == 3) {		    
			    
			    String tabid = getTabHost().getCurrentTabTag();
				TableTopscorer activity = (TableTopscorer) getLocalActivityManager().getActivity(tabid);
			    
				// Resets all six buttons to background_states_3, then highlights only the tapped
				// one with background_states_2.
				ImageButton goal = (ImageButton) findViewById(R.id.btnGoal);
				ImageButton assist = (ImageButton) findViewById(R.id.btnAssist);
				ImageButton yellow = (ImageButton) findViewById(R.id.btnYellow);
				ImageButton red = (ImageButton) findViewById(R.id.btnRed);
				ImageButton penalty = (ImageButton) findViewById(R.id.btnPenalty);
				ImageButton missed = (ImageButton) findViewById(R.id.btnMissedPenalty);
			    goal.setBackgroundResource(R.drawable.background_states_3);
			    assist.setBackgroundResource(R.drawable.background_states_3);
			    yellow.setBackgroundResource(R.drawable.background_states_3);
			    red.setBackgroundResource(R.drawable.background_states_3);
			    penalty.setBackgroundResource(R.drawable.background_states_3);
			    missed.setBackgroundResource(R.drawable.background_states_3);
			    			    
			    if (v.getId() == R.id.btnGoal) {
			    	goal.setBackgroundResource(R.drawable.background_states_2);
			    	// cacheFile and packageId are set before the load call, which uses them. Goal
			    	// has no first-time flag, so it always goes through onClickUnderTab.
			    	activity.cacheFile = "topscorer";
			    	activity.packageId = 4;
			    	activity.onClickUnderTab();
			    } else if (v.getId() == R.id.btnAssist) {
			    	assist.setBackgroundResource(R.drawable.background_states_2);
			    	activity.cacheFile = "assist";
			    	activity.packageId = 500;
			    			    	
			    	// A first Assist tap sets cacheFile "assist" and packageId 500, calls
			    	// getOnlineData and clears the flag; later taps call onClickUnderTab.
			    	// Recreating Main sets the flag back to true.
			    	if (firstTimeAssist) {
			    		activity.getOnlineData();
			    		firstTimeAssist = false;
			    	} else {
			    		activity.onClickUnderTab();
			    	}
			    } else if (v.getId() == R.id.btnYellow) {
			    	yellow.setBackgroundResource(R.drawable.background_states_2);
			    	activity.cacheFile = "yellow";
			    	activity.packageId = 14;
			    	
			    	if (firstTimeYellow) {
			    		activity.getOnlineData();
			    		firstTimeYellow = false;
			    	} else {
			    		activity.onClickUnderTab();
			    	}
			    } else if (v.getId() == R.id.btnRed) {
			    	red.setBackgroundResource(R.drawable.background_states_2);
			    	activity.cacheFile = "red";
			    	activity.packageId = 15;
			    	
			    	if (firstTimeRed) {
			    		activity.getOnlineData();
			    		firstTimeRed = false;
			    	} else {
			    		activity.onClickUnderTab();
			    	}
			    } else if (v.getId() == R.id.btnPenalty) {
			    	penalty.setBackgroundResource(R.drawable.background_states_2);
			    	activity.cacheFile = "penalty";
			    	activity.packageId = 16;
			    	
			    	if (firstTimePenalty) {
			    		activity.getOnlineData();
			    		firstTimePenalty = false;
			    	} else {
			    		activity.onClickUnderTab();
			    	}
			    } else if (v.getId() == R.id.btnMissedPenalty) {
			    	missed.setBackgroundResource(R.drawable.background_states_2);
			    	activity.cacheFile = "missed";
			    	activity.packageId = 17;
			    	
			    	if (firstTimeMissed) {
			    		activity.getOnlineData();
			    		firstTimeMissed = false;
			    	} else {
			    		activity.onClickUnderTab();
			    	}
			    }
			}
		} catch (Exception e) {
		}
	}	

	public void onClickExit(View view) {
		try {
			TurnOnOffNotifications.onAppStop(this);
		} catch (Exception e) {
		}
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		try {
			// Acts only on the team tab (index 4). The selected item is read from the spinner
			// rather than from the position argument.
			if (getTabHost().getCurrentTab() == 4) {
				Spinner sp = (Spinner)findViewById(R.id.spinner_teams);					
				TeamSpinnerItem item = (TeamSpinnerItem) sp.getSelectedItem();
				
				String tabid = getTabHost().getCurrentTabTag();
				TableTeam activity = (TableTeam) getLocalActivityManager().getActivity(tabid);
				
            	SharedPreferences prefs = getSharedPreferences("SPINNER_SELECTED_TEAM", Context.MODE_PRIVATE);
            	SharedPreferences.Editor editor = prefs.edit();
            	editor.putString("TEAM_ID", item.team_id);
            	// commit writes synchronously, so the chosen TEAM_ID is saved before TableTeam is
            	// told about it along with the spinner's item count.
            	editor.commit();
            	
            	activity.onItemSelectedTeam(item.team_id, sp.getCount());
			}
		} catch (Exception e) {
		}			
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
