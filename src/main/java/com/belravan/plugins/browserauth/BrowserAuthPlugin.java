/*
 * Exposes Custom Tabs to JavaScript. isAvailable resolves {available} from whether a Custom Tabs
 * provider package is found, launchUrl passes the url to BrowserAuth and turns its boolean into
 * resolve or reject, and close resolves at once.
 */
package com.belravan.plugins.browserauth;

import androidx.browser.customtabs.CustomTabsClient;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

@CapacitorPlugin(
        name = "BrowserAuth"
)
public class BrowserAuthPlugin extends Plugin {
    private final BrowserAuth implementation = new BrowserAuth();

    @PluginMethod
    public void isAvailable(PluginCall call) {
        // With a null package list, getPackageName looks for any installed provider of the Custom
        // Tabs service and returns null when there is none.
        String customTabsClientPackage = CustomTabsClient.getPackageName(this.getContext(), null);
        if (customTabsClientPackage != null) {
            call.resolve(this.createResult(true));
        } else {
            call.resolve(this.createResult(false));
        }

    }

    @PluginMethod
    public void launchUrl(PluginCall call) {
        String url = call.getString("url");
        // Only a missing url is rejected here; an empty or malformed string goes on to Uri.parse
        // and the launch attempt.
        if (url == null) {
            call.reject("Invalid URL");
        } else {
            boolean result = this.implementation.launchUrl(this.getContext(), url);
            if (result) {
                call.resolve();
            } else {
                call.reject("lancio CustomTab *** fallito ***");
            }

        }
    }

    @PluginMethod
    public void close(PluginCall call) {
        // Resolves at once and acts on no open tab.
        call.resolve();
    }

    private JSObject createResult(boolean result) {
        JSObject jsResult = new JSObject();
        jsResult.put("available", result);
        return jsResult;
    }
}
