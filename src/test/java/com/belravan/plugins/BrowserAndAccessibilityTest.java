/*
 * Robolectric tests that call the AccessibilityChecker and BrowserAuth plugins through
 * AppTestBase's call helper and check the JSON answers. The accessibility test writes the secure
 * setting of enabled services before each call. The browser tests register fake packages in the
 * shadow package manager and inspect the activity that the plugin starts.
 */
package com.belravan.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;

import androidx.browser.customtabs.CustomTabsIntent;

import it.lanvozo.AppTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowPackageManager;

public class BrowserAndAccessibilityTest extends AppTestBase {

    /**
     * Writes the colon-separated enabled_accessibility_services setting first, so each call reads
     * the list set just before it.
     */
    private String status(String enabledServices) {
        Settings.Secure.putString(activity.getContentResolver(), "enabled_accessibility_services", enabledServices);
        return call("AccessibilityChecker", "getStatus", "{}");
    }

    @Test
    public void getStatusReadsEnabledAccessibilityServices() throws Exception {
        start();
        // An empty list gives false for both flags.
        assertTrue(status("").contains("\"data\":{\"anyAccessibilityService\":false,\"talkBack\":false}"));
        assertTrue(status("com.example.reader/.Reader").contains("{\"anyAccessibilityService\":true,\"talkBack\":false}"));
        // With two entries separated by ':', talkBack turns true only because the TalkBack service
        // component is in the list.
        assertTrue(status("com.example.reader/.Reader:com.google.android.marvin.talkback/.TalkBackService")
                .contains("{\"anyAccessibilityService\":true,\"talkBack\":true}"));
    }

    @Test
    public void isAvailableTellsWhetherACustomTabsBrowserIsInstalled() throws Exception {
        start();
        // With no package registered, nothing resolves, so the answer is false.
        assertTrue(call("BrowserAuth", "isAvailable", "{}").contains("\"data\":{\"available\":false}"));

        ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addDataScheme("http");
        // Both a VIEW activity for http and a service answering the custom tabs action are
        // registered in the same package before the second call expects true.
        packageManager.addActivityIfNotPresent(browser);
        packageManager.addIntentFilterForActivity(browser, view);
        ComponentName tabs = new ComponentName("org.example.browser", "org.example.browser.Tabs");
        packageManager.addServiceIfNotPresent(tabs);
        packageManager.addIntentFilterForService(tabs, new IntentFilter("android.support.customtabs.action.CustomTabsService"));
        assertTrue(call("BrowserAuth", "isAvailable", "{}").contains("\"data\":{\"available\":true}"));
    }

    @Test
    public void launchUrlOpensACustomTabOrRejectsWithoutUrl() throws Exception {
        start();
        assertTrue(call("BrowserAuth", "launchUrl", "{\"url\":\"https://example.com/login\"}").contains("\"success\":true"));
        // The started intent carries the URL as its data and the EXTRA_SESSION extra, which marks
        // it as a Custom Tabs intent.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://example.com/login", started.getDataString());
        assertTrue(started.hasExtra(CustomTabsIntent.EXTRA_SESSION));

        // Without "url", the call rejects with the message "Invalid URL".
        String rejected = call("BrowserAuth", "launchUrl", "{}");
        assertTrue(rejected, rejected.contains("\"error\":{\"message\":\"Invalid URL\"}"));
    }

    @Test
    public void closeResolves() throws Exception {
        start();
        assertTrue(call("BrowserAuth", "close", "{}").contains("\"success\":true"));
    }
}
