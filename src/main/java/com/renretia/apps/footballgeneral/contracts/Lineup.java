/*
 * Read-only match lineup holding two LineupForTeam sides plus formation, attendance, referee and
 * venue strings. The class has no setters, so its fields are filled from outside it. Each string
 * getter turns null into an empty string.
 */
package com.renretia.apps.footballgeneral.contracts;

public class Lineup {
    private LineupForTeam a;
    private LineupForTeam b;
    private String c;
    private String d;
    private String e;
    private String f;
    private String g;
    private String h;
    private String i;

    public LineupForTeam getTeamHome() {
        return a;
    }

    public LineupForTeam getTeamAway() {
        return b;
    }

    public String getFormationHome() {
        if (c == null)
            return "";
        return c;
    }

    public String getFormationAway() {
        if (d == null)
            return "";
        return d;
    }

    public String getSpectators() {
        if (e == null)
            return "";
        return e;
    }

    public String getReferee() {
        if (f == null)
            return "";
        return f;
    }

    public String getVenueName() {
        if (g == null)
            return "";
        // A name longer than 30 characters is cut to its first 29 plus "..." and stored back. A
        // 40-character venue becomes 32 characters, and later calls cut that result again to the
        // same string.
        if (g.length() > 30)
            g = g.substring(0, 29) + "...";
        return g;
    }

    public String getAssistantReferee1() {
        if (h == null)
            return "";
        return h;
    }

    public String getAssistantReferee2() {
        if (i == null)
            return "";
        return i;
    }
}
