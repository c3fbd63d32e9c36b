// Stand-in for Google Play Billing (not served here); only the members the app calls.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** A purchase, read from the store's JSON. */
public class Purchase {
    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    public Purchase(String originalJson, String signature) throws JSONException {
        this.originalJson = originalJson;
        this.signature = signature;
        this.json = new JSONObject(originalJson);
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getOrderId() {
        return json.optString("orderId");
    }

    public String getPackageName() {
        return json.optString("packageName");
    }

    public List<String> getProducts() {
        List<String> products = new ArrayList<>();
        JSONArray ids = json.optJSONArray("productIds");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            products.add(ids.optString(i));
        }
        return products;
    }

    public long getPurchaseTime() {
        return json.optLong("purchaseTime");
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    public int getQuantity() {
        return json.optInt("quantity", 1);
    }

    public String getDeveloperPayload() {
        return json.optString("developerPayload");
    }

    /** State 1 in the JSON is a paid purchase, 4 a pending one. */
    public int getPurchaseState() {
        // A missing or other state gives UNSPECIFIED_STATE here, unlike Play Billing, which counts
        // every state but 4 as purchased.
        return json.optInt("purchaseState") == 4 ? PurchaseState.PENDING : json.optInt("purchaseState") == 1 ? PurchaseState.PURCHASED : PurchaseState.UNSPECIFIED_STATE;
    }

    public AccountIdentifiers getAccountIdentifiers() {
        // Always an object, where Play Billing returns null when the purchase has no account ids.
        return new AccountIdentifiers();
    }

    /** The account ids the app gave the purchase: none here. */
    public static final class AccountIdentifiers {
        public String getObfuscatedAccountId() {
            return null;
        }

        public String getObfuscatedProfileId() {
            return null;
        }
    }

    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }
}
