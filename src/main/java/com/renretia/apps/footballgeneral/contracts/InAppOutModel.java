package com.renretia.apps.footballgeneral.contracts;

import com.google.gson.annotations.SerializedName;

/**
 * The verification server's answer inside InAppModel.Data; both times are epoch milliseconds as
 * text, under the keys "a" and "b".
 */
public class InAppOutModel {
    /**
     * Gson maps by the keys "a" and "b", not by the field names, so the keys must match the
     * server.
     */
    @SerializedName("a")
    public String Issued;
    @SerializedName("b")
    public String Expires;
}
