/*
 * Shows a bottom sheet where the user must tick a terms checkbox before the Google Pay button
 * works, then returns either the payment JSON or a cancellation as the activity result. onCreate
 * builds the sheet from the "params" intent extra, a JSON object holding amountDue, and shows it
 * only if the GooglePayManager allows. A pay tap asks the manager for a load-payment-data task and
 * hands the finished task to the registered result launcher, whose callback calls
 * handlePaymentSuccess or handleError. The close and cancel buttons, dismissing the sheet and
 * every status error all end in dismissSheetAndActivity.
 */
package com.belravan.plugins.capacitor.googlepaysheet;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.belravan.plugins.capacitor.googlepaysheet.databinding.GooglePayBottomSheetBinding;
import com.belravan.plugins.capacitor.googlepaysheet.managers.GooglePayManager;
import com.belravan.plugins.capacitor.googlepaysheet.util.PaymentsUtil;
import com.dynatrace.android.callback.Callback;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.button.ButtonOptions;
import com.google.android.gms.wallet.button.PayButton;
import com.google.android.gms.wallet.contract.TaskResultContracts;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePayPaymentActivity extends AppCompatActivity {
    String TAG = "GPaySheet";
    private BottomSheetDialog bottomSheetDialog;
    private GooglePayManager googlePayManager;
    private PayButton googlePayBtn;
    /**
     * Registered as a field initializer, before onCreate, because result launchers must be
     * registered before the activity starts. SUCCESS delivers payment data; every other code ends
     * the activity as cancelled.
     */
    private final ActivityResultLauncher<Task<PaymentData>> paymentDataLauncher = this.registerForActivityResult(new TaskResultContracts.GetPaymentDataResult(), (result) -> {
        int statusCode = result.getStatus().getStatusCode();
        switch(statusCode) {
            case CommonStatusCodes.SUCCESS:
                this.handlePaymentSuccess(result.getResult());
                break;
            case CommonStatusCodes.DEVELOPER_ERROR:
            case CommonStatusCodes.CANCELED:
                this.handleError(statusCode, result.getStatus().getStatusMessage());
                break;
            default:
                // Any other status code, for example an internal error, is logged with a fixed
                // message instead of the status message.
                this.handleError(statusCode, "Unexpected non API exception when trying to deliver the task result to an activity!");
        }

    });

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initializeUi runs first and may already call dismissSheetAndActivity when the params
        // cannot be read; the isFinishing check below then keeps the sheet hidden.
        this.initializeUi();
        this.googlePayManager = GooglePayManager.getInstance(this);
        // The sheet is shown only when the manager reports Google Pay as usable and the params were
        // read; otherwise the activity ends as cancelled.
        if (this.googlePayManager.canUseGooglePay && !this.isFinishing()) {
            this.bottomSheetDialog.show();
        } else {
            this.dismissSheetAndActivity();
        }

    }

    private void initializeUi() {
        // All views are reached through this binding, which must be inflated before the dialog
        // gets its content.
        GooglePayBottomSheetBinding binding = GooglePayBottomSheetBinding.inflate(this.getLayoutInflater());
        this.bottomSheetDialog = new BottomSheetDialog(this);
        this.bottomSheetDialog.setContentView(binding.getRoot());
        // The sheet container only exists after setContentView, and the lookup can return null,
        // hence the check.
        FrameLayout bottomSheet = this.bottomSheetDialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            bottomSheet.setBackgroundResource(R.drawable.bottom_sheet_bg);
        }

        // Stays empty when the params cannot be read; in that case the activity is already
        // finishing.
        String amountDue = "";

        try {
            // A missing amountDue key or text that is not JSON throws, and the catch below ends
            // the activity.
            String paramsJson = this.getIntent().getStringExtra("params");
            JSONObject paramsObj = new JSONObject(paramsJson);
            amountDue = paramsObj.getString("amountDue");
        } catch (Exception e) {
            Log.e(this.TAG, "Recupero paramentri da Intent *** fallito ***", e);
            // The rest of the UI is still built after this call, since finishing does not stop the
            // method.
            this.dismissSheetAndActivity();
        }

        // The Callback enter and exit calls sit in try/finally so that exit is paired with enter
        // even if the dismiss throws.
        binding.closeBtn.setOnClickListener((view) -> {
            Callback.onClick_enter(view);

            try {
                this.dismissSheetAndActivity();
            } finally {
                Callback.onClick_exit();
            }

        });
        binding.cancelButton.setOnClickListener((view) -> {
            Callback.onClick_enter(view);

            try {
                this.dismissSheetAndActivity();
            } finally {
                Callback.onClick_exit();
            }

        });
        // Dialog dismiss listeners fire for every dismissal, including the dismiss made by
        // hideBottomSheet itself, so dismissSheetAndActivity may run once more after finish has
        // been requested.
        this.bottomSheetDialog.setOnDismissListener((dialog) -> {
            Log.d(this.TAG, "BottomSheet chiusa (click esterno, back o programmaticamente)");
            this.dismissSheetAndActivity();
        });
        this.googlePayBtn = binding.googlePayButton;
        // Starts disabled; only the terms checkbox listener below turns it on or off.
        this.googlePayBtn.setEnabled(false);
        binding.termsCB.setOnCheckedChangeListener((buttonView, isChecked) -> {
            this.googlePayBtn.setEnabled(isChecked);
        });
        // The terms string must contain one of the two phrases, because indexOf returns -1
        // otherwise and setSpan rejects a negative start.
        String highlightText = "Termini e Condizioni di Trasporto";
        String terms = this.getString(R.string.terms_conditions);
        String url = this.getString(R.string.terms_url);
        if (!terms.contains(highlightText)) {
            highlightText = "Terms and Conditions of Transport";
        }

        SpannableString spannable = new SpannableString(terms);
        ClickableSpan clickableSpan = new ClickableSpan() {
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                GooglePayPaymentActivity.this.startActivity(browserIntent);
            }
        };
        // Example: for terms "Accetto i Termini e Condizioni di Trasporto" the phrase starts at 10
        // and is 33 characters long, so the span covers 10 to 43.
        int startIndex = terms.indexOf(highlightText);
        int endIndex = startIndex + highlightText.length();
        // Text typed at either edge does not extend the link.
        spannable.setSpan(clickableSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        int linkColor = ContextCompat.getColor(this, R.color.colorPrimary);
        spannable.setSpan(new ForegroundColorSpan(linkColor), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        binding.labelCB.setText(spannable);
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan.
        binding.labelCB.setMovementMethod(LinkMovementMethod.getInstance());

        try {
            // getAllowedPaymentMethods is where the JSONException caught below can come from;
            // initialization has to happen before the click listener is set.
            this.googlePayBtn.initialize(ButtonOptions.newBuilder().setAllowedPaymentMethods(PaymentsUtil.getAllowedPaymentMethods().toString()).build());
            // A final copy is needed because the lambda cannot capture amountDue, which is
            // reassigned in the try above.
            String finalAmountDue = amountDue;
            this.googlePayBtn.setOnClickListener((view) -> {
                Callback.onClick_enter(view);

                try {
                    // The checkbox is checked again at tap time, and the enabled state is checked
                    // too, so a tap counts only when both hold.
                    if (!binding.termsCB.isChecked()) {
                        Toast.makeText(this, R.string.accept_terms_missing, Toast.LENGTH_SHORT).show();
                    } else if (this.googlePayBtn.isEnabled()) {
                        this.requestPayment(finalAmountDue);
                    }
                } finally {
                    Callback.onClick_exit();
                }

            });
        } catch (JSONException e) {
            // The button is hidden when the allowed-methods JSON cannot be built.
            this.googlePayBtn.setVisibility(View.GONE);
            Log.e(this.TAG, "Inizializzazione del GpAy Button *** fallita ***", e);
        }

    }

    public void requestPayment(String amountDue) {
        Task<PaymentData> task = this.googlePayManager.getLoadPaymentDataTask(amountDue);
        // The listener runs on any completion, success or failure, and the launcher's contract
        // turns the task status into the SUCCESS or error branches of the result callback.
        task.addOnCompleteListener((paymentTask) -> {
            this.paymentDataLauncher.launch(paymentTask);
        });
    }

    private void handlePaymentSuccess(PaymentData paymentData) {
        try {
            String fullJson = paymentData.toJson();
            // These lookups only check that paymentMethodData.info and tokenizationData.token
            // exist and throw away their values; a missing key throws JSONException, which is
            // logged and returns without setting a result or finishing.
            JSONObject fullJsonObject = (new JSONObject(fullJson)).getJSONObject("paymentMethodData");
            fullJsonObject.getJSONObject("info");
            fullJsonObject.getJSONObject("tokenizationData").getString("token");
            Log.d(this.TAG, "Token ricevuto");
            Intent returnIntent = new Intent();
            returnIntent.putExtra("responseType", "PAYMENT_INFO_RECEIVED");
            // The whole payment JSON is returned, not only the token, and the plugin parses it
            // again.
            returnIntent.putExtra("paymentInfo", fullJson);
            returnIntent.putExtra("responseMessage", "Informazioni di pagamento recuperate con successo !");
            // GooglePaySheetModalPlugin treats RESULT_OK as success.
            this.setResult(RESULT_OK, returnIntent);
            this.hideBottomSheet();
            this.finish();
        } catch (JSONException e) {
            Log.e(this.TAG, "handlePaymentSuccess Error: " + e);
        }

    }

    private void handleError(int statusCode, String message) {
        // The locale only affects how the status code is formatted; the text is written to the log
        // only.
        Log.e(this.TAG, "loadPaymentData interrotta" + String.format(Locale.getDefault(), "Error code: %d, Message: %s", statusCode, message));
        this.dismissSheetAndActivity();
    }

    private void dismissSheetAndActivity() {
        // The plugin rejects RESULT_CANCELED as USER_ACTION_DISMISSED.
        this.setResult(RESULT_CANCELED);
        this.hideBottomSheet();
        this.finish();
    }

    private void hideBottomSheet() {
        // The isShowing check lets this run several times, from the buttons, the dismiss listener
        // or onDestroy, without dismissing twice.
        if (this.bottomSheetDialog.isShowing()) {
            this.bottomSheetDialog.dismiss();
        }

    }

    protected void onDestroy() {
        // The listener is dropped first, so closing a sheet still showing (a configuration change)
        // does not end the activity as cancelled.
        this.bottomSheetDialog.setOnDismissListener(null);
        this.hideBottomSheet();
        super.onDestroy();
    }
}
