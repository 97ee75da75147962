/*
 * Robolectric tests of the AdobeCS Cordova plugin, driven through exec and await, with the answers
 * checked as strings. Events reach the web layer only through the open startJsEventBridge call, so
 * each test opens the bridge before the event it awaits. Pushes enter through
 * MyFirebaseMessagingService via receivePush. Calls into the Adobe SDK are checked as lines of
 * logs("AdobeMobileCore").
 */
package cordova.plugin.adobecs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import it.lanvozo.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class AdobeCSTest extends AppTestBase {

    /**
     * The arguments alternate key and value; for example, ("_dId","d1","_mId","m1") gives a
     * two-entry message. An odd count throws on the last key. PushServiceTest reuses this helper.
     */
    static void receivePush(String... keysAndValues) {
        Bundle message = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            message.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(message));
    }

    @Test
    public void pushAfterStartJsEventBridgeReachesTheWebLayer() throws Exception {
        start();
        assertTrue(await(exec("AdobeCS", "ready", "[]")).contains(",true,1,"));
        String bridge = exec("AdobeCS", "startJsEventBridge", "[]");
        // A push arriving while the bridge is open is sent as a "notification" event with
        // isClicked "false" and isResumed "true".
        receivePush("_dId", "d1", "_mId", "m1", "gcm.notification.title", "Ciao", "gcm.notification.body", "Treno in arrivo");
        String event = plain(await(bridge));
        assertTrue(event, event.contains("[\"notification\",{\"Notification\":[{"));
        assertTrue(event, event.contains("\"title\":\"Ciao\""));
        assertTrue(event, event.contains("\"isClicked\":\"false\",\"isResumed\":\"true\"}]"));
    }

    @Test
    public void pushBeforeTheBridgeIsCachedForConsumeCachedPush() throws Exception {
        start();
        // A push received before the bridge exists is held; consumeCachedPush after the bridge
        // delivers it with isResumed "false".
        receivePush("_dId", "d1", "_mId", "m1");
        String bridge = exec("AdobeCS", "startJsEventBridge", "[]");
        exec("AdobeCS", "consumeCachedPush", "[]");
        String event = plain(await(bridge));
        assertTrue(event, event.contains("\"_dId\":\"d1\"") && event.contains("\"isResumed\":\"false\""));
    }

    @Test
    public void setLoggingLevelReachesMobileCoreForKnownLevelsOnly() throws Exception {
        start();
        // Clearing the log leaves only this test's lines, showing that the unknown level "LOUD"
        // produces no setLogLevel call.
        ShadowLog.clear();
        exec("AdobeCS", "setLoggingLevel", "[\"DEBUG\"]");
        exec("AdobeCS", "setLoggingLevel", "[\"LOUD\"]");
        assertEquals(java.util.List.of("setLogLevel DEBUG"), logs("AdobeMobileCore"));
    }

    /** The system's answer to the activity's permission request, delivered as Android does. */
    private void answerPermissionRequest(int grantResult) {
        // Fails unless the last permission the activity requested is POST_NOTIFICATIONS.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {grantResult});
        // Delivers the answer the way Android does, through
        // Activity.dispatchRequestPermissionsResult called by reflection with the request's own
        // code; run() then processes the work it queues.
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, request.requestCode), ClassParameter.from(Intent.class, answer));
        run();
    }

    @Test
    public void pushPermissionIsRequestedFromTheSystem() throws Exception {
        start();
        String bridge = exec("AdobeCS", "startJsEventBridge", "[]");
        assertTrue(await(exec("AdobeCS", "hasPushPermission", "[]")).contains("[false]"));

        String denied = exec("AdobeCS", "requestPushPermission", "[]");
        answerPermissionRequest(PackageManager.PERMISSION_DENIED);
        assertTrue(await(denied).contains("[false]"));

        String granted = exec("AdobeCS", "requestPushPermission", "[]");
        // The permission is granted in the shadow application before the answer arrives, so the
        // later hasPushPermission check also sees it.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        answerPermissionRequest(PackageManager.PERMISSION_GRANTED);
        assertTrue(await(granted).contains("[true]"));
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        // After the grant, the plugin sends the current FirebaseMessaging token as onGetToken on
        // the bridge.
        assertTrue(plain(await(bridge)).contains("[\"onGetToken\",\"" + token + "\"]"));
        assertTrue(await(exec("AdobeCS", "hasPushPermission", "[]")).contains("[true]"));
    }

    @Test
    public void belowApi33HasPushPermissionAnswersWhetherNotificationsAreEnabled() throws Exception {
        start();
        // On API 32 the answer follows whether notifications are enabled, which is true by default
        // and false once disabled.
        onApiLevel(32, () -> assertTrue(await(exec("AdobeCS", "hasPushPermission", "[]")).contains("[true]")));
        shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        onApiLevel(32, () -> assertTrue(await(exec("AdobeCS", "hasPushPermission", "[]")).contains("[false]")));
    }

    @Test
    public void getTokenAnswersAndSendsOnGetToken() throws Exception {
        start();
        String bridge = exec("AdobeCS", "startJsEventBridge", "[]");
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        assertTrue(await(exec("AdobeCS", "getToken", "[]")).contains("[\"" + token + "\"]"));
        assertTrue(plain(await(bridge)).contains("[\"onGetToken\",\"" + token + "\"]"));
    }

    @Test
    public void collectPIIHandsCallerAndDeviceFieldsToAdobe() throws Exception {
        start();
        assertTrue(await(exec("AdobeCS", "collectPII", "[{\"email\":\"a@b.it\"}]")).contains(",true,1,"));
        // The logged collectPii line carries the caller's email together with systemName and
        // deviceModel that the plugin adds.
        String pii = logs("AdobeMobileCore").stream().filter(line -> line.startsWith("collectPii")).findFirst().get();
        assertTrue(pii, pii.contains("email=a@b.it") && pii.contains("systemName=Android") && pii.contains("deviceModel="));
    }

    @Test
    public void createNotificationChannelCreatesTheDescribedChannel() throws Exception {
        start();
        assertTrue(await(exec("AdobeCS", "createNotificationChannel", "[{\"id\":\"news\",\"name\":\"News\",\"importance\":4}]")).contains(",true,1,"));
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("News", notifications.getNotificationChannel("news").getName());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, notifications.getNotificationChannel("news").getImportance());
        // Without "name" the call fails and no "sport" channel exists afterwards.
        assertTrue(await(exec("AdobeCS", "createNotificationChannel", "[{\"id\":\"sport\"}]")).contains(",false,9,"));
        assertEquals(null, notifications.getNotificationChannel("sport"));
    }

    @Test
    public void clearAllNotificationsRemovesPostedNotifications() throws Exception {
        start();
        receivePush("gcm.notification.title", "Ciao");
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The push with a title posts exactly one notification, which clearAllNotifications
        // removes.
        assertEquals(1, notifications.getActiveNotifications().length);
        assertTrue(await(exec("AdobeCS", "clearAllNotifications", "[]")).contains(",true,1,"));
        assertEquals(0, notifications.getActiveNotifications().length);
    }
}
