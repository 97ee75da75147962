package cordova.plugin.adobecs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Target of the delete intent of the push notifications (swipe or clear): it receives the push
 * extras and records the dismissal in the log.
 */
public class NotificationDismessedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(AdobeCS.TAG, "NotificationDismessedReceiver - notifica rimossa -> " + Utils.BundleToMap(intent.getExtras()));
    }
}
