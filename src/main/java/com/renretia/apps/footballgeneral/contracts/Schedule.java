/*
 * One scheduled match stored as strings: round, schedule id, kick-off, scores, TV id, team names,
 * logo ids, half-time scores and a lineup flag. The home and away scores are g and h. Their
 * getters show "-" when a score is blank, isFinished needs both scores to be non-empty, and the
 * half-time/live getters combine s and t with them. The AsInt helpers parse the scores and the
 * round, logging and returning 0 when parsing fails.
 */
package com.renretia.apps.footballgeneral.contracts;

import android.view.View;

import androidx.core.text.TextUtilsCompat;

import com.renretia.apps.footballgeneral.Globals;

import java.util.Locale;

public class Schedule {

    public String s;
    public String t;
    private String a;
    private String b;
    private String d;
    private String e;
    private String f;
    private String g;
    private String h;
    private String j;
    private String k;
    /**
     * Defaults to "-1", the same value that getI and getTvId return when the field has been set to
     * null.
     */
    private String i = "-1";
    private String tlg1;
    private String tlg2;
    private String w;

    public String getA() {
        return a;
    }

    public void setA(String a) {
        this.a = a;
    }

    public String getB() {
        return b;
    }

    public void setB(String value) {
        b = value;
    }

    public String getD() {
        return d;
    }

    public void setD(String d) {
        this.d = d;
    }

    public String getE() {
        return e;
    }

    public void setE(String e) {
        this.e = e;
    }

    public String getF() {
        return f;
    }

    public void setF(String f) {
        this.f = f;
    }

    public String getG() {
        if (g == null || g.equals(""))
            return "-";
        return g;
    }

    public void setG(String g) {
        this.g = g;
    }

    public String getH() {
        if (h == null || h.equals(""))
            return "-";
        return h;
    }

    public void setH(String h) {
        this.h = h;
    }

    public String getI() {
        if (i == null)
            return "-1";
        return i;
    }

    public void setI(String i) {
        this.i = i;
    }

    public String getJ() {
        return j;
    }

    public void setJ(String j) {
        this.j = j;
    }

    public String getK() {
        return k;
    }

    public void setK(String k) {
        this.k = k;
    }

    public boolean isFinished() {
        return !(g == null || g.equals("") || h == null || h.equals(""));
    }

    /**
     * With g "2" and s "1" this gives "(1)  2"; right-to-left locales also get two leading spaces.
     * s must be non-null once g is set, and an empty s returns g alone.
     */
    public String getHalfTimeAndLiveScoreHome() {
        if (g == null || g.equals("")) {
            return "-";
        } else {
            if (s.equals(""))
                return g;
            if (TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL)
                return "  (" + s + ")  " + g;
            else
                return "(" + s + ")  " + g;
        }
    }

    /**
     * Mirror of the home version, using t and h.
     */
    public String getHalfTimeAndLiveScoreAway() {
        if (h == null || h.equals("")) {
            return "-";
        } else {
            if (t.equals(""))
                return h;
            if (TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL)
                return "  (" + t + ")  " + h;
            else
                return "(" + t + ")  " + h;
        }
    }

    /**
     * A blank or non-numeric score, such as a null one, logs the exception and gives 0, which
     * looks the same as a real 0.
     */
    public int getScoreHomeAsInt() {
        try {
            return Integer.valueOf(g);
        } catch (Exception e) {
            Globals.log(e);
        }
        return 0;
    }

    public int getScoreAwayAsInt() {
        try {
            return Integer.valueOf(h);
        } catch (Exception e) {
            Globals.log(e);
        }
        return 0;
    }

    public int getRoundAsInt() {
        try {
            return Integer.valueOf(a);
        } catch (Exception e) {
            Globals.log(e);
        }
        return 0;
    }

    /**
     * Only the exact string "1" confirms the lineup; null or any other value gives false.
     */
    public boolean isLineupConfirmed() {
        return w != null && w.equals("1");
    }

    public String getTeamLogoGuid1() {
        return tlg1;
    }

    public String getTeamLogoGuid2() {
        return tlg2;
    }

    public String getIdSchedule() {
        return b;
    }

    /**
     * Kick-off as UTC "ddMMyyyyHHmm".
     */
    public String getMatchStartUtc() {
        return d;
    }

    public String getHomeTeam() {
        return j;
    }

    public String getAwayTeam() {
        return k;
    }

    public String getTvId() {
        return getI();
    }
}
