/*
 * Processes one notification at a time: it records the notification in the local table, runs its
 * command only the first time it is seen, and then reports it to the server as acknowledged. A
 * notification already in the table counts as done and is acknowledged again without running.
 * Running a command means showing a system notification built from the JSON payload that follows
 * the MEDSHORT keyword. The acknowledgement is a JSON POST through OkHttpService, sent only while
 * the isCommandExecuted field is true.
 */
package com.lanlenia.thehub.notification;

import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.lanlenia.thehub.R;
import com.lanlenia.thehub.feed.FeedDTO;
import com.lanlenia.thehub.home.MainActivity;
import com.lanlenia.thehub.services.OkHttpService;
import com.lanlenia.thehub.utils.CommonUtils;
import com.lanlenia.thehub.utils.Logger;
import com.google.gson.Gson;

import org.json.JSONObject;

public class NotificationHandler {

    private Logger logger;

    private CommonUtils comUtils;
    private String TAG = "NotificationHandler";
    private NotificationRepository notifRepo;
    private Context context;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private OkHttpService okHttpService;
    /**
     * Set true by a repeat or a handled command, and reset for each notification, so that an
     * earlier call on the same instance does not decide the acknowledgement.
     */
    private boolean isCommandExecuted;
    private DevicePolicyManager devicePolicyManager;
    private static final int ACTIVATION_REQUEST = 47; // identifies our request id
    private ComponentName demoDeviceAdmin;
    private KeyguardManager km;
    private KeyguardManager.KeyguardLock kl;

    public NotificationHandler(Context context) {
        this.context = context;

        comUtils = new CommonUtils(context);
        logger = Logger.getInstance(context);
        notifRepo = new NotificationRepository(context);
        okHttpService = new OkHttpService(context);
    }


    public void handleNotifications(NotificationDTO notification) {

        isCommandExecuted = false;
        // The insert doubles as the repeat check: it returns false when the row can't be added, as
        // on a second arrival of the same Id. A null Id also fails the insert, and since it has no
        // Id it is then never acknowledged.
        boolean isNew = notifRepo.insertNotification(notification);

        if (!isNew) {
            isCommandExecuted = true;
            acknowledgeNotification(notification);
        } else {
            String command = notification.getCommand();
            if (command != null) {
                try {
                    // Takes the part before the first colon: for "MEDSHORT:{...}" the keyword is
                    // "MEDSHORT", and a command with no colon yields the whole command.
                    String keyword = command.split(":")[0];

                    logger.ERR(TAG, keyword + " Body: " + command);

                    // The match ignores case, and only MEDSHORT is handled. Any other keyword is
                    // stored unacknowledged; it is acknowledged when it comes again as a repeat.
                    switch (keyword.toUpperCase()) {
                        case "MEDSHORT":
                            // Drops the nine characters of "MEDSHORT:" so that only the JSON is
                            // left, turning "MEDSHORT:{...}" into "{...}".
                            String MedshortFeedDTOJson = command.substring(9);
                            Gson medshortFeedDTOJsonGson = new Gson();
                            FeedDTO feedDTO = medshortFeedDTOJsonGson.fromJson(MedshortFeedDTOJson, FeedDTO.class);
                            createNotification(feedDTO.getTitle(),feedDTO.getShortDescription(),context);
                            isCommandExecuted = true;
                            break;
                    }

                    acknowledgeNotification(notification);

                } catch (Exception e) {
                    // The row is already stored when parsing throws, but no acknowledgement is
                    // sent, so the next fetch sees it as a repeat and acknowledges it without
                    // showing it.
                    e.printStackTrace();
                    logger.ERR(TAG, "Command: " + command + " Error: " + e.toString());
                }
            }
        }
    }


    /**
     * Posts a system notification that opens MainActivity with the FromNotification extra when
     * tapped. The current time in milliseconds, cast to int, serves as both the PendingIntent
     * request code and the notification id, so calls in different milliseconds post separate
     * notifications instead of replacing each other.
     */
    public void createNotification(String title,String desc,Context context) {
        try {
            Intent intent = new Intent(this.context, MainActivity.class);
            intent.putExtra("FromNotification", "FromNotification");
            PendingIntent pIntent = PendingIntent.getActivity(this.context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
            // The builder takes the context parameter, while the intent and the manager use the
            // stored context.
            final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(title)
                    .setContentText(desc)
                    .setContentIntent(pIntent);

            NotificationManager mNotificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            mBuilder.setSound(soundUri);
            mNotificationManager.notify((int) System.currentTimeMillis(), mBuilder.build());
        } catch (Exception ex) {
            ex.printStackTrace();
            logger.ERR(TAG, "createNotification: Error: " + ex.toString());
        }
    }

    private void acknowledgeNotification(NotificationDTO notification) {
        // Nothing is sent when the Id is null or when the command was not run for this
        // notification.
        if (notification.getId()!=null && isCommandExecuted) {
            String Url = context.getString(R.string.server_url) + context.getString(R.string.notification_ack_Url);
            String gcmUpdateStatus = getJsonUpdateGCMStatusOnServer(notification.getId());
            System.out.println("FCM command Status to be posted : " + gcmUpdateStatus);
            if (gcmUpdateStatus != null) {
                String statusResponse = okHttpService.postDataToService(Url,gcmUpdateStatus);
                System.out.println("Response of the Posted GCM command status : " + statusResponse);
            }
        }
    }

    /**
     * Builds the acknowledgement body; for Id "42" it holds Id "42" and IsAck "true", both as
     * strings. It returns null if building fails, which makes acknowledgeNotification skip the
     * POST.
     */
    public String getJsonUpdateGCMStatusOnServer(String Id) {
        String jsonData = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Id", Id);
            jsonObject.put("IsAck", "true");

            jsonData = jsonObject.toString();
            Log.d(TAG, " getJsonUpdateGCMStatusOnServer : json Object String : " + jsonData);

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Error in getting json Object String to update the GCM command status to the server :  " + e.toString());
        }

        return jsonData;
    }
}
