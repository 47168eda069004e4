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
    public void daysAreCalendarDays() {
        Calendar morning = new GregorianCalendar(2026, Calendar.MARCH, 1, 0, 5);
        Calendar night = new GregorianCalendar(2026, Calendar.MARCH, 1, 23, 55);
        Calendar yearLater = new GregorianCalendar(2027, Calendar.MARCH, 1, 0, 5);
        assertTrue(Util.isSameDay(morning, night));
        assertFalse(Util.isSameDay(morning, yearLater));
        assertFalse(Util.isSameDay(morning, null));
        assertTrue(Util.isToday(new Date()));
        assertFalse(Util.isToday(yearLater.getTime()));
    }

    @Test
    public void formats() {
        Date date = new GregorianCalendar(2026, Calendar.MARCH, 1, 7, 5).getTime();
        assertEquals("2026-03-01", Util.formatDate(date));
        assertEquals("07:05", Util.formatTime(date));
        assertEquals("", Util.formatDate(null));
        assertEquals("", Util.formatTime(null));
    }
}
