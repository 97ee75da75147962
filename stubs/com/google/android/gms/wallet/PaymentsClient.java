/*
 * Stand-in for the Google Pay API (not served): a payment service, not rebuilt. It answers unpaid
 * (not ready to pay, payment cancelled with status 16) unless a test's own call to
 * setStandInAnswers says otherwise; a payment it makes is built from the request it was given.
 */
package com.google.android.gms.wallet;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentsClient {
    private static boolean readyToPay;
    private static boolean pays;
    private final int environment;

    PaymentsClient(int environment) {
        this.environment = environment;
    }

    /** For tests only: what the payment service answers from now on. */
    public static void setStandInAnswers(boolean readyToPay, boolean pays) {
        PaymentsClient.readyToPay = readyToPay;
        PaymentsClient.pays = pays;
    }

    /** A request without an API version or payment methods is refused, as the service does. */
    public Task<Boolean> isReadyToPay(IsReadyToPayRequest request) {
        try {
            JSONObject requested = new JSONObject(request.toJson());
            requested.getInt("apiVersion");
            requested.getJSONArray("allowedPaymentMethods").getJSONObject(0);
            return Tasks.forResult(readyToPay);
        } catch (JSONException e) {
            return refused(e);
        }
    }

    public Task<PaymentData> loadPaymentData(PaymentDataRequest request) {
        if (!pays) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.CANCELED)));
        }
        try {
            JSONObject requested = new JSONObject(request.toJson());
            JSONObject method = requested.getJSONArray("allowedPaymentMethods").getJSONObject(0);
            JSONObject tokenization = method.getJSONObject("tokenizationSpecification");
            JSONObject transaction = requested.getJSONObject("transactionInfo");
            JSONObject token = new JSONObject(tokenization.getJSONObject("parameters").toString())
                    .put("environment", environment)
                    .put("amount", transaction.getString("totalPrice"))
                    .put("currencyCode", transaction.getString("currencyCode"))
                    .put("paymentId", UUID.randomUUID().toString());
            JSONObject paymentMethodData = new JSONObject()
                    .put("type", method.getString("type"))
                    .put("info", new JSONObject().put("cardNetwork",
                            method.getJSONObject("parameters").getJSONArray("allowedCardNetworks").getString(0)))
                    .put("tokenizationData", new JSONObject()
                            .put("type", tokenization.getString("type"))
                            .put("token", token.toString()));
            return Tasks.forResult(PaymentData.fromJson(new JSONObject()
                    .put("apiVersion", requested.getInt("apiVersion"))
                    .put("apiVersionMinor", requested.getInt("apiVersionMinor"))
                    .put("paymentMethodData", paymentMethodData).toString()));
        } catch (JSONException e) {
            return refused(e);
        }
    }

    /** The service's answer to a request it can't read. */
    private static <T> Task<T> refused(JSONException e) {
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.DEVELOPER_ERROR, e.getMessage())));
    }
}
