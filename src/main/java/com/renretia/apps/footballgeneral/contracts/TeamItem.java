package com.renretia.apps.footballgeneral.contracts;

import com.google.gson.annotations.SerializedName;

/**
 * A team from the team names list: id in a, name in c.
 */
public class TeamItem {
    public String a;
    public String c;
    /**
     * A team sent without "tlg" keeps the empty guid, which setTeamLogo skips.
     */
    @SerializedName("tlg")
    public String teamLogoGuid = "";
}
