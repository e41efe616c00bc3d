package com.anjlab.android.iab.v3;

/**
 * Stand-in for the billing library's purchase details: the product and its purchase token.
 */
public class PurchaseInfo {

    public final String productId;
    public final String purchaseToken;

    public PurchaseInfo(String productId, String purchaseToken) {
        this.productId = productId;
        this.purchaseToken = purchaseToken;
    }
}
