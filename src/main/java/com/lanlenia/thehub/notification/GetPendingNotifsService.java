/*
 * Fetches the stored user's pending notifications from the server each time an intent arrives, and
 * hands each one to NotificationHandler, which records it, runs it and acknowledges it.
 * IntentService calls onHandleIntent on its own worker thread, one intent at a time. The user name
 * from preferences is put into the fetch URL, and the JSON array in the reply becomes
 * NotificationDTO objects one by one. Failures are logged and dropped, so the next intent simply
 * tries again.
 */
package com.lanlenia.thehub.notification;

import android.app.IntentService;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.lanlenia.thehub.R;
import com.lanlenia.thehub.database.TheHubDatabase;
import com.lanlenia.thehub.services.OkHttpService;
import com.lanlenia.thehub.utils.CommonUtils;
import com.lanlenia.thehub.utils.Logger;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the pending notifications of the stored user from the server.
 * Each notification is passed to the {@link NotificationHandler}, which executes the command
 * if it was not executed previously and acknowledges it.
 */
public class GetPendingNotifsService extends IntentService {

    private final String TAG = "GetPendingNotifsSer";

    public GetPendingNotifsService() {
        super("GetPendingNotifsService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {
            OkHttpService service;
            Response response;

            Logger logger = Logger.getInstance(this);
            logger.ERR(TAG, "Service called");

            CommonUtils commonUtils = new CommonUtils(GetPendingNotifsService.this);


            TheHubDatabase theHubDatabase = new TheHubDatabase(getApplicationContext());
            SQLiteDatabase sqLiteDatabase = theHubDatabase.getReadableDatabase();

            String UserName = commonUtils.getUserNameFromPreference();

            if (sqLiteDatabase != null && sqLiteDatabase.isOpen()) {
                sqLiteDatabase.close();
            }

            service = new OkHttpService(GetPendingNotifsService.this);

            // The URL is the server base plus the fetch path resource, formatted with the user
            // name. A null response means no reply was obtained, and it is logged in the else
            // branch below.
            response = service.getResponseFromService(true, getString(R.string.server_url) + getString(R.string.url_fetch_notifs, UserName));

            // Only an HTTP 200 that has a body is parsed; any other status goes to the error
            // branch.
            if (response != null && response.code() == 200 && response.body() != null) {

                try {

                    String responseBody = response.body().string();
                    logger.DEBUG(TAG, "Notification Response :" + responseBody);

                    // The body must be a JSON array of objects, each with string fields Id and
                    // Command. A missing field throws, and because the catch sits outside the
                    // loop, the rest of that batch is skipped until the next fetch.
                    JSONArray notificationJA = new JSONArray(responseBody);
                    // One handler serves the whole batch; it resets its acknowledgement flag for
                    // each notification.
                    NotificationHandler notificationHandler = new NotificationHandler(GetPendingNotifsService.this);
                    for (int i=0;i<notificationJA.length();i++) {
                        JSONObject notificationJO = notificationJA.getJSONObject(i);
                        NotificationDTO notificationDTO = new NotificationDTO();
                        notificationDTO.setId(notificationJO.getString("Id"));
                        notificationDTO.setCommand(notificationJO.getString("Command"));
                        notificationHandler.handleNotifications(notificationDTO);
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (response != null) {
                    logger.ERR(TAG, "Response Error: " + response.message() + " Code: " + response.code());
                    // Reading the body closes it on the other path; here it is closed unread.
                    response.close();
                } else
                    logger.ERR(TAG, "Response Object is Null");
            }
        }
    }
}
