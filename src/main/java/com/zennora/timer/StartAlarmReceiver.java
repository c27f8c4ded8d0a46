/*
 * Turns WiFi on when the daily start alarm fires, provided the start-time preference is enabled.
 * It then posts a notification saying whether WiFi was switched on or was already on. On API
 * levels above 18, it also re-arms its own alarm from the stored start time with a one-day
 * interval.
 */
package com.zennora.timer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

public class StartAlarmReceiver extends BroadcastReceiver {

    final static String TAG = "StartAlarmReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {


        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(ConstantValues.CONSTANT_SANKET_PREFERENCES, Context.MODE_PRIVATE);
        boolean isStartEnabled = sharedPreferences.getBoolean(ConstantValues.CONSTATNT_IS_ENABLED_START_TIME,false);
        if (isStartEnabled) {

            // The state is read before WiFi is enabled so the message can tell a real change from
            // a no-op.
            boolean isConnected = Utility.isWiFiOn(context);
            Utility.setWiFiEnabled(context, true);

            if(Build.VERSION.SDK_INT > 18){
                reScheduleAlarm(context,sharedPreferences);
            }
            String message;
            if (!isConnected) {
                message = context.getString(R.string.message_notification) + " Enabled";
            } else {
                message = context.getString(R.string.message_notification_already) + " Enabled";
            }
            String message1 = "";
            Intent in = new Intent(context, WiFiActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(context,
                    ConstantValues.CONSTANT_NEW_ACTIVITY_CODE, in, 0);
            int NOTIFICATION_ID = ConstantValues.CONSTANT_UNIQUE_CODE_FOR_START_ALARM;
            Utility.showNotification(context, pendingIntent, context.getString(R.string.app_name), message, message1, NOTIFICATION_ID);

        }

    }

    /**
     * Re-arms this receiver under the start request code, using the stored start time in
     * milliseconds; a missing value reads as 0.
     */
    public void reScheduleAlarm(Context context , SharedPreferences sharedPreferences){

        long milliTime  = sharedPreferences.getLong(ConstantValues.CONSTANT_TIME_MILLISECONDS_START,0);
        Utility.setAlarm(context, StartAlarmReceiver.class, ConstantValues.CONSTANT_UNIQUE_CODE_FOR_START_ALARM, milliTime, AlarmManager.INTERVAL_DAY);

    }


}
