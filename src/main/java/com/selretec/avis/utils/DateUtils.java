/*
 * Converts between Date values and the string forms used in request URLs and on screen. It also
 * does minute-level arithmetic and comparisons on dates. Every method is static and builds its own
 * SimpleDateFormat or Calendar per call, so no formatter or calendar is shared between calls or
 * threads.
 */
package com.selretec.avis.utils;

import android.util.Log;

import com.lorviren.android.ru.R;
import com.selretec.avis.activity.AvisApplication;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    private static final String TAG = "Avis.DateUtils";

    /**
     * Seconds are always written as a literal "00" rather than the real seconds, and Locale.US
     * keeps the digits ASCII whatever the device locale. A time of 14:05:37 comes out as 14:05:00.
     */
    public static String urlDateString(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:00", Locale.US);
        return sdf.format(date);
    }

    /**
     * Tries the pattern with literal "00" seconds first, then the pattern without seconds. When
     * both fail, it logs the first exception and returns null instead of throwing.
     */
    public static Date parseURLDateString(String dateString)
            throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:00");
        Date result = null;
        try {
            result = sdf.parse(dateString);
        } catch (Exception ex) {
            try {
                sdf.applyPattern("yyyy-MM-dd HH:mm");
                result = sdf.parse(dateString);
            } catch (Exception e) {
                Log.e(TAG, "parseURLDateString", ex);
            }
        }
        return result;
    }

    /**
     * Fills the car_date format string with the date in medium style and the time in short style,
     * both in the default locale.
     */
    public static String stationDate(Date date) {
        return String.format(
                AvisApplication.getAppContext().getString(R.string.car_date),
                DateFormat.getDateInstance(DateFormat.MEDIUM).format(date),
                DateFormat.getTimeInstance(DateFormat.SHORT).format(date));
    }

    public static int numberOfDays(Date pickup, Date returnDate) {
        long milPickup = pickup.getTime();
        long milReturn = returnDate.getTime();
        // rounds up once the time beyond full days reaches half an hour
        return (int) ((milReturn + 84600000L - milPickup) / (1000 * 60 * 60 * 24));
    }

    /**
     * Returns the check-in date, the given number of minutes before fromDate
     *
     * @param fromDate
     * @return the date
     */
    public static Date fildoFireDate(Date fromDate, int time, int buffer) {
        Calendar now = Calendar.getInstance();
        now.setTime(fromDate);
        now.add(Calendar.MINUTE, -time);
        return now.getTime();
    }

    public static boolean isInFildoCheckInRange(Date fireDate, int checkInThreshold) {
        Date now = new Date();

        long milliNow = now.getTime();
        long milleDate = fireDate.getTime();

        long diff = milleDate - milliNow;

        // Returns true only for a fire date that is now or ahead and at most checkInThreshold
        // whole minutes away. The minutes truncate, so with a threshold of 30, a fire date 30 min
        // 59 s away passes and one 31 min away fails. A fire date in the past always fails.
        return (diff >= 0) && (diff / (1000 * 60)) <= (checkInThreshold);
    }

    /**
     * @param fromDate
     * @param minutes
     * @return the date
     */
    public static Date addMinutes(Date fromDate, int minutes) {
        Calendar now = Calendar.getInstance();
        now.setTime(fromDate);
        now.add(Calendar.MINUTE, minutes);
        return now.getTime();
    }

    public static int compare(Date date1, Date date2) {
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(date1);
        // Seconds and milliseconds are cleared on both dates so they compare by minute: 10:15:59
        // and 10:15:01 give 0. One Calendar is reused for both, which works because date1 is read
        // out before setTime replaces the Calendar's time.
        calendar1.set(Calendar.SECOND, 0);
        calendar1.set(Calendar.MILLISECOND, 0);
        date1 = calendar1.getTime();

        calendar1.setTime(date2);
        calendar1.set(Calendar.SECOND, 0);
        calendar1.set(Calendar.MILLISECOND, 0);
        date2 = calendar1.getTime();

        return date1.compareTo(date2);
    }

    public static String dayName(Date date) {
        String dayName = "";
        // Returns the full weekday name in the default locale. Any exception from formatting
        // leaves the empty string as the result.
        DateFormat f = new SimpleDateFormat("EEEE");
        try {
            dayName = f.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dayName;
    }

    public static long minutesDiff(Date date1, Date date2) {
        long result = 0;
        if (date1 != null && date2 != null) {
            // The division truncates toward zero, so a gap of 90 s gives 1 and one of -90 s gives
            // -1. A null on either side gives 0.
            result = (date2.getTime() - date1.getTime()) / 60000; // minute
        }
        return result;
    }
}
