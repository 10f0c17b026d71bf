/*
 * Shows each active team as a checkbox row and stores the ticked team ids as one semicolon-joined
 * string under MY_FAVORITE in default shared preferences. load pairs Team's id and name strings by
 * index, can attach logo guids from the cached "standingNew" standings, and builds a fresh adapter
 * seeded from the stored favourites. The adapter's saveMyFavorites rewrites the list on each
 * change through an editor shared with the activity. The All and None buttons call it once per
 * team and then reload. onDestroy commits that editor before calling NotificationFavorites.
 */
package com.renretia.apps.footballgeneral;

import android.app.ListActivity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import androidx.core.widget.CompoundButtonCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renretia.apps.footballgeneral.contracts.GroupStanding;
import com.renretia.apps.footballgeneral.contracts.Standings;
import com.renretia.apps.footballgeneral.contracts.TeamItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class FavoriteTeamsActivity extends ListActivity {

    private FavoriteTeamsArrayAdapter _adapter;
    private SharedPreferences.Editor _editor = null;

    private static final String SEPARATOR = ";";

    /**
     * Splits a stored semicolon list: null stays null, "" gives an empty array, and "4;9" gives
     * {"4","9"}. The argument must be a String at runtime, since any other CharSequence fails the
     * cast.
     */
    public static String[] parseStoredValue(CharSequence val) {
        if (val == null) {
            return null;
        } else if ("".equals(val)) {
            return new String[0];
        }
        return ((String) val).split(SEPARATOR);
    }

    /**
     * Uses the same split, but null or "" gives an empty set and duplicates collapse, so "4;9;4"
     * gives {"4","9"}.
     */
    public static Set<String> parseStoredValueAsSet(CharSequence val) {
        Set<String> stringSet = new HashSet<String>();

        if (val == null || "".equals(val)) {
            return stringSet;
        }

        String[] teams = ((String) val).split(SEPARATOR);

        for (String team : teams) {
            stringSet.add(team);
        }

        return stringSet;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // The theme is applied before setContentView so the inflated views pick it up.
            ThemeHelper.setThemeOnActivity(this);

            setContentView(R.layout.activity_favorite_teams);

            load();
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    private void load() {
        try {
            boolean showTeamLogos = Globals.getSettingsOnline(this).showTeamLogos();

            List<TeamItem> teams = new ArrayList<>();
            // Names and ids are parallel lists matched by index, and the loop runs over the ids. A
            // shorter name list therefore throws; the catch logs it and no adapter is set.
            String[] teamNames = Team.getActiveTeamNames(this).split(SEPARATOR);
            String[] teamIds = Team.getActiveTeamIds(this).split(SEPARATOR);

            for (int i = 0; i < teamIds.length; i++) {
                TeamItem team = new TeamItem();

                team.a = teamIds[i];
                // The long name is tried only for the RU tournament on a Russian-language device.
                // An empty long name falls back to the short name.
                if (Globals.TournamentPrefix.equals("RU") && Locale.getDefault().getLanguage().toLowerCase().equals("ru")) {
                    String longName = Team.getTeamLongNameNew(this, teamIds[i]);

                    if (!longName.equals("")) {
                        team.c = longName;
                    } else {
                        team.c = teamNames[i];
                    }
                }
                else {
                    team.c = teamNames[i];
                }

                teams.add(team);
            }

            List<TeamItem> items = teams;

            // addTeamLogos fills in the same TeamItem objects and returns the list it was given.
            if (showTeamLogos) {
                items = addTeamLogos(teams);
            }

            _adapter = new FavoriteTeamsArrayAdapter(FavoriteTeamsActivity.this, items, getMyFavorites(), showTeamLogos);
            this.setListAdapter(_adapter);
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            // saveMyFavorites only calls apply, so commit here writes any pending change
            // synchronously before NotificationFavorites runs.
            if (_editor != null) {
                _editor.commit();
            }

            NotificationFavorites.setFavoritesBasedOnSettings(FavoriteTeamsActivity.this, false);
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    /**
     * Copies logo guids from the cached standings onto teams whose id matches a standing's teamId.
     * A team that already holds a non-empty guid keeps it, so the first matching standing wins. A
     * missing or unparsable cache file is logged, and the teams come back without logos.
     */
    private List<TeamItem> addTeamLogos(List<TeamItem> teams) {

        try {
            Downloader downloader = new Downloader();
            String standingsText = "";

            standingsText = downloader.readFromCacheFile(this, "standingNew");

            Gson gson = new Gson();
            ArrayList<GroupStanding> groupStandings = gson.fromJson(standingsText, new TypeToken<ArrayList<GroupStanding>>() {}.getType());

            if (groupStandings != null) {
                for (GroupStanding groupStanding : groupStandings) {
                    List<Standings> standings = groupStanding.getStandings();

                    for (Standings standing : standings) {
                        for (TeamItem team : teams) {
                            if (team.teamLogoGuid.equals("") && team.a.equals(standing.teamId)) {
                                team.teamLogoGuid = standing.getTeamLogoGuid();
                            }
                        }
                    }
                }
            }
        }
        catch (Exception ex) {
            Globals.log(ex);
        }

        return teams;
    }

    /**
     * Falls back to ACTIVE_TEAMS only while MY_FAVORITE has never been stored. After the user
     * clears every box, the stored "" gives an empty array rather than the active teams.
     */
    private String[] getMyFavorites() {

        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            String activeTeamsString = sharedPreferences.getString("MY_FAVORITE", sharedPreferences.getString("ACTIVE_TEAMS", ""));

            if (activeTeamsString == null) {
                return null;
            } else if ("".equals(activeTeamsString)) {
                return new String[0];
            }
            return activeTeamsString.split(SEPARATOR);
        } catch (Exception ex) {
            Globals.log(ex);
        }

        return new String[0];
    }

    /**
     * Adds every active team; saveMyFavorites keeps each id once.
     */
    public void onClickAll(final View view) {
        try {
            String[] activeTeams = Team.getActiveTeamIds(this).split(SEPARATOR);

            // Each id is moved to the front in turn, so with active "1;2" and stored [3] the list
            // becomes [2,1,3].
            for (String activeTeam : activeTeams) {
                _adapter.saveMyFavorites(activeTeam, false);
            }

            // load rebuilds the adapter from preferences, which apply has already updated in
            // memory, so the new ticks show at once.
            load();
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    /**
     * Removes every active id. Stored favourites outside the active teams stay, so [1,3] with
     * active "1;2" becomes [3].
     */
    public void onClickNone(final View view) {
        try {
            String[] activeTeams = Team.getActiveTeamIds(this).split(SEPARATOR);

            for (String activeTeam : activeTeams) {
                _adapter.saveMyFavorites(activeTeam, true);
            }

            load();
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    public void onClickClose(final View view) {
        try {
            // finish leads to onDestroy, where the pending favourites are committed.
            finish();
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    /**
     * Holds the current favourite ids; saveMyFavorites replaces them on each change so later
     * getView calls show the new state.
     */
    private class FavoriteTeamsArrayAdapter extends ArrayAdapter<TeamItem> {
        private final List<TeamItem> _items;
        private String[] _favoriteTeams;
        private boolean _showTeamLogo;

        public FavoriteTeamsArrayAdapter(final Context context, final List<TeamItem> teams, final String[] favoriteTeams, boolean showTeamLogo) {
            super(context, -1, teams);
            this._items = teams;
            this._favoriteTeams = favoriteTeams;
            this._showTeamLogo = showTeamLogo;
        }

        /**
         * Inflates a new row on every call and never reuses the passed view.
         */
        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            try {
                LayoutInflater inflater = (LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View rowView = inflater.inflate(R.layout.activity_favorite_teams_item, parent, false);
                final RobotoTextView textView = (RobotoTextView) rowView.findViewById(R.id.team_name);

                final CheckBox cb = (CheckBox) rowView.findViewById(R.id.check_box);
                // The box is set before either listener is attached, so these setChecked calls do
                // not trigger a save.
                cb.setChecked(false);
                for (String favorite : _favoriteTeams) {
                    if (favorite.equals(_items.get(position).a)) {
                        cb.setChecked(true);
                        break;
                    }
                }

                // A row tap flips the box, which fires the change listener below, and then saves
                // again with the same arguments. The second call changes nothing, because
                // re-adding the id already at the front, or removing an absent id, leaves the list
                // as it was.
                rowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            CheckBox cb = (CheckBox) view.findViewById(R.id.check_box);
                            cb.setChecked(!cb.isChecked());
                            saveMyFavorites(_items.get(position).a, !cb.isChecked());
                        } catch (Exception ex) {
                            try {
                                Globals.log(ex);
                            } catch (Exception ex2) {
                                Globals.log(ex2);
                            }
                        }
                    }
                });

                // Fires both for taps on the box and for the flip done by the row listener; an
                // unchecked box means remove.
                cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        try {
                            saveMyFavorites(_items.get(position).a, !buttonView.isChecked());
                        } catch (Exception ex) {
                            Globals.log(ex);
                        }
                    }
                });

                // The empty state set matches every state and both entries use the accent colour,
                // so the box has the same tint checked or not.
                int[][] states = new int[][] {
                        new int[] { android.R.attr.state_checked },
                        new int[] { },
                };

                int[] colors = new int[] {
                        ThemeHelper.getThemeColorAccent(getContext()),
                        ThemeHelper.getThemeColorAccent(getContext()),
                };
                CompoundButtonCompat.setButtonTintList(cb, new ColorStateList(states, colors));

                textView.setText(_items.get(position).c);

                ImageView imageView = (ImageView) rowView.findViewById(R.id.team_icon);

                // With logos off, the icon is removed from the layout rather than just hidden.
                if (_showTeamLogo) {
                    Team.setTeamLogo(getContext(), imageView, _items.get(position).teamLogoGuid);
                } else {
                    imageView.setVisibility(View.GONE);
                }

                return rowView;
            } catch (Exception ex) {
                Globals.log(ex);
            }

            return null;
        }

        /**
         * Removing filters out teamId, while adding puts it first without repeating it. For
         * example, [3,5] plus 5 gives [5,3], stored as "5;3" with no trailing separator, and
         * removing the last id stores "".
         */
        public void saveMyFavorites(final String teamId, final boolean remove) {
            try {
                List<String> myFavorites = new ArrayList<>();
                String myFavoritesString = "";

                if (remove) {
                    for (String favorite : _favoriteTeams) {
                        if (!favorite.equals(teamId)) {
                            myFavorites.add(favorite);
                        }
                    }
                } else {
                    // An added id goes first and is not repeated, so saving it twice keeps it once.
                    myFavorites.add(teamId);
                    for (String favorite : _favoriteTeams) {
                        if (!favorite.equals(teamId)) {
                            myFavorites.add(favorite);
                        }
                    }
                }

                _favoriteTeams = new String[myFavorites.size()];

                for (int i = 0; i < myFavorites.size(); i++) {
                    _favoriteTeams[i] = myFavorites.get(i);
                    myFavoritesString += myFavorites.get(i);
                    if (i < myFavorites.size() - 1) {
                        myFavoritesString += SEPARATOR;
                    }
                }

                // The editor is created once and kept on the activity so onDestroy can commit it.
                // apply updates preferences in memory at once and writes to disk in the
                // background.
                if (_editor == null) {
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
                    _editor = sharedPreferences.edit();
                }

                _editor.putString("MY_FAVORITE", myFavoritesString).apply();
            } catch (Exception ex) {
                Globals.log(ex);
            }
        }

    }
}
