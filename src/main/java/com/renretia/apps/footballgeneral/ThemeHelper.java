/*
 * Stores the user's theme choice (light, dark or auto) in the default shared preferences, then
 * turns it into a style for an activity and into colour values for code. setThemeSettings writes
 * the choice. setThemeOnActivity and the colour getters read it back through getThemeFromSettings,
 * so a value committed by the first is seen by the next read. Auto follows the night bits of the
 * current configuration and treats undefined as light. Every method except isDark logs any
 * exception it catches through Globals.log instead of throwing.
 */
package com.renretia.apps.footballgeneral;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.preference.PreferenceManager;

import java.lang.reflect.Method;

public class ThemeHelper {
    public static String THEME_KEY = "MY_THEME";
    public static String THEME_LIGHT = "theme0";
    public static String THEME_DARK = "theme1";
    public static String THEME_AUTO = "theme2";

    /**
     * Applies the stored theme only when it differs from the activity's current theme resource,
     * and returns true only right after a setTheme call, so a caller can tell whether anything
     * changed. An unknown stored string, an already matching theme or an exception all give false.
     */
    public static boolean setThemeOnActivity(final Activity activity) {
        try {
            final String theme = getThemeFromSettings(activity);
            if (theme.equals(THEME_DARK) && getThemeId(activity) != R.style.AppThemeDark) {
                activity.setTheme(R.style.AppThemeDark);
                return true;
            } else if (theme.equals(THEME_LIGHT) && getThemeId(activity) != R.style.AppThemeLight) {
                activity.setTheme(R.style.AppThemeLight);
                return true;
            } else if (theme.equals(THEME_AUTO)) {
                // Masking uiMode keeps just the night bits, so auto resolves to light for NIGHT_NO
                // or NIGHT_UNDEFINED and to dark for NIGHT_YES, which is the same split isDark
                // uses.
                int nightModeFlags = activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
                if ((nightModeFlags == Configuration.UI_MODE_NIGHT_NO || nightModeFlags == Configuration.UI_MODE_NIGHT_UNDEFINED) && getThemeId(activity) != R.style.AppThemeLight) {
                    activity.setTheme(R.style.AppThemeLight);
                    return true;
                } else if (nightModeFlags == Configuration.UI_MODE_NIGHT_YES && getThemeId(activity) != R.style.AppThemeDark) {
                    activity.setTheme(R.style.AppThemeDark);
                    return true;
                }
            }
        } catch (Exception e) {
            Globals.log(e);
        }
        return false;
    }

    /**
     * Reads the current theme resource id through reflection on Context.getThemeResId. On any
     * failure it returns 0, which matches neither app style, so setThemeOnActivity then applies
     * the stored theme.
     */
    static int getThemeId(final Activity activity) {
        try {
            Method method = Context.class.getMethod("getThemeResId");
            method.setAccessible(true);
            return (Integer) method.invoke(activity);
        } catch (Exception e) {
            Globals.log(e);
        }
        return 0;
    }

    static void setThemeSettings(final Context context, final String theme) {
        try {
            final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            final SharedPreferences.Editor editor = defaultSharedPreferences.edit();
            editor.putString(THEME_KEY, theme);
            // commit writes synchronously, so a getThemeFromSettings call made right after this
            // one sees the new value.
            editor.commit();
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    private static String getThemeFromSettings(final Context context) {
        try {
            final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            // A missing key yields the light theme, the same as an exception does.
            return defaultSharedPreferences.getString(THEME_KEY, THEME_LIGHT);
        } catch (Exception e) {
            Globals.log(e);
        }
        return THEME_LIGHT;
    }

    /**
     * The dark setting, and auto while the system is in night mode, as setThemeOnActivity applies
     * them.
     */
    private static boolean isDark(final Context context, final String theme) {
        // && binds tighter than ||, so the dark setting always counts as dark while auto counts as
        // dark only in night mode.
        return theme.equals(THEME_DARK) || theme.equals(THEME_AUTO)
                && (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * The dark colour goes with the dark theme (see isDark), the light colour with the light one.
     * Returns -1 if resolving the colour throws.
     */
    static int getThemeColorGreen(final Context context) {
        try {
            final String theme = getThemeFromSettings(context);
            // Context.getColor exists from API 23 (M); older releases go through
            // Resources.getColor instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return isDark(context, theme) ? context.getColor(R.color.dark_colorMyGreen) : context.getColor(R.color.light_colorMyGreen);
            } else {
                return isDark(context, theme) ? context.getResources().getColor(R.color.dark_colorMyGreen) : context.getResources().getColor(R.color.light_colorMyGreen);
            }
        } catch (Exception e) {
            Globals.log(e);
        }
        return -1;
    }

    /**
     * Makes the same theme-to-colour choice, with the same -1 fallback, as getThemeColorGreen, but
     * for the accent colour pair.
     */
    static int getThemeColorAccent(final Context context) {
        try {
            final String theme = getThemeFromSettings(context);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return isDark(context, theme) ? context.getColor(R.color.dark_colorAccent) : context.getColor(R.color.light_colorAccent);
            } else {
                return isDark(context, theme) ? context.getResources().getColor(R.color.dark_colorAccent) : context.getResources().getColor(R.color.light_colorAccent);
            }
        } catch (Exception e) {
            Globals.log(e);
        }
        return -1;
    }

    /**
     * Follows the same pattern again for the theme1 colour pair.
     */
    static int getThemeColorTheme1(final Context context) {
        try {
            final String theme = getThemeFromSettings(context);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return isDark(context, theme) ? context.getColor(R.color.dark_theme1) : context.getColor(R.color.light_theme1);
            } else {
                return isDark(context, theme) ? context.getResources().getColor(R.color.dark_theme1) : context.getResources().getColor(R.color.light_theme1);
            }
        } catch (Exception e) {
            Globals.log(e);
        }
        return -1;
    }
}
