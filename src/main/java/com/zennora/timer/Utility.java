package com.zennora.timer;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;

/**
 * WiFi switching, alarms, the widget's end-time format and notifications, shared by the receivers,
 * the widget and the dashboard.
 */
public class Utility {

    public static boolean isWiFiOn(Context context) {
        return getWifiManager(context).isWifiEnabled();
    }

    public static void setWiFiEnabled(Context context, boolean isEnabled) {
        getWifiManager(context).setWifiEnabled(isEnabled);
    }

    private static WifiManager getWifiManager(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * One exact wake-up alarm that broadcasts the intent, extras included, under the request code.
     */
    public static void setPeriodicAlarm(Context context, Intent intent, int requestCode, long triggerAtMillis) {
        // An alarm whose PendingIntent equals an earlier one (same request code and intent, extras
        // not counted) replaces that alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, 0);
        setExactAlarm(context, triggerAtMillis, pendingIntent);
    }

    /**
     * The daily alarm: above API 18 one exact alarm at the first moment after now that is the
     * stored time plus whole intervals, so a time already past waits for its next turn; below, a
     * repeating alarm.
     */
    public static void setAlarm(Context context, Class<?> receiver, int requestCode, long timeInMillis, long intervalMillis) {
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, new Intent(context, receiver), 0);
        // From API 19 plain and repeating alarms may be delivered late, so each turn is armed once
        // as an exact alarm and armed again when it fires.
        if (Build.VERSION.SDK_INT > 18) {
            long now = System.currentTimeMillis();
            if (timeInMillis <= now) {
                // Moves the time to the first whole interval after now. Stored 49 h ago with a
                // one-day interval: 49 / 24 = 2, plus 1, so 3 days are added and it fires 23 h
                // from now. A time equal to now moves a full interval. intervalMillis is the
                // divisor and must be above zero.
                timeInMillis += ((now - timeInMillis) / intervalMillis + 1) * intervalMillis;
            }
            setExactAlarm(context, timeInMillis, pendingIntent);
        } else {
            getAlarmManager(context).setRepeating(AlarmManager.RTC_WAKEUP, timeInMillis, intervalMillis, pendingIntent);
        }
    }

    public static void cancelAlarm(Context context, Class<?> receiver, int requestCode) {
        // Built like setAlarm's so it matches that alarm. Extras don't count in the match, so this
        // also cancels alarms set through setPeriodicAlarm under the same code and receiver.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, new Intent(context, receiver), 0);
        getAlarmManager(context).cancel(pendingIntent);
    }

    private static void setExactAlarm(Context context, long triggerAtMillis, PendingIntent pendingIntent) {
        if (Build.VERSION.SDK_INT > 18) {
            getAlarmManager(context).setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
        } else {
            getAlarmManager(context).set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
        }
    }

    private static AlarmManager getAlarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Two digits; an hour of the day is first put on the 12-hour clock, where 0 and 12 are 12.
     */
    public static String formatTime(int value, boolean isHour) {
        if (isHour) {
            // 0 and 12 give 12, 13 gives 1, 23 gives 11.
            value = value % 12 == 0 ? 12 : value % 12;
        }
        // Pads only one-digit values: 5 gives "05", 30 stays "30".
        return (value < 10 ? "0" : "") + value;
    }

    public static String getAMPM(int hourOfDay) {
        return hourOfDay < 12 ? "AM" : "PM";
    }

    /**
     * Posts the notification under its id, replacing an older one of the same id; message1 is its
     * second line.
     */
    public static void showNotification(Context context, PendingIntent pendingIntent, String title, String message, String message1, int notificationId) {
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new Notification.BigTextStyle().bigText(message + "\n" + message1))
                .setContentIntent(pendingIntent)
                .build();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, notification);
    }
}
