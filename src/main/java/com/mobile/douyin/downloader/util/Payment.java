package com.mobile.douyin.downloader.util;

import android.content.Context;

import com.android.billingclient.api.Purchase;

import java.util.List;

import k2.b_2;
import k2.f_2;
import k2.j_2;

public class Payment {
    private Context context;
    private final j_2 purchasesUpdatedListener = new j_2() {
        // Every purchase update is ignored.
        @Override
        public void onPurchasesUpdated(f_2 billingResult,
                                       List<Purchase> purchases) {
        }
    };

    private final b_2 billingClient;

    public Payment(Context context) {
        // purchasesUpdatedListener is a field initializer, so it is already set when the
        // constructor body runs.
        billingClient = b_2.b(context)
                .c(purchasesUpdatedListener)
                .b()
                .a();
        this.context = context;
    }
}
