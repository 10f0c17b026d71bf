/*
 * Reads the device's date and time format settings once when the app process starts and stores
 * them as pattern strings in Globals for later formatting. The short date pattern is widened to a
 * fixed-width form, the long date pattern loses its year and uses short month names, and the time
 * pattern is kept as the platform gives it. Any failure is logged, and the Globals values assigned
 * before the failure are kept.
 */
package com.renretia.apps.footballgeneral;

import android.app.Activity;
import android.app.Application;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;

public class MyApplication extends Application {
    public Activity activityMain;

    @Override
    public void onCreate() {
        try {
            super.onCreate();

            // Follows the user's 12/24-hour system setting.
            Globals.Is24HourFormat = DateFormat.is24HourFormat(this);

            java.text.DateFormat df = DateFormat.getDateFormat(this);
            if (df instanceof SimpleDateFormat) {
                // Only SimpleDateFormat exposes a pattern; for other DateFormat types the short
                // pattern in Globals is left unchanged.
                Globals.MyLocaleDatePatternShort = ((SimpleDateFormat) df).toPattern();

                // Normalize short locale patterns to a full-width form
                Globals.MyLocaleDatePatternShort = Globals.MyLocaleDatePatternShort.replace(" ", "");
                // Spaces were already stripped, so "M/d/yyyy", "M/d/y" and "M/d/yy" all become
                // "MM/dd/yyyy", which zero-pads day and month and always shows four year digits.
                // Patterns not listed here are kept as read, minus spaces.
                if (Globals.MyLocaleDatePatternShort.equals("M/d/yyyy")) {
                    Globals.MyLocaleDatePatternShort = "MM/dd/yyyy";
                } else if (Globals.MyLocaleDatePatternShort.equals("M/d/y")) {
                    Globals.MyLocaleDatePatternShort = "MM/dd/yyyy";
                } else if (Globals.MyLocaleDatePatternShort.equals("M/d/yy")) {
                    Globals.MyLocaleDatePatternShort = "MM/dd/yyyy";
                } else if (Globals.MyLocaleDatePatternShort.equals("d.MM.y")) {
                    Globals.MyLocaleDatePatternShort = "dd.MM.yyyy";
                } else if (Globals.MyLocaleDatePatternShort.equals("dd/MM/yy")) {
                    Globals.MyLocaleDatePatternShort = "dd/MM/yyyy";
                } else if (Globals.MyLocaleDatePatternShort.equals("y.MM.dd.")) {
                    Globals.MyLocaleDatePatternShort = "yyyy.MM.dd";
                } else if (Globals.MyLocaleDatePatternShort.equals("d/M/yy")) {
                    Globals.MyLocaleDatePatternShort = "dd/MM/yyyy";
                } else if (Globals.MyLocaleDatePatternShort.equals("dd.MM.yy")) {
                    Globals.MyLocaleDatePatternShort = "dd.MM.yyyy";
                } else if (Globals.MyLocaleDatePatternShort.equals("d/M/y")) {
                    Globals.MyLocaleDatePatternShort = "dd/MM/yyyy";
                }
            }

            df = DateFormat.getLongDateFormat(this);
            if (df instanceof SimpleDateFormat) {
                Globals.MyLocaleDatePatternLong = ((SimpleDateFormat) df).toPattern();
            }
            // Deleting every "y" removes the year, so "MMMM d, y" becomes "MMMM d, " and then "MMM
            // d, " on the next line.
            Globals.MyLocaleDatePatternLong = Globals.MyLocaleDatePatternLong.replace("y", "");
            Globals.MyLocaleDatePatternLong = Globals.MyLocaleDatePatternLong.replace("MMMM", "MMM");

            df = DateFormat.getTimeFormat(this);
            if (df instanceof SimpleDateFormat) {
                // The time pattern gets no normalization.
                Globals.MyLocaleTimePattern = ((SimpleDateFormat) df).toPattern();
            }
        } catch (Exception e) {
            Globals.log(e);
        }
    }
}
