/*
 * Builds the JSON request objects of the Google Pay API version 2 and the PaymentsClient that
 * receives them, taking every merchant, gateway and card value from Constants. getBaseRequest
 * supplies the version fields and getBaseCardPaymentMethod the CARD method with its auth methods
 * and networks. getCardPaymentMethod adds the gateway tokenization on top of that. The readiness
 * request uses the bare card method, while the payment data request uses the tokenized one
 * together with transaction and merchant info. Both public request builders log a JSONException
 * and return null, so callers have to handle a null request.
 */
package com.belravan.plugins.capacitor.googlepaysheet.util;

import android.content.Context;
import android.util.Log;

import com.belravan.plugins.capacitor.googlepaysheet.Constants;
import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.gms.wallet.Wallet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google Pay API request objects (API version 2), built from {@link Constants}.
 */
public class PaymentsUtil {

    static String TAG = "PaymentsUtil";

    /**
     * The environment comes from Constants.PAYMENTS_ENVIRONMENT, so callers pick only the Context
     * and never the environment.
     */
    public static PaymentsClient createPaymentsClient(Context context) {
        Wallet.WalletOptions walletOptions = new Wallet.WalletOptions.Builder()
                .setEnvironment(Constants.PAYMENTS_ENVIRONMENT).build();
        return Wallet.getPaymentsClient(context, walletOptions);
    }

    private static JSONObject getBaseRequest() throws JSONException {
        return new JSONObject().put("apiVersion", 2).put("apiVersionMinor", 0);
    }

    private static JSONObject getBaseCardPaymentMethod() throws JSONException {
        JSONObject parameters = new JSONObject()
                .put("allowedAuthMethods", new JSONArray(Constants.SUPPORTED_METHODS))
                .put("allowedCardNetworks", new JSONArray(Constants.SUPPORTED_NETWORKS));
        return new JSONObject().put("type", "CARD").put("parameters", parameters);
    }

    private static JSONObject getCardPaymentMethod() throws JSONException {
        JSONObject tokenizationParameters = new JSONObject()
                .put("gateway", Constants.PAYMENT_GATEWAY_TOKENIZATION_NAME)
                .put("gatewayMerchantId", Constants.PAYMENT_GATEWAY_MERCHANT_UUID);
        JSONObject tokenizationSpecification = new JSONObject()
                .put("type", "PAYMENT_GATEWAY").put("parameters", tokenizationParameters);
        // getBaseCardPaymentMethod builds a new object on each call, so adding
        // tokenizationSpecification here never alters the card method placed in the readiness
        // request.
        return getBaseCardPaymentMethod().put("tokenizationSpecification", tokenizationSpecification);
    }

    public static JSONArray getAllowedPaymentMethods() throws JSONException {
        return new JSONArray().put(getCardPaymentMethod());
    }

    public static JSONObject getIsReadyToPayRequest() {
        try {
            // The readiness request carries the card type and parameters only, with no
            // tokenization specification and no transaction info.
            return getBaseRequest().put("allowedPaymentMethods",
                    new JSONArray().put(getBaseCardPaymentMethod()));
        } catch (JSONException e) {
            Log.e(TAG, "getIsReadyToPayRequest *** fallito ***", e);
            return null;
        }
    }

    /**
     * price goes into totalPrice exactly as passed, without parsing or validation; for example,
     * "12.50" is sent as the string "12.50" with status FINAL.
     */
    public static JSONObject getPaymentDataRequest(String price) {
        try {
            JSONObject transactionInfo = new JSONObject()
                    .put("totalPrice", price)
                    .put("totalPriceStatus", "FINAL")
                    .put("countryCode", Constants.COUNTRY_CODE)
                    .put("currencyCode", Constants.CURRENCY_CODE);
            JSONObject merchantInfo = new JSONObject()
                    .put("merchantName", Constants.MERCHANT_NAME)
                    .put("merchantId", Constants.PAYMENT_GATEWAY_MERCHANT_ID);
            return getBaseRequest()
                    .put("allowedPaymentMethods", getAllowedPaymentMethods())
                    .put("transactionInfo", transactionInfo)
                    .put("merchantInfo", merchantInfo);
        } catch (JSONException e) {
            Log.e(TAG, "getPaymentDataRequest *** fallito ***", e);
            return null;
        }
    }
}
