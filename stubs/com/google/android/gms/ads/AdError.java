// Stand-in for Google Mobile Ads (not available here): the reason a full-screen ad did not show.
package com.google.android.gms.ads;

public class AdError {
    /**
     * All three arguments are dropped.
     */
    public AdError(int code, String message, String domain) { }
}
