/*
 * Robolectric tests of the GooglePaySheetModal plugin: its isReadyToPay answers, the bottom sheet
 * shown by GooglePayPaymentActivity, and how the pending showSheetPanel call is settled.
 * PaymentsClient.setStandInAnswers sets what the client reports for readiness and for payment, so
 * it has to run before launchSheet. launchSheet sends showSheetPanel, takes the intent the plugin
 * started for a result, and builds the sheet activity from that intent. sheetAnswer then runs the
 * looper until the sheet finishes and hands its result back to MainActivity, which settles the
 * pending call.
 */
package com.belravan.plugins.capacitor.googlepaysheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.LocaleManager;
import android.content.Intent;
import android.os.LocaleList;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import it.lanvozo.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Italian default resources; the Italian strings asserted below depend on this qualifier.
 */
@Config(qualifiers = "it")
public class GooglePaySheetTest extends AppTestBase {
    private static final String PLUGIN = "GooglePaySheetModal";
    private GooglePayPaymentActivity sheetActivity;
    private Dialog sheet;
    private Intent request;
    /**
     * Id of the showSheetPanel call that stays open until sheetAnswer delivers the sheet's result.
     */
    private String pending;

    @Test
    public void isReadyToPayAnswersFromThePaymentsClient() throws Exception {
        start();
        // Before any answers are set, the client reports not ready.
        assertTrue(call(PLUGIN, "isReadyToPay", "{}").contains("\"data\":{\"result\":false}"));
        PaymentsClient.setStandInAnswers(true, false);
        assertTrue(call(PLUGIN, "isReadyToPay", "{}").contains("\"data\":{\"result\":true}"));
        String request = "{\"apiVersion\":2,\"apiVersionMinor\":0,\"allowedPaymentMethods\":[{\"type\":\"CARD\"}]}";
        assertTrue(call(PLUGIN, "isReadyToPay", request).contains("\"data\":{\"result\":true}"));
        // Even with the client ready, a request holding only apiVersion answers false, while the
        // full request above answers true.
        assertTrue(call(PLUGIN, "isReadyToPay", "{\"apiVersion\":2}").contains("\"data\":{\"result\":false}"));
    }

    /** showSheetPanel after isReadyToPay; the host starts the activity asked for, in the app's locale. */
    private void launchSheet(String options) throws Exception {
        start();
        call(PLUGIN, "isReadyToPay", "{}");
        pending = send(PLUGIN, "showSheetPanel", options);
        request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The app locales set from the "language" option are added to Robolectric's qualifiers
        // with "+", so the sheet activity built next resolves its strings in that language.
        LocaleList appLocales = activity.getSystemService(LocaleManager.class).getApplicationLocales();
        if (!appLocales.isEmpty()) {
            RuntimeEnvironment.setQualifiers("+" + appLocales.toLanguageTags());
        }
        sheetActivity = Robolectric.buildActivity(GooglePayPaymentActivity.class, request).setup().get();
        // null when the activity showed no dialog, as in the test without Google Pay.
        sheet = ShadowDialog.getLatestDialog();
    }

    /** The sheet on a device that can pay with Google Pay; pays says whether the payment goes through. */
    private void showSheet(boolean pays, String options) throws Exception {
        PaymentsClient.setStandInAnswers(true, pays);
        launchSheet(options);
        assertTrue(sheet instanceof BottomSheetDialog && sheet.isShowing());
    }

    /**
     * The host hands the sheet activity's result back to MainActivity, as the system does: the
     * result set when finish() is called. Returns the call's answer.
     */
    private String sheetAnswer() {
        // At most 50 main-looper tasks, stopping as soon as the activity is finishing, so a sheet
        // that never finishes fails the assertion below instead of looping forever.
        for (int i = 0; i < 50 && !sheetActivity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(sheetActivity.isFinishing());
        // Passing the original request intent lets MainActivity match the result to the call it
        // started.
        shadowOf(activity).receiveResult(request, shadowOf(sheetActivity).getResultCode(), shadowOf(sheetActivity).getResultIntent());
        return await(pending);
    }

    private void assertTermsLink(String phrase) {
        Spanned terms = (Spanned) ((TextView) sheet.findViewById(R.id.labelCB)).getText();
        // The first ClickableSpan in the label, compared with the text it covers.
        ClickableSpan link = terms.getSpans(0, terms.length(), ClickableSpan.class)[0];
        assertEquals(phrase, terms.subSequence(terms.getSpanStart(link), terms.getSpanEnd(link)).toString());
    }

    @Test
    public void payingAfterAcceptingTheTermsResolvesWithThePaymentInfo() throws Exception {
        showSheet(true, "{\"amountDue\":\"12.50\",\"language\":\"it\"}");
        assertTermsLink("Termini e Condizioni di Trasporto");
        // The pay button stays disabled until the terms checkbox is clicked.
        assertFalse(sheet.findViewById(R.id.googlePayButton).isEnabled());
        sheet.findViewById(R.id.termsCB).performClick();
        assertTrue(sheet.findViewById(R.id.googlePayButton).isEnabled());
        sheet.findViewById(R.id.googlePayButton).performClick();
        String answer = sheetAnswer();
        assertTrue(answer, answer.contains("\"data\":{\"responseType\":\"PAYMENT_INFO_RECEIVED\",\"data\":{\"apiVersion\":2"));
        // The amount appears with escaped quotes, so it sits inside a string-valued field of the
        // answer.
        assertTrue(answer, answer.contains("\\\"amount\\\":\\\"12.50\\\""));
        assertTrue(answer, answer.contains("\"message\":\"Informazioni di pagamento recuperate con successo !\""));
    }

    @Test
    public void cancelledPaymentRejectsAsDismissed() throws Exception {
        // With pays false the payment does not go through, and the call rejects as
        // USER_ACTION_DISMISSED.
        showSheet(false, "{\"amountDue\":\"12.50\",\"language\":\"it\"}");
        sheet.findViewById(R.id.termsCB).performClick();
        sheet.findViewById(R.id.googlePayButton).performClick();
        assertTrue(sheetAnswer().contains("\"message\":\"USER_ACTION_DISMISSED\""));
    }

    @Test
    public void closeButtonRejectsAsDismissed() throws Exception {
        showSheet(false, "{\"amountDue\":\"12.50\",\"language\":\"it\"}");
        sheet.findViewById(R.id.close_btn).performClick();
        assertTrue(sheetAnswer().contains("\"message\":\"USER_ACTION_DISMISSED\""));
    }

    @Test
    public void englishSetsTheAppLocaleAndTheSheetShowsEnglishTerms() throws Exception {
        showSheet(false, "{\"amountDue\":\"12.50\",\"language\":\"en\"}");
        // The "en" option has set the application locales to "en".
        assertEquals("en", activity.getSystemService(LocaleManager.class).getApplicationLocales().toLanguageTags());
        assertTermsLink("Terms and Conditions of Transport");
        sheet.findViewById(R.id.cancelButton).performClick();
        assertTrue(sheetAnswer().contains("\"message\":\"USER_ACTION_DISMISSED\""));
    }

    @Test
    public void withoutGooglePayNoSheetShowsAndTheCallIsRejected() throws Exception {
        // No answers are set, so the client is not ready, no sheet appears and the call is
        // rejected.
        launchSheet("{\"amountDue\":\"12.50\",\"language\":\"it\"}");
        assertEquals(null, sheet);
        assertTrue(sheetAnswer().contains("\"message\":\"USER_ACTION_DISMISSED\""));
    }

    @Test
    public void belowApi34TheRequestedLanguageReachesTheResources() throws Exception {
        start();
        // On API 33 the requested language still reaches the activity's resources, which is
        // checked through getString.
        onApiLevel(33, () -> send(PLUGIN, "showSheetPanel", "{\"amountDue\":\"12.50\",\"language\":\"en\"}"));
        assertTrue(activity.getString(R.string.terms_conditions).contains("Terms and Conditions of Transport"));
    }

    @Test
    public void blankOrMissingAmountRejects() throws Exception {
        start();
        // A blank amount and a missing amount get the same rejection.
        assertTrue(call(PLUGIN, "showSheetPanel", "{\"amountDue\":\" \"}").contains("\"message\":\"ERROR_AMOUNT_DUE_NOT_VALID\""));
        assertTrue(call(PLUGIN, "showSheetPanel", "{}").contains("\"message\":\"ERROR_AMOUNT_DUE_NOT_VALID\""));
    }
}
