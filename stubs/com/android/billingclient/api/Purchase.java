// Stand-in for Play billing's Purchase (the library is not served here): a purchase the stand-in
// store made, which only happens for a sku a test granted.
package com.android.billingclient.api;

public final class Purchase {

    public @interface PurchaseState {
        int PURCHASED = 1;
    }

    private final String purchaseToken;

    Purchase(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public int getPurchaseState() {
        // Always PURCHASED here, unlike Play billing's pending purchases.
        return PurchaseState.PURCHASED;
    }

    /**
     * A purchase is handed over right after it is made, before anyone acknowledged it.
     */
    public boolean isAcknowledged() {
        return false;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
