/*
 * Checks the alarm receivers and Utility's end-time format by sending broadcasts straight to a
 * receiver or firing an alarm that earlier code scheduled, then reading WiFi state, preferences,
 * scheduled alarms and posted notifications. The cases covered are the widget countdown ending,
 * the daily start and stop, the periodic on/off cycle, the lock screen option, and receivers that
 * find their feature switched off. Preferences, WiFi and alarms come from TimerTestCase and are
 * fresh for each test, so a test stores every flag its receiver needs before sending.
 */
package com.zennora.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AlarmReceiversTest extends TimerTestCase {

    private NotificationManager notificationManager;

    @Before
    public void setUp() {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * The broadcast saved in an alarm's PendingIntent tells which receiver, and which extras, the
     * alarm would deliver.
     */
    private Intent receiverOf(ShadowAlarmManager.ScheduledAlarm alarm) {
        return shadowOf(alarm.operation).getSavedIntent();
    }

    /**
     * One intent under two request codes gives two distinct PendingIntents, so both periodic turns
     * are pending a day ahead and a test can check that something cancels them.
     */
    private void armPeriodicTurns() {
        Intent turn = new Intent(context, PeriodicStopAlarmReceiver.class);
        Utility.setPeriodicAlarm(context, turn, ConstantValues.CONSTANT_UNIQUE_CODE_FOR_PERIODIC_STOP_ALARM, System.currentTimeMillis() + ONE_DAY);
        Utility.setPeriodicAlarm(context, turn, ConstantValues.CONSTANT_UNIQUE_CODE_FOR_PERIODIC_START_ALARM, System.currentTimeMillis() + ONE_DAY);
    }

    /**
     * true marks an "on" turn and false an "off" turn, the extra the alternating cycle test finds
     * on each alarm the receiver arms.
     */
    private Intent periodicTurn(boolean isOnTurn) {
        return new Intent(context, PeriodicStopAlarmReceiver.class).putExtra(ConstantValues.CONSTANT_IS_ENABLED_PERIODIC, isOnTurn);
    }

    /**
     * A missing extra makes getCharSequence return null, so the test fails with a
     * NullPointerException rather than a mismatch.
     */
    private static String text(Notification notification, String key) {
        return notification.extras.getCharSequence(key).toString();
    }

    /**
     * With no countdown length stored, the widget tap arms the 15-minute countdown; its end must
     * switch WiFi off, drop the periodic turns, clear the flag, post a notice and reset the
     * widget.
     */
    @Test
    public void countdownEndSwitchesWiFiOffAndResetsWidget() {
        ShadowAppWidgetManager homeScreen = shadowOf(AppWidgetManager.getInstance(context));
        View widget = homeScreen.getViewFor(homeScreen.createWidget(DataTimerWidgetProvider.class, R.layout.data_timer_widget_provider));
        wifiManager.setWifiEnabled(true);
        armPeriodicTurns();
        // The tap broadcasts to the widget provider, and idling lets it run and arm the countdown
        // alarm before it is fired.
        widget.findViewById(R.id.llMinutesBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        fire(ConstantValues.CONSTANT_UNIQUE_CODE_FOR_MINUTES_STOP_ALARM);

        assertFalse(wifiManager.isWifiEnabled());
        // Nothing is left scheduled, so the two periodic turns armed above are gone once the
        // countdown ends.
        assertTrue(alarmManager.getScheduledAlarms().isEmpty());
        assertFalse(preferences.getBoolean(ConstantValues.CONSTANT_IS_ENABLED_MINUTES_STOP, true));
        Notification notification = shadowOf(notificationManager).getNotification(ConstantValues.CONSTANT_UNIQUE_CODE_FOR_MINUTES_STOP_ALARM);
        assertEquals("WiFi Timer", text(notification, Notification.EXTRA_TITLE));
        assertEquals("WiFi is Disabled", text(notification, Notification.EXTRA_TEXT));
        assertEquals("WiFi is Disabled\nCountdown ended after 15 minutes", text(notification, Notification.EXTRA_BIG_TEXT));
        TextView minutes = widget.findViewById(R.id.idTVMinutes);
        // The widget shows the stored length again, in red, with the end time cleared.
        assertEquals("15", minutes.getText().toString());
        assertEquals(Color.RED, minutes.getCurrentTextColor());
        assertEquals("", ((TextView) widget.findViewById(R.id.idTvEndTime)).getText().toString());
    }

    /**
     * Two receivers post in turn; sending the first notification's content intent must still open
     * the dashboard, and the throws clause lets a CanceledException from a cancelled PendingIntent
     * fail the test.
     */
    @Test
    public void earlierNotificationStillOpensDashboardAfterNewerOne() throws Exception {
        preferences.edit().putBoolean(ConstantValues.CONSTATNT_IS_ENABLED_START_TIME, true)
                .putBoolean(ConstantValues.CONSTATNT_IS_ENABLED_STOP_TIME, true).commit();
        send(new Intent(context, StartAlarmReceiver.class));
        Notification earlier = shadowOf(notificationManager).getNotification(ConstantValues.CONSTANT_UNIQUE_CODE_FOR_START_ALARM);
        send(new Intent(context, StopAlarmReceiver.class));

        earlier.contentIntent.send();

        assertEquals(WiFiActivity.class.getName(), shadowOf(context).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dailyStartSwitchesWiFiOnAndRearmsForNextDay() {
        // Stored two days and an hour ago: the next turn is tomorrow's, not now.
        long startTime = System.currentTimeMillis() - 2 * ONE_DAY - 3600000L;
        preferences.edit().putBoolean(ConstantValues.CONSTATNT_IS_ENABLED_START_TIME, true)
                .putLong(ConstantValues.CONSTANT_TIME_MILLISECONDS_START, startTime).commit();
        wifiManager.setWifiEnabled(false);

        send(new Intent(context, StartAlarmReceiver.class));

        assertTrue(wifiManager.isWifiEnabled());
        Notification notification = shadowOf(notificationManager).getNotification(ConstantValues.CONSTANT_UNIQUE_CODE_FOR_START_ALARM);
        assertEquals("WiFi is Enabled", text(notification, Notification.EXTRA_TEXT));
        ShadowAlarmManager.ScheduledAlarm next = alarm(ConstantValues.CONSTANT_UNIQUE_CODE_FOR_START_ALARM);
        assertEquals(StartAlarmReceiver.class.getName(), receiverOf(next).getComponent().getClassName());
        // now minus startTime is two days and an hour, which divides to 2 whole days; plus one
        // gives 3, so the next trigger is startTime plus three days, 23 hours from now.
        assertEquals(startTime + 3 * ONE_DAY, next.getTriggerAtMs());

        // Firing the rearmed alarm while WiFi is on posts under the same id, replacing the first
        // notice with the "already" text.
        fire(ConstantValues.CONSTANT_UNIQUE_CODE_FOR_START_ALARM);
        notification = shadowOf(notificationManager).getNotification(ConstantValues.CONSTANT_UNIQUE_CODE_FOR_START_ALARM);
        assertEquals("WiFi is already Enabled", text(notification, Notification.EXTRA_TEXT));
    }

    @Test
    public void dailyStopEndsPeriodicModeAndSwitchesWiFiOff() {
        // An hour ahead is already in the future, so setAlarm keeps it unchanged as the next
        // trigger.
        long stopTime = System.currentTimeMillis() + 3600000L;
        preferences.edit().putBoolean(ConstantValues.CONSTATNT_IS_ENABLED_STOP_TIME, true)
                .putLong(ConstantValues.CONSTANT_TIME_MILLISECONDS_STOP, stopTime)
                .putBoolean(ConstantValues.CONSTANT_IS_ENABLED_PERIODIC, true).commit();
        armPeriodicTurns();
        wifiManager.setWifiEnabled(true);

        send(new Intent(context, StopAlarmReceiver.class));

        assertFalse(wifiManager.isWifiEnabled());
        // The daily stop clears the periodic flag and cancels both periodic turns besides
        // switching WiFi off.
        assertFalse(preferences.getBoolean(ConstantValues.CONSTANT_IS_ENABLED_PERIODIC, true));
        assertNull(alarm(ConstantValues.CONSTANT_UNIQUE_CODE_FOR_PERIODIC_STOP_ALARM));
        assertNull(alarm(ConstantValues.CONSTANT_UNIQUE_CODE_FOR_PERIODIC_START_ALARM));
        Notification notification = shadowOf(notificationManager).getNotification(ConstantValues.CONSTANT_UNIQUE_CODE_FOR_STOP_ALARM);
        assertEquals("WiFi is Disabled", text(notification, Notification.EXTRA_TEXT));
        ShadowAlarmManager.ScheduledAlarm next = alarm(ConstantValues.CONSTANT_UNIQUE_CODE_FOR_STOP_ALARM);
        assertEquals(StopAlarmReceiver.class.getName(), receiverOf(next).getComponent().getClassName());
        assertEquals(stopTime, next.getTriggerAtMs());
    }

    /**
     * With no flags stored, neither receiver touches WiFi, arms an alarm or posts a notification.
     */
    @Test
    public void dailyStartAndStopDoNothingWhenNotEnabled() {
        wifiManager.setWifiEnabled(false);
        send(new Intent(context, StartAlarmReceiver.class));
        assertFalse(wifiManager.isWifiEnabled());

        wifiManager.setWifiEnabled(true);
        send(new Intent(context, StopAlarmReceiver.class));
        assertTrue(wifiManager.isWifiEnabled());

        assertTrue(alarmManager.getScheduledAlarms().isEmpty());
        assertTrue(shadowOf(notificationManager).getAllNotifications().isEmpty());
    }

    /**
     * Durations are stored in milliseconds: 10 minutes on, 5 off. Each turn arms the opposite
     * turn, and both post under one notification id, so each notice replaces the last.
     */
    @Test
    public void periodicCycleAlternatesOnAndOffTurns() {
        preferences.edit().putBoolean(ConstantValues.CONSTANT_IS_ENABLED_PERIODIC, true)
                .putInt(ConstantValues.CONSTANT_PERIODIC_MINUTES_START, 10 * 60000)
                .putInt(ConstantValues.CONSTANT_PERIODIC_MINUTES_STOP, 5 * 60000).commit();
        wifiManager.setWifiEnabled(false);
        // The same 12-hour pattern the notifications print, so the expected text is built from the
        // alarm's own trigger time.
        SimpleDateFormat clock = new SimpleDateFormat("hh:mm aa");

        long before = System.currentTimeMillis();
        send(periodicTurn(true));

        assertTrue(wifiManager.isWifiEnabled());
        ShadowAlarmManager.ScheduledAlarm offTurn = alarm(ConstantValues.CONSTANT_UNIQUE_CODE_FOR_PERIODIC_START_ALARM);
        assertFalse(receiverOf(offTurn).getBooleanExtra(ConstantValues.CONSTANT_IS_ENABLED_PERIODIC, true));
        // The trigger comes from a clock reading taken inside send, so it is only bounded by
        // readings taken before and after.
        assertTrue(offTurn.getTriggerAtMs() >= before + 10 * 60000L && offTurn.getTriggerAtMs() <= System.currentTimeMillis() + 10 * 60000L);
        Notification notification = shadowOf(notificationManager).getNotification(ConstantValues.CONSTANT_NOTIFICATION_UNIUQUE_CODE_FOR_PERIODIC);
        assertEquals("WiFi is ON for 10 minutes\nNext stop at " + clock.format(new Date(offTurn.getTriggerAtMs())), text(notification, Notification.EXTRA_BIG_TEXT));

        before = System.currentTimeMillis();
        fire(ConstantValues.CONSTANT_UNIQUE_CODE_FOR_PERIODIC_START_ALARM);

        assertFalse(wifiManager.isWifiEnabled());
        ShadowAlarmManager.ScheduledAlarm onTurn = alarm(ConstantValues.CONSTANT_UNIQUE_CODE_FOR_PERIODIC_STOP_ALARM);
        assertTrue(receiverOf(onTurn).getBooleanExtra(ConstantValues.CONSTANT_IS_ENABLED_PERIODIC, false));
        // The next "on" turn lands on a whole minute more than four and at most five minutes
        // ahead: fired at 10:00:40, the only whole minute in that range is 10:05:00.
        assertEquals(0, onTurn.getTriggerAtMs() % 60000);
        assertTrue(onTurn.getTriggerAtMs() > before + 4 * 60000L && onTurn.getTriggerAtMs() <= System.currentTimeMillis() + 5 * 60000L);
        notification = shadowOf(notificationManager).getNotification(ConstantValues.CONSTANT_NOTIFICATION_UNIUQUE_CODE_FOR_PERIODIC);
        assertEquals("WiFi is OFF for 5 minutes.\nNext start at " + clock.format(new Date(onTurn.getTriggerAtMs())), text(notification, Notification.EXTRA_BIG_TEXT));
    }

    /**
     * With the periodic flag absent, a turn neither switches WiFi nor arms the next turn, so the
     * cycle ends.
     */
    @Test
    public void periodicTurnDoesNothingWhenPeriodicModeIsOff() {
        wifiManager.setWifiEnabled(false);

        send(periodicTurn(true));

        assertFalse(wifiManager.isWifiEnabled());
        assertTrue(alarmManager.getScheduledAlarms().isEmpty());
    }

    /**
     * While the keyguard reports no restricted input, an "on" turn leaves WiFi off and posts
     * nothing, yet still arms the "off" turn so the cycle goes on; once locked, a turn switches
     * WiFi on.
     */
    @Test
    public void lockScreenOptionSwitchesWiFiOnlyWhileLocked() {
        preferences.edit().putBoolean(ConstantValues.CONSTANT_IS_ENABLED_PERIODIC, true)
                .putBoolean(ConstantValues.CONSTANT_IS_RUN_ON_LOCK_SCREEN, true).commit();
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        wifiManager.setWifiEnabled(false);

        shadowOf(keyguardManager).setinRestrictedInputMode(false);
        send(periodicTurn(true));
        assertFalse(wifiManager.isWifiEnabled());
        assertTrue(shadowOf(notificationManager).getAllNotifications().isEmpty());
        assertFalse(receiverOf(alarm(ConstantValues.CONSTANT_UNIQUE_CODE_FOR_PERIODIC_START_ALARM)).getBooleanExtra(ConstantValues.CONSTANT_IS_ENABLED_PERIODIC, true));

        shadowOf(keyguardManager).setinRestrictedInputMode(true);
        send(periodicTurn(true));
        assertTrue(wifiManager.isWifiEnabled());
    }

    /**
     * 0 % 12 is 0, shown as 12; 13 % 12 is 1, padded to "01"; 5 becomes "05"; hour 12 and later is
     * PM.
     */
    @Test
    public void endTimeUsesTwelveHourClock() {
        assertEquals("12:05 AM", Utility.formatTime(0, true) + ":" + Utility.formatTime(5, false) + " " + Utility.getAMPM(0));
        assertEquals("12:30 PM", Utility.formatTime(12, true) + ":" + Utility.formatTime(30, false) + " " + Utility.getAMPM(12));
        assertEquals("01:00 PM", Utility.formatTime(13, true) + ":" + Utility.formatTime(0, false) + " " + Utility.getAMPM(13));
    }
}
