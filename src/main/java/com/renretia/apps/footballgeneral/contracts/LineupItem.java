/*
 * Lineup entry for one player; it also serves as its own Comparator to order entries by position.
 */
package com.renretia.apps.footballgeneral.contracts;

import java.util.Comparator;

public class LineupItem implements Comparator<LineupItem> {
    private int a;
    private String b;
    private int c;
    private String d;
    private int e;

    public String getShirtNumber() {
        return Integer.toString(a);
    }

    public String getPersonName() {
        if (b == null)
            return "";
        return b.trim();
    }

    public int getPosition() {
        return c;
    }

    /**
     * A blank or missing colour gives null; otherwise the stored value is returned with "#" in
     * front.
     */
    public String getShirtColor() {
        if (d != null && !d.trim().equals(""))
            return "#" + d;
        return null;
    }

    public int getPersonId() {
        return e;
    }

    /**
     * Orders by field c alone, in ascending order, and ignores the receiver. For example,
     * positions 2 and 5 give -1. A null on either side counts as equal.
     */
    @Override
    public int compare(LineupItem x, LineupItem y) {
        if (x == null || y == null) {
            return 0;
        }
        if (x.c > y.c) {
            return 1;
        } else if (x.c < y.c) {
            return -1;
        } else {
            return 0;
        }
    }
}
