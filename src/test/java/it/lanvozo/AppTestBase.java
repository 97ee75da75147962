package it.lanvozo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.HandlerThread;
import android.os.Looper;
import android.webkit.WebView;

import com.getcapacitor.Bridge;
import com.getcapacitor.MessageHandler;
import com.google.android.gms.wallet.PaymentsClient;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/**
 * Starts MainActivity as the launcher does and talks to its Capacitor bridge as the web layer
 * does: postMessage in, the JavaScript that the bridge evaluates out.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected WebView webView;
    private MessageHandler messageHandler;
    private Looper pluginLooper;
    private final List<String> evaluated = new ArrayList<>();
    private String lastSeen;
    private int seq;

    /** The device's part: an installed WebView, which Capacitor's bridge checks. */
    protected MainActivity start(Intent intent) throws Exception {
        PackageInfo webViewPackage = new PackageInfo();
        webViewPackage.packageName = "com.google.android.webview";
        webViewPackage.versionName = "120.0.6099.0";
        ShadowWebView.setCurrentWebViewPackage(webViewPackage);
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        Bridge bridge = activity.getBridge();
        webView = bridge.getWebView();
        messageHandler = (MessageHandler) shadowOf(webView).getJavascriptInterface("androidBridge");
        Field thread = Bridge.class.getDeclaredField("handlerThread");
        thread.setAccessible(true);
        pluginLooper = ((HandlerThread) thread.get(bridge)).getLooper();
        return activity;
    }

    protected MainActivity start() throws Exception {
        return start(new Intent(Intent.ACTION_MAIN));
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

    /** Runs the bridge's and the main thread's pending work, keeping each evaluated script. */
    protected void run() {
        shadowOf(pluginLooper).idle();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        while (!main.isIdle()) {
            main.runOneTask();
            String js = shadowOf(webView).getLastEvaluatedJavascript();
            if (js != null && js != lastSeen) {
                evaluated.add(js);
            }
            lastSeen = js;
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

    /** The plugins' and SDKs' singletons outlive the test's application: start each test clean. */
    @After
    public void resetSingletons() throws Exception {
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
