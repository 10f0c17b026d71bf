package com.renretia.apps.footballgeneral.contracts;

import com.google.gson.annotations.SerializedName;

/**
 * One row of a group table. All values are text; the public fields are read directly by the
 * table code and are serialized under single letters.
 */
public class Standings {
    /**
     * The SerializedName keys are the wire names. The Java names are free to change, the keys are
     * not.
     */
    @SerializedName("f")
    public String teamId;
    @SerializedName("a")
    public String position;
    @SerializedName("b")
    public String matchesPlayed;
    @SerializedName("c")
    public String points;
    @SerializedName("d")
    public String gamesWon;
    @SerializedName("e")
    public String gamesDraw;
    @SerializedName("g")
    public String gamesLost;
    /**
     * Zone code "0" to "26" that colours the position, e.g. "1" Champions League.
     */
    @SerializedName("j")
    public String infoId;
    /**
     * h is goals for and i goals against, as the getters below read them.
     */
    private String h;
    private String i;
    /**
     * Position change: "1" up, "-1" down, anything else unchanged.
     */
    private String k;
    /**
     * "1" while the team plays a live match.
     */
    private String l;
    private String tlg;

    public String getIdTeam() {
        return teamId;
    }

    public String getTeamLogoGuid() {
        if (tlg == null)
            return "";
        return tlg;
    }

    public boolean isHigher() {
        return "1".equals(k);
    }

    public boolean isLower() {
        return "-1".equals(k);
    }

    public boolean isEvenLive() {
        // At most one of isHigher, isLower and isEvenLive is true.
        return "1".equals(l) && !isHigher() && !isLower();
    }

    public String getGamesWon() {
        return gamesWon;
    }

    public String getGamesDraw() {
        return gamesDraw;
    }

    public String getGamesLost() {
        return gamesLost;
    }

    public String getGoalsFor() {
        return h;
    }

    public String getGoalsAgainst() {
        return i;
    }

    /**
     * Goals for minus against with a sign, e.g. "+3", "0", "-2"; "" when a count is not a number.
     */
    public String getGoalsDiff() {
        try {
            // For example, "12" and "8" give "+4", "8" and "12" give "-4", and "5" and "5" give
            // "0". A null count lands in the catch.
            int diff = Integer.valueOf(h) - Integer.valueOf(i);
            return diff > 0 ? "+" + diff : String.valueOf(diff);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * For example "12-8".
     */
    public String getGoalsForAndAgainst() {
        return h + "-" + i;
    }
}
