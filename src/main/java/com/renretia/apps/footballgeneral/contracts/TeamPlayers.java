/*
 * Wraps a team's squad parsed from single-letter keys: the coach alone in a, then goalkeepers,
 * defenders, midfielders, forwards and unplaced players as lists that callers never see as null.
 */
package com.renretia.apps.footballgeneral.contracts;

import java.util.ArrayList;

/**
 * A team's squad. Missing lists come back empty; a missing coach stays null.
 */
public class TeamPlayers {
    private TeamPlayerItem a;
    private ArrayList<TeamPlayerItem> b;
    private ArrayList<TeamPlayerItem> c;
    private ArrayList<TeamPlayerItem> d;
    private ArrayList<TeamPlayerItem> e;
    private ArrayList<TeamPlayerItem> f;

    public TeamPlayerItem getCoach() {
        return a;
    }

    public ArrayList<TeamPlayerItem> getGoalKeepers() {
        // Like every list getter here, a missing list yields a fresh empty one that is not kept,
        // while a present list is handed out itself.
        return b == null ? new ArrayList<TeamPlayerItem>() : b;
    }

    public ArrayList<TeamPlayerItem> getDefenders() {
        return c == null ? new ArrayList<TeamPlayerItem>() : c;
    }

    public ArrayList<TeamPlayerItem> getMidfielders() {
        return d == null ? new ArrayList<TeamPlayerItem>() : d;
    }

    public ArrayList<TeamPlayerItem> getForwarders() {
        return e == null ? new ArrayList<TeamPlayerItem>() : e;
    }

    /**
     * Players without a known position.
     */
    public ArrayList<TeamPlayerItem> getPlayers() {
        return f == null ? new ArrayList<TeamPlayerItem>() : f;
    }
}
