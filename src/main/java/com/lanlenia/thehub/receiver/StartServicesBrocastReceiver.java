/*
 * Whenever this receiver gets a broadcast, it makes sure GetPendingNotifsService is scheduled on a
 * repeating wall-clock alarm that wakes the device.
 */
package com.lanlenia.thehub.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanlenia.thehub.notification.GetPendingNotifsService;

public class StartServicesBrocastReceiver extends BroadcastReceiver {

    private PendingIntent pendingIntent;
    private AlarmManager manager;

    //unique id to identify the pending intent
    private int UNIQUE_ID = 100;
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent alarmIntent = new Intent(context, GetPendingNotifsService.class);
        manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);


        // FLAG_NO_CREATE returns an existing matching PendingIntent, or null without creating one.
        // So the alarm is set only when none with request code 100 exists, and later broadcasts
        // don't reschedule it.
        boolean isWorking = (PendingIntent.getService(context, UNIQUE_ID, alarmIntent, PendingIntent.FLAG_NO_CREATE) != null);
        if (!isWorking) {
            pendingIntent = PendingIntent.getService(context, UNIQUE_ID, alarmIntent, 0);

            manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // The first run happens at once and then every 60000 ms, which is one minute.
            manager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 60000L, pendingIntent);
        }

    }
}
