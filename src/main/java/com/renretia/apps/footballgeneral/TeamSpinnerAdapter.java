/*
 * Draws the team spinner in two forms. getView gives the closed spinner's single text row.
 * getDropDownView gives the open list's rows: the team name and, when the online settings allow
 * logos, the logo loaded by guid through Team.setTeamLogo. Both read from the same list that was
 * handed to the ArrayAdapter base, so a position indexes both alike.
 */
package com.renretia.apps.footballgeneral;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Spinner adapter for the teams, drawn like CLELSpinnerAdapter; the drop-down rows add the team
 * logo when logos are shown.
 */
public class TeamSpinnerAdapter extends ArrayAdapter<TeamSpinnerItem> {

    private List<TeamSpinnerItem> _items;
    private Activity _activity;

    public TeamSpinnerAdapter(Activity context, List<TeamSpinnerItem> objects) {

        super(context, R.layout.spinner_item, objects);
        _items = objects;
        _activity = context;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        try {
            if (convertView == null) {
                convertView = _activity.getLayoutInflater().inflate(R.layout.spinner_team_item, parent, false);
            }

            TextView tvSpinnerText = convertView.findViewById(R.id.tvSpinnerText);
            // The colour comes from the theme attribute and is set on every call, for recycled
            // rows as well.
            tvSpinnerText.setTextColor(GUIContentHelper.getColorFromAttr(_activity, R.attr.font_color_on_spinner));
            tvSpinnerText.setText(_items.get(position).team_name);

            ImageView ivSpinnerLogo = convertView.findViewById(R.id.ivSpinnerLogo);
            if (Globals.getSettingsOnline(_activity).showTeamLogos()) {
                // A null or empty guid leaves a recycled row's earlier logo in place, because
                // setTeamLogo then returns at once.
                Team.setTeamLogo(_activity, ivSpinnerLogo, _items.get(position).logo_guid);
            } else {
                ivSpinnerLogo.setVisibility(View.GONE);
            }

            return convertView;

        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        try {
            if (convertView == null) {
                // Inflated without a parent, so the layout root's own layout parameters are not
                // applied.
                convertView = _activity.getLayoutInflater().inflate(R.layout.spinner_picker, null);
            }

            TextView tvSpinnerText = convertView.findViewById(R.id.tvSpinnerText);
            tvSpinnerText.setTextColor(GUIContentHelper.getColorFromAttr(_activity, R.attr.font_color_on_spinner));
            tvSpinnerText.setText(_items.get(position).team_name);

            return convertView;

        } catch (Exception e) {
            return null;
        }
    }
}
