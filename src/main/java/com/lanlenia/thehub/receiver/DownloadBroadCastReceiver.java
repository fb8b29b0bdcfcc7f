/*
 * Forwards a download request from a broadcast to DownloadIntentService, copying the Url,
 * fileName, partfileName, fileTitle, imageUrl and NotificationList extras unchanged and adding a
 * notificationID from CommonUtils. Extras missing from the broadcast are passed on as null. The
 * service is started through ContextCompat.startForegroundService, so on Android O and later it
 * must call startForeground soon after it starts.
 */
package com.lanlenia.thehub.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;

import com.lanlenia.thehub.services.DownloadIntentService;
import com.lanlenia.thehub.services.NotificationDTO;
import com.lanlenia.thehub.utils.CommonUtils;

import java.util.ArrayList;

/**
 * A receiver class that receives the download information and passes it,
 * together with a new notification id, to the {@link DownloadIntentService},
 * which is started as a foreground service.
 */

public class DownloadBroadCastReceiver extends BroadcastReceiver {

    private CommonUtils commonUtils;
    private ArrayList<NotificationDTO> notificationDataList;

    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public void onReceive(Context context, Intent intent) {

        commonUtils = new CommonUtils();

        String url = intent.getStringExtra("Url");
        String fileName = intent.getStringExtra("fileName");
        String partialFileName = intent.getStringExtra("partfileName");
        String fileTitle = intent.getStringExtra("fileTitle");
        String imageUrl = intent.getStringExtra("imageUrl");
        // This NotificationDTO comes from the services package, not the notification table class.
        // The list is cast back to ArrayList because it travels as a Serializable.
        notificationDataList = (ArrayList<NotificationDTO>) intent.getSerializableExtra("NotificationList");

        int notificationID = commonUtils.createNotificationID();


        Intent i = new Intent(context, DownloadIntentService.class);
        i.putExtra("Url", url);
        i.putExtra("fileName", fileName);
        i.putExtra("partfileName", partialFileName);
        i.putExtra("fileTitle", fileTitle);
        i.putExtra("imageUrl", imageUrl);
        i.putExtra("NotificationList", notificationDataList);
        i.putExtra("notificationID", notificationID);

        ContextCompat.startForegroundService(context, i);


    }


}
