/*
 * Fakes the billing client with static state shared by every instance and test.
 */
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the in-app billing library (the store's billing service can't be reached here). It
 * connects at once and answers unpaid: nothing is owned and a purchase ends in a billing error.
 * Only a test's own call to {@link #setOwnedForTest} marks a product owned; buying an owned product
 * then reaches the handler as a purchase.
 */
public class BillingProcessor {

    /** The store's "billing unavailable" response code. */
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    private static final Set<String> owned = new HashSet<>();
    private static boolean serviceAvailable = true;
    private final IBillingHandler handler;

    public BillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
        this.handler = handler;
        if (handler != null) new Handler(Looper.getMainLooper()).post(handler::onBillingInitialized);
    }

    public static boolean isIabServiceAvailable(Context context) {
        return serviceAvailable;
    }

    /** For tests only: a device without the store's billing service. */
    public static void setServiceAvailableForTest(boolean available) {
        serviceAvailable = available;
    }

    /** For tests only: marks (or unmarks) a product as owned. */
    public static void setOwnedForTest(String productId, boolean isOwned) {
        if (isOwned) owned.add(productId);
        else owned.remove(productId);
    }

    public boolean isPurchased(String productId) {
        return owned.contains(productId);
    }

    public boolean purchase(Activity activity, String productId) {
        if (handler == null) return false;
        if (!owned.contains(productId)) {
            handler.onBillingError(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, null);
            return false;
        }
        PurchaseInfo details = new PurchaseInfo(productId, UUID.randomUUID().toString());
        new Handler(Looper.getMainLooper()).post(() -> handler.onProductPurchased(productId, details));
        return true;
    }

    /**
     * Always true with no query, while the library loads owned purchases from the store.
     */
    public boolean loadOwnedPurchasesFromGoogle() {
        return true;
    }

    public void consumePurchaseAsync(String productId, IPurchasesResponseListener listener) {
        if (owned.remove(productId)) listener.onPurchasesSuccess();
        else listener.onPurchasesError();
    }

    /**
     * Empty here; in the library, release ends the billing connection.
     */
    public void release() {
    }

    public interface IBillingHandler {

        void onProductPurchased(String productId, PurchaseInfo details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }

    public interface IPurchasesResponseListener {

        void onPurchasesSuccess();

        void onPurchasesError();
    }
}
