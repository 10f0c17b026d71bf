/*
 * Fills one list row per match of a team's season: the kick-off in the phone's time zone, both
 * team names looked up by id, the score, and the logos when the online settings allow them. The
 * score's colour comes from getResultColor, which reads the score from the selected team's side.
 * So the same match can be green in one team's list and red in another's.
 */
package com.renretia.apps.footballgeneral;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renretia.apps.footballgeneral.contracts.TeamMatch;

import java.util.ArrayList;

/**
 * The matches of the selected team: kick-off, both teams with logos and the score, coloured by
 * the selected team's result.
 */
public class TeamAdapter extends ArrayAdapter<TeamMatch> {

    private Activity _activity;
    private int _layout;
    /**
     * Team id whose side decides the score colour; it is compared only with the away team id.
     */
    private String _idTeamSelected;

    public TeamAdapter(Activity activity, int layout, ArrayList<TeamMatch> matches, Downloader downloader, String idTeamSelected) {
        super(activity, layout, matches);
        _activity = activity;
        _layout = layout;
        _idTeamSelected = idTeamSelected;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled: a view passed in is reused, and every field below is written again
        // for the row's new match.
        if (convertView == null) {
            convertView = _activity.getLayoutInflater().inflate(_layout, parent, false);
        }

        TeamMatch match = getItem(position);

        ((TextView) convertView.findViewById(R.id.tvTeamMatchTime)).setText(Globals.convertUtcMatchTimeToPhoneTimeZone_Long(match.getMatchStartUtc()));
        ((TextView) convertView.findViewById(R.id.tvTeamMatchHome)).setText(Team.getTeamLongNameNew(_activity, match.getHomeTeamId()));
        ((TextView) convertView.findViewById(R.id.tvTeamMatchAway)).setText(Team.getTeamLongNameNew(_activity, match.getAwayTeamId()));

        TextView tvScore = convertView.findViewById(R.id.tvTeamMatchScore);
        // An unplayed match shows "- - -", because both score getters turn a missing score into
        // "-".
        tvScore.setText(match.getScoreHome() + " - " + match.getScoreAway());
        tvScore.setTextColor(GUIContentHelper.getColorFromAttr(_activity, getResultColor(match)));

        ImageView ivHomeLogo = convertView.findViewById(R.id.ivTeamMatchHomeLogo);
        ImageView ivAwayLogo = convertView.findViewById(R.id.ivTeamMatchAwayLogo);

        // When logos are off, no logo is loaded and both image views are collapsed instead.
        if (Globals.getSettingsOnline(_activity).showTeamLogos()) {
            Team.setTeamLogo(_activity, ivHomeLogo, match.getTeamLogoGuid1());
            Team.setTeamLogo(_activity, ivAwayLogo, match.getTeamLogoGuid2());
        } else {
            ivHomeLogo.setVisibility(View.GONE);
            ivAwayLogo.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Green for a win of the selected team, red for a loss, the text colour for a draw or a match
     * not yet played.
     */
    private int getResultColor(final TeamMatch match) {
        try {
            // Example: a 2-1 score with the selected team away gives 1, which is negated to -1, so
            // the score is red. A "-" score makes valueOf throw, and the catch falls through to
            // the neutral colour.
            int goalsAhead = Integer.valueOf(match.getScoreHome()) - Integer.valueOf(match.getScoreAway());
            if (_idTeamSelected.equals(match.getAwayTeamId())) {
                goalsAhead = -goalsAhead;
            }
            if (goalsAhead > 0) {
                return R.attr.colorMyGreen;
            } else if (goalsAhead < 0) {
                return R.attr.colorMyRed;
            }
        } catch (Exception e) {
            // a match not yet played has "-" as its score
        }
        // Reached for a draw (goalsAhead 0) and after any exception, including one from a null
        // selected team id.
        return R.attr.font_color_on_light;
    }
}
