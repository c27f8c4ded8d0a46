/*
 * Sets up each test on the Robolectric application with the app's preferences file, WiFi and alarm
 * shadows, and the home screen widget manager. It also offers helpers that find a scheduled alarm
 * by request code, send a broadcast, or fire an alarm. Each helper idles the main looper, so the
 * receivers have finished before a test asserts.
 */
package com.zennora.timer;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The app's preferences, WiFi and alarms under Robolectric, with the widget shown as a home screen
 * shows it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeScreenAppWidgetManager.class)
public abstract class TimerTestCase {

    /**
     * Equal to the interval the dashboard gives daily alarms, so day arithmetic in the tests
     * matches setAlarm's.
     */
    static final long ONE_DAY = AlarmManager.INTERVAL_DAY;

    Application context;
    SharedPreferences preferences;
    WifiManager wifiManager;
    ShadowAlarmManager alarmManager;

    @Before
    public void setUpTimer() {
        // The widget caches the preferences in a static field that outlives one test's application.
        DataTimerWidgetProvider.sharedPreferences = null;
        context = RuntimeEnvironment.getApplication();
        preferences = context.getSharedPreferences(ConstantValues.CONSTANT_SANKET_PREFERENCES, Context.MODE_PRIVATE);
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        alarmManager = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * The first scheduled alarm whose PendingIntent carries the request code, or null when none
     * does, which tests use to check that an alarm was cancelled.
     */
    ShadowAlarmManager.ScheduledAlarm alarm(int requestCode) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarmManager.getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getRequestCode() == requestCode) {
                return alarm;
            }
        }
        return null;
    }

    /**
     * Broadcasts are delivered on the main looper, so idling it runs every matching receiver
     * before this returns.
     */
    void send(Intent intent) {
        context.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Needs an alarm under the code to be scheduled; it delivers that alarm's PendingIntent and
     * runs the receiver.
     */
    void fire(int requestCode) {
        alarmManager.fireAlarm(alarm(requestCode));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
