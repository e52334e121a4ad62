/*
 * Stand-in for Day of the ExtendedCalendarView library (com.tyczj.extendedcalendarview): one date
 * of the grid and the events that CalendarProvider holds for it, ordered by start.
 */
package com.tyczj.extendedcalendarview;

import android.content.Context;
import android.database.Cursor;
import android.text.format.Time;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class Day {

    private final int year, month, day, dayOfYear;
    private final ArrayList<Event> events = new ArrayList<>();

    Day(Context context, Calendar date) {
        year = date.get(Calendar.YEAR);
        month = date.get(Calendar.MONTH);
        day = date.get(Calendar.DAY_OF_MONTH);
        dayOfYear = date.get(Calendar.DAY_OF_YEAR);
        long midnight = new GregorianCalendar(year, month, day).getTimeInMillis();
        String julian = "" + Time.getJulianDay(midnight, TimeUnit.MILLISECONDS.toSeconds(TimeZone.getDefault().getOffset(midnight)));
        Cursor c = context.getContentResolver().query(CalendarProvider.CONTENT_URI, null,
                "start_day<=? AND end_day>=?", new String[]{julian, julian}, "start");
        if (c == null) {
            return;
        }
        while (c.moveToNext()) {
            events.add(new Event(c.getString(c.getColumnIndexOrThrow("event")),
                    c.getString(c.getColumnIndexOrThrow("description")),
                    c.getString(c.getColumnIndexOrThrow("location")),
                    c.getInt(c.getColumnIndexOrThrow("color")),
                    c.getString(c.getColumnIndexOrThrow("mTimer"))));
        }
        c.close();
    }

    public int getYear() {
        return year;
    }

    /** Zero-based, as Calendar.MONTH. */
    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public int getDayofYear() {
        return dayOfYear;
    }

    public ArrayList<Event> getEvents() {
        return events;
    }
}
