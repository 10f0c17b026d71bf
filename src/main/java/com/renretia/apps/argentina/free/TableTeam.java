/*
 * Shows details for the team chosen in a drop-down. refresh reads the selected id from the
 * "SPINNER_SELECTED_TEAM" preferences and fetches the team data from the server on a background
 * thread. A Handler on the UI thread then fills the page and clears the busy and swipe indicators.
 * onItemSelectedTeam and every getOnlineData call after the first start this path.
 */
package com.renretia.apps.argentina.free;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renretia.apps.footballgeneral.GUIContentHelper;
import com.renretia.apps.footballgeneral.Globals;

public class TableTeam extends TabBaseNew {
	private int _spinnerItemsCount;
	private String id_team = "";
	private boolean _firstTime = true;

	@Override
    public void onCreate(Bundle savedInstanceState) {
		try {			
			super.packageId = 5;
			super.onCreate(savedInstanceState);
			super.cacheFile = "team";			
	        setContentView(R.layout.new_team);	 
	        _swipe = (SwipeRefreshLayout) findViewById(R.id.swipe);
	        _swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
	            @Override
	            public void onRefresh() {
	            	try {
	            		getOnlineData();
	            	} catch(Exception e) {}
	            }
	        });	       
		} catch (Exception e) { 
			Globals.log(e);
		}
    }
	
	@Override
    public void getOnlineData() { 
		// The first call is skipped; each later one, such as a swipe, redraws.
		if (!_firstTime) {
			refresh(false, false); 
		}
		_firstTime = false;			
    }
	
	@Override
    protected void refresh(final boolean onlyCountDown, final boolean fromTimer) {  
		try {	 
			final TextView content = new TextView(this);		
			final String idTeamSelectedDropDown = getSharedPreferences("SPINNER_SELECTED_TEAM", Context.MODE_PRIVATE).getString("TEAM_ID", "");
			// id_team is overwritten from preferences on every refresh, so getTeamInfoExtra
			// fetches the stored selection even when onItemSelectedTeam passed a different id.
			id_team = idTeamSelectedDropDown;
	        // With no saved team nothing is fetched and only the swipe spinner is stopped.
	        if(!idTeamSelectedDropDown.equals("")) {	
	        	Main.setInProgress(true);
	        	// Created on the thread that runs refresh, so handleMessage runs there and can
	        	// fill the layout.
	        	final Handler handler = new Handler() {
	    	      @Override
	    	      public void handleMessage(Message msg) {
	    	        try {
	    	        	Main.setInProgress(false);	    	          
	    	          GUIContentHelper.fillTeamPage(
  		    	        		TableTeam.this, content, (LinearLayout)findViewById(R.id.llTeamPage), _spinnerItemsCount, _swipe, animation1, new Downloader() , idTeamSelectedDropDown);
	    	          _swipe.setRefreshing(false);
	    	        } catch (Exception ex) {}
	    	      }
	    	    };

	    		Thread t = new Thread() {
	    	      @Override
	    	      public void run() {
	    	        try {	    	        	 
	    	          Main.setInProgress(true);
	    	          content.setText(getTeamInfoExtra()); 
	    	        } catch (Exception e) { 
	    	        } finally { 
	    	          // Sent from finally, so the busy state is cleared and the page is filled
	    	          // even when the download failed, in that case with empty text.
	    	          handler.sendEmptyMessage(0);
	    	        }
	    	      }
	    	    }; 
	    	    t.start();
	        } else {
	        	_swipe.setRefreshing(false);
	        }
		} catch (Exception ex){
			Main.setInProgress(false);
		} 
    } 
	
	public void onItemSelectedTeam(String id, final int count) {
		id_team = id;
		_spinnerItemsCount = count;
		refresh(false, false);
	}
	
	private String getTeamInfoExtra() {
		try  { 
			Downloader dl = new Downloader();			
			// Requests package "5" with "&tid=" and the team id appended; any failure returns an
			// empty string.
			return dl.getFromServer(this, "5", "&tid=" + id_team); 
		} catch (Exception ex) { return ""; }
	}
}
