package com.renretia.apps.footballgeneral.contracts;

/**
 * A team and its count in the card and penalty lists. The per-team reply (packageid 23) uses
 * the same shape with the player's name in a and the player's count in b.
 */
public class TeamCounter {
    private String a;
    private String b;

    public String getIdTeam() {
        return a;
    }

    /**
     * getIdTeam and getTeamKey both read a; getCount and getCounter both read b.
     */
    public String getTeamKey() {
        return a;
    }

    public String getCount() {
        return b;
    }

    public String getCounter() {
        return b;
    }
}
