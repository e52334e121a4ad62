/*
 * Stand-in for the grid adapter of the ExtendedCalendarView library (com.tyczj.extendedcalendarview):
 * six weeks of Days around the shown month, each with its events from CalendarProvider.
 */
package com.tyczj.extendedcalendarview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

public class CalendarAdapter extends BaseAdapter {

    private static final int CELLS = 42;

    private final Context context;
    private final Calendar month;
    private final ArrayList<Day> days = new ArrayList<>();

    CalendarAdapter(Context context, Calendar month) {
        this.context = context;
        this.month = month;
        refreshDays();
    }

    void refreshDays() {
        days.clear();
        Calendar cell = (Calendar) month.clone();
        cell.set(Calendar.DAY_OF_MONTH, 1);
        cell.add(Calendar.DAY_OF_MONTH, -((cell.get(Calendar.DAY_OF_WEEK) - cell.getFirstDayOfWeek() + 7) % 7));
        for (int i = 0; i < CELLS; i++) {
            days.add(new Day(context, cell));
            cell.add(Calendar.DAY_OF_MONTH, 1);
        }
        notifyDataSetChanged();
    }

    /** The cell of today when the shown month holds it, else the cell of the month's first day. */
    public int getPosition() {
        Calendar today = Calendar.getInstance();
        int first = -1;
        for (int i = 0; i < CELLS; i++) {
            Day day = days.get(i);
            if (day.getMonth() != month.get(Calendar.MONTH)) {
                continue;
            }
            if (first < 0) {
                first = i;
            }
            if (day.getYear() == today.get(Calendar.YEAR) && day.getDayofYear() == today.get(Calendar.DAY_OF_YEAR)) {
                return i;
            }
        }
        return first;
    }

    @Override
    public int getCount() {
        return CELLS;
    }

    @Override
    public Object getItem(int position) {
        return days.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        Day day = days.get(position);
        cell.setGravity(Gravity.CENTER);
        cell.setPadding(0, 16, 0, 16);
        cell.setText(day.getEvents().isEmpty() ? "" + day.getDay() : day.getDay() + "•");
        cell.setTextColor(day.getMonth() == month.get(Calendar.MONTH) ? Color.WHITE : Color.GRAY);
        return cell;
    }
}
