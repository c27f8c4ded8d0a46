/*
 * Runs one step of a repeating WiFi cycle each time its alarm fires, alternating between an on
 * phase and an off phase. The CONSTANT_IS_ENABLED_PERIODIC extra in the incoming intent picks the
 * phase. Each step schedules the next alarm to this same receiver with the opposite flag, so the
 * cycle keeps itself going while the periodic preference stays set. Both stored intervals are
 * divided by one minute in milliseconds before use. With the lock-screen option set, the alarm
 * chain continues, but WiFi changes and notifications happen only while the keyguard is showing.
 */
package com.zennora.timer;

import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class PeriodicStopAlarmReceiver extends BroadcastReceiver {

    final static String TAG = "PeriodicStopAlarmReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(ConstantValues.CONSTANT_SANKET_PREFERENCES, Context.MODE_PRIVATE);

        boolean isPeriodicEnabled = sharedPreferences.getBoolean(ConstantValues.CONSTANT_IS_ENABLED_PERIODIC,false);
        boolean isConnected = Utility.isWiFiOn(context);

        // Tapping the notification opens WiFiActivity; NEW_TASK is needed because a receiver has
        // no activity task to start into.
        Intent in = new Intent(context, WiFiActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                ConstantValues.CONSTANT_NEW_ACTIVITY_CODE, in, 0);
        int TYPE_ALARM = ConstantValues.CONSTANT_UNIQUE_CODE_FOR_PERIODIC_START_ALARM;
        boolean isRunOnLockScreenFlag = sharedPreferences.getBoolean(ConstantValues.CONSTANT_IS_RUN_ON_LOCK_SCREEN,false);

        boolean isScreenLocked = false;

        // The keyguard is queried only when the option is on; otherwise isScreenLocked stays false
        // and no branch reads it.
        if(isRunOnLockScreenFlag){

            KeyguardManager myKM = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            isScreenLocked = myKM.inKeyguardRestrictedInputMode();
        }


        // This preference is the master switch: once it is false, a firing alarm neither changes
        // WiFi nor schedules another, which ends the chain.
        if (isPeriodicEnabled) {
            int NOTIFICATION_ID = ConstantValues.CONSTANT_NOTIFICATION_UNIUQUE_CODE_FOR_PERIODIC;

            Calendar calendar = Calendar.getInstance();
            DateFormat df = new SimpleDateFormat("hh:mm aa");
            Bundle bundle = intent.getExtras();
            String nextStartAlarmTime;
            String nextStopAlarmTime;

            Intent intentAlarm = new Intent(context, PeriodicStopAlarmReceiver.class);

            // A true flag means this alarm starts the on phase, so the next alarm is armed with
            // false to start the off phase.
            if (bundle.getBoolean(ConstantValues.CONSTANT_IS_ENABLED_PERIODIC,false)) {

                intentAlarm.putExtra(ConstantValues.CONSTANT_IS_ENABLED_PERIODIC,false);

                // turn it on

                int minutes = sharedPreferences.getInt(ConstantValues.CONSTANT_PERIODIC_MINUTES_START,5);
                // A stored 300000 ms gives 5 minutes, while the default 5 gives 0.
                int stopMinutes = minutes / ConstantValues.CONSTANT_ONE_MINUTE;
                int currentMin = calendar.get(Calendar.MINUTE);
                // Lenient Calendar rolls extra minutes into the hour; for example, 10:58 plus 5
                // minutes gives 11:03.
                calendar.set(Calendar.MINUTE,currentMin + stopMinutes);
                // The on phase arms its follow-up under the periodic start request code and the
                // off phase under the stop code, which is why StopAlarmReceiver cancels both
                // codes.
                Utility.setPeriodicAlarm(context, intentAlarm, TYPE_ALARM, calendar.getTimeInMillis());

                // Without the lock-screen option, WiFi is switched on whenever it is off. With the
                // option, this happens only while the screen is locked, though the next alarm has
                // already been armed above.
                if(!isRunOnLockScreenFlag){
                    if (!isConnected) {
                        Utility.setWiFiEnabled(context, true);
                    }
                    nextStopAlarmTime = context.getString(R.string.next_stop_time) + " " +df.format(calendar.getTime());
                    Utility.showNotification(context, pendingIntent, context.getString(R.string.title_dashboard),"WiFi is ON for " + stopMinutes + " " + context.getString(R.string.minutes).toLowerCase(), nextStopAlarmTime, NOTIFICATION_ID);
                }else {
                    if(isScreenLocked){
                        if (!isConnected) {
                            Utility.setWiFiEnabled(context,true);
                        }
                        nextStopAlarmTime = context.getString(R.string.next_stop_time) + " " +df.format(calendar.getTime());
                        Utility.showNotification(context, pendingIntent, context.getString(R.string.title_dashboard),"WiFi is ON for " + stopMinutes + " " + context.getString(R.string.minutes).toLowerCase(), nextStopAlarmTime , NOTIFICATION_ID);
                    }

                }


            } else {

                // set timer to again turn it on

                int minutes = sharedPreferences.getInt(ConstantValues.CONSTANT_PERIODIC_MINUTES_STOP,0);
                int startMinutes = minutes / ConstantValues.CONSTANT_ONE_MINUTE;
                int currentMin = calendar.get(Calendar.MINUTE);
                calendar.set(Calendar.MINUTE,currentMin + startMinutes);
                // Seconds and milliseconds are zeroed so the next start falls on a whole minute
                // and matches the time shown in the notification.
                calendar.set(Calendar.MILLISECOND,0);
                calendar.set(Calendar.SECOND,0);
                nextStartAlarmTime = context.getString(R.string.next_start_time) + " " +df.format(calendar.getTime());
                TYPE_ALARM = ConstantValues.CONSTANT_UNIQUE_CODE_FOR_PERIODIC_STOP_ALARM;
                // A true flag sends the next firing back into the on branch, which closes the
                // loop.
                intentAlarm.putExtra(ConstantValues.CONSTANT_IS_ENABLED_PERIODIC,true);
                Utility.setPeriodicAlarm(context, intentAlarm, TYPE_ALARM, calendar.getTimeInMillis());
                if(!isRunOnLockScreenFlag){
                    // Turns WiFi off without checking its current state, whereas the on branch
                    // checks isConnected first.
                    Utility.setWiFiEnabled(context, false);
                    Utility.showNotification(context, pendingIntent, context.getString(R.string.app_name), "WiFi is OFF for " + startMinutes + " minutes." , nextStartAlarmTime, NOTIFICATION_ID);
                }else{
                    if(isScreenLocked){
                        Utility.setWiFiEnabled(context, false);
                        Utility.showNotification(context, pendingIntent, context.getString(R.string.app_name), "WiFi is OFF for " + startMinutes + " minutes." , nextStartAlarmTime, NOTIFICATION_ID);
                    }
                }

            }
        }

    }

}
