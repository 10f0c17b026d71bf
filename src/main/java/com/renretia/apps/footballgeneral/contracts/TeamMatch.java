package com.renretia.apps.footballgeneral.contracts;

import com.google.gson.annotations.SerializedName;

/**
 * One match of a team's season, in date order.
 */
public class TeamMatch {
    /**
     * The team's table position after this match; null for matches not yet played.
     */
    @SerializedName("p")
    public String graphValue;
    /**
     * Field names are the JSON keys, so renaming one drops its value.
     */
    private String b;
    private String c;
    private String d;
    private String f;
    private String g;
    private String tlg1;
    private String tlg2;

    public String getHomeTeamId() {
        return b;
    }

    public String getAwayTeamId() {
        return c;
    }

    /**
     * Kick-off as UTC "ddMMyyyyHHmm".
     */
    public String getMatchStartUtc() {
        return d;
    }

    /**
     * A missing or empty score is shown as "-".
     */
    public String getScoreHome() {
        // The "-" makes TeamAdapter's number parse fail, which colours the score as not played.
        if (f == null || f.equals(""))
            return "-";
        return f;
    }

    public String getScoreAway() {
        if (g == null || g.equals(""))
            return "-";
        return g;
    }

    public String getTeamLogoGuid1() {
        return tlg1;
    }

    public String getTeamLogoGuid2() {
        return tlg2;
    }
}
