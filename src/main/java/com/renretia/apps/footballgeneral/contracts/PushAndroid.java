/*
 * Push registration payload with public fields a to g. The language and time zone fields are
 * private and can be written only through the two setters.
 */
package com.renretia.apps.footballgeneral.contracts;

public class PushAndroid {
    public String a;
    public String b;
    public String c;
    public String d;
    public String f;
    public String g;
    private String la;
    private String tz;

    public void setLanguage(String language) {
        la = language;
    }

    public void setTimeZone(String timeZone) {
        tz = timeZone;
    }
}
