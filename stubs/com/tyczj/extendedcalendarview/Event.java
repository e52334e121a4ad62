/*
 * Stand-in for Event of the ExtendedCalendarView library (com.tyczj.extendedcalendarview): one row
 * of CalendarProvider (title = column event, select = column mTimer).
 */
package com.tyczj.extendedcalendarview;

public class Event {

    private final String title, description, location, select;
    private final int color;

    Event(String title, String description, String location, int color, String select) {
        this.title = title;
        this.description = description;
        this.location = location;
        this.color = color;
        this.select = select;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getLocation() {
        return location;
    }

    public int getColor() {
        return color;
    }

    public String getSelect() {
        return select;
    }
}
