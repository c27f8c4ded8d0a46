/*
 * Drives a home-screen widget with a WiFi on/off button and a minutes button that arms or disarms
 * a one-shot alarm, which later turns WiFi off. Taps come back to this same provider as
 * broadcasts, told apart by their action string, and each handler builds fresh RemoteViews that
 * pushWidgetUpdate merges into every instance. The countdown length and its enabled flag live in
 * shared preferences, which StopMinituesReceiver also reads and resets when the alarm fires. Click
 * listeners are attached again after each broadcast so the buttons keep their PendingIntents.
 */
package com.zennora.timer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.util.Calendar;

public class DataTimerWidgetProvider extends AppWidgetProvider {


    /**
     * Custom actions carried by the click PendingIntents; onReceive compares the incoming action
     * against these strings.
     */
    public static String ON_OFF_BUTTON = "OnOffBtnClicked";
    public static String MINUTES_BUTTON= "MINUTES_BUTTON";
    public static String CONNECTIVITY_CHANGE= "android.net.conn.CONNECTIVITY_CHANGE";
    /**
     * Holds the WiFi state that a tap on the on/off button requests; each broadcast sets it to the
     * opposite of the current state.
     */
    public static boolean IS_ON = false;

    /**
     * Cached preferences shared by all instances; getSharedPreferences fills it on first use.
     */
    public static SharedPreferences sharedPreferences;
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        sharedPreferences = getSharedPreferences(context);

        RemoteViews remoteViews;
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.data_timer_widget_provider);

        // When nothing is stored yet, the shown minutes fall back to 15, the same default the
        // minutes handler uses.
        String stopMinutes = String.valueOf(sharedPreferences.getInt(ConstantValues.CONSTANT_MINUTES_STOP,15));

        remoteViews.setTextViewText(R.id.idTVMinutes,stopMinutes);
        // toggleButton builds and sends its own RemoteViews, so the button image is pushed
        // separately from the minutes text.
        toggleButton(context, Utility.isWiFiOn(context));
        refreshClickListeners(context);
        pushWidgetUpdate(context, remoteViews);

    }
    @Override
    public void onReceive(Context context, Intent intent) {
        // Lets AppWidgetProvider route the standard widget actions to onUpdate, onEnabled and the
        // other callbacks before the custom actions are checked.
        super.onReceive(context, intent);

        boolean isDataON = Utility.isWiFiOn(context);

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.data_timer_widget_provider);

        // Computed before the branches so the on/off handler flips WiFi: with WiFi on, IS_ON
        // becomes false and the tap switches WiFi off.
        IS_ON = !isDataON;

        if (intent.getAction().equals(ON_OFF_BUTTON)) {
            Utility.setWiFiEnabled(context,IS_ON);
            // Shows the requested state on the icon right away instead of waiting for the
            // connectivity broadcast.
            toggleButton(context, IS_ON);
        } else if (intent.getAction().equals(CONNECTIVITY_CHANGE)) {
            toggleButton(context, isDataON);
        }else if(intent.getAction().equals(MINUTES_BUTTON)){

            sharedPreferences = getSharedPreferences(context);
            SharedPreferences.Editor editor = sharedPreferences.edit();


            int stopInterval = sharedPreferences.getInt(ConstantValues.CONSTANT_MINUTES_STOP,15);
            boolean isMinuteEnabled = sharedPreferences.getBoolean(ConstantValues.CONSTANT_IS_ENABLED_MINUTES_STOP,false);

            // Each tap toggles the countdown. If it was off, the alarm is armed and the end time
            // is shown; if it was on, the alarm is cancelled.
            if(!isMinuteEnabled){

                isMinuteEnabled =true;

                Calendar calendar = Calendar.getInstance();

                int currentMin = calendar.get(Calendar.MINUTE);
                // Calendar is lenient here, so an overflowing minute rolls into the hour: at 10:55
                // with 15 minutes, minute 70 becomes 11:10.
                calendar.set(Calendar.MINUTE,currentMin+stopInterval);



                int TYPE_ALARM =ConstantValues.CONSTANT_UNIQUE_CODE_FOR_MINUTES_STOP_ALARM;
                Intent intentAlarm = new Intent(context, StopMinituesReceiver.class);
                // The cancelling branch below rebuilds its PendingIntent from this receiver class
                // and this request code.
                Utility.setPeriodicAlarm(context, intentAlarm, TYPE_ALARM, calendar.getTimeInMillis());

                StringBuffer stringBuffer = new StringBuffer();
                stringBuffer.append(Utility.formatTime(calendar.get(Calendar.HOUR_OF_DAY),true));
                stringBuffer.append(":");
                stringBuffer.append(Utility.formatTime(calendar.get(Calendar.MINUTE),false));
                stringBuffer.append(" " + Utility.getAMPM(calendar.get(Calendar.HOUR_OF_DAY)));

                remoteViews.setTextViewText(R.id.idTvEndTime, stringBuffer.toString());

                //set minutes text and text color
                String stopMinutes = String.valueOf(stopInterval);
                remoteViews.setTextViewText(R.id.idTVMinutes,stopMinutes);
                // Green digits mark an armed countdown. Red marks a disarmed one, the same color
                // StopMinituesReceiver sets when the alarm fires.
                remoteViews.setTextColor(R.id.idTVMinutes,Color.parseColor("#00FF18"));

                Toast.makeText(context,context.getString(R.string.message_toast_minutes_disabled) + " " + stopInterval + " " + context.getString(R.string.minutes),Toast.LENGTH_LONG).show();

            }else{
                isMinuteEnabled =false;

                AlarmManager alarmManager = (AlarmManager) context
                        .getSystemService(Context.ALARM_SERVICE);
                Intent intentAlarm = new Intent(context, StopMinituesReceiver.class);
                // Uses the same receiver class and request code that the enabling branch passes to
                // Utility.setPeriodicAlarm, so AlarmManager.cancel can match the pending alarm.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                        ConstantValues.CONSTANT_UNIQUE_CODE_FOR_MINUTES_STOP_ALARM, intentAlarm, 0);
                alarmManager.cancel(pendingIntent);

                sharedPreferences = getSharedPreferences(context);


                //set minutes text and text color
                String stopMinutes = String.valueOf(stopInterval);
                remoteViews.setTextViewText(R.id.idTVMinutes,stopMinutes);
                remoteViews.setTextColor(R.id.idTVMinutes,Color.RED);
                // Clearing the end time leaves only the minutes count visible while the countdown
                // is disarmed.
                remoteViews.setTextViewText(R.id.idTvEndTime,"");

            }
            // Writing the interval back stores the default 15 on the first tap when no value had
            // been saved.
            editor.putBoolean(ConstantValues.CONSTANT_IS_ENABLED_MINUTES_STOP,isMinuteEnabled);
            editor.putInt(ConstantValues.CONSTANT_MINUTES_STOP,stopInterval);
            editor.commit();
            pushWidgetUpdate(context,remoteViews);

        }
        // Runs for every broadcast, including actions this class does not handle, so the click
        // PendingIntents are attached again after each partial update.
        refreshClickListeners(context);
    }
    /**
     * Sets all the button click listeners
     *
     * @param context
     */
    public void refreshClickListeners(Context context) {
        RemoteViews updateViews;
        updateViews = new RemoteViews(context.getPackageName(), R.layout.data_timer_widget_provider);

        // On - Off button click
        Intent active = new Intent(context, DataTimerWidgetProvider.class);
        active.setAction(ON_OFF_BUTTON);
        // Both buttons use request code 0, but their actions differ, so the system keeps them as
        // separate PendingIntents rather than merging them.
        PendingIntent actionPendingIntent = PendingIntent.getBroadcast(context, 0, active, 0);
        updateViews.setOnClickPendingIntent(R.id.btnOnOff, actionPendingIntent);

        // minutes button click
        Intent intentMinutesBtn = new Intent(context, DataTimerWidgetProvider.class);
        intentMinutesBtn.setAction(MINUTES_BUTTON);
        PendingIntent actionPendingIntentMinuesBtn = PendingIntent.getBroadcast(context, 0, intentMinutesBtn, 0);
        updateViews.setOnClickPendingIntent(R.id.llMinutesBtn, actionPendingIntentMinuesBtn);

        pushWidgetUpdate(context, updateViews);
    }
    /**
     * Opens the preferences file through the application context on the first call and caches it
     * in the static field for later calls.
     */
    public static SharedPreferences getSharedPreferences(Context context) {
        if (sharedPreferences == null) {
            sharedPreferences = context.getApplicationContext().getSharedPreferences(ConstantValues.CONSTANT_SANKET_PREFERENCES, Context.MODE_PRIVATE);
        }
        return sharedPreferences;
    }
    /**
     * Updates the remote views
     *
     * @param context
     * @param remoteViews
     */
    public static void pushWidgetUpdate(Context context, RemoteViews remoteViews) {
        ComponentName myWidget = new ComponentName(context, DataTimerWidgetProvider.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Merges into the views of every instance of this widget, not only one id.
        manager.partiallyUpdateAppWidget(manager.getAppWidgetIds(myWidget), remoteViews);
    }
    /**
     * Picks the button image from the given state, pushes it to every instance and also returns
     * the views to the caller.
     */
    public static RemoteViews toggleButton(Context context, boolean isDataON) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.data_timer_widget_provider);

        if (isDataON) {
            remoteViews.setInt(R.id.btnOnOff, "setImageResource", R.drawable.btn_on);
        } else {
            remoteViews.setInt(R.id.btnOnOff, "setImageResource", R.drawable.btn_off);
        }

        pushWidgetUpdate(context, remoteViews);
        return remoteViews;
    }
    @Override
    public void onEnabled(Context context) {
        if (sharedPreferences == null) {
            sharedPreferences = getSharedPreferences(context);
        }

        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Marks that a widget instance exists; cleared again when the last instance is deleted.
        editor.putBoolean(ConstantValues.IS_WIDGET_EXISTS, true);
        editor.commit();

    }
    @Override
    public void onDisabled(Context context) {

        if (sharedPreferences == null) {
            sharedPreferences = getSharedPreferences(context);
        }

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(ConstantValues.IS_WIDGET_EXISTS, false);
        editor.commit();

    }
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);

    }
}
