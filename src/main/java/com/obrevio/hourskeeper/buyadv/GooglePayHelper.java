/*
 * Wraps Play Billing library calls behind one shared helper object. A caller first builds the
 * billing client with initBillingClient and connects it with startConnectBilling. Once connected,
 * the caller queries product details, launches the purchase flow with a returned ProductDetails,
 * and then consumes or acknowledges the purchases delivered to its PurchasesUpdatedListener. The
 * billing calls are asynchronous and report back through the listener each one is given.
 * verifyPurchased separately posts a purchase's JSON to a remote verification endpoint with
 * OkHttp.
 */
package com.obrevio.hourskeeper.buyadv;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.firebase.crashlytics.internal.model.ImmutableList;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class GooglePayHelper {
    /**
     * The instance is created lazily on the first getInstance call, without synchronization.
     */
    private static GooglePayHelper instance;
    private String VERIFY_PURCHASE = "https://purchase-verification.example/v2/validate/google";
    public static GooglePayHelper getInstance(){
        if(instance==null){
            instance = new GooglePayHelper();
        }
        return instance;
    }
    private BillingClient billingClient;

    /**
     * The client is built only once; later calls return that same client and ignore the new
     * context and listener. enablePendingPurchases lets purchases that are not yet paid reach the
     * listener in a pending state.
     */
    public BillingClient initBillingClient(Context context,PurchasesUpdatedListener listener) {
        if(billingClient==null){
            billingClient = BillingClient.newBuilder(context)
                    .setListener(listener)
                    .enablePendingPurchases()
                    .build();
        }
        return billingClient;
    }

    public interface ITBillingStateListener{
        void success(BillingResult result);
        void failed();
    }

    /**
     * Only an OK setup result reaches success; if the service disconnects, one more connection
     * attempt is made through restartConnectBilling.
     */
    public void startConnectBilling(BillingClient client, ITBillingStateListener itBillingStateListener){
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    itBillingStateListener.success(billingResult);
                }
        }

        @Override
        public void onBillingServiceDisconnected() {
                restartConnectBilling(client,itBillingStateListener);
        }
    });
    }

    /**
     * This is the second attempt: a disconnection here calls failed, and no further retry follows.
     */
    public void restartConnectBilling(BillingClient client, ITBillingStateListener itBillingStateListener){
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    itBillingStateListener.success(billingResult);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                itBillingStateListener.failed();
            }
        });
    }

    public interface QueryProductListener{
        void onResult(List<ProductDetails> list);
        void onFail();

    }

    /**
     * Queries details for exactly one product id of the given type. On an OK response the list
     * goes unchanged to onResult; on any other code onFail is called.
     */
    public void queryProducts(String prod, String type, BillingClient client, QueryProductListener listener){
        List<QueryProductDetailsParams.Product> list = ImmutableList.from(
                new QueryProductDetailsParams.Product[]{QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(prod)
                        .setProductType(type)
                        .build()});
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(list)
                        .build();
        client.queryProductDetailsAsync(
                queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult,
                                                         List<ProductDetails> productDetailsList) {
                        if(billingResult.getResponseCode()== BillingClient.BillingResponseCode.OK){
                            listener.onResult(productDetailsList);
                        }else{
                            listener.onFail();
                        }
                    }
                }
        );
    }

    /**
     * Uses the token of the first subscription offer. For products without subscription offers,
     * the list is null and the token stays an empty string.
     */
    public void launchBillingFlow(Activity activity, ProductDetails productDetails, BillingClient client){
        String offerToken ="";
        List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetails = productDetails.getSubscriptionOfferDetails();
        if(subscriptionOfferDetails != null && subscriptionOfferDetails.size()>0){
            ProductDetails.SubscriptionOfferDetails offerDetails = subscriptionOfferDetails.get(0);
            if(offerDetails!=null){
                offerToken = offerDetails.getOfferToken();
            }
        }
        ImmutableList productDetailsParamsList =
                ImmutableList.from(new BillingFlowParams.ProductDetailsParams[]{
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                                .setProductDetails(productDetails)
                                // to get an offer token, call ProductDetails.getSubscriptionOfferDetails()
                                // for a list of offers that are available to the user
                                .setOfferToken(offerToken)
                                .build()
                });

        // setIsOfferPersonalized(true) flags the price shown to the user as personalized.
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .setIsOfferPersonalized(true)
                .build();
        // Opens the purchase screen; the purchase outcome arrives later through the
        // PurchasesUpdatedListener given to initBillingClient.
        BillingResult billingResult = client.launchBillingFlow(activity,billingFlowParams);
        billingResult.getResponseCode();
    }

    /**
     * Consuming the purchase token lets a one-time product be bought again; the result is reported
     * to listener.
     */
    public void verifyConsumePurchase(com.android.billingclient.api.Purchase purchase, BillingClient client, ConsumeResponseListener listener){
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
          client.consumeAsync(consumeParams,listener);
    }

    /**
     * Acknowledges only a purchase that is PURCHASED and not yet acknowledged. For a pending or
     * already acknowledged purchase nothing is sent, and the listener is not called.
     */
    public void verifyNonConsumePurchase(BillingClient client,AcknowledgePurchaseResponseListener listener,com.android.billingclient.api.Purchase purchase){
          if (purchase.getPurchaseState() == com.android.billingclient.api.Purchase.PurchaseState.PURCHASED) {
              if (!purchase.isAcknowledged()) {
                  AcknowledgePurchaseParams acknowledgePurchaseParams =
                          AcknowledgePurchaseParams.newBuilder()
                                  .setPurchaseToken(purchase.getPurchaseToken())
                                  .build();
                  client.acknowledgePurchase(acknowledgePurchaseParams, listener);
              }
          }
    }

    /**
     * Asks for the purchases the user currently owns of the given product type and delivers them
     * to listener.
     */
    public void queryPurchaseAsync(String type,BillingClient client, PurchasesResponseListener listener){
        client.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(type)
                        .build(),
                listener
        );
    }

    /**
     * Sends the purchase's original JSON as the form field "receipt" in a POST to the verification
     * URL. Each call creates its own OkHttpClient.
     */
    public void verifyPurchased(com.android.billingclient.api.Purchase entitlement,Context context){
        String jws = entitlement.getOriginalJson();
        OkHttpClient okHttpClient =new OkHttpClient();
        FormBody formBody = new FormBody.Builder()
                .add("receipt", jws)

                .build();
        Request request = new Request.Builder()
                .url(VERIFY_PURCHASE)
                .post(formBody)
                .build();

        // enqueue returns at once; onFailure and onResponse run later on an OkHttp background
        // thread, not the caller's thread.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Reading the body as a string also closes the response body.
                if(response.code()==200){
                    response.body().string();
                }
            }
        });
    }

}
