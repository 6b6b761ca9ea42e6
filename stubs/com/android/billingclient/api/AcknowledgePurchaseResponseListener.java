// Stand-in for Play billing's AcknowledgePurchaseResponseListener (the library is not served here).
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
