package it.lanvozo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.HandlerThread;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.getcapacitor.Bridge;
import com.getcapacitor.MessageHandler;
import com.google.android.gms.wallet.PaymentsClient;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts MainActivity as the launcher does and talks to its Capacitor bridge as the web layer
 * does: postMessage in, the JavaScript that the bridge evaluates out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestBase.ScriptRecorder.class)
public abstract class AppTestBase {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    private MessageHandler messageHandler;
    private Looper pluginLooper;
    private static final List<String> evaluated = new CopyOnWriteArrayList<>();
    private int seq;

    /** The device's part: an installed WebView, which Capacitor's bridge checks. */
    protected MainActivity start() throws Exception {
        PackageInfo webViewPackage = new PackageInfo();
        webViewPackage.packageName = "com.google.android.webview";
        webViewPackage.versionName = "120.0.6099.0";
        ShadowWebView.setCurrentWebViewPackage(webViewPackage);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        Bridge bridge = activity.getBridge();
        WebView webView = bridge.getWebView();
        messageHandler = (MessageHandler) shadowOf(webView).getJavascriptInterface("androidBridge");
        Field thread = Bridge.class.getDeclaredField("handlerThread");
        thread.setAccessible(true);
        pluginLooper = ((HandlerThread) thread.get(bridge)).getLooper();
        return activity;
    }

    /** Sends a Capacitor plugin call; returns what marks its answers, for await. */
    protected String send(String plugin, String method, String options) {
        String id = "cap" + (++seq);
        messageHandler.postMessage("{\"callbackId\":\"" + id + "\",\"pluginId\":\"" + plugin
                + "\",\"methodName\":\"" + method + "\",\"options\":" + options + "}");
        run();
        return "\"callbackId\":\"" + id + "\"";
    }

    /** Calls a Capacitor plugin and returns the bridge's answer. */
    protected String call(String plugin, String method, String options) {
        return await(send(plugin, method, options));
    }

    /** Sends a Cordova plugin action; returns what marks its answers and events, for await. */
    protected String exec(String service, String action, String args) {
        String id = service + (++seq);
        messageHandler.postMessage("{\"type\":\"cordova\",\"callbackId\":\"" + id + "\",\"service\":\""
                + service + "\",\"action\":\"" + action + "\",\"actionArgs\":" + args + "}");
        run();
        return "'" + id + "'";
    }

    /** Runs the bridge's and the main thread's pending work. */
    protected void run() {
        shadowOf(pluginLooper).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Keeps every script that the bridge evaluates in the web view. */
    @Implements(WebView.class)
    public static class ScriptRecorder extends ShadowWebView {
        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            // Cordova's queue may send several answers in one script: try{a}finally{b}
            evaluated.addAll(Arrays.asList(script.split("\\}finally\\{")));
            super.evaluateJavascript(script, callback);
        }
    }

    /** Waits (plugins answer from Cordova's thread pool too) for a script holding the fragment. */
    protected String await(String fragment) {
        for (int i = 0; i < 300; i++) {
            run();
            for (String js : evaluated) {
                if (js.contains(fragment)) {
                    evaluated.remove(js);
                    return js;
                }
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("no answer with " + fragment + " in " + evaluated);
        return null;
    }

    /** Runs the steps as a device of an older API level would: the code reads that level. */
    protected static void onApiLevel(int sdk, Runnable steps) {
        int actual = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        try {
            steps.run();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", actual);
        }
    }

    /** A script with its JSON string arguments unescaped, to read an event's payload. */
    protected static String plain(String js) {
        return js.replace("\\\"", "\"");
    }

    /** The log lines of one tag since the last clearing. */
    protected static List<String> logs(String tag) {
        List<String> lines = new ArrayList<>();
        ShadowLog.getLogsForTag(tag).forEach(log -> lines.add(log.msg));
        return lines;
    }

    /** The plugins' and SDKs' singletons outlive the test's application: start each test clean. */
    @After
    public void resetSingletons() throws Exception {
        evaluated.clear();
        reset("io.didomi.sdk.Didomi", "instance");
        reset("cordova.plugin.didomi.DidomiPlugin", "instance", "OnSDKReadyCallbackContext", "BridgeJsCallbackContext");
        reset("cordova.plugin.adobecs.AdobeCS", "jsEventBridgeCallbackContext", "pushPermissionCallbackContext", "pushReceivedBeforeJsBridgeReady");
        reset("com.belravan.plugins.capacitor.googlepaysheet.managers.GooglePayManager", "instance");
        PaymentsClient.setStandInAnswers(false, false);
    }

    private static void reset(String className, String... fields) throws Exception {
        for (String name : fields) {
            Field field = Class.forName(className).getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }
}
