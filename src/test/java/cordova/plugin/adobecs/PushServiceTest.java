/*
 * Robolectric tests of MyFirebaseMessagingService. They cover token refresh, the delivery and
 * click tracking seen in the Adobe SDK log, the notification posted for each push, and the events
 * sent to the web layer through startJsEventBridge. A local HttpServer serves an image so that the
 * picture of a push is fetched over real HTTP.
 */
package cordova.plugin.adobecs;

import static cordova.plugin.adobecs.AdobeCSTest.receivePush;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.service.notification.StatusBarNotification;

import com.sun.net.httpserver.HttpServer;

import it.lanvozo.AppTestBase;
import it.lanvozo.MainActivity;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class PushServiceTest extends AppTestBase {

    /**
     * Asserts exactly one active notification, so it suits only tests that post a single push.
     */
    private Notification postedNotification() {
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, notifications.getActiveNotifications().length);
        return notifications.getActiveNotifications()[0].getNotification();
    }

    @Test
    public void newTokenSetsPushIdentifierAndIsSentToTheWebLayer() throws Exception {
        start();
        String bridge = exec("AdobeCS", "startJsEventBridge", "[]");
        // A new token sets the Adobe push identifier and is sent to the bridge as both
        // tokenRefresh and onGetToken.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("tok-1");
        assertTrue(logs("AdobeMobileCore").contains("setPushIdentifier tok-1"));
        assertTrue(plain(await(bridge)).contains("[\"tokenRefresh\",\"tok-1\"]"));
        assertTrue(plain(await(bridge)).contains("[\"onGetToken\",\"tok-1\"]"));
    }

    @Test
    public void receivedPushIsTrackedSentAndShownWithItsPicture() throws Exception {
        // Port 0 lets the system pick a free port, which is read back when building the picture
        // URL.
        HttpServer images = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/ic_notification.png"));
        images.createContext("/promo.png", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        images.start();
        start();
        String bridge = exec("AdobeCS", "startJsEventBridge", "[]");
        try {
            receivePush("_dId", "d1", "_mId", "m1", "title", "Ciao", "body", "Treno in arrivo",
                    "media-attachment-url", "http://localhost:" + images.getAddress().getPort() + "/promo.png");
        } finally {
            // The server stops as soon as receivePush returns, yet EXTRA_PICTURE is asserted
            // later, so the picture is fetched within onMessageReceived.
            images.stop(0);
        }
        // The logged trackAction line pairs _mId m1 with broadlogId and _dId d1 with deliveryId.
        assertTrue(logs("AdobeMobileCore").contains("trackAction tracking {action=7, broadlogId=m1, deliveryId=d1}"));
        assertTrue(plain(await(bridge)).contains("\"body\":\"Treno in arrivo\""));

        Notification notification = postedNotification();
        assertEquals("lanvozo-push", notification.getChannelId());
        assertEquals("Ciao", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Treno in arrivo", notification.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(notification.extras.containsKey(Notification.EXTRA_PICTURE));
        // Tapping opens MainActivity with messageType "push", the push extras and isClicked
        // "true".
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("push", tap.getStringExtra("messageType"));
        assertEquals("d1", tap.getStringExtra("_dId"));
        assertEquals("true", tap.getStringExtra("isClicked"));
        // Dismissal is a broadcast to NotificationDismessedReceiver.
        Intent dismissed = shadowOf(notification.deleteIntent).getSavedIntent();
        assertEquals(NotificationDismessedReceiver.class.getName(), dismissed.getComponent().getClassName());
        assertTrue(shadowOf(notification.deleteIntent).isBroadcast());
    }

    @Test
    public void eachNotificationOpensWithItsOwnMessage() throws Exception {
        start();
        receivePush("_dId", "d1", "_mId", "m1", "title", "Primo");
        receivePush("_dId", "d2", "_mId", "m2", "title", "Secondo");
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(2, notifications.getActiveNotifications().length);
        for (StatusBarNotification posted : notifications.getActiveNotifications()) {
            Notification notification = posted.getNotification();
            // Notifications are told apart by title; each one's tap and delete intents must carry
            // its own _dId, not the last push's.
            String deliveryId = "Primo".equals(notification.extras.getString(Notification.EXTRA_TITLE)) ? "d1" : "d2";
            assertEquals(deliveryId, shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("_dId"));
            assertEquals(deliveryId, shadowOf(notification.deleteIntent).getSavedIntent().getStringExtra("_dId"));
        }
    }

    @Test
    public void deliveryTrackingOffTracksNothing() throws Exception {
        start();
        // With _acsDeliveryTracking "off" no trackAction is logged, but the notification is still
        // posted.
        receivePush("_dId", "d1", "_mId", "m1", "_acsDeliveryTracking", "off", "title", "Ciao");
        assertTrue(logs("AdobeMobileCore").stream().noneMatch(line -> line.startsWith("trackAction")));
        assertEquals("Ciao", postedNotification().extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void resumeFromTheNotificationTracksTheClickAndSendsThePush() throws Exception {
        start();
        String bridge = exec("AdobeCS", "startJsEventBridge", "[]");
        receivePush("_dId", "d1", "_mId", "m1", "title", "Ciao");
        await(bridge);
        Intent tap = shadowOf(postedNotification().contentIntent).getSavedIntent();
        ShadowLog.clear();
        // Pausing and then resuming with the tap intent reproduces opening the app from the
        // notification.
        controller.pause().newIntent(tap).resume();
        // The first log line is skipped; the two trackAction lines for the click follow in this
        // order.
        assertEquals(List.of("trackAction tracking {action=2, broadlogId=m1, deliveryId=d1}",
                "trackAction tracking {action=1, broadlogId=m1, deliveryId=d1}"),
                logs("AdobeMobileCore").subList(1, 3));
        // The plugin empties the intent's extras once it has handled the push.
        assertTrue(activity.getIntent().getExtras().isEmpty());
        String event = plain(await(bridge));
        assertTrue(event, event.contains("\"_dId\":\"d1\"") && event.contains("\"isClicked\":\"true\",\"isResumed\":\"true\""));
    }
}
