package com.renretia.apps.footballgeneral;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renretia.apps.footballgeneral.contracts.TeamItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Team names, logos and the league's active teams, from the scores server: packageid 12 gives
 * every team (a JSON list of TeamItem), packageid 40 the active team ids joined with ";", kept
 * in the "ACTIVE_TEAMS" preference. The names are cached for a start without network.
 */
public class Team {

    /**
     * onReady runs on the download thread, not the UI thread, and also after a failed download.
     */
    public interface TeamItemsReady {
        void onReady();
    }

    private static final String CACHE_FILE = "TEAM_NAMES";
    /**
     * These three fields are read and changed only under the Team.class lock; the download thread
     * takes that lock too.
     */
    private static Downloader _downloader = null;
    private static boolean _downloading = false;
    private static List<TeamItemsReady> _waiting = new ArrayList<>();

    /**
     * Keeps the app's downloader and loads the teams if none are loaded. Tabs resumed before this
     * (within Main's super.onResume) wait in downloadNewTeamNames until it runs.
     */
    public static synchronized void initTeams(final Activity activity, final Downloader downloader) {
        _downloader = downloader;
        // Callbacks queued before a downloader was set need a download even when names are already
        // loaded.
        if (Globals.NewTeamNames.isEmpty() || !_waiting.isEmpty())
            downloadNewTeamNames(activity, null);
    }

    /**
     * Fills Globals.NewTeamNames and the active teams on a worker thread, then calls every waiting
     * teamItemsReady on that thread, also when the download failed.
     */
    public static synchronized void downloadNewTeamNames(final Activity activity, final TeamItemsReady teamItemsReady) {
        if (teamItemsReady != null)
            _waiting.add(teamItemsReady);
        // Without a downloader the callback stays queued until initTeams. During a download, the
        // running download's hand-over below picks it up.
        if (_downloader == null || _downloading)
            return;
        _downloading = true;
        new Thread() {
            @Override
            public void run() {
                String activeTeams = _downloader.getFromServer(activity, "40", "");
                // An empty answer keeps the previously stored active teams.
                if (!activeTeams.equals(""))
                    PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("ACTIVE_TEAMS", activeTeams).commit();
                try {
                    String teams = _downloader.getFromServer(activity, "12", "");
                    // Only an answer that starts like a JSON list is cached. Any other answer
                    // falls back to the last cached copy.
                    if (teams.startsWith("["))
                        _downloader.writeToCacheFile(activity, CACHE_FILE, teams);
                    else
                        teams = _downloader.readFromCacheFile(activity, CACHE_FILE);
                    // Built aside and swapped in whole, so readers never see a half-filled map. A
                    // failure leaves the previous names in place.
                    Map<String, TeamItem> newTeamNames = new HashMap<>();
                    ArrayList<TeamItem> list = new Gson().fromJson(teams, new TypeToken<ArrayList<TeamItem>>(){}.getType());
                    for (TeamItem team : list)
                        newTeamNames.put(team.a, team);
                    Globals.NewTeamNames = newTeamNames;
                } catch (Exception e) {
                    Globals.log(e);
                }
                List<TeamItemsReady> ready;
                // The flag is cleared and the queue taken under the same lock as
                // downloadNewTeamNames. A callback added after this point therefore starts a new
                // download and is never lost.
                synchronized (Team.class) {
                    _downloading = false;
                    ready = _waiting;
                    _waiting = new ArrayList<>();
                }
                // Called outside the lock, so a callback may itself start another download.
                for (TeamItemsReady waiting : ready)
                    waiting.onReady();
            }
        }.start();
    }

    /**
     * The team's name, or "" for an unknown team.
     */
    public static String getTeamLongNameNew(final Context context, final String teamId) {
        TeamItem team = Globals.NewTeamNames.get(teamId);
        if (team == null || team.c == null)
            return "";
        return team.c;
    }

    public static String getActiveTeamIds(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("ACTIVE_TEAMS", "");
    }

    /**
     * The names of the active teams, joined with ";" in the order of getActiveTeamIds.
     */
    public static String getActiveTeamNames(final Context context) {
        // An empty preference splits into one empty id and gives "". A trailing ";" is dropped by
        // split.
        String[] teamIds = getActiveTeamIds(context).split(";");
        String names = "";
        for (int i = 0; i < teamIds.length; i++)
            names += (i > 0 ? ";" : "") + getTeamLongNameNew(context, teamIds[i]);
        return names;
    }

    public static Collection<String> getActiveTeamIdsAsCollection(final Context context) {
        return FavoriteTeamsActivity.parseStoredValueAsSet(getActiveTeamIds(context));
    }

    /**
     * An empty guid leaves the image view as it is.
     */
    public static void setTeamLogo(final Context context, final ImageView imageView, final String logoGuid) {
        if (logoGuid == null || logoGuid.equals(""))
            return;
        getPicasso(context).load("https://logos.example/teamlogodarktheme/" + logoGuid + ".png").into(imageView);
    }

    /**
     * An id missing from Globals.NewTeamNames leaves the view as it is.
     */
    public static void setTeamLogoFromId(final Context context, final ImageView imageView, final String teamId) {
        TeamItem team = Globals.NewTeamNames.get(teamId);
        if (team != null)
            setTeamLogo(context, imageView, team.teamLogoGuid);
    }

    public static Picasso getPicasso(final Context context) {
        return Picasso.get();
    }
}
