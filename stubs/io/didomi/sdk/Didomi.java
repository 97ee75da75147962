/*
 * Stand-in for the Didomi consent SDK (io.didomi.sdk), which is not served: a consent service with
 * its own UI, not rebuilt. It becomes ready on the main thread after initialize, shows a plain
 * consent dialog for a small set of purposes and vendors, and keeps the user's choice.
 */
package io.didomi.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import io.didomi.sdk.events.ConsentChangedEvent;
import io.didomi.sdk.events.EventListener;
import io.didomi.sdk.exceptions.DidomiNotReadyException;
import io.didomi.sdk.models.CurrentUserStatus;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Didomi {
    private static final String TAG = "Didomi";
    private static final String[] PURPOSES = {"cookies", "measure_content_performance"};
    private static final String[] VENDORS = {"google", "c:adobe-campaign"};
    private static final long NOTICE_LOAD_MILLIS = 300;
    private static Didomi instance;

    private final List<Runnable> readyCallbacks = new ArrayList<>();
    private final List<EventListener> listeners = new ArrayList<>();
    private boolean ready;
    /**
     * Stays null until the user answers the dialog, and is held only in memory here, whereas the
     * Didomi SDK stores the choice across app launches.
     */
    private Boolean consentGiven;
    private FragmentActivity uiActivity;
    private int logLevel;
    private String selectedLanguage;

    public static synchronized Didomi getInstance() {
        if (instance == null) {
            instance = new Didomi();
        }
        return instance;
    }

    public void setLogLevel(int level) {
        logLevel = level;
    }

    /** Loads the notice asynchronously: the SDK is ready on the main thread once it is loaded. */
    public void initialize(Application application, DidomiInitializeParameters parameters) {
        if (parameters == null) {
            throw new IllegalArgumentException("Didomi initialize parameters are required");
        }
        selectedLanguage = parameters.languageCode;
        if (logLevel <= Log.DEBUG) {
            Log.d(TAG, "initialize notice " + parameters.noticeId);
        }
        // A fixed 300 ms delay on the main looper takes the place of the notice load; the Didomi
        // SDK fetches its configuration instead, and nothing here touches the network.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            ready = true;
            for (Runnable callback : new ArrayList<>(readyCallbacks)) {
                run(callback);
            }
            readyCallbacks.clear();
            if (uiActivity != null && consentGiven == null) {
                showPreferences(uiActivity);
            }
        }, NOTICE_LOAD_MILLIS);
    }

    public boolean isReady() {
        return ready;
    }

    public void onReady(Runnable callback) {
        if (ready) {
            run(callback);
        } else {
            readyCallbacks.add(callback);
        }
    }

    private void run(Runnable callback) {
        try {
            callback.run();
        } catch (Exception e) {
            Log.e(TAG, "onReady callback failed", e);
        }
    }

    /** Shows the consent notice on this activity once ready, while the user has not chosen. */
    public void setupUI(FragmentActivity activity) {
        uiActivity = activity;
        if (ready && consentGiven == null) {
            showPreferences(activity);
        }
    }

    /** The consent dialog, shown on the main thread whatever thread asks for it. */
    public void showPreferences(Activity activity) {
        String language = selectedLanguage == null ? "it" : selectedLanguage;
        boolean english = language.startsWith("en");
        // A plain AlertDialog with fixed purposes and vendors replaces the SDK's own notice
        // screen.
        activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
                .setTitle(english ? "Your privacy" : "La tua privacy")
                .setMessage((english ? "Purposes: " : "Finalità: ") + String.join(", ", PURPOSES)
                        + (english ? "\nVendors: " : "\nFornitori: ") + String.join(", ", VENDORS))
                .setPositiveButton(english ? "Agree" : "Accetto", (dialog, which) -> setConsent(true))
                .setNegativeButton(english ? "Refuse" : "Rifiuto", (dialog, which) -> setConsent(false))
                .show());
    }

    private void setConsent(boolean given) {
        consentGiven = given;
        for (EventListener listener : new ArrayList<>(listeners)) {
            listener.consentChanged(new ConsentChangedEvent());
        }
    }

    public CurrentUserStatus getCurrentUserStatus() throws DidomiNotReadyException {
        if (!ready) {
            throw new DidomiNotReadyException();
        }
        // Every purpose and vendor gets the same flag, which is true only after Agree; the Didomi
        // SDK reports each one as the user chose it.
        boolean enabled = Boolean.TRUE.equals(consentGiven);
        Map<String, CurrentUserStatus.PurposeStatus> purposes = new LinkedHashMap<>();
        for (String id : PURPOSES) {
            purposes.put(id, new CurrentUserStatus.PurposeStatus(enabled));
        }
        Map<String, CurrentUserStatus.VendorStatus> vendors = new LinkedHashMap<>();
        for (String id : VENDORS) {
            vendors.put(id, new CurrentUserStatus.VendorStatus(enabled));
        }
        return new CurrentUserStatus(purposes, vendors);
    }

    public void updateSelectedLanguage(String languageCode) {
        selectedLanguage = languageCode;
    }

    public void addEventListener(EventListener listener) {
        listeners.add(listener);
    }
}
