/*
 * Shows a ranked list read from the cache file and opens a detail popup for a tapped row. refresh
 * picks the parser from packageId: player lists for 4 and 500, and team counters through
 * refreshTeamCounters otherwise. Tapping a row downloads extra info on a background thread. The
 * request depends on whether the row holds a player id or only a team id, and on packageId. A
 * Handler created on the UI thread then hides the row's progress bar and opens the matching popup.
 */
package com.renretia.apps.argentina.free;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renretia.apps.footballgeneral.GUIContentHelper;
import com.renretia.apps.footballgeneral.Globals;
import com.renretia.apps.footballgeneral.contracts.TeamCounter;
import com.renretia.apps.footballgeneral.contracts.Topscorer;

import java.io.StringReader;
import java.util.ArrayList;

/**
 * Top scorer page; packages 4 and 500 hold player lists, and any other package holds team counters
 * drawn by refreshTeamCounters.
 */
public class TableTopscorer extends TabBaseNew implements View.OnClickListener {
	private boolean _firstTime = true;
	  
	@Override
    public void onCreate(Bundle savedInstanceState) {
		try {
			super.packageId = 4;
			super.onCreate(savedInstanceState);
			super.cacheFile = "topscorer";		
	        setContentView(R.layout.new_topscorer);	 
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
		} catch (Exception e) {}
    }

	@Override
    public void onResume()
	{
		try {
			super.onResume();			
			// The first resume only clears the flag; each later one animates the list unless
			// returning from the rate dialog.
			if (!_firstTime) {			
				if(!Globals.BackFromRateDialog){
					LinearLayout ll = findViewById(R.id.maintable);
					ll.startAnimation(animation1);
				}
			}
			_firstTime = false;
			Globals.BackFromRateDialog = false;
	    } catch (Exception ex) {
			Globals.log(ex);
		}
    }
		
	@Override
    protected void refresh(final boolean onlyCountDown, final boolean fromTimer) { 		
		try 
		{    				
			GUIContentHelper.setHeaderTextsTopScorer(this, findViewById(R.id.header), packageId);
			// For player packages a missing cache file leaves an empty list, so the list is still
			// drawn, just without rows.
			if(packageId == 4 || packageId == 500) {
				ArrayList<Topscorer> topscorers = new ArrayList<Topscorer>(); 
				if (Downloader.fileExists(this, cacheFile)) {
					topscorers = new Gson().fromJson(
							new StringReader(new Downloader().readFromCacheFile(this, cacheFile)),
							new TypeToken<ArrayList<Topscorer>>() {}.getType()); 
				}
				GUIContentHelper.getFillTopScorer(this, this, (LinearLayout)findViewById(R.id.maintable), topscorers, animation1);
				_swipe.setRefreshing(false);
			}
			else {  
				// Other packages go to refreshTeamCounters, which reads the cache without checking
				// that the file exists and relies on its own catch.
				refreshTeamCounters();
			}
			
		} catch (Exception e) {
			_swipe.setRefreshing(false);
			Globals.log(e);
		} 		
	}
	
	protected void refreshTeamCounters() 
	{		
		try  	
		{	
			ArrayList<TeamCounter> teamCounters = new Gson().fromJson(					
					new StringReader(new Downloader().readFromCacheFile(this, cacheFile)),
					new TypeToken<ArrayList<TeamCounter>>() {}.getType());
			// refresh has already set the header on its path, but onClickUnderTab reaches this
			// method directly, so the header is set here as well.
			GUIContentHelper.setHeaderTextsTopScorer(this, findViewById(R.id.header), packageId);
			GUIContentHelper.getFillTopScorerYellowRedAndMore(this, this, (LinearLayout)findViewById(R.id.maintable), teamCounters, animation1);
			_swipe.setRefreshing(false);
		} catch (Exception ex){
			_swipe.setRefreshing(false);
			Globals.log(ex);
		}
	} 
	
	public void onClick(final View view)
    { 
		try {
			String id_team = ""; 
			if(view instanceof LinearLayout) {
				String id_player;
				final LinearLayout tr = (LinearLayout) view;
				final ProgressBar pb = (ProgressBar)tr.findViewById(R.id.tablerow_topscorer_progress_bar);				 				
				try {
					id_player = ((TextView)tr.findViewById(R.id.top_idplayer)).getText().toString();
				} catch (Exception ex) {id_player = "";}
				try {
					id_team = ((TextView)tr.findViewById(R.id.top_idteam)).getText().toString();					
				} catch (Exception ex) {}   

				final TextView content = new TextView(this);						
				pb.setVisibility(View.VISIBLE);
				final String id_player2 = id_player;
				final String id_team2 = id_team; 
				final Activity activity = this;
				
				final Handler handler = new Handler() {
		    	      @Override
		    	      public void handleMessage(Message msg) {
		    	        try { 						
		    	        	pb.setVisibility(View.INVISIBLE);
		    	        	// An empty response, whether from an error, an unmatched package or a
		    	        	// missing id, shows no popup and only hides the progress bar.
		    	        	if(content.getText().toString().equals("")) return; 
		    	        	// Whether a player id is present picks the popup kind, matching the
		    	        	// choice of request in the thread below.
		    	        	if(!id_player2.equals("")) {
		    	        		GUIContentHelper.showTopScorerInfoExtraPopup(
		    	        				content.getText().toString(), activity, tr);
		    	        	}
		    	        	else {
		    	        		GUIContentHelper.showTeamCounterPopup(
		    	        				content.getText().toString(), activity, tr);
		    	        	}    			    			            
		    	        } catch (Exception ex) {}
		    	      }
		    	    }; 					
				Thread t = new Thread() {
		          @Override
		          public void run() {
		            try {
		            	String response = "";
		            	if(!id_player2.equals(""))
		            		response = getTopscorerInfoExtra(id_player2);
		            	else if(!id_team2.equals("")) {
		            		// The page's package decides the event type sent with the team id.
		            		// With packageId 15 and team id 42, the request is package "23" with
		            		// "&idt=42&evt=16". Packages other than 14 to 17 leave the response
		            		// empty.
		            		if(packageId==14) {
		            			response = getTeamInfoExtra(id_team2, "14,15");
		            		}
		            		else if(packageId==15) {
		            			response = getTeamInfoExtra(id_team2, "16");
		            		} 
		            		else if(packageId==16) {
		            			response = getTeamInfoExtra(id_team2, "8");
		            		} 
		            		else if(packageId==17) {
		            			response = getTeamInfoExtra(id_team2, "9");
		            		} 
		            	}
		            	content.setText(response);
		            } catch (Exception e) { 
		            } finally { 
		              // Placed in finally so the progress bar is hidden even when the download
		              // throws.
		              handler.sendEmptyMessage(0);
		            }
		          }
		        }; 
		        t.start();  
			}
		} catch (Exception ex) {}	
    }
	
	private String getTopscorerInfoExtra(String id) {
		try  {
			Downloader dl = new Downloader();
			String response = "";
			// Player details come from package "7" for package 4 and from "501" for package 500;
			// any other package returns an empty string without a request.
			if(packageId==4)
				response = dl.getFromServer(this, "7", "&idp=" + id); 
			else if(packageId==500) 
				response = dl.getFromServer(this, "501", "&idp=" + id); 
			return response;
		} catch (Exception ex) { return ""; }
	}
	
	private String getTeamInfoExtra(String id, String type) {
		try  {
			Downloader dl = new Downloader();			
			return dl.getFromServer(this, "23", "&idt=" + id + "&evt=" + type);
		} catch (Exception ex) { return ""; }
	}
	
	/**
	 * Player packages refresh through refresh, all others directly through refreshTeamCounters.
	 */
	public void onClickUnderTab() {
		// Player packages go through refresh, whose onlyCountDown argument this class does not
		// read. All others skip refresh and go straight to refreshTeamCounters.
		if(packageId==4 || packageId==500)
			refresh(true, false); 
		else
			refreshTeamCounters();
	}
}
