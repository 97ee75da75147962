/*
 * Opens a URL in a Custom Tab and reports with a boolean whether the launch threw.
 */
package com.belravan.plugins.browserauth;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import androidx.browser.customtabs.CustomTabsIntent;

public class BrowserAuth {
    public boolean launchUrl(Context context, String url) {
        Log.i("[BrowserAuth] launchUrl()", url);
        CustomTabsIntent customTabsIntent = (new CustomTabsIntent.Builder()).build();

        try {
            customTabsIntent.launchUrl(context, Uri.parse(url));
            // True only means launchUrl returned without throwing, not that the page loaded.
            return true;
        } catch (Exception e) {
            Log.e("[BrowserAuth]", "launchUrl() *** fallito ***", e);
            return false;
        }
    }
}
