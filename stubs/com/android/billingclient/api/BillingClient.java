// Stand-in for Play billing's BillingClient (com.android.billingclient:billing is not served here):
// a store with nothing to sell that answers unpaid. Only a test's own call (setTestCatalog,
// grantPurchase) lists products or lets a purchase go through.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BillingClient {

    /**
     * Response codes of the billing calls.
     */
    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    // What the store sells (sku -> price) and which skus it lets a purchase go through for.
    // Empty unless a test sets them.
    private static final Map<String, String> testCatalog = new HashMap<>();
    private static final Set<String> testGranted = new HashSet<>();

    /**
     * Test hook: the store lists these products, sku to price.
     */
    public static synchronized void setTestCatalog(Map<String, String> pricesBySku) {
        testCatalog.clear();
        testCatalog.putAll(pricesBySku);
    }

    /**
     * Test hook: a billing flow for this sku (listed through setTestCatalog) ends paid.
     */
    public static synchronized void grantPurchase(String sku) {
        testGranted.add(sku);
    }

    /**
     * Test hook: back to a store with nothing to sell.
     */
    public static synchronized void resetTestStore() {
        testCatalog.clear();
        testGranted.clear();
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesListener;
    private boolean connected = false;

    private BillingClient(PurchasesUpdatedListener purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    /**
     * The context is ignored here; the real client binds to the Play Store through it.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(final BillingClientStateListener listener) {
        // Always connects and reports OK, unlike the real client, which can fail, for example when
        // billing is unavailable on the device.
        connected = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    /**
     * Answers with the listed products among the asked ones. When none of them is listed the
     * answer is ITEM_UNAVAILABLE with no list, as for any failed query.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (String sku : params.getSkusList()) {
                if (testCatalog.containsKey(sku)) {
                    found.add(new SkuDetails(sku, testCatalog.get(sku)));
                }
            }
        }
        final int code;
        if (!connected) {
            code = BillingResponseCode.SERVICE_DISCONNECTED;
        } else if (found.isEmpty()) {
            code = BillingResponseCode.ITEM_UNAVAILABLE;
        } else {
            code = BillingResponseCode.OK;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(new BillingResult(code), code == BillingResponseCode.OK ? found : null);
            }
        });
    }

    /**
     * The flow is launched; its end reaches the PurchasesUpdatedListener: cancelled unless a test
     * granted the sku.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final String sku = params.skuDetails.getSku();
        final boolean granted;
        synchronized (BillingClient.class) {
            granted = testGranted.contains(sku);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (purchasesListener == null) {
                    return;
                }
                if (granted) {
                    List<Purchase> purchases = Collections.singletonList(new Purchase(tokenOf(sku)));
                    purchasesListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), purchases);
                } else {
                    purchasesListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
                }
            }
        });
        // Returns OK even before startConnection, where the real client reports an error.
        return new BillingResult(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        boolean owned = false;
        synchronized (BillingClient.class) {
            for (String sku : testGranted) {
                owned |= tokenOf(sku).equals(params.getPurchaseToken());
            }
        }
        final int code = owned ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(new BillingResult(code));
            }
        });
    }

    private static String tokenOf(String sku) {
        return "token." + sku;
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Builds even with no listener, which the real builder rejects with an
         * IllegalArgumentException.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
