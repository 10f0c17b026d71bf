/*
 * One live match event, with player, team, minute, event type, side, assist and a VAR reason code
 * all kept as strings. Plain getters and setters cover most fields. getIdPlayer, getIdTeam,
 * getMinute, getIdEventType and getEventBelongTo return the same fields as getA, getB, getM, getP
 * and getD under readable names. The VAR reason has no setter here, and getVarReason maps it to a
 * localised text.
 */
package com.renretia.apps.footballgeneral.contracts;

import android.content.Context;

import com.renretia.apps.footballgeneral.Globals;
import com.renretia.apps.footballgeneral.R;

public class LiveMatchInfoExtra {
    private String a;
    private String b;
    private String c;
    private String m;
    private String p;
    private String d;
    private String q;
    private String v;

    public String getA() {
        return a;
    }

    public void setA(String a) {
        this.a = a;
    }

    public String getB() {
        return b;
    }

    public void setB(String b) {
        this.b = b;
    }

    public String getC() {
        return c;
    }

    public void setC(String c) {
        this.c = c;
    }

    public String getM() {
        return m;
    }

    public void setM(String m) {
        this.m = m;
    }

    public String getP() {
        return p;
    }

    public void setP(String p) {
        this.p = p;
    }

    public String getD() {
        return d;
    }

    public void setD(String d) {
        this.d = d;
    }

    public String getQ() {
        return q;
    }

    public void setQ(String q) {
        this.q = q;
    }

    public String getIdPlayer() {
        return a;
    }

    public String getIdTeam() {
        return b;
    }

    /**
     * Event type "33" with an empty player name shows "VAR" instead. p must be non-null for this
     * call, and c must also be non-null when p is "33".
     */
    public String getPlayerName() {
        if (getIdEventType().equals("33") && c.equals(""))
            return "VAR";
        return c;
    }

    public String getMinute() {
        return m;
    }

    public String getIdEventType() {
        return p;
    }

    /**
     * Matching ignores case, so "VAR:DISALLOWED_OFFSIDE" yields the offside text. Null, empty and
     * unknown codes give an empty string, as an exception does.
     */
    public String getVarReason(final Context context) {
        try {
            if (v != null && !v.equals("")) {
                      if (v.toLowerCase().equals("var:disallowed"))
                    return context.getString(R.string.VAR_disallowed);
                else if (v.toLowerCase().equals("var:disallowed_foul"))
                    return context.getString(R.string.VAR_foul);
                else if (v.toLowerCase().equals("var:disallowed_offside"))
                    return context.getString(R.string.VAR_offside);
                else if (v.toLowerCase().equals("var:disallowed_out_of_field"))
                    return context.getString(R.string.VAR_disallowed_out_of_field);
                else if (v.toLowerCase().equals("var:retake"))
                    return context.getString(R.string.VAR_retake);
                else if (v.toLowerCase().equals("var:allowed"))
                    return context.getString(R.string.VAR_allowed);
            }
        } catch (Exception e) {
            Globals.log(e);
        }
        return "";
    }

    public String getEventBelongTo() {
        return d;
    }

    public String getAssistName() {
        if (q == null)
            return "";
        return q;
    }

    /**
     * A null or blank id gives 0. Other values go to Integer.valueOf without trimming, so " 12" or
     * a non-numeric id throws NumberFormatException.
     */
    public int getIdPlayerAsInt() {
        if (a == null || a.trim().equals(""))
            return 0;
        return Integer.valueOf(a);
    }
}
