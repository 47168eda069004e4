/*
 * Checks Util's date helpers. isSameDay ignores the time of day, and it is false against null or
 * another year. isToday tests against now. The formatters give yyyy-MM-dd and 24-hour HH:mm, and
 * an empty string for a null date.
 */
package com.jalriza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class UtilTest {

    @Test
    public void daysAndTheirFormats() {
        Calendar morning = new GregorianCalendar(2026, Calendar.MARCH, 1, 0, 5);
        Calendar night = new GregorianCalendar(2026, Calendar.MARCH, 1, 23, 55);
        Calendar yearLater = new GregorianCalendar(2027, Calendar.MARCH, 1, 0, 5);
        assertTrue(Util.isSameDay(morning, night));
        assertFalse(Util.isSameDay(morning, yearLater));
        assertFalse(Util.isSameDay(morning, null));
        assertTrue(Util.isToday(new Date()));
        assertFalse(Util.isToday(yearLater.getTime()));
        assertEquals("2026-03-01", Util.formatDate(morning.getTime()));
        assertEquals("00:05", Util.formatTime(morning.getTime()));
        assertEquals("", Util.formatTime(null));
    }
}
