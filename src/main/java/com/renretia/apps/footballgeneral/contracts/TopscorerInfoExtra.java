package com.renretia.apps.footballgeneral.contracts;

/**
 * One match of a player's goals list.
 */
public class TopscorerInfoExtra {
    private String a;
    private String b;
    private String c;

    /**
     * The match date as "dd.MM.yyyy".
     */
    public String getMatchStart() {
        if (a == null)
            return "";
        return a;
    }

    /**
     * Unlike getMatchStart, both short names come back as sent, null included.
     */
    public String getTeamHomeShortName() {
        return b;
    }

    public String getTeamAwayShortName() {
        return c;
    }
}
