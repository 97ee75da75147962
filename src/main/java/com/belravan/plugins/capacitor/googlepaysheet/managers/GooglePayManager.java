/*
 * Keeps one process-wide payments client and uses it for two Google Pay calls: an asynchronous
 * readiness check and a payment-data request. getInstance creates the manager lazily from the
 * application context, so later calls get the same client whatever context they pass. isReadyToPay
 * reports through GooglePayCallback and also stores the outcome in canUseGooglePay, which holds
 * false until a check completes. Both requests are built from JSON produced by PaymentsUtil.
 */
package com.belravan.plugins.capacitor.googlepaysheet.managers;

import android.content.Context;

import com.belravan.plugins.capacitor.googlepaysheet.util.PaymentsUtil;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wallet.IsReadyToPayRequest;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentDataRequest;
import com.google.android.gms.wallet.PaymentsClient;

import org.json.JSONObject;

public class GooglePayManager {

    private static GooglePayManager instance;

    public Boolean canUseGooglePay = false;

    private final PaymentsClient paymentsClient;

    private GooglePayManager(Context context) {
        this.paymentsClient = PaymentsUtil.createPaymentsClient(context);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; storing the
     * application context avoids keeping an activity alive.
     */
    public static synchronized GooglePayManager getInstance(Context context) {
        if (instance == null) {
            instance = new GooglePayManager(context.getApplicationContext());
        }
        return instance;
    }

    public PaymentsClient getPaymentsClient() {
        return paymentsClient;
    }

    // Metodo per controllare se il pagamento Google Pay è possibile
    public void isReadyToPay(IsReadyToPayRequest request, final GooglePayCallback callback) {
        // A null request falls back to the default readiness JSON; if that cannot be built, the
        // callback gets false at once and canUseGooglePay is left unchanged.
        if (request == null) {
            JSONObject isReadyToPayJson = PaymentsUtil.getIsReadyToPayRequest();
            if (isReadyToPayJson == null) {
                callback.onResult(false);
                return;
            }
            request = IsReadyToPayRequest.fromJson(isReadyToPayJson.toString());
        }
        Task<Boolean> task = paymentsClient.isReadyToPay(request);
        // Runs when the task finishes; a failed task counts as not ready, so the callback gets
        // exactly one result either way.
        task.addOnCompleteListener(completedTask -> {
            if (completedTask.isSuccessful()) {
                canUseGooglePay = completedTask.getResult();
                callback.onResult(completedTask.getResult());
            } else {
                canUseGooglePay = false;
                callback.onResult(false);
            }
        });
    }

    // Metodo per richiedere i dati per il Google Pay
    public Task<PaymentData> getLoadPaymentDataTask(String price) {
        // Returns null instead of a task when the request JSON for this price cannot be built, so
        // callers must check for null before adding listeners.
        JSONObject paymentDataJson = PaymentsUtil.getPaymentDataRequest(price);
        if (paymentDataJson == null) {
            return null;
        }
        PaymentDataRequest request = PaymentDataRequest.fromJson(paymentDataJson.toString());
        return paymentsClient.loadPaymentData(request);
    }

}
