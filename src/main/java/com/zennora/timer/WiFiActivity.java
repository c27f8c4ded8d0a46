/*
 * Builds the settings screen from the shared preferences file and, on save, writes every setting
 * back and then arms or cancels the daily start, daily stop and periodic alarms to match. onCreate
 * fills the views and wires the save button. save checks the three minute fields, reads both
 * pickers as today's date at the chosen time, commits every value in one edit, and only then calls
 * Utility to schedule or cancel. Periodic on and off durations are stored in milliseconds but
 * shown in minutes, while the widget countdown is stored in plain minutes.
 */
package com.zennora.timer;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.Calendar;

/**
 * The dashboard: stores what the receivers and the widget read and arms or cancels their first
 * alarms.
 */
public class WiFiActivity extends Activity {

    /**
     * Opened in onCreate on the same file name the tests read, so what save commits is what the
     * alarm receivers and the widget later find.
     */
    private SharedPreferences sharedPreferences;
    private CheckBox cbStartTime;
    private CheckBox cbStopTime;
    private CheckBox cbPeriodic;
    private CheckBox cbLockScreen;
    private TimePicker tpStartTime;
    private TimePicker tpStopTime;
    private EditText etPeriodicMinutesOn;
    private EditText etPeriodicMinutesOff;
    private EditText etWidgetMinutes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi);
        sharedPreferences = getSharedPreferences(ConstantValues.CONSTANT_SANKET_PREFERENCES, MODE_PRIVATE);

        cbStartTime = findViewById(R.id.cbStartTime);
        cbStopTime = findViewById(R.id.cbStopTime);
        cbPeriodic = findViewById(R.id.cbPeriodic);
        cbLockScreen = findViewById(R.id.cbLockScreen);
        tpStartTime = findViewById(R.id.tpStartTime);
        tpStopTime = findViewById(R.id.tpStopTime);
        etPeriodicMinutesOn = findViewById(R.id.etPeriodicMinutesOn);
        etPeriodicMinutesOff = findViewById(R.id.etPeriodicMinutesOff);
        etWidgetMinutes = findViewById(R.id.etWidgetMinutes);

        // Shows what is stored, with the defaults the receivers and the widget read otherwise.
        cbStartTime.setChecked(sharedPreferences.getBoolean(ConstantValues.CONSTATNT_IS_ENABLED_START_TIME, false));
        // A time never saved reads as 0, so the picker shows the hour and minute of the epoch in
        // the device's time zone.
        showTime(tpStartTime, sharedPreferences.getLong(ConstantValues.CONSTANT_TIME_MILLISECONDS_START, 0));
        cbStopTime.setChecked(sharedPreferences.getBoolean(ConstantValues.CONSTATNT_IS_ENABLED_STOP_TIME, false));
        showTime(tpStopTime, sharedPreferences.getLong(ConstantValues.CONSTANT_TIME_MILLISECONDS_STOP, 0));
        cbPeriodic.setChecked(sharedPreferences.getBoolean(ConstantValues.CONSTANT_IS_ENABLED_PERIODIC, false));
        // Periodic durations are kept in milliseconds and divided down to whole minutes for the
        // field.
        etPeriodicMinutesOn.setText(String.valueOf(sharedPreferences.getInt(ConstantValues.CONSTANT_PERIODIC_MINUTES_START, 5) / ConstantValues.CONSTANT_ONE_MINUTE));
        etPeriodicMinutesOff.setText(String.valueOf(sharedPreferences.getInt(ConstantValues.CONSTANT_PERIODIC_MINUTES_STOP, 0) / ConstantValues.CONSTANT_ONE_MINUTE));
        cbLockScreen.setChecked(sharedPreferences.getBoolean(ConstantValues.CONSTANT_IS_RUN_ON_LOCK_SCREEN, false));
        // The widget countdown is kept in minutes already, so it is shown as stored.
        etWidgetMinutes.setText(String.valueOf(sharedPreferences.getInt(ConstantValues.CONSTANT_MINUTES_STOP, 15)));

        findViewById(R.id.btnSave).setOnClickListener(view -> save());
    }

    private void save() {
        String minutesOn = etPeriodicMinutesOn.getText().toString();
        String minutesOff = etPeriodicMinutesOff.getText().toString();
        String widgetMinutes = etWidgetMinutes.getText().toString();
        // Checked before anything is written, so an empty field leaves every stored value and
        // every alarm as it was; a non-empty field still has to parse as an integer below.
        if (minutesOn.isEmpty() || minutesOff.isEmpty() || widgetMinutes.isEmpty()) {
            Toast.makeText(this, R.string.message_enter_minutes, Toast.LENGTH_LONG).show();
            return;
        }
        // Both values are today's date at the picked time. One already past is moved on by
        // setAlarm: 07:30 picked at 09:00 is 1.5 hours behind, 1.5h / 1 day is 0, plus one gives
        // one interval, so the alarm is tomorrow's 07:30.
        long startTime = getTimeToday(tpStartTime);
        long stopTime = getTimeToday(tpStopTime);

        // commit writes synchronously, so the preferences hold the new values before any alarm
        // below is armed and can fire.
        sharedPreferences.edit()
                .putBoolean(ConstantValues.CONSTATNT_IS_ENABLED_START_TIME, cbStartTime.isChecked())
                .putLong(ConstantValues.CONSTANT_TIME_MILLISECONDS_START, startTime)
                .putBoolean(ConstantValues.CONSTATNT_IS_ENABLED_STOP_TIME, cbStopTime.isChecked())
                .putLong(ConstantValues.CONSTANT_TIME_MILLISECONDS_STOP, stopTime)
                .putBoolean(ConstantValues.CONSTANT_IS_ENABLED_PERIODIC, cbPeriodic.isChecked())
                .putInt(ConstantValues.CONSTANT_PERIODIC_MINUTES_START, Integer.parseInt(minutesOn) * ConstantValues.CONSTANT_ONE_MINUTE)
                .putInt(ConstantValues.CONSTANT_PERIODIC_MINUTES_STOP, Integer.parseInt(minutesOff) * ConstantValues.CONSTANT_ONE_MINUTE)
                .putBoolean(ConstantValues.CONSTANT_IS_RUN_ON_LOCK_SCREEN, cbLockScreen.isChecked())
                .putInt(ConstantValues.CONSTANT_MINUTES_STOP, Integer.parseInt(widgetMinutes))
                .commit();

        // The same receiver and request code yield an equal PendingIntent, and AlarmManager
        // replaces an alarm with an equal PendingIntent, so saving twice never leaves two daily
        // alarms.
        if (cbStartTime.isChecked()) {
            Utility.setAlarm(this, StartAlarmReceiver.class, ConstantValues.CONSTANT_UNIQUE_CODE_FOR_START_ALARM, startTime, AlarmManager.INTERVAL_DAY);
        } else {
            // cancelAlarm rebuilds an equal PendingIntent from receiver and code, which is all
            // AlarmManager needs to find the armed one.
            Utility.cancelAlarm(this, StartAlarmReceiver.class, ConstantValues.CONSTANT_UNIQUE_CODE_FOR_START_ALARM);
        }
        if (cbStopTime.isChecked()) {
            Utility.setAlarm(this, StopAlarmReceiver.class, ConstantValues.CONSTANT_UNIQUE_CODE_FOR_STOP_ALARM, stopTime, AlarmManager.INTERVAL_DAY);
        } else {
            Utility.cancelAlarm(this, StopAlarmReceiver.class, ConstantValues.CONSTANT_UNIQUE_CODE_FOR_STOP_ALARM);
        }
        if (cbPeriodic.isChecked()) {
            // The cycle's first turn switches WiFi on now, under the code the receiver uses for its
            // "on" turns.
            Intent intentAlarm = new Intent(this, PeriodicStopAlarmReceiver.class);
            intentAlarm.putExtra(ConstantValues.CONSTANT_IS_ENABLED_PERIODIC, true);
            Utility.setPeriodicAlarm(this, intentAlarm, ConstantValues.CONSTANT_UNIQUE_CODE_FOR_PERIODIC_STOP_ALARM, System.currentTimeMillis());
        } else {
            // Extras take no part in PendingIntent matching, so these two calls drop the pending
            // "on" turn and "off" turn whatever their boolean extra holds.
            Utility.cancelAlarm(this, PeriodicStopAlarmReceiver.class, ConstantValues.CONSTANT_UNIQUE_CODE_FOR_PERIODIC_STOP_ALARM);
            Utility.cancelAlarm(this, PeriodicStopAlarmReceiver.class, ConstantValues.CONSTANT_UNIQUE_CODE_FOR_PERIODIC_START_ALARM);
        }
    }

    /**
     * Uses the local Calendar, so today's time stored by getTimeToday shows the same hour and
     * minute when the screen opens on a later day.
     */
    private static void showTime(TimePicker timePicker, long timeInMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
    }

    /**
     * Seconds and milliseconds are zeroed so the stored time and the alarm fall exactly on the
     * minute, which the tests compare to the millisecond.
     */
    private static long getTimeToday(TimePicker timePicker) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
        calendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
