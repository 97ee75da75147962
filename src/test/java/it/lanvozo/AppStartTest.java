package it.lanvozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.getcapacitor.Bridge;

import cordova.plugin.adobecs.AdobeCS;
import cordova.plugin.didomi.DidomiPlugin;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class AppStartTest extends AppTestBase {

    @Test
    public void launchStartsApplicationBridgeAndAllPlugins() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        Bridge bridge = start().getBridge();
        for (String plugin : new String[] {"AccessibilityChecker", "BrowserAuth", "GooglePaySheetModal"}) {
            assertNotNull(plugin, bridge.getPlugin(plugin));
        }
        assertTrue(bridge.cordovaInterface.getActivity() == activity);
        assertNotNull(DidomiPlugin.instance);
        assertEquals("lanvozo-push", AdobeCS.getChannelID());
        assertTrue(ShadowLog.getLogsForTag("AdobeMobileCore").stream()
                .anyMatch(log -> log.msg.equals("configureWithAppID lanvozo-adobe-environment")));
    }
}
