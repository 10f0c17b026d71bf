package com.renretia.apps.footballgeneral.contracts;

/**
 * A match of a live list. The public fields are the ones a push patches: j is the match id, f/g
 * the score, l the status, m the real kick-off and n the second-half start (UTC
 * "ddMMyyyyHHmm"), k the text shown before the kick-off time, w "1" once the lineup is
 * confirmed. Schedule keeps the match id and team ids the other way round.
 */
public class Live {
    /**
     * Without SerializedName the field names are the JSON keys, so renaming a field drops its
     * value.
     */
    public String j;
    public String f;
    public String g;
    public String l;
    public String m;
    public String n;
    public String k;
    public String w;
    private String b;
    private String c;
    private String d;
    private String e;
    private String s;
    private String t;
    private String tlg1;
    private String tlg2;

    public String getJ() {
        return j;
    }

    /**
     * getJ and getIdSchedule read the same field, as do getB and getHomeTeamId, and getC and
     * getAwayTeamId.
     */
    public String getIdSchedule() {
        return j;
    }

    public String getB() {
        return b;
    }

    public String getHomeTeamId() {
        return b;
    }

    public String getC() {
        return c;
    }

    public String getAwayTeamId() {
        return c;
    }

    /**
     * Null gives "", so callers can test for emptiness without a null check.
     */
    public String getM() {
        if (m == null)
            return "";
        return m;
    }

    public String getN() {
        if (n == null)
            return "";
        return n;
    }

    /**
     * The planned kick-off.
     */
    public String getMatchStartUtc() {
        return d;
    }

    /**
     * The real kick-off, from which the minute of status "7" (first half) counts.
     */
    public String getFirstHalfStartUtc() {
        return getM();
    }

    /**
     * The second-half start, from which the minute of status "9" (second half) counts on from 45.
     */
    public String getSecondHalfStartUtc() {
        return getN();
    }

    public String getStatusId() {
        return l;
    }

    /**
     * Status "6" full time, "15" after extra time or "16" after penalties.
     */
    public boolean isFinished() {
        // A null status is neither finished, postponed nor cancelled.
        return "6".equals(l) || "15".equals(l) || "16".equals(l);
    }

    public boolean isPostponed() {
        return "2".equals(l);
    }

    public boolean isCancelled() {
        return "3".equals(l);
    }

    /**
     * "15" is an international match.
     */
    public String getGameType() {
        if (e == null)
            return "";
        return e;
    }

    public String getTimePrefix() {
        if (k == null)
            return "";
        return k;
    }

    /**
     * Puts the half-time score in brackets before the current score, e.g. "(1)  2"; no score
     * gives "-".
     */
    public String getHalfTimeAndLiveScoreHome() {
        return getHalfTimeAndLiveScore(s, f);
    }

    public String getHalfTimeAndLiveScoreAway() {
        return getHalfTimeAndLiveScore(t, g);
    }

    private static String getHalfTimeAndLiveScore(final String halfTime, final String score) {
        // No live score hides the half-time score as well: half "1" with score "" gives "-". Two
        // spaces follow the bracket.
        if (score == null || score.equals(""))
            return "-";
        if (halfTime == null || halfTime.equals(""))
            return score;
        return "(" + halfTime + ")  " + score;
    }

    /**
     * A missing score counts as 0.
     */
    public int getScoreLiveHomeAsInt() {
        try {
            // A null, "" or "-" score throws NumberFormatException, so a match not started reads
            // 0-0.
            return Integer.valueOf(f);
        } catch (Exception ex) {
            return 0;
        }
    }

    public int getScoreLiveAwayAsInt() {
        try {
            return Integer.valueOf(g);
        } catch (Exception ex) {
            return 0;
        }
    }

    public boolean isLineupConfirmed() {
        return "1".equals(w);
    }

    public String getTeamLogoGuid1() {
        return tlg1;
    }

    public String getTeamLogoGuid2() {
        return tlg2;
    }
}
