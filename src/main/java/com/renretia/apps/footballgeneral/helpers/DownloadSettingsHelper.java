/*
 * Loads the online settings and team data on a worker thread, then builds the five-tab main screen
 * on the main thread. The worker posts message 0 to a main-looper Handler when it is done, and a
 * timer posts message 1 if the work runs past a second. Message 1 shows the progress view. Message
 * 0 leads to onLoaded unless the version check blocks it, and onLoaded builds the tabs before
 * calling the caller's listener.
 */
package com.renretia.apps.footballgeneral.helpers;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TabHost;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renretia.apps.footballgeneral.BaseTabActivity;
import com.renretia.apps.footballgeneral.Downloader;
import com.renretia.apps.footballgeneral.GUIContentHelper;
import com.renretia.apps.footballgeneral.Globals;
import com.renretia.apps.footballgeneral.R;
import com.renretia.apps.footballgeneral.Team;
import com.renretia.apps.footballgeneral.TeamSpinnerAdapter;
import com.renretia.apps.footballgeneral.TurnOnOffNotifications;
import com.renretia.apps.footballgeneral.contracts.SettingsOnline;

import java.util.Timer;
import java.util.TimerTask;

public class DownloadSettingsHelper {	
	/**
	 * The five classes become the tab activities in a fixed order, tab1 to tab5. The caller's
	 * listener is called only after every tab is built, and not at all if the version check blocks
	 * loading or a step throws.
	 */
	public <X1,X2,X3,X4,X5> void load(final BaseTabActivity activity,
			Downloader downloader,
			final Class<X1> tableStandingsClass,
			final Class<X2> tableLiveClass,
			final Class<X3> tableScheduleClass,
			final Class<X4> tableTopScorerClass,
			final Class<X5> tableTeamClass, 
			final TeamSpinnerAdapter teamSpinnerAdapter,
			final TabHost.OnTabChangeListener onTabChangeListener,
			final AdapterView.OnItemSelectedListener onItemSelectedListener,
			final DownloadSettingsHelperListener downloadSettingsHelperListener) {
		downloadSettings(activity, downloader, new DownloadSettingsHelperListener() {
			@Override
			public void onLoaded() {
				try {					
					activity.findViewById(R.id.main_progress).setVisibility(View.GONE);
					
					activity.findViewById(R.id.llSettings).setVisibility(View.VISIBLE);
					
					activity.findViewById(R.id.rlRefresh).setVisibility(View.VISIBLE);
					
					Globals.initializeMobileAds(activity);
					
					TabHost tabHost = activity.getTabHost();
					
					// Clearing first means a repeated load replaces the tabs instead of adding a
					// second set.
					tabHost.clearAllTabs();
					
					LayoutInflater inflater = activity.getLayoutInflater();
					
			        View tabIndicator1 = inflater.inflate(R.layout.tabindicator1, null);
			        View tabIndicator2 = inflater.inflate(R.layout.tabindicator2, null);
			        View tabIndicator3 = inflater.inflate(R.layout.tabindicator3, null);
			        View tabIndicator4 = inflater.inflate(R.layout.tabindicator4, null);
			        View tabIndicator5 = inflater.inflate(R.layout.tabindicator5, null);
					
					tabHost.addTab(tabHost.newTabSpec("tab1")
							  .setIndicator(tabIndicator1)
							  .setContent(new Intent(activity, tableStandingsClass)));   
					
					tabHost.addTab(tabHost.newTabSpec("tab2")
							  .setIndicator(tabIndicator2)
							  .setContent(new Intent(activity, tableLiveClass)));  
					  
					tabHost.addTab(tabHost.newTabSpec("tab3")
							  .setIndicator(tabIndicator3)
							  .setContent(new Intent(activity, tableScheduleClass)));
					
					tabHost.addTab(tabHost.newTabSpec("tab4")
							  .setIndicator(tabIndicator4)
							  .setContent(new Intent(activity, tableTopScorerClass)));
									
					tabHost.addTab(tabHost.newTabSpec("tab5")
							  .setIndicator(tabIndicator5)
							  .setContent(new Intent(activity, tableTeamClass)));
					
					GUIContentHelper.setTopScorerOrStatsTabText(tabIndicator4);
					
					tabHost.setOnTabChangedListener(onTabChangeListener);
					
					tabHost.getTabWidget().setDividerDrawable(null);
					
					GUIContentHelper.toggleBlitz(activity, activity.getTabHost().getCurrentTab(), teamSpinnerAdapter, onItemSelectedListener);
					
					TurnOnOffNotifications.onAppStart(activity);	
					
					GUIContentHelper.mainOnCreate(activity);
					
					downloadSettingsHelperListener.onLoaded();
				} catch (Exception e) {
					// An exception from any step above is logged and ends onLoaded early, so the
					// progress view may already be hidden while later tabs or the caller's
					// listener are skipped.
					Globals.log(e);
				}
			}
			
			@Override
			public void waitingTooLongTime() {
				try {
					activity.findViewById(R.id.main_progress).setVisibility(View.VISIBLE);	
				} catch (Exception e) {
					Globals.log(e);
				}
			}
		});
	}
	
	private void downloadSettings(final Activity activity, final Downloader downloader, final DownloadSettingsHelperListener downloadSettingsHelperListener) {
  	  try {
    	  // Created on the main looper, so both listener callbacks, which touch views, run on the
    	  // UI thread even though the messages come from the worker and timer threads.
    	  final Handler handler = new Handler(activity.getMainLooper()) {
    		    @Override
    			public void handleMessage(Message msg) {
    			  try {
        			  if(msg.what == 0) {
        				  // Only a false result from GUIContentHelper.checkVersionExpired leads to
        				  // onLoaded; on true nothing else happens here and the screen stays
        				  // unbuilt.
        				  boolean check = GUIContentHelper.checkVersionExpired(activity);
        				  if (!check)                  
        					  downloadSettingsHelperListener.onLoaded();
        			  }
        			  else if(msg.what == 1) {
        				  downloadSettingsHelperListener.waitingTooLongTime();
        			  }
    			  } catch (Exception e) {
    				  Globals.log(e);
    			  }
    		  }
    	  };
    	  	  
    	  Thread procesionThread = new Thread(){
    		  public void run() {
    			  final Timer timer = new Timer();
    			  try {
    				  // Shows the progress once if loading takes longer than a second
    				  timer.schedule(new TimerTask() {
    					  public void run() {    						  
    						  // Cancelling inside the task stops the 100 ms repeat after its first
    						  // run. Cancelling after the downloads keeps the task from running at
    						  // all when they finish within the second.
    						  timer.cancel();
    						  handler.sendEmptyMessage(1);
    					  }
    				  }, 1000, 100);
				  	
    				  downloadSettingsOnline(activity, downloader);

    				  Team.initActiveTeams(activity, downloader);	
    				  Team.downloadNewTeamNames(activity, downloader);
    				
              	      timer.cancel();
    			  } catch(Exception e) {
    				  timer.cancel();
    				  Globals.log(e);
    			  }
	        	  // Sent after the try block, so a failed download still reaches the version check
	        	  // and onLoaded with whatever was loaded before.
	        	  handler.sendEmptyMessage(0);
	          }
    	  };
          
    	  procesionThread.start();
  	  } catch (Exception e) {
  		  
  	  }
    }
	
	private void downloadSettingsOnline(Activity activity, Downloader downloader) {
		try {
		  int useLocal = 0;
		  String ret="";
		  try
		  {
			  ret = downloader.readFromCacheFile(activity, "SETTINGS_ONLINE");
		  } catch (Exception ex) {
			  Globals.log(ex);
		  }
		  SharedPreferences preferences = PreferenceManager
		    .getDefaultSharedPreferences(activity);
		  // Holds the time of the last server save in milliseconds. The default 1800001 is an
		  // instant near the epoch, so with no saved time the elapsed time computed next is far
		  // above 30 minutes and the server is asked.
		  long lastTime = preferences.getLong("SETTINGS_ONLINE_LAST_TIME", 30*60*1000 + 1); //30min =  30min * 60sec per min * 1000milisec per sec
		  lastTime = System.currentTimeMillis() - lastTime;
		  
		  if(ret!=null && ret.length() > 0)
		  {
			  Gson gson = new Gson();
			  SettingsOnline settingsOnline = gson.fromJson(ret, new TypeToken<SettingsOnline>(){}.getType());
			  if(settingsOnline.settingsForAppVersionOk(activity))
			  {
				  // The cache is used only when it is non-empty, its settings pass the app version
				  // check, and the last server save was under 30 minutes ago. If any of these
				  // fails, useLocal stays 0.
				  if(lastTime < 30*60*1000)
				  {
					  Globals.SetSettingsOnline(ret, activity);
					  useLocal = 1;
				  }
			  }
		  }
		  
		  if(useLocal == 0)
		  {
			  PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			  // For versionCode 42 on a pro Downloader, the extra becomes &appversion=42&pro=true.
			  String extra = "&appversion=" + String.valueOf(info.versionCode);
			  if(downloader.pro)
				  extra += "&pro=true";
			  String url = downloader.getFromServer(activity, "998", extra);
			  // An empty or null reply keeps the old cache and timestamp and does not call
			  // Globals.SetSettingsOnline, so a stale cache is not applied either.
			  if(url!=null && url.length() > 0)
			  {
				  downloader.writeToCacheFile(activity, "SETTINGS_ONLINE", url);
				  Globals.SetSettingsOnline(url, activity);
				  
				  SharedPreferences.Editor editor = preferences.edit();
			      editor.putLong("SETTINGS_ONLINE_LAST_TIME", System.currentTimeMillis());
		          editor.commit();
			  }
		  }
		} catch (Exception e) {
			Globals.log(e);
		}
  }
}
