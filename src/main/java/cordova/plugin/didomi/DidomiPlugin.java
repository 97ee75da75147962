/*
 * Bridges the consent SDK to the Cordova JavaScript layer through a readiness handshake between
 * the two sides. JavaScript registers a kept callback with bridgeJsReady, which later carries
 * consent-change events, and registers another with onSDKReady. The native side becomes ready when
 * onSDKReady() runs, from initialize or from elsewhere. onSDKReady() sends the ready event if
 * bridgeJsReady already arrived, and the onSDKReady action sends it if the native side is already
 * ready. Results go through dispatchJSEvent, which picks a thread per event name.
 */
package cordova.plugin.didomi;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import io.didomi.sdk.Didomi;
import io.didomi.sdk.events.ConsentChangedEvent;
import io.didomi.sdk.events.EventListener;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DidomiPlugin extends CordovaPlugin {
    public static final String TAG = "DidomiPlugin";
    protected Context context;
    /**
     * Static, so every instance of the class shares these callbacks. onDestroy clears only the
     * onSDKReady one.
     */
    protected static CallbackContext OnSDKReadyCallbackContext;
    protected static CallbackContext BridgeJsCallbackContext;

    //region flags
    private boolean isNativeSDKReady;
    private boolean isNativeSDKReadyDispatched;
    /**
     * Set by the bridgeJsReady action and read by onSDKReady() to decide whether JavaScript can be
     * told about readiness now.
     */
    private boolean isPluginJsReady;
    //endregion

    public static DidomiPlugin instance;
    /**
     * These action names also serve as keys in eventThreads, so renaming one changes both the
     * JavaScript contract and the delivery thread.
     */
    public static String BridgeJsReadyEvent = "bridgeJsReady";
    public static String OnSDKReadyEvent = "onSDKReady";
    public static String OnConsentChangedEvent = "onConsentChanged";
    public static String ShowPreferencesEvent = "showPreferences";
    public static String GetConsentsEnabledEvent = "getConsentsEnabled";
    public static String UpdateSelectedLanguageEvent = "updateSelectedLanguage";
    /**
     * Maps each event name to its delivery thread. Names absent from the map fall back to MAIN,
     * which sends on whatever thread calls dispatchJSEvent.
     */
    private Map<String, ExecutionThread> eventThreads;

    private enum ExecutionThread { MAIN, UI, WORKER }

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        instance = this;
        Log.d(TAG, "initialize()");

        // thread su cui viene inviato ciascun evento al js bridge
        eventThreads = new HashMap<>();
        eventThreads.put(OnSDKReadyEvent, ExecutionThread.WORKER);
        eventThreads.put(OnConsentChangedEvent, ExecutionThread.WORKER);
        eventThreads.put(GetConsentsEnabledEvent, ExecutionThread.WORKER);

        eventThreads.put(ShowPreferencesEvent, ExecutionThread.UI);
        eventThreads.put(UpdateSelectedLanguageEvent, ExecutionThread.WORKER);

        // The consent SDK may have got ready before this plugin was loaded.
        if (Didomi.getInstance().isReady())
            onSDKReady();
    }

    @Override
    public boolean execute(String action, JSONArray data, CallbackContext callbackContext) throws JSONException {

        if (action.equals(BridgeJsReadyEvent)) {
            // The callback is stored rather than answered, so later consent changes can be pushed
            // through it as kept results.
            isPluginJsReady = true;
            BridgeJsCallbackContext = callbackContext;
        }
        else if (action.equals(OnSDKReadyEvent)) {
            DidomiPlugin.OnSDKReadyCallbackContext = callbackContext;
            // If the native side was ready first, the event goes out now. Otherwise onSDKReady()
            // sends it later through the stored callback.
            if(isNativeSDKReady)
                dispatchJsNativeSDKReadyEvent();
        }
        else if (action.equals(OnConsentChangedEvent)) {
        }
        else if (action.equals(DidomiPlugin.GetConsentsEnabledEvent)) {
            // get Vendors e Purposes
            JSONObject result = DidomiHelper.GetConsentsEnabled();
            // Answers this call's own callback with the bare object, unlike the consent-change
            // push, which wraps it with the event name.
            dispatchJSEvent(DidomiPlugin.GetConsentsEnabledEvent, result.toString(), callbackContext);
        }
        else if (action.equals(DidomiPlugin.ShowPreferencesEvent)) {
            try {
                Didomi didomi = Didomi.getInstance();
                didomi.showPreferences(cordova.getActivity());
                callbackContext.success();
            }
            catch (Exception e) {
                Log.e(TAG,  "\tShowPreferencesEvent *** fallito ***: " + e.getMessage());
                callbackContext.error(e.getMessage());
            }
        }
        else if (action.equals(DidomiPlugin.UpdateSelectedLanguageEvent)) {
            try {
                // Italian is used when no argument is passed. A failing SDK call is turned into an
                // error for JavaScript.
                String languageCode = "it";
                if(data.length() > 0)
                    languageCode = data.getString(0);

                Didomi didomi = Didomi.getInstance();
                didomi.updateSelectedLanguage(languageCode);
                callbackContext.success();
            }
            catch (Exception e) {
                Log.e(TAG,  "\tUpdateSelectedLanguageEvent *** fallito ***: " + e.getMessage());
                callbackContext.error(e.getMessage());
            }
        }
        else {
            Log.e(TAG, "\texecute -> action non registrata: " + action);
            // Returning false lets Cordova report an unknown action. Handled branches return true
            // even after answering with an error.
            return false;
        }

        return true;
    }

    public void onSDKReady() {

        Log.i(TAG, "OnSDKReady()");
        //region Event listener
        Didomi.getInstance().addEventListener(new EventListener() {
            @Override
            public void consentChanged(@NonNull ConsentChangedEvent event) {

                try {
                    // Produces JSON array text such as
                    // ["onConsentChanged",{"vendorsEnabled":"a,c","purposeEnabled":"p1"}], so
                    // JavaScript gets the event name with the data.
                    String stringResult = "[\"" + OnConsentChangedEvent + "\"," + DidomiHelper.GetConsentsEnabled() + "]";
                    // Nothing is sent before bridgeJsReady, because dispatchJSEvent drops a null
                    // callback.
                    DidomiPlugin.this.dispatchJSEvent(DidomiPlugin.OnConsentChangedEvent, stringResult, DidomiPlugin.BridgeJsCallbackContext);
                }
                catch (Exception e) {
                    Log.e(TAG,  "\tdispatch " + DidomiPlugin.OnConsentChangedEvent + " *** fallito ***: " + e.getMessage());
                }
            }
        });
        //endregion

        isNativeSDKReady = true;
        // The listener is added and the flag set before the ready event goes out. By the time
        // JavaScript hears of readiness, consent changes are already forwarded.
        if(isPluginJsReady)
            dispatchJsNativeSDKReadyEvent();
    }

    private void dispatchJsNativeSDKReadyEvent() {
        try
        {
            // The payload is {"onReadySDK":true}, sent on a worker thread.
            JSONObject result = new JSONObject().put("onReadySDK", true);
            dispatchJSEvent(DidomiPlugin.OnSDKReadyEvent, result.toString(), DidomiPlugin.OnSDKReadyCallbackContext);
            isNativeSDKReadyDispatched = true;
        } catch(Exception e) {
            isNativeSDKReadyDispatched = false;
            Log.e(TAG, "\t dispatch "+ DidomiPlugin.OnSDKReadyEvent + " *** fallito ***: " + e.getMessage());
        }
    }

    private void dispatchJSEvent(String event, String jsonStringResult, CallbackContext callbackContext) {
        // A callback not yet registered, or cleared by onDestroy, makes the event drop silently.
        if(callbackContext == null)
            return;

        final PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, jsonStringResult);
        // Kept so the same JavaScript callback can receive further results, such as each later
        // consent change.
        pluginResult.setKeepCallback(true);

        ExecutionThread executionThread = eventThreads.getOrDefault(event, ExecutionThread.MAIN);
        // Every event listed in initialize is WORKER or UI, so this direct path runs only for
        // unlisted names.
        if(executionThread.equals(ExecutionThread.MAIN)) {
            _dispatchJSEvent(pluginResult, callbackContext);
        }
        else if(executionThread.equals(ExecutionThread.WORKER)) {
            cordova.getThreadPool().execute(new Runnable() {
                public void run() {
                    _dispatchJSEvent(pluginResult, callbackContext);
                }
            });
        }
        else if(executionThread.equals(ExecutionThread.UI)) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    _dispatchJSEvent(pluginResult, callbackContext);
                }
            });
        }
    }

    private void _dispatchJSEvent(PluginResult pluginResult, CallbackContext callbackContext) {
        try
        {
            Log.i(TAG,  "dispatchJSEvent() -> " + pluginResult.getMessage());
            callbackContext.sendPluginResult(pluginResult);
        }
        catch(Exception e) {
            // A failed send is reported as an error on the same callback.
            callbackContext.error(e.getMessage());
        }
    }

    @NonNull
    private static JSONObject exceptionToJson(Exception e) throws JSONException {
        return new JSONObject() {
            {
                put("message", e.getMessage());
                put("cause", e.getClass().getName());
                put("stacktrace", Arrays.toString(e.getStackTrace()));
            }
        };
    }

    @Override
    public void onDestroy(){
        //Se la webview viene ricreata, il js registrerà un nuovo callback per onSDKReady
        DidomiPlugin.OnSDKReadyCallbackContext = null;
    }
}
