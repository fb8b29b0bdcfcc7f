/*
 * Downloads one file per start request on the IntentService worker thread, with a foreground
 * notification that shows progress in percent. onHandleIntent builds a blocking request that saves
 * into files/download under a partial name, and on success renames it to the final title, then
 * fetches a ".jpg" picture beside it. It then posts the outcome under notificationID + 1. onStart
 * runs on the main thread for every request and registers a receiver for "stop_download". That
 * receiver shares request and isDownloadStopped with the worker: it cancels the running call,
 * which makes the blocking call return unsuccessfully, and the worker then takes the cancelled
 * branch.
 */
package com.lanlenia.thehub.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.lanlenia.thehub.R;
import com.lanlenia.thehub.home.MainActivity;
import com.lanlenia.thehub.utils.CommonUtils;
import com.lanlenia.thehub.utils.Logger;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.ANResponse;
import com.androidnetworking.common.Priority;
import com.androidnetworking.interfaces.DownloadProgressListener;

import java.io.File;
import java.util.ArrayList;

/**
 * IntentService queues start intents and hands them one at a time, in arrival order, to
 * onHandleIntent on a single worker thread, so the fields below describe only the intent being
 * handled now.
 */
public class DownloadIntentService extends IntentService {
    public static final String TAG = "DownloadService";

    private ANResponse anResponse;
    private CommonUtils commonUtils;
    private String url;
    private String fileTitle;
    private String partialFileName;
    private String Filename;
    private String imageUrl;
    private Logger logger;
    private ArrayList<NotificationDTO> notificationDataList;
    private StopServiceBroadCastReceiver stopServiceBroadCastReceiver;
    /**
     * Kept in a field, not a local, so the stop receiver on the main thread can reach and cancel
     * the call that the worker is blocked on.
     */
    private ANRequest request;
    /**
     * Last percentage posted to the notification; a new notification is built only when the
     * percentage changes.
     */
    private long progressvalue;
    private NotificationManager mNotifyManager;
    private NotificationCompat.Builder mBuilder;
    private int notificationID = 1;
    /**
     * Written by the receiver on the main thread and read by the worker only after the blocking
     * call returns, to tell a user cancel from a failed download.
     */
    private boolean isDownloadStopped = false;

    public DownloadIntentService() {
        super("DownloadService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The helpers and the notification builder are made again for every intent, so one
        // request's builder settings do not carry into the next.
        commonUtils = new CommonUtils(this);
        logger = Logger.getInstance(this);
        mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android O every notification needs a channel. The package name serves as the
        // channel id, and creating it again with the same id does not make a second channel. Low
        // importance with vibration off keeps the frequent progress updates silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID =
                    getPackageName();
            String channelName = "Download Service";
            NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    channelName, NotificationManager.IMPORTANCE_LOW);
            chan.setLightColor(Color.YELLOW);
            chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            chan.enableVibration(false);
            chan.setVibrationPattern(new long[]{0});
            mNotifyManager.createNotificationChannel(chan);
            mBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        } else {
            mBuilder = new NotificationCompat.Builder(this);
        }
        Toast.makeText(this, "Download Started", Toast.LENGTH_LONG).show();
        // A null intent is taken as a leftover from an interrupted request: every partial file in
        // the download folder is removed and all of this app's notifications are cleared, and
        // nothing is downloaded.
        if (intent == null) {
            Toast.makeText(this, "Unable to process Previous Download request", Toast.LENGTH_SHORT).show();
            commonUtils.deleteAllPartfile(getFilesDir() + File.separator + "download/");
            mNotifyManager.cancelAll();
        } else {
            url = intent.getStringExtra("Url");
            partialFileName = intent.getStringExtra("partfileName");
            Filename = intent.getStringExtra("fileName");
            fileTitle = intent.getStringExtra("fileTitle");
            imageUrl = intent.getStringExtra("imageUrl");
            // Falls back to 2 when the caller sends no id; the outcome notification then uses 3.
            notificationID = intent.getIntExtra("notificationID", 2);
            // The caller's list is read here, but AddToList below replaces it with a fresh list.
            notificationDataList = (ArrayList<NotificationDTO>) intent.getSerializableExtra("NotificationList");

            // If the finished file is already there, the intent is dropped with no notification
            // and no network call.
            boolean IsCompleteFileExist = commonUtils.IsFileExist(getFilesDir() + File.separator + "download/" + fileTitle);

            if (!IsCompleteFileExist) {
                Log.d(TAG, "Url : " + url);
                Intent downldintent = new Intent(getBaseContext(), MainActivity.class);
                downldintent.putExtra("FromNotification", "1");
                // While the download runs, tapping the notification opens MainActivity with
                // FromNotification "1". Request code 0 with FLAG_CANCEL_CURRENT replaces any
                // earlier pending intent of this kind.
                PendingIntent pendingIntent = PendingIntent.getActivity(getBaseContext(), 0, downldintent, PendingIntent.FLAG_CANCEL_CURRENT);
                mBuilder.setContentTitle(getString(R.string.downloaded_video_txt))
                        .setContentText("")
                        .setSmallIcon(R.mipmap.ic_launcher).setOngoing(true).setContentIntent(pendingIntent);
                // The bar starts empty on a 1000 scale; the progress listener switches it to a 100
                // scale at the first update.
                mBuilder.setProgress(1000, 0, false);
                Log.d(TAG, "notificationID : " + notificationID);
                logger.DEBUG(TAG, "notificationID : " + notificationID);
                AddToList(Filename, notificationID);
                // Goes foreground before the blocking call, so the notification is showing for the
                // whole transfer.
                startForeground(notificationID, mBuilder.build());
                request = AndroidNetworking.download(url, getFilesDir() + File.separator + "download", partialFileName)
                        .setTag(Filename)
                        .setPriority(Priority.HIGH)
                        .build()
                        .setDownloadProgressListener(new DownloadProgressListener() {
                            @Override
                            public void onProgress(long bytesDownloaded, long totalBytes) {
                                // Integer percentage, e.g. 512 of 2048 bytes gives 512 * 100 /
                                // 2048 = 25. Further callbacks that still give 25 post nothing.
                                if (progressvalue != (bytesDownloaded * 100 / totalBytes)) {
                                    progressvalue = (bytesDownloaded * 100 / totalBytes);
                                    mBuilder.setProgress(100, (int) progressvalue, false);
                                    mBuilder.setVibrate(null);
                                    mNotifyManager.notify(notificationID, mBuilder.build());
                                }
                            }
                        });
                // Blocks the worker thread until the transfer finishes, fails or is cancelled by
                // the receiver; the result alone decides which branch below runs.
                anResponse = request.executeForDownload();
                if (anResponse.isSuccess()) {
                    // Only a successful rename counts as complete. If the rename fails, no outcome
                    // notification is posted here and the list entry stays.
                    boolean isFileRenamed = commonUtils.renameFile(partialFileName, fileTitle);
                    logger.DEBUG(TAG, "IsfileRenamed Sucessfully :- " + isFileRenamed);

                    if (isFileRenamed) {
                        Intent downldintent1 = new Intent(getBaseContext(), MainActivity.class);
                        downldintent1.putExtra("FromNotification", "2");
                        // After completion a tap opens MainActivity with FromNotification "2", and
                        // FLAG_ONE_SHOT lets that pending intent be used once.
                        pendingIntent = PendingIntent.getActivity(getBaseContext(), 0, downldintent1, PendingIntent.FLAG_ONE_SHOT);
                        Toast.makeText(getApplicationContext(), "Download successful", Toast.LENGTH_SHORT).show();
                        logger.DEBUG(TAG, "Download completed");
                        mBuilder.setContentTitle(getString(R.string.downloaded_complete_txt))
                                .setContentText("")
                                .setOngoing(false)
                                .setProgress(0, 0, false)
                                .setContentIntent(pendingIntent);
                        // Also blocking, with the same tag. Its response is not checked, so the
                        // completion notification below is posted whether or not the picture
                        // arrived.
                        AndroidNetworking.download(imageUrl, getFilesDir() + File.separator + "download", fileTitle + ".jpg")
                                .setTag(Filename)
                                .setPriority(Priority.HIGH)
                                .build()
                                .executeForDownload();
                        // The notification is kept while leaving the foreground, then cancelled,
                        // and the final state is posted under notificationID + 1, so it is not
                        // tied to the foreground id and is not ongoing. IntentService stops itself
                        // once no request is queued.
                        stopForeground(false);
                        mNotifyManager.cancel(notificationID);
                        mNotifyManager.notify(notificationID + 1, mBuilder.build());
                        removeElementFromList(Filename);
                    }
                } else {
                    // A cancel from the receiver also ends unsuccessfully, so the flag keeps a
                    // user stop from being reported as an error.
                    if (isDownloadStopped) {
                        Toast.makeText(getApplicationContext(), getString(R.string.downloaded_cancelled_txt), Toast.LENGTH_SHORT).show();
                        mNotifyManager.cancelAll();
                    } else {
                        Intent downldintent2 = new Intent(getBaseContext(), MainActivity.class);
                        downldintent2.putExtra("FromNotification", "2");
                        pendingIntent = PendingIntent.getActivity(getBaseContext(), 0, downldintent2, PendingIntent.FLAG_CANCEL_CURRENT);
                        Toast.makeText(getApplicationContext(), getString(R.string.some_error_txt), Toast.LENGTH_SHORT).show();
                        logger.DEBUG(TAG, "Download Failed");
                        mBuilder.setContentTitle(getString(R.string.downloaded_failed_txt))
                                .setContentText("")
                                .setOngoing(false)
                                .setContentIntent(pendingIntent)
                                .setProgress(0, 0, false);
                        stopForeground(false);
                        mNotifyManager.cancel(notificationID);
                        mNotifyManager.notify(notificationID + 1, mBuilder.build());
                    }
                    // Runs after a cancel and after a failure alike, so no partial file is left
                    // for this intent.
                    commonUtils.DeleteFile(getApplicationContext().getFilesDir() + File.separator + "download" + File.separator + partialFileName);

                }
                logger.DEBUG(TAG, "url : " + url);

            }

        }

    }

    /**
     * Posts title, ongoing state and progress through the shared builder under the given id, so it
     * also changes any other setting the builder already holds.
     */
    public void setNotificationStatus(String setContentTitle, boolean setOngoing, int progressmax, int progress, boolean indeterminate, int notifiactionID) {

        mBuilder.setContentTitle(setContentTitle)
                .setContentText("")
                .setOngoing(setOngoing)
                .setProgress(progressmax, progress, indeterminate);
        mNotifyManager.notify(notifiactionID, mBuilder.build());

    }

    /**
     * Replaces the list with a new one that holds only this tag and id; entries that were there
     * before are dropped.
     */
    public void AddToList(String Tag, int notifiactionID) {

        notificationDataList = new ArrayList<>();
        NotificationDTO notificationDTO = new NotificationDTO();
        notificationDTO.setTAG(Tag);
        notificationDTO.setId(notifiactionID);
        notificationDataList.add(notificationDTO);

    }

    /**
     * Matches tags case-insensitively and removes the matching entries from the current list.
     */
    public void removeElementFromList(String TAG) {
        for (int i = 0; i < notificationDataList.size(); i++) {
            if (notificationDataList.get(i).getTAG().equalsIgnoreCase(TAG)) {
                notificationDataList.remove(i);
            }
        }
    }

    /**
     * Returns the first entry whose tag matches, ignoring case, or null if none matches.
     */
    public NotificationDTO checkifElementExits(String TAG) {
        NotificationDTO notificationDTO = null;
        for (int i = 0; i < notificationDataList.size(); i++) {
            if (notificationDataList.get(i).getTAG().equalsIgnoreCase(TAG)) {
                notificationDTO = notificationDataList.get(i);
                break;
            }
        }
        return notificationDTO;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy Called");
        super.onDestroy();
        if (stopServiceBroadCastReceiver != null) {
            unregisterReceiver(stopServiceBroadCastReceiver);
        }
        commonUtils.DeleteFile(getApplicationContext().getFilesDir() + File.separator + "download" + File.separator + partialFileName);

    }

    @Override
    public boolean stopService(Intent name) {
        if (stopServiceBroadCastReceiver != null) {
            unregisterReceiver(stopServiceBroadCastReceiver);
        }
        Log.d(TAG, "onstop() called");
        commonUtils.DeleteFile(getApplicationContext().getFilesDir() + File.separator + "download" + File.separator + partialFileName);
        return super.stopService(name);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Log.d(TAG, "onStart Called");
        if (stopServiceBroadCastReceiver == null) {
            stopServiceBroadCastReceiver = new DownloadIntentService.StopServiceBroadCastReceiver();
        }
        registerReceiver(stopServiceBroadCastReceiver, new IntentFilter("stop_download"));
    }

    /**
     * An inner class, so it can set the service's flag and reach its current request and lifecycle
     * methods.
     */
    public class StopServiceBroadCastReceiver extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "StopServiceBroadCastReceiver Called");
            Log.d(TAG, "stopping");
            isDownloadStopped = true;
            // The request is null until the worker thread has built it.
            if (request != null) {
                request.cancel(true);
            }
            // Removes the foreground notification. stopSelf with no start id stops the service
            // even if more start requests are waiting.
            stopForeground(true);
            stopSelf();
        }
    }

}
