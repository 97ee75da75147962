/*
 * Robolectric tests of the DidomiPlugin Cordova plugin: the SDK-ready event, consent choices made
 * in an AlertDialog and how they are reported, language switching and unknown actions.
 * noticeLoaded advances the main looper by one second so the consent notice can load.
 * answerConsentDialog runs queued work, clicks a button of the latest dialog and runs queued work
 * again. Consent events arrive only through the open bridgeJsReady call.
 */
package cordova.plugin.didomi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import it.lanvozo.AppTestBase;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

public class DidomiPluginTest extends AppTestBase {
    /**
     * Consent string expected after accepting: the enabled vendors and purposes, each joined with
     * commas.
     */
    private static final String AGREED = "{\"vendorsEnabled\":\"google,c:adobe-campaign\",\"purposeEnabled\":\"cookies,measure_content_performance\"}";

    private static void noticeLoaded() {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private AlertDialog answerConsentDialog(int button) {
        run();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        run();
        return dialog;
    }

    @Test
    public void readyEventReachesOnSDKReadyInEitherOrder() throws Exception {
        start();
        exec("DidomiPlugin", "bridgeJsReady", "[]");
        // Registered before the SDK is ready, onSDKReady is answered once noticeLoaded lets it
        // become ready.
        String beforeReady = exec("DidomiPlugin", "onSDKReady", "[]");
        noticeLoaded();
        assertTrue(plain(await(beforeReady)).contains("[\"{\"onReadySDK\":true}\"]"));

        // Registered after readiness, and even before bridgeJsReady, the call is still answered.
        String afterReady = exec("DidomiPlugin", "onSDKReady", "[]");
        exec("DidomiPlugin", "bridgeJsReady", "[]");
        assertTrue(plain(await(afterReady)).contains("[\"{\"onReadySDK\":true}\"]"));
    }

    @Test
    public void consentReadyBeforeThePluginLoadsStillReachesOnSDKReady() throws Exception {
        noticeLoaded(); // the process started without MainActivity, as it does for a push
        // No "failed" line is logged even though no activity exists yet.
        assertTrue(logs("Didomi").stream().noneMatch(line -> line.contains("failed")));
        start();
        exec("DidomiPlugin", "bridgeJsReady", "[]");
        assertTrue(plain(await(exec("DidomiPlugin", "onSDKReady", "[]"))).contains("[\"{\"onReadySDK\":true}\"]"));
    }

    @Test
    public void consentChoiceIsSentAndAnsweredByGetConsentsEnabled() throws Exception {
        start();
        String bridge = exec("DidomiPlugin", "bridgeJsReady", "[]");
        noticeLoaded();
        answerConsentDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(plain(await(bridge)).contains("[\"[\"onConsentChanged\"," + AGREED + "]\"]"));
        assertTrue(plain(await(exec("DidomiPlugin", "getConsentsEnabled", "[]"))).contains("[\"" + AGREED + "\"]"));

        // showPreferences reopens the dialog; declining it empties both lists.
        assertTrue(await(exec("DidomiPlugin", "showPreferences", "[]")).contains(",true,1,"));
        answerConsentDialog(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(plain(await(exec("DidomiPlugin", "getConsentsEnabled", "[]")))
                .contains("[\"{\"vendorsEnabled\":\"\",\"purposeEnabled\":\"\"}\"]"));
    }

    @Test
    public void updateSelectedLanguageDefaultsToItalian() throws Exception {
        start();
        noticeLoaded();
        answerConsentDialog(DialogInterface.BUTTON_NEGATIVE);
        // "en" gives the English title "Your privacy"; a call with no argument reverts to "La tua
        // privacy".
        assertTrue(await(exec("DidomiPlugin", "updateSelectedLanguage", "[\"en\"]")).contains(",true,1,"));
        exec("DidomiPlugin", "showPreferences", "[]");
        assertEquals("Your privacy", shadowOf(answerConsentDialog(DialogInterface.BUTTON_POSITIVE)).getTitle());
        assertTrue(await(exec("DidomiPlugin", "updateSelectedLanguage", "[]")).contains(",true,1,"));
        exec("DidomiPlugin", "showPreferences", "[]");
        assertEquals("La tua privacy", shadowOf(answerConsentDialog(DialogInterface.BUTTON_POSITIVE)).getTitle());
    }

    @Test
    public void unknownActionAnswersAnError() throws Exception {
        start();
        // An action the plugin does not know answers with a failure result.
        assertTrue(await(exec("DidomiPlugin", "forgetMe", "[]")).contains(",false,7,"));
    }
}
