/*
 * Launches MainActivity under Robolectric through AppTestBase.start and checks that startup sets
 * up the Capacitor bridge, three Capacitor plugins, the Cordova plugins AdobeCS and DidomiPlugin,
 * and the consent notice. The Adobe checks run right after start. The consent checks come only
 * after the main looper is advanced past the delayed notice load, so their order matters.
 */
package it.lanvozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.getcapacitor.Bridge;

import cordova.plugin.adobecs.AdobeCS;
import cordova.plugin.didomi.DidomiPlugin;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

public class AppStartTest extends AppTestBase {

    @Test
    public void launchStartsApplicationBridgeAndAllPlugins() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        Bridge bridge = start().getBridge();
        for (String plugin : new String[] {"AccessibilityChecker", "BrowserAuth", "GooglePaySheetModal"}) {
            assertNotNull(plugin, bridge.getPlugin(plugin));
        }
        assertNotNull(DidomiPlugin.instance);
        // exec returns the quoted callback id, and await waits for the evaluated script carrying
        // it; ",true,1," is Cordova's success flag followed by status 1, which is OK.
        assertTrue(await(exec("AdobeCS", "ready", "[]")).contains(",true,1,"));
        assertEquals("lanvozo-push", AdobeCS.getChannelID());
        assertTrue(logs("AdobeMobileCore").contains("configureWithAppID lanvozo-adobe-environment"));

        // the consent SDK gets ready once its notice is loaded: after the bridge made DidomiPlugin
        assertFalse(logs("DidomiPlugin").contains("OnSDKReady()"));
        // Didomi.initialize posts its readiness 300 ms later on the main looper, so idling one
        // second runs it together with the notice it shows.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(logs("DidomiPlugin").contains("OnSDKReady()"));
        assertTrue(logs("Didomi").stream().noneMatch(line -> line.contains("failed")));
        assertTrue(logs("MyApplication").stream().noneMatch(line -> line.contains("Error")));
        // The dialog comes from Didomi.showPreferences, which runs once the SDK is ready and while
        // no choice has been made.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        System.out.println("Started " + activity.getLocalClassName() + ": Capacitor plugins AccessibilityChecker,"
                + " BrowserAuth, GooglePaySheetModal; Cordova plugins AdobeCS, DidomiPlugin; consent notice shown");
    }
}
