/*
 * Wraps one team's lineup as parsed from single-letter keys: a goalkeeper and a coach as single
 * items, plus five player lists that callers never see as null.
 */
package com.renretia.apps.footballgeneral.contracts;

import java.util.ArrayList;

/**
 * One team's lineup. Missing lists come back empty; a missing goalkeeper or coach stays null.
 */
public class LineupForTeam {
    private LineupItem a;
    private ArrayList<LineupItem> b;
    private ArrayList<LineupItem> c;
    private ArrayList<LineupItem> d;
    private ArrayList<LineupItem> e;
    private ArrayList<LineupItem> f;
    private LineupItem g;
    private String tlg;

    public LineupItem getGoalKeeper() {
        return a;
    }

    public ArrayList<LineupItem> getDefenders() {
        // The fallback list is new on each call and is not stored, so adding to it leaves the
        // lineup unchanged. A present list is returned itself, so edits to it are shared.
        return b == null ? new ArrayList<LineupItem>() : b;
    }

    public ArrayList<LineupItem> getMidfielders() {
        return c == null ? new ArrayList<LineupItem>() : c;
    }

    public ArrayList<LineupItem> getForwarders() {
        return d == null ? new ArrayList<LineupItem>() : d;
    }

    /**
     * Starters without a known position.
     */
    public ArrayList<LineupItem> getStarters() {
        return e == null ? new ArrayList<LineupItem>() : e;
    }

    public ArrayList<LineupItem> getSubstitutions() {
        return f == null ? new ArrayList<LineupItem>() : f;
    }

    public LineupItem getCoach() {
        return g;
    }

    public String getTeamLogoGuid() {
        if (tlg == null)
            return "";
        return tlg;
    }
}
