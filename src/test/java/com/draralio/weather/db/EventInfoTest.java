package com.draralio.weather.db;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;

public class EventInfoTest {

    private static final long Minute = 60 * 1000L;

    /** Midnight of the day the given number of days from now. */
    private static long day(int fromToday) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, fromToday);
        return c.getTimeInMillis();
    }

    private static EventInfo event(int whole, int repeat, int notice, long startdate, long startdt) {
        EventInfo e = new EventInfo();
        e.whole = whole;
        e.repeat = repeat;
        e.notice = notice;
        e.startdate = startdate;
        e.startdt = startdt;
        return e;
    }

    @Test
    public void aTimedEventLaterTodayRemindsInEachEnabledWindow() {
        long now = day(0) + 10 * 60 * Minute;
        // 15 minutes ahead: 20 minutes to go is not yet
        assertEquals(null, event(0, 0, 1, day(0), now + 20 * Minute).alarm(now));
        assertEquals(now + 10 * Minute, event(0, 0, 1, day(0), now + 10 * Minute).alarm(now).time);
        // 15 minutes and an hour ahead: 40 minutes to go lies in the hour's window
        assertEquals(now + 40 * Minute, event(0, 0, 1 | 4, day(0), now + 40 * Minute).alarm(now).time);
    }

    @Test
    public void aDailyEventRemindsAtTodaysOccurrence() {
        long now = day(0) + 10 * 60 * Minute;
        // all day: today's day starts the reminder
        assertEquals(day(0), event(1, 1, 1, day(-10), day(-10)).alarm(now).time);
        // at 10:20 with a 30-minute reminder, not yet notified: today's 10:20
        assertEquals(day(0) + 620 * Minute, event(0, 1, 2, day(-10), day(-10) + 620 * Minute).alarm(now).time);
    }
}
