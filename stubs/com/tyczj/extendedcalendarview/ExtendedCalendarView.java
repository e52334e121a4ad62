/*
 * Stand-in for the month view of the ExtendedCalendarView library (com.tyczj.extendedcalendarview),
 * written from CalendarClass's calls: a month grid with previous and next month, day clicks, an
 * event after each month change, and the static adapter CalendarClass reads.
 */
package com.tyczj.extendedcalendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

public class ExtendedCalendarView extends LinearLayout {

    public interface OnDayClickListener {
        void onDayClicked(AdapterView<?> adapter, View view, int position, long id, Day day);
    }

    public interface OnCustomEventListener {
        void onEvent();
    }

    /** The adapter of the grid last built; CalendarClass reads it statically. */
    public static CalendarAdapter mAdapter;

    private final Calendar month = Calendar.getInstance();
    private final TextView title;
    private OnDayClickListener dayListener;
    private OnCustomEventListener eventListener;

    public ExtendedCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        month.set(Calendar.DAY_OF_MONTH, 1);

        LinearLayout header = new LinearLayout(context);
        TextView prev = arrow(context, "<", -1);
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        TextView next = arrow(context, ">", 1);
        header.addView(prev);
        header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        header.addView(next);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        GridView grid = new GridView(context);
        grid.setNumColumns(7);
        mAdapter = new CalendarAdapter(context, month);
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (dayListener != null) {
                    dayListener.onDayClicked(parent, view, position, id, (Day) mAdapter.getItem(position));
                }
            }
        });
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        showTitle();
    }

    private TextView arrow(Context context, String text, final int step) {
        TextView arrow = new TextView(context);
        arrow.setText(text);
        arrow.setPadding(40, 20, 40, 20);
        arrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                month.add(Calendar.MONTH, step);
                showTitle();
                mAdapter.refreshDays();
                if (eventListener != null) {
                    eventListener.onEvent();
                }
            }
        });
        return arrow;
    }

    private void showTitle() {
        title.setText(month.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()) + " " + month.get(Calendar.YEAR));
    }

    public void setOnDayClickListener(OnDayClickListener listener) {
        dayListener = listener;
    }

    public void setCustomEventListener(OnCustomEventListener listener) {
        eventListener = listener;
    }

    /** Reads the days and their events again from the provider. */
    public void refreshCalendar() {
        mAdapter.refreshDays();
    }
}
