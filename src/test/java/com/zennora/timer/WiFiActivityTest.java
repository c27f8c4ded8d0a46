/*
 * Checks the dashboard end to end: it sets the views, taps save, and then reads the stored
 * preferences and the alarms armed for the receivers. It fires the periodic turn that save armed,
 * and opens a new activity to see the stored values shown again. A second test checks that an
 * empty minutes field stops the save before anything is written.
 */
package com.zennora.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TimePicker;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

public class WiFiActivityTest extends TimerTestCase {

    private WiFiActivity activity;

    @Before
    public void setUp() {
        // setup runs onCreate, so the views show defaults from empty preferences.
        activity = Robolectric.buildActivity(WiFiActivity.class).setup().get();
    }

    private void check(int id) {
        ((CheckBox) activity.findViewById(id)).setChecked(true);
    }

    private void setTime(int id, int hour, int minute) {
        TimePicker timePicker = activity.findViewById(id);
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
    }

    private EditText field(int id) {
        return activity.findViewById(id);
    }

    /**
     * Mirrors setAlarm's roll-forward: today's time if still ahead, else one day later; at 23:00,
     * 22:15 has passed, so tomorrow's 22:15 is expected.
     */
    private static long nextTime(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis() > System.currentTimeMillis() ? calendar.getTimeInMillis() : calendar.getTimeInMillis() + ONE_DAY;
    }

    @Test
    public void savedTimersAreWhatReceiversAndWidgetUse() {
        // The screen opens with the app title and the default countdown of 15.
        assertEquals("WiFi Timer", activity.getTitle().toString());
        assertEquals("15", field(R.id.etWidgetMinutes).getText().toString());
        check(R.id.cbStartTime);
        setTime(R.id.tpStartTime, 7, 30);
        check(R.id.cbStopTime);
        setTime(R.id.tpStopTime, 22, 15);
        check(R.id.cbPeriodic);
        field(R.id.etPeriodicMinutesOn).setText("10");
        field(R.id.etPeriodicMinutesOff).setText("5");
        field(R.id.etWidgetMinutes).setText("20");

        activity.findViewById(R.id.btnSave).performClick();

        assertEquals(20, preferences.getInt(ConstantValues.CONSTANT_MINUTES_STOP, 0));
        assertEquals(10 * 60000, preferences.getInt(ConstantValues.CONSTANT_PERIODIC_MINUTES_START, 0));
        assertEquals(5 * 60000, preferences.getInt(ConstantValues.CONSTANT_PERIODIC_MINUTES_STOP, 0));
        assertFalse(preferences.getBoolean(ConstantValues.CONSTANT_IS_RUN_ON_LOCK_SCREEN, true));
        ShadowAlarmManager.ScheduledAlarm start = alarm(ConstantValues.CONSTANT_UNIQUE_CODE_FOR_START_ALARM);
        assertEquals(StartAlarmReceiver.class.getName(), shadowOf(start.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(nextTime(7, 30), start.getTriggerAtMs());
        ShadowAlarmManager.ScheduledAlarm stop = alarm(ConstantValues.CONSTANT_UNIQUE_CODE_FOR_STOP_ALARM);
        assertEquals(StopAlarmReceiver.class.getName(), shadowOf(stop.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(nextTime(22, 15), stop.getTriggerAtMs());

        // The cycle's first turn switches WiFi on and arms the "off" turn after the saved minutes.
        wifiManager.setWifiEnabled(false);
        long before = System.currentTimeMillis();
        // save armed this turn for now; firing it switches WiFi on and arms the "off" turn after
        // the stored 10 minutes.
        fire(ConstantValues.CONSTANT_UNIQUE_CODE_FOR_PERIODIC_STOP_ALARM);
        assertTrue(wifiManager.isWifiEnabled());
        assertTrue(alarm(ConstantValues.CONSTANT_UNIQUE_CODE_FOR_PERIODIC_START_ALARM).getTriggerAtMs() >= before + 10 * 60000L);

        // The screen opens again on what was stored.
        activity = Robolectric.buildActivity(WiFiActivity.class).setup().get();
        assertTrue(((CheckBox) activity.findViewById(R.id.cbStartTime)).isChecked());
        assertEquals(22, (int) ((TimePicker) activity.findViewById(R.id.tpStopTime)).getCurrentHour());
        assertEquals("10", field(R.id.etPeriodicMinutesOn).getText().toString());
        assertEquals("20", field(R.id.etWidgetMinutes).getText().toString());
    }

    /**
     * An empty field shows the message and writes nothing; even the checked start box is not
     * stored and no alarm is armed.
     */
    @Test
    public void emptyMinutesFieldIsRefused() {
        check(R.id.cbStartTime);
        field(R.id.etPeriodicMinutesOff).setText("");

        activity.findViewById(R.id.btnSave).performClick();

        assertEquals("Enter the minutes", ShadowToast.getTextOfLatestToast());
        assertFalse(preferences.contains(ConstantValues.CONSTATNT_IS_ENABLED_START_TIME));
        assertTrue(alarmManager.getScheduledAlarms().isEmpty());
    }
}
