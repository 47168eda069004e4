/*
 * Static date helpers. Three of them format a Date as a string and return "" for null: a 24-hour
 * time, an ISO-style date, or a date in the default locale's style. The other two compare calendar
 * days in the default time zone.
 */
package com.jalriza;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Util {
    public static String formatTime(Date date){
        String drank_at;
        if(date == null){
            drank_at ="";
        } else {
            // "HH:mm" gives 24-hour time, for example 14:05; it uses the default time zone.
            SimpleDateFormat time_formatter = new SimpleDateFormat("HH:mm");
            drank_at = time_formatter.format(date);
        }

        return drank_at;
    }

    public static String formatDate(Date date){
        String date_format;
        if(date == null){
            date_format ="";
        } else {
            SimpleDateFormat date_formatter = new SimpleDateFormat("yyyy-MM-dd");
            date_format = date_formatter.format(date);
        }

        return date_format;
    }

    public static String formatDateLocale(Date date){
        String date_format;
        if(date == null){
            date_format ="";
        } else {
            // Uses the device's default locale and medium date style, so the output differs
            // between devices.
            DateFormat dateFormat = DateFormat.getDateInstance();
            date_format = dateFormat.format(date);
        }

        return date_format;
    }

    /**
     * Two calendars count as the same day when era, year and day of year all match, whatever the
     * time of day; a null argument gives false.
     */
    public static boolean isSameDay(Calendar cal1, Calendar cal2) {
        if (cal1 == null || cal2 == null)
            return false;
        return (cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA)
                && cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
                && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
    }

    public static boolean isToday(Date date) {
        Calendar calDate = Calendar.getInstance();
        // date must not be null, since Calendar.setTime dereferences it.
        calDate.setTime(date);
        return isSameDay(calDate, Calendar.getInstance());
    }

}
