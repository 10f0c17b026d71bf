/*
 * Holds a shirt number and a name; only getPersonName turns null into "".
 */
package com.renretia.apps.footballgeneral.contracts;

public class TeamPlayerItem {

    private String a;
    private String b;

    public String getShirtNumber() {
        return a;
    }

    public String getPersonName() {
        if (b == null) {
            return "";
        }
        return b;
    }
}
