/*
 * Replaces the billing client's static purchase flow. pay makes each launched flow answer with one
 * purchase in state 1 of the first requested product, under the given token. unpaid makes flows
 * return no purchases and clears the owned set.
 */
package com.android.billingclient.api;

import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

/** Test-only: turns the billing stand-in to paid, so each launched flow delivers a paid purchase. */
public final class PaidStore {
    public static void pay(String token) {
        BillingClient.purchaseFlow = params -> {
            String product = params.productDetailsParamsList.get(0).productDetails.getProductId();
            try {
                // The token passed to pay becomes purchaseToken, so a test can match the purchase
                // it paid for.
                String json = new JSONObject().put("orderId", "GPA.0001").put("packageName", "com.mobile.douyin.downloader")
                        .put("productIds", new org.json.JSONArray().put(product)).put("purchaseTime", 1765000000000L)
                        .put("purchaseState", 1).put("purchaseToken", token).toString();
                return Collections.singletonList(new Purchase(json, "signature"));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        };
    }

    public static void unpaid() {
        BillingClient.purchaseFlow = params -> Collections.emptyList();
        BillingClient.owned.clear();
    }
}
