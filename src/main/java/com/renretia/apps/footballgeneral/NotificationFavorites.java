/*
 * Keeps four static maps from a schedule id to a per-match notification flag, each saved as JSON
 * in its own cache file through FileUtilities. Liga and international maps hold excluded flags
 * while cup and euro maps hold included flags, and getValueFromKey reads both kinds so that a
 * favorite team's match yields false either way. loadNotificationFavorites must run before the
 * other methods, since the maps start null. toggleMatch flips single matches and saves one file,
 * while the two setFavorites methods derive flags from the favorite teams in the default shared
 * preferences and then save all four maps.
 */
package com.renretia.apps.footballgeneral;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renretia.apps.footballgeneral.contracts.Live;
import com.renretia.apps.footballgeneral.contracts.Schedule;

import java.io.StringReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class NotificationFavorites {

	/**
	 * Cache file names for the four maps; renaming one makes the flags saved under the old name
	 * unreadable at the next load.
	 */
	private static final String LIGA_EXCLUDED_MATCHES = "LIGA_EXCLUDED_MATCHES";
	private static final String CUP_INCLUDED_MATCHES = "CUP_INCLUDED_MATCHES";
	private static final String EURO_INCLUDED_MATCHES = "EURO_INCLUDED_MATCHES";
	private static final String INTERNATIONAL_EXCLUDED_MATCHES = "INTERNATIONAL_EXCLUDED_MATCHES";
	
	/**
	 * The same stored true has opposite effects: it excludes a Liga or international match but
	 * includes a cup or euro match.
	 */
	public static Map<String, Boolean> LigaExcludedMatches;
	public static Map<String, Boolean> CupIncludedMatches;
	public static Map<String, Boolean> EuroIncludedMatches;
	public static Map<String, Boolean> InternationalExcludedMatches;
	
	/**
	 * Numeric codes compared against the int matchType and packageId arguments; 122 and 123 have
	 * no constant but are routed to the Liga map alongside LIGA and SCHEDULE.
	 */
	public enum MATCH_TYPE {
		LIGA (2),
		SCHEDULE (3),
		CUP (20),
		EURO (62);
		
		private int intValue;

		private MATCH_TYPE(int value) {
			intValue = value;
		}
	}
	
	/**
	 * Types 2, 3, 122 and 123 go to the Liga map, 20 to the cup map unless gameType is "15", which
	 * selects the international map, and 62 to the euro map; any other type changes nothing.
	 * Exceptions are dropped, so a null gameType with type 20 also changes nothing.
	 */
	public static void toggleMatch(final Context context, final int matchType, final String idSchedule, final String gameType) {
		try {
			if (matchType == MATCH_TYPE.LIGA.intValue || matchType == MATCH_TYPE.SCHEDULE.intValue 
					|| matchType == 122 || matchType == 123) {
				insertOrUpdateMap(context, matchType, LigaExcludedMatches, idSchedule, gameType);
			}
			else if (matchType == MATCH_TYPE.CUP.intValue) {
				if (gameType.equals("15")) {
					insertOrUpdateMap(context, matchType, InternationalExcludedMatches, idSchedule, gameType);
				}
				else {
					insertOrUpdateMap(context, matchType, CupIncludedMatches, idSchedule, gameType);
				}
			}
			else if (matchType == MATCH_TYPE.EURO.intValue) {
				insertOrUpdateMap(context, matchType, EuroIncludedMatches, idSchedule, gameType);
			}
		} 
		catch (Exception e) { }
	}
	
	/**
	 * Replaces all four maps with the cached JSON; when parsing a file yields null an empty map is
	 * installed, so later containsKey calls have a map to query. Calling it again discards
	 * in-memory changes that were not saved.
	 */
	public static void loadNotificationFavorites(final Context context) {
		try {
			Gson gson = new Gson();
			Type type = new TypeToken<HashMap<String,Boolean>>(){}.getType();
			LigaExcludedMatches = gson.fromJson(FileUtilities.readFromCacheFile(context, LIGA_EXCLUDED_MATCHES), type);
			CupIncludedMatches = gson.fromJson(FileUtilities.readFromCacheFile(context, CUP_INCLUDED_MATCHES), type);
			EuroIncludedMatches = gson.fromJson(FileUtilities.readFromCacheFile(context, EURO_INCLUDED_MATCHES), type);
			InternationalExcludedMatches = gson.fromJson(FileUtilities.readFromCacheFile(context, INTERNATIONAL_EXCLUDED_MATCHES), type);
			
			if (LigaExcludedMatches == null) { LigaExcludedMatches = new HashMap<String, Boolean>(); }
			if (CupIncludedMatches == null) { CupIncludedMatches = new HashMap<String, Boolean>(); }
			if (EuroIncludedMatches == null) { EuroIncludedMatches = new HashMap<String, Boolean>(); }
			if (InternationalExcludedMatches == null) { InternationalExcludedMatches = new HashMap<String, Boolean>(); }
		}
		catch (Exception e) { }
	}	
	
	/**
	 * Writes all four maps whether or not they changed; the setFavorites methods rely on this
	 * single call to persist their bulk updates.
	 */
	public static void saveNotificationFavorites(final Context context) {
		try {
			Gson gson = new Gson();
			Type type = new TypeToken<HashMap<String,Boolean>>(){}.getType();
			FileUtilities.writeToCacheFile(context, LIGA_EXCLUDED_MATCHES, gson.toJson(LigaExcludedMatches, type));
			FileUtilities.writeToCacheFile(context, CUP_INCLUDED_MATCHES, gson.toJson(CupIncludedMatches, type));
			FileUtilities.writeToCacheFile(context, EURO_INCLUDED_MATCHES, gson.toJson(EuroIncludedMatches, type));
			FileUtilities.writeToCacheFile(context, INTERNATIONAL_EXCLUDED_MATCHES, gson.toJson(InternationalExcludedMatches, type));
		}
		catch (Exception e) { }		
	}
	
	/**
	 * Liga and international return the stored flag, cup and euro its negation, and absent ids
	 * default to false and true respectively. Example: a cup match stored false returns true, the
	 * same result as a Liga match stored true.
	 */
	public static boolean getValueFromKey(final int matchType, final String idSchedule, final String gameType) {
		try {
			if (matchType == MATCH_TYPE.LIGA.intValue || matchType == MATCH_TYPE.SCHEDULE.intValue 
					|| matchType == 122 || matchType == 123) {
				
				return LigaExcludedMatches.containsKey(idSchedule) ? LigaExcludedMatches.get(idSchedule) : false;
			}
			else if (matchType == MATCH_TYPE.CUP.intValue) {
				if (gameType.equals("15")) {
					return InternationalExcludedMatches.containsKey(idSchedule) ? InternationalExcludedMatches.get(idSchedule) : false;
				}
				else {
					return CupIncludedMatches.containsKey(idSchedule) ? !CupIncludedMatches.get(idSchedule) : true;
				}
			}
			else if (matchType == MATCH_TYPE.EURO.intValue) {
				return EuroIncludedMatches.containsKey(idSchedule) ? !EuroIncludedMatches.get(idSchedule) : true;		 
			}
		}
		catch (Exception e) { }
		
		// Reached for any other match type, or when a lookup throws, such as before the maps are
		// loaded.
		return false;
	}	
	/**
	 * This method sets the notification values, based on the settings, for matches in the given cache file that have no value yet.
	 */
	public static void setFavoritesForNewMatchesBasedOnSettings(final Context context, final int packageId, final String cacheFile) {
		// Only ids absent from the target map are filled, so flags set earlier by toggleMatch
		// survive. The save at the end runs for every packageId, including ones with no branch
		// here.
		try {
			Gson gson = new Gson();
			Type type = new TypeToken<ArrayList<Live>>(){}.getType();
			Map<String, Boolean> favoriteTeams = getFavoriteTeamsFromSettings(context);			
			
			ArrayList<Live> items;
			Live item;
			String key;
			
			if (packageId == MATCH_TYPE.LIGA.intValue) {
				items = gson.fromJson(new StringReader(FileUtilities.readFromCacheFile(context, cacheFile)), type);
				
				if (items != null) {
					for (int i=0; i<items.size(); i++) {
						key = items.get(i).getJ();
						
						if (!LigaExcludedMatches.containsKey(key)) {
						
							// A match with a favorite team on either side (getB or getC) gets
							// false in this excluded map; the cup and euro branches store true for
							// the same case because their maps hold included flags.
							if ((favoriteTeams.containsKey(items.get(i).getB()) && favoriteTeams.get(items.get(i).getB())) || (favoriteTeams.containsKey(items.get(i).getC()) && favoriteTeams.get(items.get(i).getC()))) {
								LigaExcludedMatches.put(key, false);
							}
							else {
								LigaExcludedMatches.put(key, true);
							}
						}
					}
				}
			}
			else if (packageId == MATCH_TYPE.CUP.intValue) {
				items = gson.fromJson(new StringReader(FileUtilities.readFromCacheFile(context, cacheFile)), type);
				if (items != null) {
					Map<String, Boolean> favoriteTeamsSettings = NotificationFavorites.getFavoriteTeamsFromSettings(context);
					Collection<String> enabledTeamIds = Team.getActiveTeamIdsAsCollection(context);
					
					for (int i=0; i<items.size(); i++) {
						item = items.get(i);
						
						if (!CupIncludedMatches.containsKey(item.getJ())) {
							// Here a team must also be among Team's active ids before its settings
							// flag is consulted.
							if ((enabledTeamIds.contains(item.getB()) && favoriteTeamsSettings.get(item.getB())) || (enabledTeamIds.contains(item.getC()) && favoriteTeamsSettings.get(item.getC()))) {
								CupIncludedMatches.put(item.getJ(), true);
							}
							else {
								CupIncludedMatches.put(item.getJ(), false);
							}
						}
					}
				}
			}
			else if (packageId == MATCH_TYPE.EURO.intValue) {
				items = gson.fromJson(new StringReader(FileUtilities.readFromCacheFile(context, cacheFile)), type);
				
				if (items != null) {
					Map<String, Boolean> favoriteTeamsSettings = NotificationFavorites.getFavoriteTeamsFromSettings(context);
					Collection<String> enabledTeamIds = Team.getActiveTeamIdsAsCollection(context);
					
					for (int i=0; i<items.size(); i++) {
						item = items.get(i);
						
						if (!EuroIncludedMatches.containsKey(item.getJ())) {
							if ((enabledTeamIds.contains(item.getB()) && favoriteTeamsSettings.get(item.getB())) || (enabledTeamIds.contains(item.getC()) && favoriteTeamsSettings.get(item.getC()))) {
								EuroIncludedMatches.put(item.getJ(), true);
							}
							else {
								EuroIncludedMatches.put(item.getJ(), false);
							}
						}
					}
				}				
			}
			
			saveNotificationFavorites(context);
		}
		catch (Exception e) {
		}
	}
	
	/**
	 * This method sets the match favorites based on settings.
	 */
	public static void setFavoritesBasedOnSettings(final Context context, final boolean onlySchedule) {
		// Unlike setFavoritesForNewMatchesBasedOnSettings, this overwrites existing entries, so
		// per-match toggles for ids in these files are replaced. Failures are passed to
		// Globals.log instead of being dropped.
		try {
			Gson gson = new Gson();
			
			Map<String, Boolean> favoriteTeams = getFavoriteTeamsFromSettings(context);			
			ArrayList<Schedule> scheduleItems;
			ArrayList<Live> items;
			String key;
			
			// schedule
			scheduleItems = gson.fromJson(new StringReader(FileUtilities.readFromCacheFile(context, "schedule")), new TypeToken<ArrayList<Schedule>>(){}.getType());
			if (scheduleItems != null) {
				for (int i=0; i<scheduleItems.size(); i++) {
					// Schedule entries keep the id in getB and the two teams in getJ and getK,
					// unlike Live, where the id is getJ and the teams are getB and getC.
					key = scheduleItems.get(i).getB();
					
					if ((favoriteTeams.containsKey(scheduleItems.get(i).getJ()) && favoriteTeams.get(scheduleItems.get(i).getJ())) || (favoriteTeams.containsKey(scheduleItems.get(i).getK()) && favoriteTeams.get(scheduleItems.get(i).getK()))) {
						LigaExcludedMatches.put(key, false);
					}
					else {
						LigaExcludedMatches.put(key, true);
					}
				}
			}
			
			// live is optional
			if (onlySchedule) {
				// With onlySchedule the live, cup and euro files are not read, but the schedule
				// changes are still saved before returning.
				saveNotificationFavorites(context);
				return;
			}
			
			// load the live match data
			StringReader reader = new StringReader(FileUtilities.readFromCacheFile(context, "live"));
			Type type = new TypeToken<ArrayList<Live>>(){}.getType();
			items = gson.fromJson(reader, type);
			
			// liga
			if (items != null) {
				for (int i=0; i<items.size(); i++) {
					key = items.get(i).getJ();
					
					if ((favoriteTeams.containsKey(items.get(i).getB()) && favoriteTeams.get(items.get(i).getB())) || (favoriteTeams.containsKey(items.get(i).getC()) && favoriteTeams.get(items.get(i).getC()))) {
						LigaExcludedMatches.put(key, false);
					}
					else {
						LigaExcludedMatches.put(key, true);
					}
				}
			}
			
			// active teams are loaded once, not in every iteration
			Collection<String> allTeams = Team.getActiveTeamIdsAsCollection(context);
			
			// cup
			items = gson.fromJson(new StringReader(FileUtilities.readFromCacheFile(context, "cup")), type);
			if (items != null) {
				for (int i=0; i<items.size(); i++) {
					key = items.get(i).getJ();
					
					if ((favoriteTeams.containsKey(items.get(i).getB()) && favoriteTeams.get(items.get(i).getB())) || (favoriteTeams.containsKey(items.get(i).getC()) && favoriteTeams.get(items.get(i).getC()))) {
						CupIncludedMatches.put(key, true);
					}
					// matches of other active teams are not included
					else if (allTeams.contains(items.get(i).getB()) || allTeams.contains(items.get(i).getC())) {
						// A match whose teams are neither favorite nor active gets no entry and
						// keeps any earlier value; an absent cup or euro id makes getValueFromKey
						// return true.
						CupIncludedMatches.put(key, false);							
					}
				}
			}
			
			// euro champions league
			items = gson.fromJson(new StringReader(FileUtilities.readFromCacheFile(context, "eurocl")), type);
			// The champions league, europa league and eurouecl files all feed the single euro map,
			// so an id present in more than one file keeps the value from the last file processed.
			if (items != null) {
				for (int i=0; i<items.size(); i++) {
					key = items.get(i).getJ();
					
					if ((favoriteTeams.containsKey(items.get(i).getB()) && favoriteTeams.get(items.get(i).getB())) || (favoriteTeams.containsKey(items.get(i).getC()) && favoriteTeams.get(items.get(i).getC()))) {
						EuroIncludedMatches.put(key, true);
					}
					else if (allTeams.contains(items.get(i).getB()) || allTeams.contains(items.get(i).getC())) {
						EuroIncludedMatches.put(key, false);
					}
				}
			}
			
			// euro europa league
			items = gson.fromJson(new StringReader(FileUtilities.readFromCacheFile(context, "euroel")), type);
			if (items != null) {
				for (int i=0; i<items.size(); i++) {
					key = items.get(i).getJ();
					
					if ((favoriteTeams.containsKey(items.get(i).getB()) && favoriteTeams.get(items.get(i).getB())) || (favoriteTeams.containsKey(items.get(i).getC()) && favoriteTeams.get(items.get(i).getC()))) {
						EuroIncludedMatches.put(key, true);
					}
					else if (allTeams.contains(items.get(i).getB()) || allTeams.contains(items.get(i).getC())) {
						EuroIncludedMatches.put(key, false);
					}
				}
			}
			
			// eurouecl
			items = gson.fromJson(new StringReader(FileUtilities.readFromCacheFile(context, "eurouecl")), type);
			if (items != null) {
				for (int i=0; i<items.size(); i++) {
					key = items.get(i).getJ();
					
					if ((favoriteTeams.containsKey(items.get(i).getB()) && favoriteTeams.get(items.get(i).getB())) || (favoriteTeams.containsKey(items.get(i).getC()) && favoriteTeams.get(items.get(i).getC()))) {
						EuroIncludedMatches.put(key, true);
					}
					else if (allTeams.contains(items.get(i).getB()) || allTeams.contains(items.get(i).getC())) {
						EuroIncludedMatches.put(key, false);
					}
				}
			}
			
			// save all the changes
			saveNotificationFavorites(context);
		}
		catch (Exception e) {
			Globals.log(e);
		}		
	}

	/**
	 * Returns one entry for every id in the semicolon-separated ACTIVE_TEAMS string, true when
	 * that id is in the parsed MY_FAVORITE set; MY_FAVORITE falls back to the ACTIVE_TEAMS text
	 * when unset. Example: ACTIVE_TEAMS "1;4;7" with a parsed set holding only 4 gives {1=false,
	 * 4=true, 7=false}; an empty ACTIVE_TEAMS splits into a single empty id.
	 */
	public static Map<String, Boolean> getFavoriteTeamsFromSettings(final Context context) {
		Map<String, Boolean> value = new HashMap<String, Boolean>();
		
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		String activeTeams = sharedPreferences.getString("ACTIVE_TEAMS", "");
		Set<String> favoriteTeams = FavoriteTeamsActivity.parseStoredValueAsSet(sharedPreferences.getString("MY_FAVORITE", activeTeams));
		String[] activeTeamsSplit = activeTeams.split(";");
		
		for (int i=0; i<activeTeamsSplit.length; i++) {
			if (favoriteTeams.contains(activeTeamsSplit[i])) {
				value.put(activeTeamsSplit[i], true);
			}
			else {
				value.put(activeTeamsSplit[i], false);
			}
		}
		
		return value;
	}

	private static void insertOrUpdateMap(final Context context, final int matchType, Map<String, Boolean> map, String idSchedule, final String gameType) {
		// Either branch changes what getValueFromKey answers: an absent Liga id reads false and
		// after the first toggle reads true, while an absent cup id reads true and then false.
		if (map.containsKey(idSchedule)) {
			map.put(idSchedule, !map.get(idSchedule));
		}
		else {
			// when adding for the first time, the logic is flipped: getValueFromKey's default is
			// notifying for Liga and International (excluded false) and muted for Cup and Euro
			// (included false), so the first toggle stores true in every map
			map.put(idSchedule, true);
		}
		
		// Only the file for the map chosen by matchType and gameType is rewritten, using the same
		// routing as toggleMatch, so the static field it serializes is the map passed in.
		try {
			Gson gson = new Gson();
			Type type = new TypeToken<HashMap<String,Boolean>>(){}.getType();
			
			if (matchType == MATCH_TYPE.LIGA.intValue || matchType == MATCH_TYPE.SCHEDULE.intValue || matchType == 122 || matchType == 123) {
				FileUtilities.writeToCacheFile(context, LIGA_EXCLUDED_MATCHES, gson.toJson(LigaExcludedMatches, type));
			}
			else if (matchType == MATCH_TYPE.CUP.intValue) {
				if (gameType.equals("15")) {
					FileUtilities.writeToCacheFile(context, INTERNATIONAL_EXCLUDED_MATCHES, gson.toJson(InternationalExcludedMatches, type));
				}
				else {
					FileUtilities.writeToCacheFile(context, CUP_INCLUDED_MATCHES, gson.toJson(CupIncludedMatches, type));
				}
			}
			else if (matchType == MATCH_TYPE.EURO.intValue) {
				FileUtilities.writeToCacheFile(context, EURO_INCLUDED_MATCHES, gson.toJson(EuroIncludedMatches, type));
			}
		}
		catch (Exception e) { }
	}
	
}
