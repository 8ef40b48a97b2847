package com.umeng.fb.example.proguard;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatter {
    /**
     * Seconds since the epoch (as MediaStore's DATE_ADDED) as "yyyy-MM-dd" in the default time zone.
     */
    public static String format(long secondsSinceEpoch) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(secondsSinceEpoch * 1000L));
    }

    /**
     * Milliseconds since the epoch as "yyyy-MM-dd HH:mm" in the default time zone.
     */
    public static String formatTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(millis));
    }
}
