package com.renretia.apps.footballgeneral.contracts;

/**
 * One row of the top scorer list: player id, team id, name and goals, all as text.
 */
public class Topscorer {
    private String a;
    private String b;
    private String c;
    private String d;

    public String getPlayerId() {
        return a;
    }

    public String getTeamId() {
        return b;
    }

    /**
     * A list holding one entry named "-" stands for an empty list.
     */
    public String getPlayerName() {
        if (c == null)
            return "";
        return c;
    }

    public String getGoals() {
        return d;
    }
}
