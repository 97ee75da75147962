package it.lanvozo;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.adobe.marketing.mobile.MobileCore;
import com.dynatrace.android.callback.Callback;

import cordova.plugin.adobecs.AdobeCS;
import cordova.plugin.didomi.DidomiHelper;
import cordova.plugin.didomi.DidomiPlugin;

import io.didomi.sdk.Didomi;

/**
 * Listens to its own activity callbacks. Only created and resumed do any work.
 */
public class MyApplication extends Application implements Application.ActivityLifecycleCallbacks {
    public static final String TAG = "MyApplication";

    @Override
    public void onCreate() {
        Callback.onCreate(this);
        super.onCreate();

        registerActivityLifecycleCallbacks(this);
        Log.d(TAG, "onCreate()");

        // Consent SDK failures are only logged, so the Adobe setup below still runs.
        try {
            Didomi.getInstance().setLogLevel(DidomiHelper.GetLogLevel(getApplicationContext()));
            Didomi.getInstance().initialize(this, DidomiHelper.GetInitializeParameters(getApplicationContext()));
            // A plugin not loaded yet (the process started for a push) picks the ready SDK up
            // in its initialize.
            Didomi.getInstance().onReady(() -> {
                if (DidomiPlugin.instance != null)
                    DidomiPlugin.instance.onSDKReady();
            });

        } catch (Exception e) {
            Log.e(TAG, "Error while initializing the Didomi SDK", e);
        }

        AdobeCS.InitAdobeSDK(this, getApplicationContext());
    }

    // start ActivityLifecycleCallbacks
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // The consent UI is attached only to MainActivity.
        if (activity instanceof MainActivity)
            Didomi.getInstance().setupUI((FragmentActivity) activity);
    }

    @Override
    public void onActivityStarted(Activity activity) { }

    @Override
    public void onActivityStopped(Activity activity) { }

    @Override
    public void onActivityPaused(Activity activity) { }

    @Override
    public void onActivityDestroyed(Activity activity) { }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

    @Override
    public void onActivityResumed(Activity activity) {
        // Adobe lifecycle and push handling run on every MainActivity resume and for no other
        // activity.
        if (activity instanceof MainActivity){
            Log.d(TAG, "onActivityResumed()");

            MobileCore.setApplication(MobileCore.getApplication());
            MobileCore.lifecycleStart(null);

            // gestione messaggi Push di Adobe
            if (activity.getIntent() != null && activity.getIntent().getExtras() != null) {
                Bundle extras = activity.getIntent().getExtras();
                // Comparing from the literal also covers a missing messageType, which yields null.
                if ("push".equals(extras.get("messageType"))) {
                    // L'utente ha interagito con una notifica push
                    Log.d(TAG, "onActivityResumed() - intent con push -> invio e reset dell' extras");
                    // Extras are cleared after tracking, so a later resume with the same intent
                    // does not report the push again. The local extras still holds the bundle read
                    // above.
                    AdobeCS.getPushIntentTrack(activity);
                    activity.getIntent().replaceExtras(new Bundle());

                    AdobeCS.sendPushPayload(extras);
                }
            }
        }
    }
    // end ActivityLifecycleCallbacks
}
