/*
 * Converts between millisecond durations, trim percentages and "HH:mm:ss.SSS" strings. Formatting
 * uses UTC so a millisecond count printed as a Date reads as elapsed time with no local-zone
 * shift, e.g. 3723004 gives "01:02:03.004". Because HH is an hour of day, durations of 24 hours or
 * more wrap back to 00.
 */
package app.merger.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public abstract class TimeFormatUtils {
    public static String formatDuration(long durationMillis) {
        // No Locale is given, so digits follow the device's default locale, unlike the Locale.US
        // formatters below.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss.SSS");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(durationMillis);
    }

    public static String formatTrimmedTime(long durationMillis, float start, float end) {
        double offset = 1.0 * durationMillis;
        // Each endpoint is truncated separately before subtracting: 60000 ms with start 10 and end
        // 50 gives 30000 - 6000 = 24000, shown as "00:00:24.000".
        long totalTrim = (long) (offset * (end / 100)) - (long) (offset * (start / 100));

        // A start at or past the end is clamped to zero and prints "00:00:00.000".
        if (totalTrim <= 0) {
            totalTrim = 0;
        }
        Date date = new Date(totalTrim);
        DateFormat formatter = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        String dateFormatted = formatter.format(date);
        return dateFormatted;
    }

    /**
     * The percentage is computed in float, so 60000 ms at 25 gives 15000, but very long durations
     * can lose millisecond precision.
     */
    public static long timeAtPercent(long durationMillis, float percent) {
        return (long) (durationMillis * (percent / 100.0f));
    }

    /**
     * Inverse of timeAtPercent: 15000 of 60000 gives 25.0; a zero durationMillis gives Infinity,
     * or NaN when milis is also 0, because this is double division.
     */
    public static float percentFromDuration(long durationMillis, long milis) {
        double time = 1.0 * milis;
        double durationMilis = 1.0 * durationMillis;
        return ((float) (time / durationMilis)) * 100.0f;
    }

    public static String formatTimeAtPercent(long durationMillis, float progress) {
        double offset = 1.0 * durationMillis;
        // Holds a truncated millisecond count despite its name, e.g. 60000 at progress 12.5 gives
        // 7500, formatted as "00:00:07.500".
        long seconds = (long) (offset * (progress / 100));
        Date date = new Date(seconds);
        DateFormat formatter = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        String dateFormatted = formatter.format(date);
        return dateFormatted;
    }
}
