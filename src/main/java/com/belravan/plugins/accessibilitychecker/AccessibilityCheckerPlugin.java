/*
 * Reports to the JavaScript side whether any accessibility service is enabled and whether one of
 * them belongs to a known TalkBack package. getStatus reads the secure setting that lists enabled
 * services, splits it on colons and checks each entry case-insensitively against the package list,
 * stopping at the first match. If anything throws, it is logged and the call still resolves with
 * the two flags as far as they had been set.
 */
package com.belravan.plugins.accessibilitychecker;

import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

@CapacitorPlugin(
        name = "AccessibilityChecker"
)
public class AccessibilityCheckerPlugin extends Plugin {
    public static final String TAG = "A11Y";
    /**
     * Matched by substring containment, so an entry of package/service form such as
     * com.google.android.marvin.talkback/.TalkBackService still counts.
     */
    private static final String[] TALKBACK_PACKAGES = new String[]{"com.google.android.marvin.talkback", "com.samsung.android.accessibility.talkback"};

    @PluginMethod
    public void getStatus(PluginCall call) {
        JSObject ret = new JSObject();
        boolean anyAccessibilityService = false;
        boolean talkBack = false;

        try {
            String enabled = Settings.Secure.getString(this.getContext().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (!TextUtils.isEmpty(enabled)) {
                // A non-empty service list means some accessibility service is enabled
                anyAccessibilityService = true;
                // Entries in this setting are colon-separated component names; a single enabled
                // service yields a one-element array.
                String[] services = enabled.split(":");
                Log.d(TAG, "getStatus - identificazione servizi su device -> " + enabled);

                for (String service : services) {
                    for (String talkbackPackage : TALKBACK_PACKAGES) {
                        if (service.toLowerCase().contains(talkbackPackage.toLowerCase())) {
                            talkBack = true;
                            break;
                        }
                    }

                    // The inner break only leaves the package loop, so this second check is what
                    // stops scanning the remaining services.
                    if (talkBack) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ret.put("anyAccessibilityService", anyAccessibilityService);
        ret.put("talkBack", talkBack);
        call.resolve(ret);
    }
}
