/*
 * Parses server timestamps in the fixed pattern as UTC, turns colon-separated durations into
 * seconds, splits a span of milliseconds into hour, minute and second fields padded to two digits,
 * and words the time since a date in Spanish units. getDateFromDateFormat feeds both the Unix
 * timestamp and the date comparison. Each parse builds its own SimpleDateFormat, so no formatter
 * is shared between calls.
 */
package com.dallevik.entretiempos.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Fechas del servidor ("yyyy-MM-dd'T'HH:mm:ss", en UTC), duraciones ("HH:mm:ss") y cuentas regresivas.
 */
public class DateUtils {

    public enum DateOrderType { BEFORE, SAME, AFTER }

    /**
     * The quoted T is a literal, so the pattern is 21 characters long but matches 19-character
     * input; that is why parsing cuts input to DATE_FORMAT.length() - 2.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    public static long nowUnixTimestamp() {
        return System.currentTimeMillis() / 1000L;
    }

    public static Date getDateFromDateFormat(String date) {
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            // Longer input such as "2016-05-01T10:20:30.000Z" is cut to its first 19 characters,
            // which drops fractional seconds and any zone suffix. Text that does not match the
            // pattern ends in null.
            return format.parse(date.length() > DATE_FORMAT.length() - 2 ? date.substring(0, DATE_FORMAT.length() - 2) : date);
        } catch (ParseException e) {
            return null;
        }
    }

    public static long getUnixTimestampFromDateFormat(String date) {
        Date parsed = getDateFromDateFormat(date);
        // A failed parse becomes 0, which cannot be told apart from the epoch itself.
        return parsed == null ? 0 : parsed.getTime() / 1000L;
    }

    /**
     * Segundos de una duración "HH:mm:ss".
     */
    public static long getUnixTimestampFromTimeFormat(String time) {
        long seconds = 0;
        for (String part : time.trim().split(":")) {
            // Each earlier field is multiplied by 60, so "01:02:03" gives (1*60+2)*60+3 = 3723 and
            // "02:03" gives 123. A part that is not a number throws NumberFormatException.
            seconds = seconds * 60 + Long.parseLong(part.trim());
        }
        return seconds;
    }

    /**
     * Orden de la fecha a respecto de la fecha b.
     */
    public static DateOrderType getDateOrderType(String a, String b) {
        // If either date fails to parse, a null reaches compareTo and throws NullPointerException.
        int comparison = getDateFromDateFormat(a).compareTo(getDateFromDateFormat(b));
        return comparison < 0 ? DateOrderType.BEFORE : comparison > 0 ? DateOrderType.AFTER : DateOrderType.SAME;
    }

    public static long getRemainingHoursFromMillis(long millis) {
        // Hours do not wrap at 24, so 90000000 ms gives 25.
        return millis / 3600000L;
    }

    public static long getRemainingMinutesFromMillis(long millis) {
        // For 3723000 ms the division gives 62 minutes, and % 60 leaves 2 once the hours are taken
        // out.
        return millis / 60000L % 60;
    }

    public static long getRemainingSecondsFromMillis(long millis) {
        return millis / 1000L % 60;
    }

    public static String getRemainingHoursStringFromMillis(long millis) {
        return twoDigits(getRemainingHoursFromMillis(millis));
    }

    public static String getRemainingMinutesStringFromMillis(long millis) {
        return twoDigits(getRemainingMinutesFromMillis(millis));
    }

    public static String getRemainingSecondsStringFromMillis(long millis) {
        return twoDigits(getRemainingSecondsFromMillis(millis));
    }

    /**
     * Tiempo aproximado desde la fecha dada, para mostrar después de "Hace ".
     */
    public static String aproxTimeStringSince(Date date) {
        // A date in the future clamps to 0 seconds. Each branch truncates, so 7199 seconds reads
        // "1 hora".
        long seconds = Math.max(0, (System.currentTimeMillis() - date.getTime()) / 1000L);
        if (seconds < 60) {
            return plural(seconds, "segundo");
        } else if (seconds < 3600) {
            return plural(seconds / 60, "minuto");
        } else if (seconds < 86400) {
            return plural(seconds / 3600, "hora");
        }
        return plural(seconds / 86400, "día");
    }

    private static String plural(long amount, String unit) {
        // Only exactly 1 stays singular, so 0 gives "0 segundos".
        return amount + " " + unit + (amount == 1 ? "" : "s");
    }

    private static String twoDigits(long value) {
        // Values above 99 keep all their digits; 5 becomes "05".
        return String.format(Locale.US, "%02d", value);
    }
}
