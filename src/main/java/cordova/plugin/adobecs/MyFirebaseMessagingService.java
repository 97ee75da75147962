package cordova.plugin.adobecs;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.dynatrace.android.callback.Callback;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import it.lanvozo.MainActivity;
import it.lanvozo.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Log tag shared by every message this service writes.
     */
    private final static String TAG = "AdobeCS";
    @Override
    public void onNewToken(String token) {
        // New registration tokens are passed to AdobeCS so it always holds the latest one.
        super.onNewToken(token);
        AdobeCS.onNewToken(token);
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        // The data payload, if any, is the base. Title and body from a notification payload are
        // put over any "title" or "body" keys it already had.
        Map<String, String> attributes = new HashMap<>();

        RemoteMessage.Notification notification = remoteMessage.getNotification();
        if(remoteMessage.getData().size() > 0) {
            attributes = remoteMessage.getData();
            Log.w(TAG, "onMessageReceived getData()" + new JSONObject(attributes));
        }
        if (notification != null) {
            Log.w(TAG, "onMessageReceived getNotification()" + new JSONObject(attributes));
            attributes.put("title", notification.getTitle());
            attributes.put("body", notification.getBody());
        }

        //send data to adobe
        AdobeCS.TrackNotificationData(attributes);
        //send to cordova subscriber
        AdobeCS.sendPushPayload(Utils.MapToBundle(attributes));
        //mostra la notifica nel notification center del device
        sendToNotificationCenter(attributes);
    }

    /**
     * Builds and posts a system notification from the message data, with an optional big picture.
     */
    private void sendToNotificationCenter(@NonNull Map<String, String> data) {

        // get notification center
        NotificationManager notificationCenter = (NotificationManager)
                getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Without a manager nothing can be posted, so tracking and the JS dispatch are the only
        // effects.
        if (notificationCenter == null) {
            Log.e(TAG, "NotificationCenter è nullo -> non è possibile esporre la notifica");
            return;
        }

        // The channel must exist before notify(), because the builder below posts to
        // AdobeCS.getChannelID().
        createNotificationChannel(notificationCenter);

        Intent intent = new Intent(this, MainActivity.class);
        Intent intent_dismissed = new Intent(this, NotificationDismessedReceiver.class);

        //aggiungo la flag per mantenere ricevere i nuovi Intent e non ricreare l'activity
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); //CLEAR_TOP cerca l'activity sullo stack e la lancia altrimenti la crea

        // Settiamo il tipo della notifica.
        intent.putExtra("messageType", "push");

        // Settiamo i dati.
        Bundle b = Utils.MapToBundle(data);
        // The same bundle goes to both intents, so the dismiss receiver also sees isClicked set to
        // "true".
        b.putString("isClicked", "true");

        intent.putExtras(b);
        intent_dismissed.putExtras(b);


        // flag presente dalla versione S
        int flag;
        // From Android 12 (API 31) a PendingIntent must declare its mutability, or creating it
        // throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flag = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        } else {
            flag = PendingIntent.FLAG_UPDATE_CURRENT;
        }
        // The notification id is the request code, so each notification keeps its own PendingIntent
        // per kind with its own message; FLAG_UPDATE_CURRENT refreshes only a reused id.
        int notificationId = getCurrentNotificationId();
        PendingIntent contentIntent = PendingIntent.getActivity(this, notificationId, intent, flag);
        PendingIntent deleteIntent = PendingIntent.getBroadcast(getApplicationContext(), notificationId, intent_dismissed, flag);

        // get titolo e body da data
        String title = data.get("title");
        String body = data.get("body");

        // set suono della notifica
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // si prepara notifica
        NotificationCompat.Builder contentNotification = new NotificationCompat.Builder(this, AdobeCS.getChannelID());
        contentNotification.setSmallIcon(R.drawable.ic_notification);

        // set del colore, suono notifica e pending intent
        contentNotification.setColor(getResources().getColor(R.color.primary, null));
        // The notification is removed when tapped. The delete intent fires only on a swipe or
        // clear.
        contentNotification.setAutoCancel(true);
        contentNotification.setContentTitle(title);
        contentNotification.setContentText(body);
        contentNotification.setSound(soundUri);
        contentNotification.setContentIntent(contentIntent);
        contentNotification.setDeleteIntent(deleteIntent);

        // si controlla se la notifica ha media da visualizzare
        String mediaUrl = data.get("media-attachment-url");
        // "media-attachment-url" takes priority. "mediaURL" is read only when the first key is
        // absent.
        if (mediaUrl == null) {
            mediaUrl = data.get("mediaURL");
        }

        // se presente l'immagine viene scaricata
        if (mediaUrl != null) {
            // This is a blocking download on the thread that delivered the message. A null result
            // posts a plain notification.
            Bitmap image = getBitmapFromURL(mediaUrl);

            // l'immagine viene aggiunta alla notifica
            if (image != null) {
                contentNotification.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(image));
            }
        }

        // Failures in build() or notify() are logged and dropped, so the message is not shown.
        try {
            //printa la notifica nel notification center
            notificationCenter.notify(notificationId, contentNotification.build());
        } catch (Exception e) {
            Log.e(TAG, "sendToNotificationCenter: " + e.getMessage());
        }
    }

    /**
     * Returns true only when the channel was created here, and false if it already existed.
     */
    private boolean createNotificationChannel(NotificationManager notificationManager) {
        if (notificationManager.getNotificationChannel(AdobeCS.getChannelID()) != null) {
            Log.d(TAG, "createNotificationChannel: già presente.");
        } else {
            //creo il channel
            NotificationChannel channel = new NotificationChannel(AdobeCS.getChannelID(),
                    AdobeCS.getChannelNAME(), NotificationManager.IMPORTANCE_DEFAULT);

            notificationManager.createNotificationChannel(channel);

            Log.d(TAG, "createNotificationChannel: channel creato");
            return true;
        }
        return false;
    }

    // Effettua il prelievo di una bitmap da internet
    private Bitmap getBitmapFromURL(String src) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(src);
            URLConnection urlConnection = url.openConnection();
            // strumentazione Dynatrace della connessione
            Callback.openConnection(urlConnection);
            // src must be an http or https URL, because this cast accepts only an
            // HttpURLConnection.
            connection = (HttpURLConnection) urlConnection;
            connection.setDoInput(true);
            connection.connect();
            // decodeStream yields null when the body is not a decodable image, and the caller
            // checks for that.
            try (InputStream input = Callback.getInputStream(connection)) {
                return BitmapFactory.decodeStream(input);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    // restituisce il current id della notifica
    private int getCurrentNotificationId() {

        int currentId;
        int maxId = 100;

        SharedPreferences notificationPersistence = this.getSharedPreferences("MyFirebaseMessagingService", Context.MODE_PRIVATE);

        // id dell'ultima notifica
        currentId = notificationPersistence.getInt("com.adobe.classic.notificationNumber", 0);
        // IDs cycle from 1 to 101. A stored 100 returns 101, and a stored 101 resets to 0 and
        // returns 1.
        currentId = currentId > maxId ? 0 : currentId;

        // salva il prossimo id in memoria
        SharedPreferences.Editor editor = notificationPersistence.edit();
        editor.putInt("com.adobe.classic.notificationNumber", currentId + 1);
        // The write is applied asynchronously. Messages arriving close together may read the same
        // stored value.
        editor.apply();

        return currentId + 1;
    }
}
