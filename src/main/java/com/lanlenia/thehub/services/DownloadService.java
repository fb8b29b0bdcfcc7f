/*
 * Runs file downloads asynchronously in a started service, with a foreground notification that
 * shows percent progress. onStartCommand reads the request from the intent, and the library runs
 * the transfer and calls two listeners. Each listener copies the per-download fields when the
 * download starts and, on completion, renames the partial file to its title or reports failure.
 * Both listeners then leave the foreground and stop the service for their own start id. If the
 * service is destroyed before the titled file exists, onDestroy broadcasts the same extras so the
 * download can be started again, and onTaskRemoved clears partial files when the app's task is
 * removed.
 */
package com.lanlenia.thehub.services;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.ServiceCompat;
import android.util.Log;
import android.widget.Toast;

import com.lanlenia.thehub.R;
import com.lanlenia.thehub.utils.CommonUtils;
import com.lanlenia.thehub.utils.Logger;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;

import java.io.File;
import java.util.ArrayList;

/**
 * A started service only: binding is refused. Each start command overwrites the request fields,
 * which is why the listeners keep their own copies.
 */
public class DownloadService extends Service {
    public static final String TAG = "DownloadService";

    private CommonUtils commonUtils;
    private String url;
    private String fileTitle;
    private String partialFileName;
    private String Filename;
    private Logger logger;
    private ArrayList<NotificationDTO> notificationDataList;
    /**
     * Shared by every running download's progress listener, unlike the builder and id the
     * listeners copy.
     */
    private long progressvalue;
    private NotificationManager mNotifyManager;
    private NotificationCompat.Builder mBuilder;
    /**
     * Stays 0 until a start command sets it, and intents without the extra also give 0.
     */
    private int notificationID = 0;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind to this service.
        logger.DEBUG(TAG, "Service onBind");
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs once per service instance, so these helpers are shared by all start commands and by
        // onDestroy.
        commonUtils = new CommonUtils(this);
        logger = Logger.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // A new builder per command, so a download captured by its listeners keeps its own
        // notification state.
        mBuilder = new NotificationCompat.Builder(this);
        Toast.makeText(this, "Download Started", Toast.LENGTH_LONG).show();
        // A null intent is treated as an interrupted earlier request: all partial files in the
        // download folder are removed and all of this app's notifications are cleared.
        if (intent == null) {
            Toast.makeText(this, "Unable to process Previous Download request", Toast.LENGTH_SHORT).show();
            commonUtils.deleteAllPartfile(getFilesDir() + File.separator + "download/");
            mNotifyManager.cancelAll();
        } else {
            url = intent.getStringExtra("Url");
            partialFileName = intent.getStringExtra("partfileName");
            Filename = intent.getStringExtra("fileName");
            fileTitle = intent.getStringExtra("fileTitle");
            notificationID = intent.getIntExtra("notificationID", 0);
            notificationDataList = (ArrayList<NotificationDTO>) intent.getSerializableExtra("NotificationList");

            // If the finished file already exists, nothing is shown or downloaded for this
            // command.
            boolean IsCompleteFileExist = commonUtils.IsFileExist(getFilesDir() + File.separator + "download/" + fileTitle);

            if (!IsCompleteFileExist) {
                Log.d(TAG, "Url : " + url);
                mBuilder.setContentTitle(getString(R.string.downloaded_video_txt))
                        .setContentText("")
                        .setSmallIcon(R.mipmap.ic_launcher).setOngoing(true);
                mBuilder.setProgress(1000, 0, false);
                logger.DEBUG(TAG, "notificationID : " + notificationID);
                // Replaces the list read from the intent with one holding only this download's tag
                // and id.
                AddToList(Filename, notificationID);
                startForeground(notificationID, mBuilder.build());
                mNotifyManager.notify(notificationID, mBuilder.build());
                // Files go to files/download under the partial name, tagged with the file name;
                // the bar starts empty on a 1000 scale until the first progress update.
                AndroidNetworking.download(url, getFilesDir() + File.separator + "download", partialFileName)
                        .setTag(Filename)
                        .setPriority(Priority.HIGH)
                        .build()
                        .setDownloadProgressListener(new DownloadProgressListener() {
                            // Copied when this download starts, so that a later start command
                            // cannot move its progress to another notification.
                            private final NotificationCompat.Builder mBuilder = DownloadService.this.mBuilder;
                            private final int notificationID = DownloadService.this.notificationID;

                            @Override
                            public void onProgress(long bytesDownloaded, long totalBytes) {
                                // Integer percentage, e.g. 300 of 1200 bytes gives 300 * 100 /
                                // 1200 = 25, and repeats of 25 post nothing.
                                if (progressvalue != (bytesDownloaded * 100 / totalBytes)) {
                                    progressvalue = (bytesDownloaded * 100 / totalBytes);
                                    logger.DEBUG(TAG, "Download onProgress" + progressvalue);
                                    mBuilder.setProgress(100, (int) progressvalue, false);
                                    mNotifyManager.notify(notificationID, mBuilder.build());
                                }
                            }
                        }).startDownload(new DownloadListener() {
                    // Copied when this download starts, so that a later start command, which
                    // overwrites the service's fields, cannot redirect this download's results.
                    private final String partialFileName = DownloadService.this.partialFileName;
                    private final String fileTitle = DownloadService.this.fileTitle;
                    private final String Filename = DownloadService.this.Filename;
                    private final NotificationCompat.Builder mBuilder = DownloadService.this.mBuilder;
                    private final int notificationID = DownloadService.this.notificationID;

                    @Override
                    public void onDownloadComplete() {

                        // The partial file becomes the final title only here; onDestroy later
                        // checks that title to decide whether the download finished.
                        boolean isFileRenamed = commonUtils.renameFile(partialFileName, fileTitle);
                        logger.DEBUG(TAG, "IsfileRenamed Sucessfully :- " + isFileRenamed);

                        if (isFileRenamed) {
                            Toast.makeText(getApplicationContext(), "Download successful", Toast.LENGTH_SHORT).show();
                            logger.DEBUG(TAG, "Download completed");
                            mBuilder.setContentTitle(getString(R.string.downloaded_complete_txt))
                                    .setContentText("")
                                    .setOngoing(false)
                                    .setProgress(0, 0, false);
                            mNotifyManager.notify(notificationID, mBuilder.build());
                            // Clears this download's entry from the service's current list once it
                            // has succeeded.
                            removeElementFromList(Filename);
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.some_error_txt), Toast.LENGTH_SHORT).show();
                            logger.DEBUG(TAG, "Download Failed");
                            mBuilder.setContentTitle(getString(R.string.downloaded_failed_txt))
                                    .setContentText("")
                                    .setOngoing(false)
                                    .setProgress(0, 0, false);
                            mNotifyManager.notify(notificationID, mBuilder.build());
                            // A failed rename is reported like a failed download, and the partial
                            // file is removed.
                            commonUtils.DeleteFile(getApplicationContext().getFilesDir() + File.separator + "download" + File.separator + partialFileName);

                        }
                        // The service leaves the foreground, keeping this notification after it
                        // is destroyed, and stops unless a later start command came in.
                        ServiceCompat.stopForeground(DownloadService.this, ServiceCompat.STOP_FOREGROUND_DETACH);
                        stopSelf(startId);
                    }

                    @Override
                    public void onError(ANError error) {
                        // Network or server failure: the same failed notification under this
                        // download's id, and its partial file is deleted.
                        logger.DEBUG(TAG, "Download unsuccess" + error.toString());
                        Toast.makeText(getApplicationContext(), getString(R.string.some_error_txt), Toast.LENGTH_SHORT).show();
                        mBuilder.setContentTitle(getString(R.string.downloaded_failed_txt))
                                .setContentText("")
                                .setOngoing(false)
                                .setProgress(0, 0, false);
                        mNotifyManager.notify(notificationID, mBuilder.build());
                        commonUtils.DeleteFile(getApplicationContext().getFilesDir() + File.separator + "download" + File.separator + partialFileName);
                        ServiceCompat.stopForeground(DownloadService.this, ServiceCompat.STOP_FOREGROUND_DETACH);
                        stopSelf(startId);
                    }
                });
                logger.DEBUG(TAG, "url : " + url);

            }

        }
        // If the process is killed before stopSelf(startId), the system restarts the service and
        // delivers the last intent again.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        commonUtils.deleteAllPartfile(getFilesDir() + File.separator + "download/");
        mNotifyManager.cancel(notificationID);
    }

    @Override
    public boolean stopService(Intent name) {

        mBuilder.setContentTitle(getString(R.string.downloaded_failed_txt))
                .setContentText("")
                .setOngoing(false)
                .setProgress(0, 0, false);
        mNotifyManager.notify(notificationID, mBuilder.build());
        Log.d(TAG, "onstop() called");

        return super.stopService(name);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy() called");
        boolean IsCompleteFileExist = commonUtils.IsFileExist(getFilesDir() + File.separator + "download/" + fileTitle);
        // Hand the unfinished download over to the receiver so it can be restarted; a finished
        // one keeps its completed notification.
        if (!IsCompleteFileExist) {
            mBuilder.setContentTitle(getString(R.string.downloaded_failed_txt))
                    .setContentText("")
                    .setOngoing(false)
                    .setProgress(0, 0, false);
            mNotifyManager.notify(notificationID, mBuilder.build());
            Intent intent = new Intent();
            intent.putExtra("Url", url);
            intent.putExtra("fileName", Filename);
            intent.putExtra("partfileName", partialFileName);
            intent.putExtra("fileTitle", fileTitle);
            intent.putExtra("NotificationList", notificationDataList);
            intent.putExtra("notificationID", notificationID);
            // Only receivers registered for this action get the extras, which carry the same keys
            // that onStartCommand reads.
            intent.setAction("DownloadBroadCastReceiverName");
            sendBroadcast(intent);
        }
    }

    /**
     * Posts the given title, ongoing state and progress through the shared builder under the given
     * id.
     */
    public void setNotificationStatus(String setContentTitle, boolean setOngoing, int progressmax, int progress, boolean indeterminate, int notifiactionID) {

        mBuilder.setContentTitle(setContentTitle)
                .setContentText("")
                .setOngoing(setOngoing)
                .setProgress(progressmax, progress, indeterminate);
        mNotifyManager.notify(notifiactionID, mBuilder.build());

    }

    /**
     * Replaces the list with a new one-entry list; earlier entries are dropped.
     */
    public void AddToList(String Tag, int notifiactionID) {

        notificationDataList = new ArrayList<>();
        NotificationDTO notificationDTO = new NotificationDTO();
        notificationDTO.setTAG(Tag);
        notificationDTO.setId(notifiactionID);
        notificationDataList.add(notificationDTO);

    }

    /**
     * Removes the entries whose tag matches, ignoring case.
     */
    public void removeElementFromList(String TAG) {
        for (int i = 0; i < notificationDataList.size(); i++) {
            if (notificationDataList.get(i).getTAG().equalsIgnoreCase(TAG)) {
                notificationDataList.remove(i);
            }
        }
    }

    /**
     * Returns the first entry with a matching tag, ignoring case, or null if none matches.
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
}
