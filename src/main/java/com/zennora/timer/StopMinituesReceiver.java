/*
 * Ends the countdown armed from the widget's minutes button: it cancels both periodic alarms,
 * turns WiFi off and posts a notification naming the countdown length. It then clears the
 * countdown flag and pushes red minutes with an empty end time to every widget instance. That is
 * the same look the widget shows for a disarmed countdown, and the next tap there arms it again.
 */
package com.zennora.timer;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.widget.RemoteViews;

public class StopMinituesReceiver extends BroadcastReceiver {

    final static String TAG = "StopMinituesReceiver";
    @Override
    public void onReceive(Context context, Intent intent){

        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(ConstantValues.CONSTANT_SANKET_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();


        // Cancelling the periodic alarms first keeps a pending periodic step from switching WiFi
        // back on after this receiver turns it off.
        Utility.cancelAlarm(context, PeriodicStopAlarmReceiver.class, ConstantValues.CONSTANT_UNIQUE_CODE_FOR_PERIODIC_STOP_ALARM);
        Utility.cancelAlarm(context, PeriodicStopAlarmReceiver.class, ConstantValues.CONSTANT_UNIQUE_CODE_FOR_PERIODIC_START_ALARM);


        boolean isConnected = Utility.isWiFiOn(context);
        Utility.setWiFiEnabled(context, false);


        String message;
        if (isConnected) {
            message = context.getString(R.string.message_notification) + " Disabled";
        } else {
            message = context.getString(R.string.message_notification_already) + " Disabled";
        }
        // The count comes from CONSTANT_MINUTES_STOP, the value the widget stored when the
        // countdown was armed; 0 is shown if no value is stored.
        String message1 =  context.getString(R.string.notification_minutes_disabled) + " " +sharedPreferences.getInt(ConstantValues.CONSTANT_MINUTES_STOP,0) + " " + context.getString(R.string.minutes).toLowerCase();

        Intent in = new Intent(context, WiFiActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                ConstantValues.CONSTANT_NEW_ACTIVITY_CODE, in, Intent.FLAG_ACTIVITY_CLEAR_TASK);
        int NOTIFICATION_ID = ConstantValues.CONSTANT_UNIQUE_CODE_FOR_MINUTES_STOP_ALARM;
        Utility.showNotification(context, pendingIntent, context.getString(R.string.app_name), message, message1, NOTIFICATION_ID);
        // Clearing this flag makes the widget's minutes handler treat the next tap as arming
        // rather than cancelling.
        editor.putBoolean(ConstantValues.CONSTANT_IS_ENABLED_MINUTES_STOP,false);
        editor.commit();

        RemoteViews updateViews;
        updateViews = new RemoteViews(context.getPackageName(), R.layout.data_timer_widget_provider);
        updateViews.setTextViewText(R.id.idTVMinutes,String.valueOf(sharedPreferences.getInt(ConstantValues.CONSTANT_MINUTES_STOP,0)));
        updateViews.setTextViewText(R.id.idTvEndTime,"");
        updateViews.setTextColor(R.id.idTVMinutes, Color.RED);
        DataTimerWidgetProvider.pushWidgetUpdate(context, updateViews);



    }
}
