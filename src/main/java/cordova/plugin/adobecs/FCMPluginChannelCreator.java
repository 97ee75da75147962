/*
 * Turns the first element of a Cordova argument array into an Android notification channel and
 * reports the outcome through the callback. Bad input is reported as callbackContext.error with
 * the exception message, and no channel is created; for example, a missing "name" raises a
 * JSONException before the NotificationManager is reached.
 */
package cordova.plugin.adobecs;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates the notification channel that the web layer describes: {"id", "name"} and, when given,
 * "importance" and "description".
 */
public class FCMPluginChannelCreator {
    private final Context context;

    public FCMPluginChannelCreator(Context context) {
        this.context = context;
    }

    public void createNotificationChannel(CallbackContext callbackContext, JSONArray args) {
        try {
            // Throws JSONException when the array is empty or its first element is not an object,
            // which lands in the error branch below.
            JSONObject options = args.getJSONObject(0);
            // getString makes "id" and "name" mandatory, while a missing "importance" falls back
            // to IMPORTANCE_DEFAULT.
            NotificationChannel channel = new NotificationChannel(options.getString("id"),
                    options.getString("name"),
                    options.optInt("importance", NotificationManager.IMPORTANCE_DEFAULT));
            if (options.has("description")) {
                channel.setDescription(options.getString("description"));
            }
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
            callbackContext.success();
        } catch (JSONException | IllegalArgumentException e) {
            Log.e(AdobeCS.TAG, "createNotificationChannel *** fallito ***: " + e.getMessage());
            callbackContext.error(e.getMessage());
        }
    }
}
