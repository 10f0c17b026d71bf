/*
 * Shows one round of the cached match schedule at a time and opens a detail popup for a tapped
 * match. refresh reparses the whole list from the cache file through refreshSingleRound. The
 * paging buttons in onClick only move backNextRound and redraw from the list already in memory.
 * _roundCount, the highest round seen, bounds that paging and wraps it at both ends. Match details
 * and the current round position are fetched on background threads, and match details return to
 * the UI thread through a Handler.
 */
package com.renretia.apps.argentina.free;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renretia.apps.footballgeneral.GUIContentHelper;
import com.renretia.apps.footballgeneral.Globals;
import com.renretia.apps.footballgeneral.contracts.Schedule;

import java.io.StringReader;
import java.util.ArrayList;

/**
 * Pages through the cached schedule one round at a time; backNextRound is the round on screen and
 * _roundCount the highest round in the cached list.
 */
public class TableSchedule extends TabBaseNew implements View.OnClickListener {
	private int backNextRound = 0,
	_roundCount;
	private ArrayList<Schedule> _schedules = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		try {	
			// packageId is assigned before super.onCreate so it is already set while the base
			// onCreate runs; cacheFile is assigned only afterwards.
			super.packageId = 123;
			super.onCreate(savedInstanceState);
			super.cacheFile = "schedule";		
			// The starting round is copied from Globals.CurrentRound once here; later changes to
			// that global reach the screen only through btnCurrent.
			backNextRound = Globals.CurrentRound;
	        setContentView(R.layout.new_schedule);	 
	        _swipe = (SwipeRefreshLayout) findViewById(R.id.swipe);
	        _swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
	            @Override
	            public void onRefresh() {
	            	try {
	            		getOnlineData();
	            	} catch(Exception e) {

	            	} 
	            }

	        });	        
		} catch (Exception ex) {}		
    }

	@Override
    public void onResume()
	{
		try {	    	
			super.onResume();
			// Round 1 is treated as an unknown position, so it is fetched in the background
			// instead of animating the table. The result goes only to Globals.CurrentRound, not to
			// backNextRound.
			if(Globals.CurrentRound==1) {
				getSchedulePosition();
			}
			else {
				if(!Globals.BackFromRateDialog) findViewById(R.id.maintable).startAnimation(animation1);
				Globals.BackFromRateDialog = false;
			}
		} catch (Exception ex) {
			try { Globals.log(ex); } catch (Exception e) {}
		}		
    } 

	/**
	 * _roundCount only grows: with rounds 1, 3 and 2 it ends at 3, and a reload with fewer rounds
	 * keeps the older, larger value.
	 */
	private void setRoundCount() {
		for(int i=0; i<_schedules.size(); i++) {
			_roundCount = Math.max(_roundCount, _schedules.get(i).getRoundAsInt());
		}
	}
	
	@Override
    protected void refresh(final boolean onlyCountDown, final boolean fromTimer) {	
		try {					
			// Passing true forces a fresh parse of the cache file, so data written by a download
			// replaces the list held in _schedules.
			refreshSingleRound(true);		
		} catch (Exception e) { 
			_swipe.setRefreshing(false);
			Globals.log(e);
		}
	}
	
	private void refreshSingleRound(boolean fromTopMenu) throws Exception {		
		TableLayout tl;
		// Paging calls pass false and reuse the parsed list; the cache is then read only when
		// nothing has been loaded yet.
		if(fromTopMenu || _schedules==null) {
			_schedules = new Gson().fromJson(
					new StringReader(new Downloader().readFromCacheFile(this, cacheFile)),
					new TypeToken<ArrayList<Schedule>>() {}.getType()); 
			setRoundCount();
		}
		tl = (TableLayout) findViewById(R.id.scheduleheader);
		((TextView)tl.findViewById(R.id.tvScheduleHeader)).setText(getText(R.string.txtScheduleRound) + " " + backNextRound + " / " + _roundCount);
		tl = (TableLayout) findViewById(R.id.maintable); 
		fillSchedule(tl);
	}

	private int fillSchedule(TableLayout t) {
		// Stopping the spinner here covers both the swipe path and the paging path.
		_swipe.setRefreshing(false); 
		// The helper gets the list index where the shown round starts and how many rows it has; a
		// round with no rows gives start 0 and count 0.
		return GUIContentHelper.getScheduleFill(this, this, getCountOfCurrentRound(), t, _schedules, getFirstOfCurrentRound(), animation1);
	}

	private int getFirstOfCurrentRound() {
		for(int i=0; i<_schedules.size(); i++) {
			if(_schedules.get(i).getRoundAsInt() == backNextRound) {
				return i;
			}
		}
		return 0;
	}
	
	private int getCountOfCurrentRound() {
		int count=0;
		for(int i=0; i<_schedules.size(); i++) {
			if(_schedules.get(i).getRoundAsInt() == backNextRound) {
				count++;				
			}
		}        
		return count;
	}

    public void onClick(final View view)
    {
    		try {    			
    			if(view instanceof ImageButton) {
    				if(view.getId() == R.id.btnBack) {
						// Back wraps around: on round 1 the decrement reaches 0 and jumps to
						// _roundCount, for example 30.
						if (--backNextRound == 0) { 
							backNextRound = _roundCount;
						}
    				}
    				else if(view.getId() == R.id.btnNext) {
						// Next wraps the other way: with _roundCount 30, round 30 becomes 31 and
						// resets to 1.
						if (++backNextRound == _roundCount+1) {
							backNextRound = 1;
						}
    				}    
    				else if(view.getId() == R.id.btnFirst) {
						backNextRound = 1;
    				}
    				else if(view.getId() == R.id.btnLast) {
						backNextRound = _roundCount;
    				}
    				else if(view.getId() == R.id.btnCurrent) {
						backNextRound = Globals.CurrentRound;
    				}
					// This is reached for any ImageButton, so a button with another id redraws the
					// same round.
					refreshSingleRound(false);
    			}   
    			else if(view instanceof LinearLayout) {
    				final View parentView = (View) view.getParent();
    				final ProgressBar pb = (ProgressBar)view.findViewById(R.id.tablerow_schedule_progress_bar);
    				final TextView content = new TextView(this);
    				final String id_schedule = ((TextView)view.findViewById(R.id.id_schedule)).getText().toString();    				
    				pb.setVisibility(View.VISIBLE);
    				final Activity activity = this;
    				
    				// The Handler is created on the UI thread that runs onClick, so handleMessage
    				// may touch the row views and show the popup.
    				final Handler handler = new Handler() {
    		    	      @Override
    		    	      public void handleMessage(Message msg) {
    		    	        try {
    		    	        	pb.setVisibility(View.GONE); 
    		    	        	String txtTeamA = ((TextView)view.findViewById(R.id.sch_team_home)).getText().toString();
    			    			String txtTeamB = ((TextView)view.findViewById(R.id.sch_team_away)).getText().toString();    				    				            
    		    	        	GUIContentHelper.showLiveMatchInfoExtraPopup(
    		    	        			content.getText().toString(), activity, parentView, 
    		    	        			new Downloader(),
    		    	        			view.findViewById(R.id.id_hide_lineup).getTag()!=null, 
    		    	        			txtTeamA, txtTeamB, id_schedule);	
    		    	        } catch (Exception ex) {}
    		    	      }
    		    	};
    				
    				Thread t = new Thread() {
    		          @Override
    		          public void run() {
    		            try {
    		            	content.setText(GUIContentHelper.getMatchInfoExtra(activity, new Downloader(), id_schedule)); 
    		            } catch (Exception e) {} 
    		            finally {  
    		              // Sending from finally means the progress bar is hidden and the popup
    		              // attempted even when the download threw, using whatever text content
    		              // holds.
    		              handler.sendEmptyMessage(0);
    		            }
    		          }
    		        };
    		        t.start();  
    			}
    		} catch (Exception ex) {}	
    }  
    
    private void getSchedulePosition() {
		try {
			// This runs off the UI thread; any failure is dropped and Globals.CurrentRound keeps
			// its old value.
			new Thread() {
				@Override
				public void run() {
					try {
						Globals.CurrentRound = new Downloader().getSchedulePosition(TableSchedule.this);
					}
					catch(Exception ex) {}
				}
			}.start();
		}
		catch(Exception ex) {}
	}
}
