/*
 * Connects a Cordova web layer to Firebase Cloud Messaging and the Adobe Mobile SDK for push
 * permission, tokens, notification tracking and PII collection. The execute method routes each web
 * action. Results are sent at once, or from the thread pool or UI thread. Static entry points such
 * as InitAdobeSDK, onNewToken, sendPushPayload and the tracking helpers share static fields with
 * plugin instances. The main shared field is the bridge callback that "startJsEventBridge" stores.
 * Events reach the web layer only after that action has run: a push arriving earlier is cached as
 * one JSON string until "consumeCachedPush", and any other event is dropped.
 */
package cordova.plugin.adobecs;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import com.adobe.marketing.mobile.AdobeCallback;
import com.adobe.marketing.mobile.Campaign;
import com.adobe.marketing.mobile.Identity;
import com.adobe.marketing.mobile.Lifecycle;
import com.adobe.marketing.mobile.LoggingMode;
import com.adobe.marketing.mobile.MobileCore;
import com.adobe.marketing.mobile.Signal;
import com.adobe.marketing.mobile.UserProfile;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import cordova.plugin.adobecs.interfaces.TokenListeners;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdobeCS extends CordovaPlugin {

  public static final String TAG = "AdobeCS";
  protected Context context;
  /**
   * Event names become the first element of each event array that dispatchJSEvent sends, so the
   * web layer must listen for these exact strings.
   */
  public static String notificationEventName = "notification";

  public static String onGetTokenEventName = "onGetToken";
  public static String tokenRefreshEventName = "tokenRefresh";

  /**
   * Stored by "startJsEventBridge" and never given a final result, so it stays open to carry every
   * later event. It is static so the static senders can reach it, and onDestroy clears it.
   */
  protected static CallbackContext jsEventBridgeCallbackContext;
  /**
   * Holds the callback of the one pending permission request, from requestPushPermission until
   * onRequestPermissionResult answers it; a second request made before the answer replaces the
   * first callback.
   */
  protected static CallbackContext pushPermissionCallbackContext;

  /**
   * JSON text of the last push built while no bridge existed; a newer push overwrites it, and it
   * is cleared once delivered.
   */
  protected static String pushReceivedBeforeJsBridgeReady;

  // To Manage notification permission
  final int PUSH_PERMISSION_REQUEST_CODE = 110;

  /**
   * Default channel values, replaced in InitAdobeSDK by the manifest meta-data
   * NOTIFICATIONS_CHANNEL_ID and NOTIFICATIONS_CHANNEL_NAME when present.
   */
  private static String ChannelID = "my-channel-id";

  private static String ChannelNAME = "Notifications";

  @Override
  public void initialize(CordovaInterface cordova, CordovaWebView webView) {
    super.initialize(cordova, webView);
  }

  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Replacing the activity's intent makes later getIntent reads, such as getPushIntentTrack, see
    // the intent that brought the app forward instead of the one it launched with.
    cordova.getActivity().setIntent(intent);
  }

  /**
   * Returns true for every action, known or not, so Cordova never reports an invalid action; an
   * unknown action just leaves its callback unanswered.
   */
  @Override
  public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
      throws JSONException {

    if (action.equals("ready")) {
      callbackContext.success(); // Thread-safe.
    } else if (action.equals("startJsEventBridge")) {
      // setting this callbackContext gives access to the plugins fireEvent
      // function.
      jsEventBridgeCallbackContext = callbackContext;

    } else if (action.equals("hasPushPermission")) {
      // The check runs on a pool thread and answers with a boolean, either the app-wide
      // notification switch or the runtime permission.
      cordova
          .getThreadPool()
          .execute(
              () -> {
                try {
                  callbackContext.sendPluginResult(
                      new PluginResult(
                          PluginResult.Status.OK,
                          // Below API 33 there is no runtime permission: the app's notification setting answers.
                          Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                              ? NotificationManagerCompat.from(cordova.getActivity()).areNotificationsEnabled()
                              : cordova.hasPermission(Manifest.permission.POST_NOTIFICATIONS)));
                } catch (Exception e) {
                  callbackContext.error(e.getMessage());
                }
              });
    } else if (action.equals("requestPushPermission")) {
      // Runs on the UI thread; an exception thrown while starting the request goes back as an
      // error, while the user's answer arrives later through onRequestPermissionResult.
      cordova
          .getActivity()
          .runOnUiThread(
              new Runnable() {
                public void run() {
                  try {
                    requestPushPermission(callbackContext);
                  } catch (Exception e) {
                    callbackContext.error(e.getMessage());
                  }
                }
              });
    } else if (action.equals("consumeCachedPush")) {

      // Only one payload is ever cached. A later push received before the bridge is ready
      // overwrites it. It stays cached until the event bridge is there to take it.
      if (AdobeCS.pushReceivedBeforeJsBridgeReady != null && AdobeCS.jsEventBridgeCallbackContext != null) {
        // This action sends nothing to its own callback; the cached payload travels over the event
        // bridge instead.
        Log.d(
            TAG,
            "consumeCachedPush - messaggio in cache inviato all'app ->"
                + AdobeCS.pushReceivedBeforeJsBridgeReady);

        try {
          dispatchJSEvent(
              notificationEventName,
              AdobeCS.pushReceivedBeforeJsBridgeReady,
              AdobeCS.jsEventBridgeCallbackContext);
          // The cache is cleared only after a dispatch that did not throw, so a failed dispatch
          // leaves the payload for a later call.
          AdobeCS.pushReceivedBeforeJsBridgeReady = null;
        } catch (Exception e) {
          Log.e(TAG, e.getMessage());
        }
      }

    } else if (action.equals("setLoggingLevel")) {
      // A missing first argument throws JSONException out of execute; a value other than the four
      // names leaves the log level unchanged, and no result is sent either way.
      String logLevelValue = args.getString(0);
      if (logLevelValue.equals("VERBOSE")) {
        MobileCore.setLogLevel(LoggingMode.VERBOSE);
      } else if (logLevelValue.equals("DEBUG")) {
        MobileCore.setLogLevel(LoggingMode.DEBUG);
      } else if (logLevelValue.equals("ERROR")) {
        MobileCore.setLogLevel(LoggingMode.ERROR);
      } else if (logLevelValue.equals("WARNING")) {
        MobileCore.setLogLevel(LoggingMode.WARNING);
      }
    } else if (action.equals("getToken")) {
      // The token lookup is started from the UI thread; its result comes back asynchronously
      // through the getToken adapter below.
      cordova.getActivity().runOnUiThread(
          new Runnable() {
            public void run() {
              getToken(callbackContext);
            }
          });

    } else if (action.equals("collectPII")) {
      // Throws JSONException out of execute when the first argument is not a JSON object.
      JSONObject acsPIIMap = args.getJSONObject(0);
      collectPII(acsPIIMap, callbackContext);
    } else if (action.equals("createNotificationChannel")) {
      cordova.getActivity().runOnUiThread(
          new Runnable() {
            public void run() {
              // The channel creator gets the activity context and the raw args, and answers the
              // callback itself.
              FCMPluginChannelCreator fcmPluginChannelCreator =
                       new FCMPluginChannelCreator(getContext());
              fcmPluginChannelCreator.createNotificationChannel(callbackContext, args);
            }
          });

    } else if (action.equals("clearAllNotifications")) {
      cordova
          .getThreadPool()
          .execute(
              new Runnable() {
                public void run() {
                  try {
                    NotificationManager notificationManager =
                        (NotificationManager)
                            cordova.getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                    // NotificationManager.cancelAll removes every notification this app has
                    // posted; success is sent only after it returns.
                    notificationManager.cancelAll();

                    callbackContext.success();
                  } catch (Exception e) {
                    callbackContext.error(e.getMessage());
                  }
                }
              });
    }

    return true;
  }

  /*  PUSH PERMISSSIONS */

  public static void cleanReceivedIntent(Activity currentActivity) {
        // Removes each extra from the current intent, so a later getPushIntentTrack on the same
        // intent finds no delivery IDs and tracks nothing.
        if (currentActivity.getIntent().getExtras() != null) {
          for (String key : currentActivity.getIntent().getExtras().keySet()) {

            currentActivity.getIntent().removeExtra(key);

          }
        }

  }

  /**
   * Expects the current intent to have extras, each value turned to text with toString. When
   * "af_consumed" is present, it returns without tracking or clearing. Otherwise it tracks the
   * click and empties the extras, so a second call tracks nothing: TrackNotificationClick then
   * gets an empty bundle with no _dId.
   */
  public static void getPushIntentTrack(Activity currentActivity) {

    Map<String, String> params = new HashMap<String, String>();

    for (String key : currentActivity.getIntent().getExtras().keySet()) {
      params.put(key, currentActivity.getIntent().getExtras().get(key).toString());
    }

    // if the 'af_consumed' flag is present the push was already handled
    if (params.containsKey("af_consumed")) {
      return;
    }

    TrackNotificationClick(currentActivity.getIntent().getExtras());

    cleanReceivedIntent(currentActivity);

  }

  private static void dispatchJSEvent (String eventName, String jsonBody, CallbackContext jsEventBridgeCallbackContext) throws Exception{

    // The body is inserted raw, so jsonBody must already be valid JSON text; for example eventName
    // "onGetToken" and body "\"abc\"" give ["onGetToken","abc"].
    String eventMessageStr =  "[\"" + eventName + "\"," + jsonBody + "]";

    PluginResult result = new PluginResult(PluginResult.Status.OK, eventMessageStr);
    // keepCallback leaves the bridge callback open after this result, so further events can use
    // it.
    result.setKeepCallback(true);

    
    // With no bridge the result is dropped silently; sendPushPayload checks for the bridge first
    // and caches instead, while token events are simply lost.
    if (jsEventBridgeCallbackContext == null) return;
    
    jsEventBridgeCallbackContext.sendPluginResult(result);
  }



  /**
   * Below API 33 it answers with the string "CUSTOM_CONFIRM_REQUIRED". On 33 or higher, when the
   * permission is already held, it answers true. Otherwise it stores the callback in the static
   * field and asks the system. The parameter shadows the static field, hence the AdobeCS prefix
   * when storing it.
   */
  public void requestPushPermission(CallbackContext pushPermissionCallbackContext){
    
    Log.d(TAG, "requestPushPermission");
    
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
      Log.d(TAG, "requestPushPermission: SDK < 33 -> CUSTOM_CONFIRM_REQUIRED");
      pushPermissionCallbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, "CUSTOM_CONFIRM_REQUIRED"));
      return;

    } else {

      // Check whether POST_NOTIFICATION permission has been granted or not
      if (!cordova.hasPermission(Manifest.permission.POST_NOTIFICATIONS)) {
        
        Log.d(TAG, "requestPushPermission (SDK >= 33) -> push non permesse -> richiesta autorizzazione nativa.");

        // è temporaneo e quindi da salvare in
        // l'app non gestisce l'asincroni di richiesta permesso 
        AdobeCS.pushPermissionCallbackContext = pushPermissionCallbackContext;
        
        // Passing this plugin and the request code makes Cordova route the user's answer to this
        // plugin's onRequestPermissionResult with the same code.
        this.cordova.requestPermission(this, PUSH_PERMISSION_REQUEST_CODE, Manifest.permission.POST_NOTIFICATIONS);

      } else {
        Log.d(TAG, "requestPushPermission (SDK >= 33) -> push già abilitate -> nessun permesso richiesto");
        pushPermissionCallbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, true));
        return;

      }
    }
  }


  @Override 
  public void onRequestPermissionResult(int requestCode, String[] permissions,
                            int[] grantResults) throws JSONException
  {

      // Results for any other request code are ignored here.
      if(requestCode == this.PUSH_PERMISSION_REQUEST_CODE) {
        PluginResult result;

        // Only one permission is requested under this code, so the first entry is the only result;
        // an interrupted request gives none, which counts as refused.
        boolean userAccept = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
    
        // notifica risultato User Accept al web layer
        result = new PluginResult(PluginResult.Status.OK, userAccept);
        // The stored callback is answered once with the boolean and then cleared, so a stray
        // second result would fail on the null field.
        pushPermissionCallbackContext.sendPluginResult(result);
        pushPermissionCallbackContext = null;

        // After a grant the token is fetched again and sent as an onGetToken event, so the web
        // layer learns the token right after enabling push; a failed fetch is only logged.
        if (userAccept) {


          // Returns an instance of FirebaseMessaging
          FirebaseMessaging.getInstance().getToken()
          .addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
              if (!task.isSuccessful()) {

                Log.e(TAG, "Recupero Token 'post permessi' fallito ->" + task.getException().getMessage());

                return;
              }


              // Get token
              String token = task.getResult();

              Log.d(TAG, "Token recuperato con permessi abilitati ->" + token);

              sendGetToken(token);
            }
          });
        }
        else {
          Log.e(TAG, "Utente ha scelto di non abilitare le push - response:"+Arrays.toString(grantResults));
          return;
        }

      }

  }

  /**
   * Registers the new token with the Adobe SDK, then emits both tokenRefresh and onGetToken; both
   * events are dropped when the bridge is not set.
   */
  public static void onNewToken(String token) {
    setPushIdentifier(token);
    AdobeCS.sendTokenRefresh(token); 
    AdobeCS.sendGetToken(token); 
  }

  /*  GESTIONE TOKEN */

  private static JSONObject exceptionToJson(Exception e) throws JSONException {

    // Builds the error object with an anonymous JSONObject subclass whose initializer block fills
    // it: message, exception class name and the stack trace as one string.
    return new JSONObject() {
      {
        put("message", e.getMessage());
        put("cause", e.getClass().getName());
        put("stacktrace", Arrays.toString(e.getStackTrace()));
      }
    };
  }

  /**
   * Copies each web key as a string, then adds the device fields. The device fields come later, so
   * they overwrite web keys of the same name: a web "deviceId" is replaced by the ANDROID_ID
   * value. The merged map goes to MobileCore.collectPii. Any failure, including a non-object
   * value, is logged and sent back as an error.
   */
  public void collectPII(JSONObject acsPIIMap, CallbackContext callbackContext) {



    try {

      Map<String, String> pii = new HashMap<String, String>();

      Iterator<String> keys = acsPIIMap.keys();

      while (keys.hasNext()) {
        String key = keys.next();
       
        pii.put(key, acsPIIMap.getString(key));

      }

      String androidId = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID); 

      pii.put("deviceBrand", Build.BRAND);
      pii.put("deviceId", androidId);
      pii.put("deviceManufacturer", Build.MANUFACTURER);
      pii.put("deviceModel", Build.DEVICE);
      pii.put("deviceName", Build.MODEL);
      pii.put("systemLanguage", Locale.getDefault().getDisplayLanguage());
      pii.put("systemName", "Android");
      pii.put("systemVersion", Build.VERSION.RELEASE);

      MobileCore.collectPii(pii);

      callbackContext.success();

    } catch (Exception e) {
      Log.e(TAG, e.getMessage());
      callbackContext.error(e.getMessage());
    }
  }

/**
 * Channel values are readable from anywhere, but only InitAdobeSDK changes them through the
 * private setters.
 */
public static String getChannelID() {
  return ChannelID;
}

private static void setChannelID(String ID) {
  ChannelID = ID;
}

public static String getChannelNAME() {
  return ChannelNAME;
}

private static void setChannelNAME(String NAME) {
  ChannelNAME = NAME;
}

  

  /**
   * Looks up the string resource "android_environmentID" by name at run time; when it is absent,
   * getIdentifier gives 0 and getString throws Resources.NotFoundException rather than returning
   * null.
   */
  public static String GetEnvID(Context context) {
   int resourceId = context.getResources().getIdentifier("android_environmentID", "string", context.getPackageName());
   return context.getString(resourceId);
  }

  /**
   * Reads the "android_pkey" string resource the same way and merges it into the SDK configuration
   * as "campaign.pkey"; a missing resource throws out of this method.
   */
  public static void UpdateCampaignPkey(Context context) {
    
    int keyResourceId = context.getResources().getIdentifier("android_pkey", "string", context.getPackageName());
      
    final String pkey = context.getString(keyResourceId);
    MobileCore.updateConfiguration(new HashMap<String, Object>() {
      {
        put("campaign.pkey", pkey);
      }
    });
      
  }
  

  public static void InitAdobeSDK(Application application, Context context) {



    // The application is handed to MobileCore before any extension is registered or the SDK is
    // started.
    MobileCore.setApplication(application);
    // abilitare consigliato solo in sviluppo
    MobileCore.setLogLevel(LoggingMode.VERBOSE);

    // start del sdk principale

    String AdobeApiKey = "";

    try {
      PackageManager pm = application.getPackageManager();
      ApplicationInfo ai =
          pm.getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
      Bundle bundle = ai.metaData;

      // If this lookup throws, AdobeApiKey keeps its initial value, and the channel settings below
      // are skipped too because they share this try.
      AdobeApiKey = GetEnvID(context);

         if (AdobeApiKey == null) {
          Log.e(TAG, "Don't forget to configure <meta-data android:name=\"ADOBE_ENVIRONMENT_ID\" android:value=\"******\"/> in your AndroidManifest.xml file.");
         }

      // When the manifest has no meta-data, the bundle is null; the exception lands in the catch
      // below, and the default channel values stay.
      String ChannelId = bundle.getString("NOTIFICATIONS_CHANNEL_ID");
      if (ChannelId != null) {  
        setChannelID(ChannelId);
      }

      String ChannelName = bundle.getString("NOTIFICATIONS_CHANNEL_NAME");
      if (ChannelName != null) {  
        setChannelNAME(ChannelName);
      }

    } catch (Exception e) {
      Log.e(TAG, "Don't forget to configure <meta-data android:name=\"ADOBE_ENVIRONMENT_ID\" android:value=\"******\"/> in your AndroidManifest.xml file.");
    }

    try {
      // All five extensions are registered before MobileCore.start is called; a failure here skips
      // start and is only logged.
      Campaign.registerExtension();
      UserProfile.registerExtension();
      Identity.registerExtension();
      Lifecycle.registerExtension();
      Signal.registerExtension();


      // The anonymous callback can capture only effectively final locals, and AdobeApiKey is
      // reassigned above, so a final copy is made.
      final String finalAdobeApiKey = AdobeApiKey;

      MobileCore.start(
          new AdobeCallback() {
            @Override
            public void call(Object o) {
              MobileCore.configureWithAppID(finalAdobeApiKey);
            }
          });
    } catch (Exception e) {
      Log.e("InitAdobeSDK", e.getMessage());

    }
  }

  /**
   * On success the token is emitted as an onGetToken event and then passed to the listener; on
   * failure the listener gets the exception as JSON. A second getToken request is started with its
   * own failure listener, which logs and reports errors from that request to the same listener.
   */
  public void getToken(TokenListeners<String, JSONObject> callback) {

    
    try {

      FirebaseMessaging.getInstance().getToken()
          .addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
              if (!task.isSuccessful()) {
                try {
                  callback.error(exceptionToJson(task.getException()));
                } catch (JSONException e) {
                  Log.e(TAG, "Error when parsing json", e);
                }

                return;
              }

              // Token recuperato
              String token = task.getResult();

              AdobeCS.sendGetToken(token);

              callback.success(token);

            }
          });

      FirebaseMessaging.getInstance().getToken()
          .addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
              try {
                Log.e(TAG, "Error retrieving token: ", e);
                callback.error(exceptionToJson(e));
              } catch (JSONException j) {
                Log.e(TAG, "Error when parsing json", j);
              }
            }
          });

    } catch (Exception e) {

      // Catches exceptions thrown while starting the requests; if building the error JSON then
      // fails, nothing is reported.
      Log.w(TAG, "\tError retrieving token", e);
      try {
        callback.error(exceptionToJson(e));
      } catch (JSONException j) {
      }
    }
  
  }

  /**
   * Adapts the Cordova callback to the listener interface: the token goes back as a success
   * string, an error as a JSON object.
   */
  public void getToken(CallbackContext callbackContext) {

    getToken(new TokenListeners<String, JSONObject>() {

      @Override
      public void success(String successArg) {

        callbackContext.success(successArg);
      }

      @Override
      public void error(JSONObject errorArg) {
        callbackContext.error(errorArg);
      }
    });

  };

  /**
   * Tracks delivery only when both _dId and _mId are present. An absent _acsDeliveryTracking
   * counts as "on"; any other value turns tracking off. An empty map does nothing. For example,
   * _dId "D" and _mId "M" send one "tracking" action with deliveryId D, broadlogId M and action
   * "7".
   */
  public static void TrackNotificationData(Map<String, String> notificationFields) {

    try {
      if (notificationFields.size() > 0) {
        String receivedDeliveryID = notificationFields.get("_dId");
        String receivedMessageID = notificationFields.get("_mId");

        String acsDeliveryTracking = notificationFields.get("_acsDeliveryTracking");
        if (acsDeliveryTracking == null) {
          acsDeliveryTracking = "on";
        }

        HashMap<String, String> contextData = new HashMap<>();

        if (receivedDeliveryID != null && receivedMessageID != null) {
          if (acsDeliveryTracking.equals("on")) {
            contextData.put("deliveryId", receivedDeliveryID);
            contextData.put("broadlogId", receivedMessageID);
            contextData.put("action", "7");

            MobileCore.trackAction("tracking", contextData);
          }
        }
      }
    } catch (Exception e) {
      Log.e(TAG, "\tERROR TrackNotificationData: " + e.getMessage());
    }
  }

  /**
   * Uses the same rules as TrackNotificationData, but sends two "tracking" actions from one reused
   * map: first with action "2", then with action overwritten to "1". A null bundle does nothing.
   */
  public static void TrackNotificationClick(Bundle pushData) {

    if (pushData != null

    ) {
      String receivedDeliveryID = pushData.getString("_dId");
      String receivedMessageID = pushData.getString("_mId");

      String _acsDeliveryTracking = pushData.getString("_acsDeliveryTracking");
      if (_acsDeliveryTracking == null) {
        _acsDeliveryTracking = "on";
      }
      HashMap<String, String> contextData = new HashMap<>();

      if (receivedDeliveryID != null && receivedMessageID != null) {
        if (_acsDeliveryTracking.equals("on")) {
          contextData.put("deliveryId", receivedDeliveryID);
          contextData.put("broadlogId", receivedMessageID);

          contextData.put("action", "2");
          MobileCore.trackAction("tracking", contextData);

          contextData.put("action", "1");
          MobileCore.trackAction("tracking", contextData);
        }
      }
    }
  }


  /**
   * Builds {"Notification":[fields],"isClicked":...,"isResumed":...}. An isClicked field with
   * value "true" is lifted to the top level. Any other isClicked value stays among the fields, and
   * the top-level value stays "false". isResumed is "true" when the bridge exists and the payload
   * is sent at once, "false" when it is cached.
   */
  public static void sendPushPayload(Bundle pushData) {

    try {
        Map<String, String> notificationFields = Utils.BundleToMap(pushData);
        String isClickedString = "false"; 

       
        JSONObject callBackData = new JSONObject();
        JSONArray notification = new JSONArray();

        JSONObject notificationObj = new JSONObject();
        
        for (Iterator<String> it = notificationFields.keySet().iterator(); it.hasNext();) {
          String key = it.next();
          if(Objects.equals(key, "isClicked") && Objects.equals(notificationFields.get(key), "true")) {
            isClickedString = "true";
          } else {
            notificationObj.put(key, notificationFields.get(key));
          }
        }

        notification.put(notificationObj);

        callBackData.put("Notification", notification);
        callBackData.put("isClicked", isClickedString);

        if (jsEventBridgeCallbackContext != null) {
          
          callBackData.put("isResumed", "true");
      
          Log.d(TAG, "sendPushPayload() - push inviata all'app -> " + callBackData.toString());
          
          dispatchJSEvent (notificationEventName, callBackData.toString(), jsEventBridgeCallbackContext);
          // Clears any older cached payload after a direct delivery, so consumeCachedPush will not
          // replay it.
          AdobeCS.pushReceivedBeforeJsBridgeReady = null;
          
        } else {

          callBackData.put("isResumed", "false");
          Log.d(TAG, "sendPushPayload() - in cache: non è possibile inviare la push all'app -> " + callBackData.toString());

          // salviamo in locale in attesa del caricamento dell'app
          AdobeCS.pushReceivedBeforeJsBridgeReady = callBackData.toString();
        } 
      
    } catch (Exception e) {
      Log.e(TAG, "\tERROR sendPushPayload: " + e.getMessage());
    }
  }

  public static void sendGetToken(String token) {

    try {
      // The token is wrapped in double quotes so the event body is a JSON string literal.
      dispatchJSEvent (onGetTokenEventName, "\"" + token + "\"", jsEventBridgeCallbackContext);

    } catch (Exception e) {
      Log.e(TAG, "\tERROR sendGetToken: " + e.getMessage());
    }
  }

  public static void sendTokenRefresh(String token) {

    try {
      dispatchJSEvent (tokenRefreshEventName, "\"" + token + "\"", jsEventBridgeCallbackContext);
    } catch (Exception e) {
      Log.e(TAG, "\tERROR sendTokenRefresh: " + e.getMessage());
    }
  }

  public static void setPushIdentifier(String deviceToken) {

    try {
      // Failures from the Adobe SDK are logged and not passed on.
      MobileCore.setPushIdentifier(deviceToken);
    } catch (Exception e) {
      Log.e(TAG, "\tERROR setPushIdentifier: " + e.getMessage());
    }
  }

  /**
   * After the bridge is cleared, token events are dropped and pushes are cached until a new
   * "startJsEventBridge".
   */
  @Override
  public void onDestroy() {
    // when cordova goes down we delete our callback context.
    jsEventBridgeCallbackContext = null;

  }

  /**
   * Prefers the activity's base context when cordova is set and stores it in the field; without
   * cordova it falls back to the stored value and throws when none exists.
   */
  protected Context getContext() {
    this.context =
        cordova != null ? cordova.getActivity().getBaseContext() : this.context;
            if (this.context== null) {
              throw new RuntimeException("The Android Context is required. Verify "
                                         + "if the 'activity' or 'context' are passed by constructor");
        }
        return this.context;
  }
}
