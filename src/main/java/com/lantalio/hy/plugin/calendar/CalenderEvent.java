package com.lantalio.hy.plugin.calendar;

/**
 * A page's calendar event, bound from its JSON by fastjson. Text fields left out stay "", as the
 * calendar provider takes no null selection argument.
 */
public class CalenderEvent {
    public String title = "";
    public String eventLocation = "";
    public String note = "";
    /** Start and end, in milliseconds since the epoch. */
    public long dtstart;
    public long dtend;
    /** 1 for an all-day event. */
    public int allDay;
    /** Minutes before the start at which the reminder fires. */
    public int time;
}
