/*
 * Shows league standings from one of two data sets and opens a popup for a tapped row. packageId
 * and cacheFile together pick the set. The default is 2002 with "standingNew"; once onClickBlitz
 * passes false it becomes 2003 with "standing". A swipe, the first resume or the toggle starts
 * getOnlineData, and refresh draws the groups from whichever cache file is selected.
 */
package com.renretia.apps.argentina.free;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renretia.apps.footballgeneral.GUIContentHelper;
import com.renretia.apps.footballgeneral.Globals;
import com.renretia.apps.footballgeneral.MyApplication;
import com.renretia.apps.footballgeneral.contracts.Standings;

public class TableStandings extends TabBaseNew implements View.OnClickListener {
	private boolean _firstTime = true;
	private boolean _blitzIsChecked = true;	

	@Override
    public void onCreate(Bundle savedInstanceState) {
		try {
			super.packageId = 2002;
			super.onCreate(savedInstanceState);			
			super.cacheFile = "standingNew";	
			setContentView(R.layout.standings_multiple_groups);	
			_swipe = (SwipeRefreshLayout) findViewById(R.id.swipe);
	        _swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
	            @Override
	            public void onRefresh() {
	            	try {
	            		getOnlineData();
	            		// Besides fetching, a swipe also animates the expand arrows of the main
	            		// activity held by the application object.
	            		GUIContentHelper.animateExpandArrows(((MyApplication)getApplicationContext()).activityMain, true, false);
	            	} catch(Exception e) {

	            	} 
	            }
	        });	
		} catch (Exception e) { 
			Globals.log(e);
		}
    }

	@Override
    public void onResume()
	{
		try {
			super.onResume();			
			// Data is fetched on the first resume unless the page was opened from a notification,
			// and on any resume while PendingStandingsPullLiga is set. Both flags are cleared so
			// that one fetch covers them.
			if ((_firstTime && !Globals.FromNotification) || Globals.PendingStandingsPullLiga) {
				_firstTime = false;
				Globals.PendingStandingsPullLiga = false;
				getOnlineData();
			}			
			else {
				if(!Globals.BackFromRateDialog) ((TableLayout) findViewById(R.id.tlGroups)).startAnimation(animation1);			
				Globals.BackFromRateDialog = false;
			}
	    } catch (Exception e) {}
    }
    
	public void onClick(View view)
    { 
		try {			 
			LinearLayout tr = (LinearLayout) view;
		
	        // The row's tag must hold a Standings object; any other tag, or a view that is not a
	        // LinearLayout, throws and the click is ignored.
	        GUIContentHelper.showStandingsPopup((Standings)tr.getTag(), this, tr, new Downloader());
		} catch (Exception ex) {}
    } 
	
	public void onClickBlitz(boolean checked) {
		try {
			_blitzIsChecked = checked;
			// Package and cache file are switched before fetching so the download and the next
			// refresh both use the chosen set.
			setCacheFile();
			getOnlineData();
		} catch (Exception ex) {}
	}
	
	private void setCacheFile() {
		if(_blitzIsChecked) {
			packageId = 2002;
			cacheFile = "standingNew";
		}     			
		else {
			packageId = 2003;
			cacheFile = "standing";
		}		
	}
	
	@Override
	protected void refresh(final boolean onlyCountDown, final boolean fromTimer) {		
		try 
		{ 						
			TableLayout groups = (TableLayout)findViewById(R.id.tlGroups);
			TableLayout standingInfoExplain = (TableLayout)findViewById(R.id.tlStandingInfoExplain);
			String s = new Downloader().readFromCacheFile(TableStandings.this, cacheFile); 
			GUIContentHelper.fillMultipleStanding(this, this, animation1, groups, standingInfoExplain, s, false, false);			
			// The spinner is stopped on success here and on failure in the catch, so a swipe does
			// not stay spinning.
			_swipe.setRefreshing(false); 
		} catch (Exception e){
			_swipe.setRefreshing(false);
			Globals.log(e);
		} 				
	}
	
	@Override
	public void getOnlineData() {
		try {						
			// Any exception from the base fetch is dropped here.
			super.getOnlineData();	
		} catch (Exception e){} 
	}
}
