/*
 * Bridges JavaScript calls to Google Pay. isReadyToPay asks the GooglePayManager whether payment
 * is possible, and showSheetPanel starts GooglePayPaymentActivity and settles the call later from
 * that activity's result. load has to run before either method, since it fetches the manager and
 * registers the launcher whose result goes to handleSheetPanelResult. showSheetPanel keeps its
 * call in savedCall, a single slot that handleSheetPanelResult settles and clears, so one sheet
 * request is tracked at a time.
 */
package com.belravan.plugins.capacitor.googlepaysheet;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.belravan.plugins.capacitor.googlepaysheet.managers.GooglePayManager;
import com.belravan.plugins.capacitor.googlepaysheet.util.LocaleUtil;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.google.android.gms.wallet.IsReadyToPayRequest;

import org.json.JSONObject;

@CapacitorPlugin(
        name = "GooglePaySheetModal"
)
public class GooglePaySheetModalPlugin extends Plugin {
    /**
     * Registered on the host activity in load; launching it starts the payment activity and routes
     * its result to handleSheetPanelResult.
     */
    private ActivityResultLauncher<Intent> bottomSheetLauncher;
    /**
     * Set by showSheetPanel and cleared to null once a sheet result has settled it.
     */
    private PluginCall savedCall;
    GooglePayManager googlePayManager;
    private static String TAG = "GPaySheetPlugin";

    public void load() {
        this.googlePayManager = GooglePayManager.getInstance(this.getContext());
        this.bottomSheetLauncher = this.getActivity().registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::handleSheetPanelResult);
    }

    @PluginMethod
    public void isReadyToPay(PluginCall call) {
        // Rejects with PAYMENT_CLIENT_NOT_INITIALIZED and stops when the manager has no payments
        // client.
        if (this.isPaymentsClientInitialized(call)) {
            JSObject options = call.getData();

            IsReadyToPayRequest request = null;
            // Missing or empty call data passes a null request to the manager.
            if (options != null && options.length() > 0) {
                // The call data is passed through unchanged as the request JSON.
                request = IsReadyToPayRequest.fromJson(options.toString());
            }

            // Resolves later, from the manager's callback, with {result: true|false}.
            this.googlePayManager.isReadyToPay(request, (isReadyToPay) -> {
                if (isReadyToPay) {
                    Log.d(TAG, "✅ Google Pay è disponibile!");
                } else {
                    Log.d(TAG, "❌ Google Pay non è disponibile.");
                }

                JSObject result = new JSObject();
                result.put("result", isReadyToPay);
                call.resolve(result);
            });
        }

    }

    @PluginMethod
    public void showSheetPanel(PluginCall call) {
        this.savedCall = call;
        String amountDue = call.getString("amountDue");
        // isBlank rejects null, empty and whitespace-only values such as "  " alike; nothing
        // checks that the amount is numeric.
        if (amountDue == null || amountDue.isBlank()) {
            call.reject("ERROR_AMOUNT_DUE_NOT_VALID");
            return;
        }

        String language = call.getString("language");
        // Called before the activity is started, with language possibly null when the call leaves
        // it out.
        LocaleUtil.setLocale(this.getContext(), language);
        JSObject ret = new JSObject();
        // Only amountDue is forwarded, serialized into the "params" extra that
        // GooglePayPaymentActivity parses.
        ret.put("amountDue", call.getString("amountDue"));
        Intent intent = new Intent(this.getActivity(), GooglePayPaymentActivity.class);
        intent.putExtra("params", ret.toString());
        this.bottomSheetLauncher.launch(intent);
    }

    private void handleSheetPanelResult(ActivityResult result) {
        if (this.savedCall != null) {
            if (result.getResultCode() == Activity.RESULT_OK) {
                Intent data = result.getData();
                // A RESULT_OK with no Intent is rejected as FAILED, and the slot is cleared before
                // the early return.
                if (data == null) {
                    Log.e(TAG, "Anomalia: nessun Intent nella response");
                    this.savedCall.reject("FAILED");
                    this.savedCall = null;
                    return;
                }

                String responseType = data.getStringExtra("responseType");
                JSObject modalResponse = new JSObject();
                // Any other responseType resolves with an empty object.
                if ("PAYMENT_INFO_RECEIVED".equals(responseType)) {
                    modalResponse.put("responseType", responseType);

                    try {
                        // paymentInfo is the full payment JSON string; if it does not parse, the
                        // call is rejected as FAILED.
                        modalResponse.put("data", new JSONObject(data.getStringExtra("paymentInfo")));
                        modalResponse.put("message", data.getStringExtra("responseMessage"));
                    } catch (Exception e) {
                        this.savedCall.reject("FAILED");
                        this.savedCall = null;
                        return;
                    }
                }

                this.savedCall.resolve(modalResponse);
            } else if (result.getResultCode() == Activity.RESULT_CANCELED) {
                Log.d(TAG, "Chiusura BottomSheet manuale -> nessuna operazione");
                this.savedCall.reject("USER_ACTION_DISMISSED");
            }

            this.savedCall = null;
        }

    }

    private boolean isPaymentsClientInitialized(PluginCall call) {
        // A null payments client means the manager could not set Google Pay up, so every payment
        // method is refused here.
        if (this.googlePayManager.getPaymentsClient() == null) {
            call.reject("PAYMENT_CLIENT_NOT_INITIALIZED");
            return false;
        } else {
            return true;
        }
    }
}
