/*
 * Wraps raw setting values (strings, integer lists and flags) and turns them into typed answers.
 * String flags count as true only for "1", and a comma-separated string becomes a list of package
 * names. Round names are mapped to their index in the helper's spinner arrays, falling back to
 * stored preferences when unset. The version check compares sv with the installed versionCode.
 */
package com.renretia.apps.footballgeneral.contracts;

import android.content.Context;
import android.preference.PreferenceManager;

import com.renretia.apps.footballgeneral.GUICLELHelper;
import com.renretia.apps.footballgeneral.Globals;

import java.util.ArrayList;
import java.util.List;

public class SettingsOnline {

    private List<Integer> mvvc;
    private List<Integer> mvpc;
    private List<Integer> mvvli;
    private List<Integer> mvpli;
    private String sv;
    private boolean sa;
    public String ms;
    private boolean fra = false;
    public String a = "0";
    public String b = "0";
    public String z;
    public String mp;
    public String d = "0";

    public String cl;
    public String el;
    public String uecl;
    public String g = "0";
    public String f = "0";
    public String er;

    public List<Integer> getMvvc() {
        return this.mvvc;
    }

    public List<Integer> getMvpc() {
        return this.mvpc;
    }

    public List<Integer> getMvvli() {
        return this.mvvli;
    }

    public List<Integer> getMvpli() {
        return this.mvpli;
    }

    /**
     * Returns false when sv is null or empty, and true only when sv equals the installed
     * versionCode as text (sv "42" with versionCode 42). It also returns true if the package
     * lookup throws.
     */
    public boolean settingsForAppVersionOk(Context context) {
        boolean result = false;
        try {
            if (this.sv == null || this.sv.equals("")) {
                return result;
            }
            String appVersionString = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
            return appVersionString.equals(this.sv);
        } catch (Exception e) {
            Globals.log(e);
            result = true;
        }
        return result;
    }

    public boolean shouldAskForConsent() {
        return this.sa;
    }

    public boolean fourRulesApply() {
        return this.fra;
    }

    /**
     * Splits mp on commas with no trimming, so "a, b" yields "a" and " b"; a null or empty mp
     * gives an empty list.
     */
    public List<String> getMirrorPackages() {
        List<String> packages = new ArrayList<>();
        if (this.mp == null || this.mp.equals("")) {
            return packages;
        }
        String[] split = this.mp.split(",");
        for (int i = 0; i < split.length; i++) {
            packages.add(split[i]);
        }
        return packages;
    }

    /**
     * getMirrorServer turns null into "", so this is true exactly when ms is non-empty.
     */
    public boolean useMirrorServer() {
        return !getMirrorServer().equals("");
    }

    public String getMirrorServer() {
        if (this.ms != null && !this.ms.equals("")) {
            return this.ms;
        }
        return "";
    }

    /**
     * When cl is unset, returns the CURRENT_ROUND_CL preference parsed as an int (default "0").
     * Otherwise returns the position of cl in the CL spinner array, or 0 if nothing matches
     * exactly.
     */
    public int getCurrentRoundCL(Context context) {
        if (this.cl == null || this.cl.equals("")) {
            return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("CURRENT_ROUND_CL", "0"));
        }
        String[] spinner = GUICLELHelper.getSpinnerExtrasCL();
        for (int i = 0; i < spinner.length; i++) {
            if (spinner[i].equals(this.cl)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Same lookup as the CL version, with el, the EL array and CURRENT_ROUND_EL.
     */
    public int getCurrentRoundEL(Context context) {
        if (this.el == null || this.el.equals("")) {
            return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("CURRENT_ROUND_EL", "0"));
        }
        String[] spinner = GUICLELHelper.getSpinnerExtrasEL();
        for (int i = 0; i < spinner.length; i++) {
            if (spinner[i].equals(this.el)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Same lookup again, with uecl, the UECL array and CURRENT_ROUND_UECL.
     */
    public int getCurrentRoundUECL(Context context) {
        if (this.uecl == null || this.uecl.equals("")) {
            return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("CURRENT_ROUND_UECL", "0"));
        }
        String[] spinner = GUICLELHelper.getSpinnerExtrasUECL();
        for (int i = 0; i < spinner.length; i++) {
            if (spinner[i].equals(this.uecl)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Only the exact string "1" means true; any other value, including null, means false.
     */
    public boolean showTeamLogos() {
        return this.g != null && this.g.equals("1");
    }

    public boolean exitRooted() {
        return this.er != null && this.er.equals("1");
    }

    /**
     * Writes g in the "1"/"0" form that showTeamLogos reads.
     */
    public void setShowLogo(boolean showLogo) {
        if (showLogo) {
            this.g = "1";
        } else {
            this.g = "0";
        }
    }

    /**
     * f and d start as "0", so on a fresh instance this and appTooOld return false.
     */
    public boolean showInterstitialAdOnTabShift() {
        return this.f.equals("1");
    }

    public boolean appTooOld() {
        return this.d.equals("1");
    }

    /**
     * Parses z, giving -1 when z is null or not a number: "5" gives 5, "x" gives -1.
     */
    public int getRateTheAppLaunchCount() {
        int count = -1;
        try {
            count = Integer.parseInt(this.z);
        } catch (Exception e) {
        }
        return count;
    }
}
