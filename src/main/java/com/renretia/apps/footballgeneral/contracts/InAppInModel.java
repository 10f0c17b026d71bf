/*
 * Gson payload whose four fields are sent under the JSON keys a to d. The constructor takes the
 * app version before the token, unlike the field order, so check the argument order at call sites.
 */
package com.renretia.apps.footballgeneral.contracts;

import com.google.gson.annotations.SerializedName;

public class InAppInModel {
    @SerializedName("a")
    public String Token;
    @SerializedName("b")
    public String AppVersion;
    @SerializedName("c")
    public String PackageName;
    @SerializedName("d")
    public String SubscriptionId;

    public InAppInModel(final String appVersion, final String token, final String subscriptionId, final String packageName) {
        AppVersion = appVersion;
        Token = token;
        SubscriptionId = subscriptionId;
        PackageName = packageName;
    }
}
