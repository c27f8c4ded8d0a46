/*
 * Turns WiFi off when the daily stop alarm fires, provided the stop-time preference is enabled,
 * and ends any periodic cycle first. It clears the periodic flag and cancels both periodic alarm
 * codes, then reports whether WiFi was actually on. On API levels above 18, it also re-arms its
 * own alarm from the stored stop time with a one-day interval.
 */
package com.zennora.timer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

public class StopAlarmReceiver extends BroadcastReceiver {

    final static String TAG = "StopAlarmReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {


        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(ConstantValues.CONSTANT_SANKET_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        boolean isStop = sharedPreferences.getBoolean(ConstantValues.CONSTATNT_IS_ENABLED_STOP_TIME,false);


        if (isStop) {


            if(Build.VERSION.SDK_INT > 18){
                reScheduleAlarm(context,sharedPreferences);
            }
            // With this flag false, any periodic alarm that still fires returns without switching
            // WiFi or scheduling another alarm.
            editor.putBoolean(ConstantValues.CONSTANT_IS_ENABLED_PERIODIC,false);
            editor.commit();

            // Both codes are cancelled because the periodic receiver arms its next alarm under
            // whichever code matches the coming phase.
            Utility.cancelAlarm(context,PeriodicStopAlarmReceiver.class,ConstantValues.CONSTANT_UNIQUE_CODE_FOR_PERIODIC_STOP_ALARM);
            Utility.cancelAlarm(context,PeriodicStopAlarmReceiver.class,ConstantValues.CONSTANT_UNIQUE_CODE_FOR_PERIODIC_START_ALARM);


            boolean isConnected = Utility.isWiFiOn(context);
            Utility.setWiFiEnabled(context, false);
            String message;
            // Here a connected state means WiFi really changed, the reverse of
            // StartAlarmReceiver's test.
            if (isConnected) {
                message = context.getString(R.string.message_notification) + " Disabled";
            } else {
                message = context.getString(R.string.message_notification_already) + " Disabled";
            }
            String message1 ="";

            Intent in = new Intent(context, WiFiActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(context,
                    ConstantValues.CONSTANT_NEW_ACTIVITY_CODE, in, 0);
            int NOTIFICATION_ID = ConstantValues.CONSTANT_UNIQUE_CODE_FOR_STOP_ALARM;
            Utility.showNotification(context, pendingIntent, context.getString(R.string.app_name), message,message1, NOTIFICATION_ID);


        }

    }

    /**
     * Re-arms the same way as the start receiver, but reads the stop time and uses the stop
     * request code.
     */
    public void reScheduleAlarm(Context context , SharedPreferences sharedPreferences){

        long milliTime  = sharedPreferences.getLong(ConstantValues.CONSTANT_TIME_MILLISECONDS_STOP,0);
        Utility.setAlarm(context, StopAlarmReceiver.class, ConstantValues.CONSTANT_UNIQUE_CODE_FOR_STOP_ALARM, milliTime, AlarmManager.INTERVAL_DAY);

    }


}
