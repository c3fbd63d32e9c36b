/*
 * Builds a Play Billing client for the given context, with pending purchases enabled and purchase
 * updates sent to the listener field, and keeps the context.
 */
package com.mobile.douyin.downloader.util;

import android.content.Context;

import com.android.billingclient.api.Purchase;

import java.util.List;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesUpdatedListener;

public class Payment {
    private Context context;
    /**
     * Field initializers run before the constructor body, so this listener is already set when the
     * builder receives it.
     */
    private final PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult,
                                       List<Purchase> purchases) {
        }
    };

    private final BillingClient billingClient;

    public Payment(Context context) {
        billingClient = BillingClient.newBuilder(context)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();
        this.context = context;
    }
}
