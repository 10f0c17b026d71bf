/*
 * Plain purchase record with public fields and no logic; whatever fills it sets the fields
 * directly.
 */
package com.renretia.apps.footballgeneral.contracts;

public class PurchaseModel {
    public boolean acknowledged;
    public boolean autoRenewing;
    public float purchaseState;
    public float purchaseTime;
    public String orderId;
    public String packageName;
    public String productId;
    public String purchaseToken;
}
