/*
 * Gson payload that pairs a data string with its signature under the JSON keys a and b.
 */
package com.renretia.apps.footballgeneral.contracts;

import com.google.gson.annotations.SerializedName;

public class InAppModel {
    @SerializedName("a")
    public String Data;
    @SerializedName("b")
    public String Signature;

    public InAppModel(final String data, final String signature) {
        Data = data;
        Signature = signature;
    }
}
