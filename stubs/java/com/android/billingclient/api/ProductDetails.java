// Stand-in for Google Play Billing (not served here); only the members the app calls.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/** A product as the store lists it, with one subscription offer. */
public class ProductDetails {
    private final String productId;
    private final String productType;
    private final List<SubscriptionOfferDetails> offers;

    ProductDetails(String productId, String productType) {
        this.productId = productId;
        this.productType = productType;
        // Exactly one offer, with a token made from the product id; Play Billing gives the store's
        // offers.
        this.offers = Collections.singletonList(new SubscriptionOfferDetails("offer-" + productId));
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    /**
     * Name and title are the product id, not the store's text.
     */
    public String getName() {
        return productId;
    }

    public String getTitle() {
        return productId;
    }

    public String getDescription() {
        return "";
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return offers;
    }

    @Override
    public String toString() {
        return "ProductDetails{productId=" + productId + ", type=" + productType + "}";
    }

    public static class SubscriptionOfferDetails {
        private final String offerToken;

        SubscriptionOfferDetails(String offerToken) {
            this.offerToken = offerToken;
        }

        public String getOfferToken() {
            return offerToken;
        }

        public PricingPhases getPricingPhases() {
            return new PricingPhases();
        }

        @Override
        public String toString() {
            return "{offerToken=" + offerToken + "}";
        }
    }

    public static class PricingPhases {
        public List<PricingPhase> getPricingPhaseList() {
            return Collections.singletonList(new PricingPhase());
        }
    }

    /** The store's price of the offer is not known here. */
    public static class PricingPhase {
        public String getBillingPeriod() {
            return "P1M";
        }

        public String getFormattedPrice() {
            return "";
        }
    }
}
