/*
 * Describes one alarm: its trigger time, fields copied from an event, and the event itself.
 */
package com.draralio.weather.calendar;

import com.draralio.weather.db.EventInfo;

public class AlarmInfo {

    public long   time;
    public long   id;
    public String title;
    public boolean whole;
    public EventInfo event;

    public static AlarmInfo createAlarm(long time, EventInfo ei) {
        AlarmInfo ai = new AlarmInfo();
        ai.time = time;
        ai.id = ei.id;
        ai.title = ei.title;
        // EventInfo keeps this flag as an int; only 1 counts as true.
        ai.whole = (ei.whole == 1);
        ai.event = ei;
        return ai;
    }
}
