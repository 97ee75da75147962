/*
 * Stand-in for the Adobe Experience Platform Mobile SDK (com.adobe.marketing.mobile), which is not
 * served: an analytics/marketing service, not rebuilt. It logs, under the tag "AdobeMobileCore",
 * each hit that the real SDK would send.
 */
package com.adobe.marketing.mobile;

import android.app.Application;
import android.util.Log;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public final class MobileCore {
    private static final String TAG = "AdobeMobileCore";
    private static final Set<String> extensions = new LinkedHashSet<>();
    private static Application application;

    private MobileCore() {
    }

    public static void setApplication(Application app) {
        application = app;
    }

    public static Application getApplication() {
        return application;
    }

    public static void setLogLevel(LoggingMode mode) {
        Log.i(TAG, "setLogLevel " + mode);
    }

    static void registerExtension(String name) {
        extensions.add(name);
    }

    /**
     * The callback runs at once, on the caller's thread, with null, and no extension is started;
     * the Adobe SDK calls it once its extensions have started.
     */
    public static void start(AdobeCallback callback) {
        Log.i(TAG, "start extensions " + extensions);
        callback.call(null);
    }

    public static void configureWithAppID(String appId) {
        Log.i(TAG, "configureWithAppID " + appId);
    }

    public static void updateConfiguration(Map<String, Object> configMap) {
        Log.i(TAG, "updateConfiguration " + configMap);
    }

    public static void lifecycleStart(Map<String, String> additionalContextData) {
        Log.i(TAG, "lifecycleStart " + additionalContextData);
    }

    public static void trackAction(String action, Map<String, String> contextData) {
        Log.i(TAG, "trackAction " + action + " " + new TreeMap<>(contextData));
    }

    public static void collectPii(Map<String, String> data) {
        Log.i(TAG, "collectPii " + new TreeMap<>(data));
    }

    public static void setPushIdentifier(String registrationID) {
        Log.i(TAG, "setPushIdentifier " + registrationID);
    }
}
