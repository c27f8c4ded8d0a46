/*
 * Drives the widget provider through a simulated home screen. Adding a widget runs an update, taps
 * send the widget's broadcasts back to the provider, and assertions read the views rebuilt from
 * every update the provider pushed. The tests cover the WiFi button, connectivity changes, the
 * countdown button with its alarm and end time, and the flag that records whether a widget exists.
 */
package com.zennora.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DataTimerWidgetProviderTest extends TimerTestCase {

    /**
     * Shadow of the home screen's AppWidgetManager; widgetId and widget are filled by addWidget,
     * which each test calls after setting WiFi so the first update shows that state.
     */
    private ShadowAppWidgetManager homeScreen;
    private int widgetId;
    private View widget;

    @Before
    public void setUp() {
        homeScreen = shadowOf(AppWidgetManager.getInstance(context));
    }

    private void addWidget() {
        widgetId = homeScreen.createWidget(DataTimerWidgetProvider.class, R.layout.data_timer_widget_provider);
        widget = homeScreen.getViewFor(widgetId);
    }

    /**
     * The click sends the view's PendingIntent broadcast, and idling runs the provider so the
     * widget is redrawn before any assertion.
     */
    private void tap(int viewId) {
        widget.findViewById(viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The resource id the button's drawable was created from, which tells the on image from the
     * off image.
     */
    private int shownImage() {
        return shadowOf(((ImageView) widget.findViewById(R.id.btnOnOff)).getDrawable()).getCreatedFromResId();
    }

    private TextView text(int viewId) {
        return widget.findViewById(viewId);
    }

    @Test
    public void updateShowsMinutesAndWiFiStateAndWiresBothButtons() {
        wifiManager.setWifiEnabled(true);
        addWidget();

        assertEquals("15", text(R.id.idTVMinutes).getText().toString());
        assertEquals(R.drawable.btn_on, shownImage());

        // Without idling, the two broadcasts are only recorded, in click order, so both can be
        // checked as sent to the provider explicitly.
        widget.findViewById(R.id.btnOnOff).performClick();
        widget.findViewById(R.id.llMinutesBtn).performClick();
        List<Intent> sent = shadowOf(context).getBroadcastIntents();
        assertEquals(DataTimerWidgetProvider.ON_OFF_BUTTON, sent.get(0).getAction());
        assertEquals(DataTimerWidgetProvider.MINUTES_BUTTON, sent.get(1).getAction());
        assertEquals(DataTimerWidgetProvider.class.getName(), sent.get(0).getComponent().getClassName());
        assertEquals(DataTimerWidgetProvider.class.getName(), sent.get(1).getComponent().getClassName());
    }

    @Test
    public void onOffButtonFlipsWiFiAndImage() {
        wifiManager.setWifiEnabled(false);
        addWidget();
        assertEquals(R.drawable.btn_off, shownImage());

        tap(R.id.btnOnOff);
        assertTrue(wifiManager.isWifiEnabled());
        assertEquals(R.drawable.btn_on, shownImage());

        tap(R.id.btnOnOff);
        assertFalse(wifiManager.isWifiEnabled());
        assertEquals(R.drawable.btn_off, shownImage());
    }

    @Test
    public void connectivityChangeShowsCurrentWiFiState() {
        wifiManager.setWifiEnabled(false);
        addWidget();

        wifiManager.setWifiEnabled(true);
        // An implicit broadcast with no component; the provider redraws from the WiFi state at
        // that moment, not the state it saw when the widget was added.
        send(new Intent(DataTimerWidgetProvider.CONNECTIVITY_CHANGE));

        assertEquals(R.drawable.btn_on, shownImage());
    }

    @Test
    public void minutesButtonStartsThenCancelsCountdown() {
        // A stored 20 minutes replaces the default 15 for both the alarm and the text.
        preferences.edit().putInt(ConstantValues.CONSTANT_MINUTES_STOP, 20).commit();
        wifiManager.setWifiEnabled(true);
        addWidget();

        long before = System.currentTimeMillis();
        tap(R.id.llMinutesBtn);
        long after = System.currentTimeMillis();

        ShadowAlarmManager.ScheduledAlarm alarm = alarmManager.peekNextScheduledAlarm();
        assertEquals(ConstantValues.CONSTANT_UNIQUE_CODE_FOR_MINUTES_STOP_ALARM, shadowOf(alarm.operation).getRequestCode());
        assertEquals(StopMinituesReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // The trigger comes from a clock reading inside the tap, so it is bounded by readings
        // taken before and after it.
        assertTrue(alarm.getTriggerAtMs() >= before + 20 * 60000L && alarm.getTriggerAtMs() <= after + 20 * 60000L);
        assertEquals(new SimpleDateFormat("hh:mm aa").format(new Date(alarm.getTriggerAtMs())), text(R.id.idTvEndTime).getText().toString());
        assertEquals("20", text(R.id.idTVMinutes).getText().toString());
        // The countdown's running color, replaced by red once the countdown is cancelled.
        assertEquals(0xFF00FF18, text(R.id.idTVMinutes).getCurrentTextColor());
        assertEquals("WiFi will be disabled after 20 Minutes", ShadowToast.getTextOfLatestToast());

        // A rebuilt widget shows what the home screen keeps: every update, not only the last one.
        String endTime = text(R.id.idTvEndTime).getText().toString();
        homeScreen.reconstructWidgetViewAsIfPhoneWasRotated(widgetId);
        widget = homeScreen.getViewFor(widgetId);
        assertEquals("20", text(R.id.idTVMinutes).getText().toString());
        assertEquals(0xFF00FF18, text(R.id.idTVMinutes).getCurrentTextColor());
        assertEquals(endTime, text(R.id.idTvEndTime).getText().toString());
        assertEquals(R.drawable.btn_on, shownImage());

        // A second tap cancels the countdown: no alarm remains, the minutes turn red and the end
        // time is cleared.
        tap(R.id.llMinutesBtn);

        assertTrue(alarmManager.getScheduledAlarms().isEmpty());
        assertEquals(Color.RED, text(R.id.idTVMinutes).getCurrentTextColor());
        assertEquals("", text(R.id.idTvEndTime).getText().toString());
    }

    @Test
    public void enabledAndDeletedMarkWhetherWidgetExists() {
        Intent enabled = new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setClass(context, DataTimerWidgetProvider.class);
        send(enabled);
        // The fallbacks are the opposite of the expected values, so a missing key fails both
        // checks.
        assertTrue(preferences.getBoolean(ConstantValues.IS_WIDGET_EXISTS, false));

        Intent deleted = new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(context, DataTimerWidgetProvider.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1);
        // A widget is deleted and the last one disabled, which clears the flag.
        send(deleted);
        send(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setClass(context, DataTimerWidgetProvider.class));
        assertFalse(preferences.getBoolean(ConstantValues.IS_WIDGET_EXISTS, true));
    }
}
