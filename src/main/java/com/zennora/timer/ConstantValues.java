/*
 * Gathers the string keys, request codes and millisecond durations that the widget and the alarm
 * receivers share. Each string key names an entry in one SharedPreferences file, so a receiver
 * reads exactly what was written under the same key elsewhere. The integer codes are passed to
 * alarm and PendingIntent calls, and several receivers reuse them as notification IDs, which keeps
 * each kind of alarm and message apart. Fields declared in an interface are implicitly public,
 * static and final, so the entries without those modifiers are constants as well.
 */
package com.zennora.timer;

public interface ConstantValues {
    public static final String API_LEVEL = "API_LEVEL";
    public static final String APP_VERSION = "1.0";
    public static final String LOG_DEBUG_LEVEL = "WiFi";
    /**
     * Name of the private preferences file that the widget and every receiver open; a different
     * name would make every read fall back to its default value.
     */
    public static final String CONSTANT_SANKET_PREFERENCES = "APP_PREFERENCES";

    /**
     * Notification ID that the periodic receiver uses for both its on phase and its off phase.
     */
    public final static int CONSTANT_NOTIFICATION_UNIUQUE_CODE_FOR_PERIODIC = 317;
    public final static int CONSTANT_UNIQUE_CODE_FOR_STOP_ALARM = 212;
    public final static int CONSTANT_UNIQUE_CODE_FOR_MINUTES_STOP_ALARM = 318;
    public final static int CONSTANT_UNIQUE_CODE_FOR_PERIODIC_STOP_ALARM = 315;
    public final static int CONSTANT_UNIQUE_CODE_FOR_PERIODIC_START_ALARM = 316;
    public final static int CONSTANT_NEW_ACTIVITY_CODE = 214;
    public final static int CONSTANT_ONE_SECOND = 1000;
    /**
     * Equals 60 × CONSTANT_ONE_SECOND; the periodic receiver divides the stored interval values by
     * it to get whole minutes.
     */
    public final static int CONSTANT_ONE_MINUTE = 60000;
    public final static int CONSTANT_UNIQUE_CODE_FOR_DATE_STOP_ALARM = 314;
    public final static int CONSTANT_UNIQUE_CODE_FOR_BATTERY_LEVEL_ALARM = 108;
    public final static long CONSTANT_TEN_MINUTES = 600000;

    public final static int CONSTANT_UNIQUE_CODE_FOR_START_ALARM = 313;
    public static String CONSTANT_TIME_MILLISECONDS_DATE_STOP = "CONSTANT_TIME_MILLISECONDS_DATE_STOP";
    public static String CONSTANT_TIME_MILLISECONDS_STOP = "CONSTANT_TIME_MILLISECONDS_STOP";
    public static String CONSTANT_TIME_MILLISECONDS_START = "CONSTANT_TIME_MILLISECONDS_START";
    public static String CONSTANT_IS_ENABLED_STOP_DATE = "IS_ENABLED_STOP_DATE";
    public final static String CONSTATNT_IS_ENABLED_STOP_TIME = "IS_ENABLED_STOP_TIME";
    public final static String CONSTATNT_IS_ENABLED_START_TIME = "IS_ENABLED_START_TIME";
    public final static String CONSTATNT_START_TIME = "START_TIME";
    public final static String CONSTATNT_STOP_TIME = "STOP_TIME";
    public static String CONSTANT_STOP_DATE = "STOP_DATE";
    public static String CONSTANT_TIME_MILLISECONDS = "CONSTANT_TIME_MILLISECONDS";
    public static String CONSTANT_PERIODIC_MINUTES_START = "CONSTANT_PERIODIC_MINUTES_START";
    public static String CONSTANT_PERIODIC_MINUTES_STOP = "CONSTANT_PERIODIC_MINUTES_STOP";
    public static String CONSTANT_MINUTES_STOP = "CONSTANT_MINUTES_STOP";
    public static String CONSTANT_BATTERY_LEVEL = "CONSTANT_BATTERY_LEVEL";
    public static String CONSTANT_BATTERY_LEVEL_WATCH = "CONSTANT_BATTERY_LEVEL_WATCH";
    /**
     * Serves both as a preference key and as the intent extra name that tells the periodic
     * receiver which phase to run next.
     */
    public static String CONSTANT_IS_ENABLED_PERIODIC = "CONSTANT_IS_ENABLED_PERIODIC";
    public static String CONSTANT_IS_ENABLED_MINUTES_STOP = "CONSTANT_IS_ENABLED_MINUTES_STOP";
    public static String CONSTANT_IS_RUN_ON_LOCK_SCREEN = "CONSTANT_IS_RUN_ON_LOCK_SCREEN";
    public static String IS_WHATS_NEW_SHOWN = "IS_WHATS_NEW_SHOWN";
    public static String SIM_WARNING_SHOWN = "SIM_WARNING_SHOWN";
    public static String IS_APP_VERSION = "IS_WHATS_NEW_VERSION";
    public static String IS_WIDGET_EXISTS = "IS_WIDGET_EXISTS";
}
