/*
 * Shows the subscription screen, lets the user pick one of three plans and buys it through the
 * Play Billing client. initView fills two lists and selects plan 0 via updatePrice, then calls
 * initPayment, which builds the billing client; that first connection queries existing
 * subscriptions and stores the VIP flag in AppSetting. The payment button calls payment, which
 * maps productType to a product ID, connects again, fetches the product details, keeps their offer
 * text and formatted price in fields, and launches the billing flow. The outcome arrives in
 * purchasesUpdatedListener, which reads those fields, records the purchase in AppSetting, starts
 * PaymentThread and opens PaymentResultActivity.
 */
package com.mobile.douyin.downloader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingFlowParams.ProductDetailsParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;
import com.mobile.douyin.downloader.R;
import com.mobile.douyin.downloader.adapter.SubscribeAdapter;
import com.mobile.douyin.downloader.adapter.SubscribeListAdapter;
import com.mobile.douyin.downloader.bean.Subscribe;
import com.mobile.douyin.downloader.config.AppSetting;
import com.mobile.douyin.downloader.thread.LoggerThread;
import com.mobile.douyin.downloader.thread.PaymentThread;
import com.mobile.douyin.downloader.thread.VIPThread;
import com.mobile.douyin.downloader.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PaymentActivity extends AppCompatActivity {

    /**
     * Receives the purchase updates from the billing client; it is assigned in initPayment before
     * the client is built, because the builder takes it as the listener.
     */
    private PurchasesUpdatedListener purchasesUpdatedListener;
    private BillingClient billingClient;
    /**
     * Index of the chosen plan: 0, 1 or 2, in the same order as the plan list built in initView.
     * Only updatePrice sets it; payment and the purchase listener read it.
     */
    private int productType;
    /**
     * Price text of the first pricing phase of the fetched product, set in payment and passed to
     * PaymentResultActivity; it stays null until a product details response has arrived.
     */
    private String formattedPrice;
    /**
     * Product ID picked by payment; the purchase listener saves this field to AppSetting as the
     * bought product.
     */
    private String productId = "";
    /**
     * Text of the subscription offer list, set in payment; while it is empty the purchase listener
     * records nothing and only logs an error.
     */
    private String productDetailsJson = "";
    /**
     * Raw JSON of the latest purchase, sent with productDetailsJson to PaymentThread.
     */
    private String orderJson = "";

    /**
     * Builds the billing client and connects it once to bring the stored VIP flag in line with
     * existing subscriptions. It is called at the end of initView, so billingClient is null until
     * the views are set up.
     */
    private void initPayment() {
        purchasesUpdatedListener = (billingResult, purchases) -> {
            // Any non-OK code, such as a cancelled purchase, goes to the else branch and is sent
            // to LoggerThread with its debug message.
            if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                // Only the first purchase in the list is checked; a pending purchase or any other
                // state falls through without recording anything or opening the result screen.
                if (purchases.size() > 0
                        && purchases.get(0).getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    Purchase purchase = purchases.get(0);
                    String purchaseToken = purchase.getPurchaseToken();
                    Logger.log("purchase===getPurchaseToken==" + purchase.getPurchaseToken());
                    Logger.log("purchase===getOrderId==" + purchase.getOrderId());
                    Logger.log("purchase===getPurchaseTime==" + purchase.getPurchaseTime());
                    Logger.log("purchase===getOriginalJson==" + purchase.getOriginalJson());
                    Logger.log("purchase===getPurchaseState==" + purchase.getPurchaseState());
                    Logger.log("purchase===getQuantity==" + purchase.getQuantity());
                    Logger.log("purchase===getPackageName==" + purchase.getPackageName());
                    Logger.log("purchase===getDeveloperPayload==" + purchase.getDeveloperPayload());
                    Logger.log("purchase===getSignature==" + purchase.getSignature());
                    Logger.log("productDetailsJson=====" + productDetailsJson);
                    // productDetailsJson is only filled in by payment, so a purchase update that
                    // arrives before any product details response takes the error branch instead.
                    orderJson = purchase.getOriginalJson();
                    if (!"".equals(productDetailsJson) && !"".equals(orderJson)) {
                        // Records the purchase locally: server report, token, VIP flag, product ID
                        // and time, then the plan period.
                        new PaymentThread(this, productDetailsJson, orderJson).start();
                        AppSetting.setPurchaseToken(this, purchase.getPurchaseToken());
                        AppSetting.setVIP(this, true);
                        AppSetting.setProductId(this, productId);

                        AppSetting.setPurchaseTime(this, purchase.getPurchaseTime());
                        // Maps the plan index to a period value: 0 gives 1, 1 gives 6, 2 gives 12,
                        // and any other index leaves 0. The same number is stored and shown on the
                        // result screen.
                        int days = 0;
                        if (productType == 0) {
                            days = 1;
                        } else if (productType == 1) {
                            days = 6;
                        } else if (productType == 2) {
                            days = 12;
                        }
                        AppSetting.setPurchasePeriod(this, days);
                        // The result screen gets a success flag, the price text from the product
                        // details and the period value.
                        Intent intent = new Intent(PaymentActivity.this, PaymentResultActivity.class);
                        intent.putExtra("result", true);
                        intent.putExtra("format_price", formattedPrice);
                        intent.putExtra("date", days);
                        startActivity(intent);
                    } else {
                        // Both strings are logged so the error shows which of the two was empty.
                        String msg = "productDetailsJson:" + productDetailsJson + "\norderJson:" + orderJson;
                        new LoggerThread(PaymentActivity.this, "payment error", msg).start();
                    }
                }
            } else {
                String msg = billingResult.getDebugMessage();
                new LoggerThread(PaymentActivity.this, "payment error", "onPurchasesUpdated:" + msg).start();
            }
        };


        // With pending purchases enabled, a pending purchase still reaches the listener, but its
        // state is not PURCHASED, so nothing is recorded for it.
        billingClient = BillingClient
                .newBuilder(this)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();
        // This connection only checks existing subscriptions; payment calls startConnection again
        // on each button press.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Only SUBS purchases are queried, which covers the three plans, since payment
                // requests each of them as a subscription.
                billingClient.queryPurchasesAsync(
                        QueryPurchasesParams.newBuilder()
                                .setProductType(BillingClient.ProductType.SUBS)
                                .build(),
                        new PurchasesResponseListener() {
                            @Override
                            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> productDetailsList) {
                                Logger.log("productDetailsList==2==size==" + productDetailsList.size() + "===billingResult.getResponseCode()===" + billingResult.getResponseCode());
                                if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                                    // VIP is true only when the first returned purchase is in
                                    // PURCHASED state; an empty list gives false.
                                    boolean isVIP = productDetailsList.size() > 0
                                            && productDetailsList.get(0).getPurchaseState() == Purchase.PurchaseState.PURCHASED;
                                    if (isVIP) {
                                        Purchase purchase = productDetailsList.get(0);
                                        Logger.log("purchase.getProducts().get(0)==" + purchase.getProducts().get(0));
                                        Logger.log("AppSetting.getProductId==" + AppSetting.getProductId(PaymentActivity.this));
                                        // This local productId shadows the field, so the field
                                        // used by the purchase listener is unchanged; only
                                        // AppSetting gets the owned product.
                                        String productId = purchase.getProducts().get(0);
                                        Logger.log("productId===" + productId);
                                        AppSetting.setProductId(PaymentActivity.this, productId);
                                        AppSetting.setPurchaseToken(PaymentActivity.this, purchase.getPurchaseToken());
                                        AppSetting.setPurchaseTime(PaymentActivity.this, purchase.getPurchaseTime());
                                        Logger.log("purchase.getAccountIdentifiers().getObfuscatedAccountId()===" + purchase.getAccountIdentifiers().getObfuscatedAccountId());
                                        Logger.log("getObfuscatedProfileId===" + purchase.getAccountIdentifiers().getObfuscatedProfileId());
                                        Logger.log("productDetailsList==init==getOriginalJson====" + purchase.getOriginalJson());
                                        Logger.log("purchase.getProducts()===" + purchase.getProducts());
                                    }
                                    // Written on each OK response, so the stored VIP flag is
                                    // cleared when the query finds no purchased subscription.
                                    AppSetting.setVIP(PaymentActivity.this, isVIP);
                                } else {
                                    // When the query fails, the stored token and product ID are
                                    // handed to VIPThread instead; the local named productType
                                    // holds a product ID here, not the plan index.
                                    String token = AppSetting.getPurchaseToken(PaymentActivity.this);
                                    String productType = AppSetting.getProductId(PaymentActivity.this);
                                    new VIPThread(PaymentActivity.this, token, productType).start();
                                    String msg = billingResult.getDebugMessage();
                                    new LoggerThread(PaymentActivity.this, "payment error", "onQueryPurchasesResponse:" + msg).start();
                                }
                            }
                        });
            }

            // Nothing happens on disconnect here; payment connects again on the next button press.
            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Sets up the back button, the feature list, the plan list and the payment button. It ends
     * with updatePrice(0) and initPayment, so plan 0 is the default before billing starts.
     */
    private void initView() {
        ImageView titleBack = findViewById(R.id.title_back);
        titleBack.setOnClickListener(v -> finish());

        RecyclerView subscribeFunction = findViewById(R.id.subscribe_function);
        LinearLayoutManager subscribeFunctionLm = new LinearLayoutManager(this);
        subscribeFunction.setLayoutManager(subscribeFunctionLm);
        subscribeFunction.setLayoutManager(subscribeFunctionLm);
        List<Subscribe> subscribeFunctionList = new ArrayList<>();
        // Two feature lines from string resources; the loop bound of 2 must match this array's
        // length.
        String[] subscribeFunctionTips = new String[]{
                getString(R.string.vip_item_1),
                getString(R.string.vip_item_2)
        };
        for (int i = 0; i < 2; i++) {
            Subscribe subscribe = new Subscribe();
            String tips = subscribeFunctionTips[i];
            subscribe.setTips(tips);
            subscribeFunctionList.add(subscribe);
        }

        SubscribeListAdapter subscribeFunctionAdapter = new SubscribeListAdapter(this, subscribeFunctionList);
        subscribeFunction.setAdapter(subscribeFunctionAdapter);


        RecyclerView subscribeList = findViewById(R.id.subscribe_list);
        LinearLayoutManager lm = new LinearLayoutManager(this);
        subscribeList.setLayoutManager(lm);

        List<Subscribe> subscribeArrayList = new ArrayList<>();
        // Parallel arrays with one entry per plan, in productType order; the loop reads index i
        // from each, so all four need three entries. These prices are for display; the billing
        // flow charges for the product fetched by ID in payment.
        float[] subscribePriceArray = new float[]{6.99F, 29.99F, 39.99F};
        float[] subscribeDiscountArray = new float[]{0.0F, 28.61F, 52.32F};
        String[] subscribeTipsArray = new String[]{getString(R.string.subscribe_a), getString(R.string.subscribe_b), getString(R.string.subscribe_c)};
        String[] subscribeTipsSavingsArray = new String[]{getString(R.string.save_subscribe_a), getString(R.string.save_subscribe_b), getString(R.string.save_subscribe_c)};
        for (int i = 0; i < 3; i++) {
            Subscribe subscribe = new Subscribe();
            subscribe.setPrice(subscribePriceArray[i]);
            subscribe.setDiscount(subscribeDiscountArray[i]);
            subscribe.setTips(subscribeTipsArray[i]);
            subscribe.setSavings(subscribeTipsSavingsArray[i]);
            // Only the first plan starts selected, which matches updatePrice(0) below.
            boolean isSelected = false;
            if (i == 0) {
                isSelected = true;
            }
            subscribe.setSelected(isSelected);
            subscribeArrayList.add(subscribe);
        }
        SubscribeAdapter subscribeAdapter = new SubscribeAdapter(this, subscribeArrayList);
        subscribeList.setAdapter(subscribeAdapter);

        Button bt_payment = findViewById(R.id.payment);
        bt_payment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payment();
            }
        });

        updatePrice(0);
        initPayment();
    }

    /**
     * Starts a purchase of the selected plan. It maps productType to a product ID, calls
     * startConnection on the client, fetches that product's details and launches the billing flow
     * from the response callback. The outcome comes later in purchasesUpdatedListener, not here.
     */
    private void payment() {
        String finalBillProductType = "";
        // Each plan index picks one subscription product ID; for an index outside 0 to 2 the
        // product type stays empty and productId keeps its previous value.
        if (productType == 0) {
            finalBillProductType = BillingClient.ProductType.SUBS;
            productId = "douyin_video_downloader_subscribe";
        } else if (productType == 1) {
            finalBillProductType = BillingClient.ProductType.SUBS;
            productId = "six_months";
        } else if (productType == 2) {
            finalBillProductType = BillingClient.ProductType.SUBS;
            productId = "one_year";
        }
        // Copied into effectively final locals so the anonymous callbacks can capture them; the
        // productId field is also kept for the purchase listener.
        String finalProductId = productId;
        Logger.log("finalBillProductType=====" + finalBillProductType);
        Logger.log("finalProductId=====" + finalProductId);

        //Start the purchase flow

        String finalProductType = finalBillProductType;
        // Product details are queried only after setup reports OK.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                Logger.log("billingResult.getResponseCode()===" + billingResult.getResponseCode());
                Logger.log("billingResult.getDebugMessage()===" + billingResult.getDebugMessage());
                if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                    // Asks for exactly one product: the chosen ID with the SUBS type.
                    QueryProductDetailsParams queryProductDetailsParams =
                            QueryProductDetailsParams.newBuilder()
                                    .setProductList(
                                            ImmutableList.of(
                                                    QueryProductDetailsParams.Product.newBuilder()
                                                            .setProductId(finalProductId)
                                                            .setProductType(finalProductType)
                                                            .build()))
                                    .build();

                    billingClient.queryProductDetailsAsync(
                            queryProductDetailsParams,
                            new ProductDetailsResponseListener() {
                                @Override
                                public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> productDetailsList) {
                                    // process returned productDetailsList
                                    Logger.log("productDetailsList===size==" + productDetailsList.size());
                                    Logger.log(billingResult.getResponseCode() + "===billingResult.getDebugMessage()===" + billingResult.getDebugMessage());
                                    // These reads expect at least one product with at least one
                                    // offer and one pricing phase, and take the first of each.
                                    Logger.log("getProductId===" + productDetailsList.get(0).getProductId());
                                    Logger.log("getProductType===" + productDetailsList.get(0).getProductType());
                                    Logger.log("getDescription===" + productDetailsList.get(0).getDescription());
                                    Logger.log("getName===" + productDetailsList.get(0).getName());
                                    Logger.log("getTitle===" + productDetailsList.get(0).getTitle());
                                    Logger.log("getSubscriptionOfferDetails().size()===" + productDetailsList.get(0).getSubscriptionOfferDetails().size());
                                    Logger.log("getSubscriptionOfferDetails().getOfferToken()===" + productDetailsList.get(0).getSubscriptionOfferDetails().get(0).getOfferToken());
                                    Logger.log("getSubscriptionOfferDetails().toString()===" + productDetailsList.get(0).toString());
                                    Logger.log("getSubscriptionOfferDetails().getSubscriptionOfferDetails()===" + productDetailsList.get(0).getSubscriptionOfferDetails());
                                    Logger.log("getSubscriptionOfferDetails().getBillingPeriod()===" + productDetailsList.get(0).getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getBillingPeriod());

                                    // The first offer's token is the one bought, so the order of
                                    // offers in the response decides which offer the user gets.
                                    String selectedOfferToken = productDetailsList.get(0).getSubscriptionOfferDetails().get(0).getOfferToken();
                                    ProductDetails productDetails = productDetailsList.get(0);
                                    Logger.log("selectedOfferToken=====" + selectedOfferToken);
                                    Logger.log("productDetails=====" + productDetails.toString());
                                    // Holds the toString text of the offer list; the purchase
                                    // listener checks only that it is non-empty before passing it
                                    // to PaymentThread.
                                    productDetailsJson = productDetails.getSubscriptionOfferDetails().toString();
                                    Logger.log("productDetailsJson=====" + productDetailsJson + "==productType===" + productType);
                                    // Price text of the first pricing phase of the first offer,
                                    // later shown on the result screen.
                                    formattedPrice = productDetailsList.get(0).getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
                                    Logger.log("getFormattedPrice==1==" + productDetailsList.get(0).getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice());
                                    Logger.log("getFormattedPrice==2==" + productDetailsList.get(0).getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice());

                                    // One entry pairs the product details with the offer token;
                                    // for a subscription the token chooses which offer is bought.
                                    ImmutableList productDetailsParamsList = ImmutableList.of(
                                            ProductDetailsParams.newBuilder()
                                                    // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                                                    .setProductDetails(productDetails)
                                                    // to get an offer token, call ProductDetails.getSubscriptionOfferDetails()
                                                    // for a list of offers that are available to the user
                                                    .setOfferToken(selectedOfferToken)
                                                    .build()
                                    );

                                    // launchBillingFlow opens the purchase UI over this activity;
                                    // the code it returns only says whether the UI opened, and the
                                    // purchase itself is reported to purchasesUpdatedListener.
                                    BillingFlowParams billingFlowParams2 = BillingFlowParams.newBuilder()
                                            .setProductDetailsParamsList(productDetailsParamsList)
                                            .build();
                                    // Launch the billing flow
                                    BillingResult billingResult2 = billingClient.launchBillingFlow(PaymentActivity.this, billingFlowParams2);
                                    Logger.log("billingResult2===" + billingResult2.getResponseCode() + "=====" + billingResult2.getResponseCode());
                                }
                            });


                } else {
                    // Setup failures are shown to the user as a toast and sent to LoggerThread.
                    String msg = billingResult.getDebugMessage();
                    Toast.makeText(PaymentActivity.this, msg, Toast.LENGTH_LONG).show();
                    new LoggerThread(PaymentActivity.this, "payment error", "onBillingSetupFinished:" + msg).start();
                }
            }

            // Only logged; the next button press calls startConnection again.
            @Override
            public void onBillingServiceDisconnected() {
                Logger.log("onBillingServiceDisconnected====");
            }
        });

        Logger.log("click payment====");
    }

    /**
     * The layout is set before initView, because initView looks up its views by ID.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        initView();
    }

    /**
     * Sets the payment button text for a plan and stores the plan index that payment and the
     * purchase listener read. The red prices match the display prices in initView; buy_subscribe
     * is a format pattern with one argument, and Html.fromHtml turns the font tag into colored
     * text. An index outside 0 to 2 leaves the text as it was but is still stored.
     */
    public void updatePrice(int productType) {
        String text = "";
        Button bt_payment = findViewById(R.id.payment);
        String string = getString(R.string.buy_subscribe);
        if (productType == 0) {
            text = String.format(Locale.getDefault(), getString(R.string.buy_subscribe), "<font color='red'>$6.99</font>");
            bt_payment.setText(Html.fromHtml(text));
        } else if (productType == 1) {
            text = String.format(Locale.getDefault(), getString(R.string.buy_subscribe), "<font color='red'>$29.99</font>");
            bt_payment.setText(Html.fromHtml(text));
        } else if (productType == 2) {
            text = String.format(Locale.getDefault(), getString(R.string.buy_subscribe), "<font color='red'>$39.99</font>");
            bt_payment.setText(Html.fromHtml(text));
        }
        this.productType = productType;
    }
}
