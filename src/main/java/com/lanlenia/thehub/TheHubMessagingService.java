/*
 * Receives Firebase Cloud Messaging messages and passes each one to NotificationHandler as a
 * NotificationDTO. Its command is the message text and its id is the Id value from the data
 * payload. The text comes from the data payload's message key and falls back to the notification
 * payload's body. createNotification separately posts a system notification with the default sound
 * that opens MainActivity; it reads the context and logger fields set by onMessageReceived.
 */
package com.lanlenia.thehub;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.lanlenia.thehub.home.MainActivity;
import com.lanlenia.thehub.notification.NotificationDTO;
import com.lanlenia.thehub.notification.NotificationHandler;
import com.lanlenia.thehub.utils.CommonUtils;
import com.lanlenia.thehub.utils.Logger;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/* Thehub firebase FCM Message Service.*/
public class TheHubMessagingService extends FirebaseMessagingService {
    private static String TAG = TheHubMessagingService.class.getSimpleName();
    private Logger logger;
    private CommonUtils comUtils;
    private Context context;
    private boolean isCommandExecuted;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        isCommandExecuted = false;
        context = this;
        logger = Logger.getInstance(this);
        comUtils = new CommonUtils(this, logger);
        String body = null;
        try {
            // The data key is checked first: for data message=X and a notification body Y, the
            // command is X.
            body = remoteMessage.getData().get("message");
            if (body == null) {
                // With no notification payload either, the resulting exception is caught and body
                // stays null, which still reaches the handler.
                body = remoteMessage.getNotification().getBody();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, " Error while getting Message: " + e.toString());
        }
        // Null when the data payload has no Id key; it is passed on unchanged.
        String Id = remoteMessage.getData().get("Id");
        Log.d(TAG, "Notification Message Body: " + body);
        NotificationDTO notificationDTO = new NotificationDTO();
        notificationDTO.setCommand(body);
        notificationDTO.setId(Id);
        NotificationHandler notificationHandler = new NotificationHandler(this);
        notificationHandler.handleNotifications(notificationDTO);

    }


    public void createNotification(String subject, String msg, Context notificationContext) {
        try {
            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("FromNotification", "2");
            // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent, so a
            // tap carries this intent's extras.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                    intent, PendingIntent.FLAG_CANCEL_CURRENT);
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(notificationContext)
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setContentTitle(subject)
                            .setContentText(msg)
                            .setContentIntent(contentIntent);
            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            mBuilder.setSound(sound);
            // The fixed id 0 makes each new notification replace the previous one instead of
            // stacking.
            mNotificationManager.notify(0, mBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
            logger.ERR(TAG, "createNotification: Error: " + e.toString());
        }
    }
}
