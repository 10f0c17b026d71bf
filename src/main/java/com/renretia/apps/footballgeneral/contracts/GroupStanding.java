/*
 * Holds one standings group, made of a raw group name and its list of Standings rows; getGroupName
 * turns the raw name into display text from string resources.
 */
package com.renretia.apps.footballgeneral.contracts;

import android.content.Context;

import com.renretia.apps.footballgeneral.Globals;
import com.renretia.apps.footballgeneral.R;

import java.util.ArrayList;

public class GroupStanding {

    private String a;
    private ArrayList<Standings> b;

    public GroupStanding() {
        b = new ArrayList<Standings>();
    }

    public void addStanding(Standings standing) {
        b.add(standing);
    }

    public void setGroupName(String groupName) {
        a = groupName;
    }

    /**
     * Prefixes are tested in this order: GRUND, MEST, then GROUP* with a suffix other than "0",
     * then bare GROUP*, then AR_GRP*. For example, "GROUP*3" gives the gruppe text plus " 3",
     * "GROUP*0" gives the gruppe text alone, and "AR_GRP*B" gives the group text, three spaces and
     * "B". Any other non-empty name is appended the same way, and an empty name gives the
     * standings tab text. A null name throws inside the try, so null is returned.
     */
    public String getGroupName(final Context context) {
        try {
            if (a.startsWith("GRUND")) {
                return context.getText(R.string.standing_grundspil).toString();
            } else if (a.startsWith("MEST")) {
                return context.getText(R.string.standing_mester).toString();
            } else if (a.startsWith("GROUP*") && !a.substring(6).equals("0")) {
                return context.getText(R.string.standing_gruppe).toString() + " " + a.substring(6);
            } else if (a.startsWith("GROUP*")) {
                return context.getText(R.string.standing_gruppe).toString();
            } else if (a.startsWith("AR_GRP*")) {
                return context.getText(R.string.txtGroup) + "   " + a.substring(7);
            } else if (!a.isEmpty()) {
                return context.getText(R.string.txtGroup) + "   " + a;
            }
            return context.getString(R.string.txtTabStanding);
        } catch (Exception e) {
            Globals.log(e);
        }
        return a;
    }

    public ArrayList<Standings> getStandings() {
        return b;
    }

    /**
     * Replaces the list with the given reference, so later addStanding calls add to that list.
     */
    public void setStandings(ArrayList<Standings> standings) {
        b = standings;
    }
}
