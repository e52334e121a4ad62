/*
 * Shows a month calendar of workout entries and alarms and lists the selected day's entries with
 * icons. From the list the user can open a note, toggle a stored heart-rate graph, add a repeating
 * alarm or delete an entry. The selection lives in YEAR, MONTH, DAY, DAYOFYEAR and position1. Day
 * clicks and the calendar's event callback update it, and every list handler reads the day back
 * through the static ExtendedCalendarView.mAdapter at position1. Adding an alarm runs timepicker,
 * then a worker thread that calls setAlarm once and setCalEvent once per repeat, then mHandler,
 * which refreshes the calendar and the list. Deleting runs through custom_dialog, which cancels
 * the scheduled job or alarm and removes every provider row that carries the same tag.
 */
package com.milenor.tabata.pro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.format.Time;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.content.ContextCompat;

import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder3;
import com.google.android.material.snackbar.Snackbar;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GraphView.GraphViewData;
import com.jjoe64.graphview.GraphView.LegendAlign;
import com.jjoe64.graphview.GraphViewSeries;
import com.jjoe64.graphview.LineGraphView;
import com.tyczj.extendedcalendarview.CalendarProvider;
import com.tyczj.extendedcalendarview.Day;
import com.tyczj.extendedcalendarview.Event;
import com.tyczj.extendedcalendarview.ExtendedCalendarView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Activity holding the calendar view, the day's entry list and the heart-rate graph; all state is
 * kept in fields shared by the callbacks below.
 */
public class CalendarClass extends Activity {

    /**
     * Container for the heart-rate graph. It and the calendar are swapped by visibility, so after
     * each toggle only one of them is shown.
     */
    private LinearLayout layout_graph;
    /**
     * Vibrates for vibra milliseconds on a long press, unless flag_vib says the device has no
     * vibrator hardware.
     */
    private Vibrator vibe;
    private ProgressBar pb;
    /**
     * Set to this activity in onCreate; used wherever a Context is needed, including inside
     * anonymous listeners and threads.
     */
    private Context context;
    private ExtendedCalendarView calendar;
    private TextView tv_info;
    private Typeface font_light, font_light_italic;
    /**
     * Selected date (MONTH zero-based, DAY one-based) and day-of-year; time, name, interval,
     * repeat count and tag of the alarm being created; heart-rate zone bounds and maximum rate
     * filled by load_zones.
     */
    private int screenWidth, mINTERVAL, mCOUNT, YEAR, MONTH, DAY, DAYOFYEAR, HOUR, MINUTE, mTAG, int_zone_1, int_zone_2, int_zone_3, int_zone_4, int_zone_5, int_hrmax;
    private String TEXT;
    /**
     * Adapter index of the selected day cell. Handlers never keep a Day object; they re-read the
     * day from ExtendedCalendarView.mAdapter at this index each time.
     */
    public int position1;
    private final int vibra = 15;
    /**
     * True only when a vibrator service exists but hasVibrator() reports no hardware; the
     * long-press handler then skips vibrating.
     */
    private boolean flag_vib = false;
    /**
     * Assigned in setAlarm each time an alarm is scheduled.
     */
    private AlarmManager alarmManager;
    /**
     * Line colours for the maximum-rate line and the five zone reference lines drawn in
     * buildgraph.
     */
    private final int colormax = Color.parseColor("#7600ec"), color1 = Color.parseColor("#b1b1ff"), color2 = Color.parseColor("#8989ff"),
            color3 = Color.parseColor("#6262ff"), color4 = Color.parseColor("#3b3bff"), color5 = Color.parseColor("#1414ff");
    /**
     * noday is true while the event callback re-resolves the selection, and it stays true if that
     * fails. klickday becomes true on the first day click and is never reset here. Together they
     * gate the add-alarm menu item.
     */
    private boolean noday = false, klickday = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before content is added, so this call comes before
        // super.onCreate and setContentView.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        super.onCreate(savedInstanceState);
        context = this;

        // flag_cb6 defaults to true, so the screen stays on unless that setting was stored as
        // false.
        SharedPreferences preferences0 = context.getSharedPreferences("com.milenor.tabata.pro.Settings_global", MODE_PRIVATE);
        boolean flag_cb6 = preferences0.getBoolean("flag_cb6",true);
        if (flag_cb6) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(true);

        // The italic font follows the chosen family. Either condensed choice maps to the condensed
        // italic; every other font maps to the regular italic.
        SharedPreferences pref = context.getSharedPreferences("com.milenor.tabata.pro.font", MODE_PRIVATE);
        String fontName = pref.getString("font", "fonts/Roboto-Light.ttf");
        String fontNameitalic = "fonts/Roboto-LightItalic.ttf";
        if(fontName.equals("fonts/RobotoCondensed-Light.ttf") || fontName.equals("fonts/RobotoCondensed-Regular.ttf")) {
            fontNameitalic = "fonts/RobotoCondensed-LightItalic.ttf";
        }
        font_light = Typeface.createFromAsset(getAssets(), fontName);
        font_light_italic = Typeface.createFromAsset(getAssets(), fontNameitalic);
        // The action bar title view is found through the platform's "action_bar_title" id name and
        // restyled: half alpha, light font, 13sp, white.
        int mActionBarTitleId = getResources().getIdentifier("action_bar_title", "id", "android");
        TextView mActionBarTitleView = (TextView) findViewById(mActionBarTitleId);
        mActionBarTitleView.setAlpha(0.5f);
        mActionBarTitleView.setTypeface(font_light);
        mActionBarTitleView.setTextSize(13.0f);
        mActionBarTitleView.setTextColor(Color.parseColor("#FFFFFF"));
        setTheme(R.style.Theme1);

        // The width in pixels is kept for sizing the notes dialog in openNotesDialog.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
                   
        setContentView(R.layout.calendar);

        //month is zero-based, day starts at 1
        Calendar today = Calendar.getInstance();
        // Starts with today selected, so the add-alarm check in onOptionsItemSelected accepts
        // today before any click.
        YEAR = today.get(Calendar.YEAR);
        MONTH = today.get(Calendar.MONTH);
        DAY = today.get(Calendar.DAY_OF_MONTH);
        DAYOFYEAR = today.get(Calendar.DAY_OF_YEAR);

        pb = (ProgressBar) findViewById(R.id.progressBar1);
        pb.setEnabled(false);
               
        tv_info = (TextView) findViewById(R.id.textView1);
        tv_info.setTypeface(font_light);

        // flag_vib becomes true only when the vibrator has no hardware; with a null service it
        // stays false.
        vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if(vibe != null && vibe.hasVibrator() == false) {
            flag_vib = true;
        }
                
        // Runs 200 ms after onCreate. It reads the calendar's static adapter for its current
        // position, stores it as position1 and fills the list with that day's events.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                position1 = ExtendedCalendarView.mAdapter.getPosition();
                Day curday = (Day) ExtendedCalendarView.mAdapter.getItem(position1);
                customListView(curday);
            }
        }, 200);

        layout_graph = (LinearLayout) findViewById(R.id.graph1);
        calendar = (ExtendedCalendarView) findViewById(R.id.calendar);
        // A click copies the tapped day's date into the selection fields, clears noday, sets
        // klickday, records the cell index and rebuilds the list for that day.
        calendar.setOnDayClickListener(new ExtendedCalendarView.OnDayClickListener() {
            @Override
            public void onDayClicked(AdapterView<?> adapter, View view, int position, long id, Day day) {
                YEAR = day.getYear();
                MONTH = day.getMonth();
                DAY = day.getDay();
                DAYOFYEAR = day.getDayofYear();
                Log.d("onDayClicked", "DAY: " + DAY);
                Log.d("onDayClicked", "DAYOFYEAR: " + DAYOFYEAR);
                noday = false;
                klickday = true;
                position1 = position;
                customListView(day);
            }
        });
             
        // When the calendar fires its custom event, the selection is re-read from the adapter 100
        // ms later so the date fields match whichever cell now sits at position1.
        calendar.setCustomEventListener(new ExtendedCalendarView.OnCustomEventListener() {
            @Override
            public void onEvent() { 
                new Handler().postDelayed(new Runnable() {
                    public void run() {       
                        // Held true while this runs, so the add-alarm item is refused until the
                        // selection is resolved.
                        noday = true;
                        try {
                            Day day1 = (Day) ExtendedCalendarView.mAdapter.getItem(position1);
                            YEAR = day1.getYear();
                            MONTH = day1.getMonth();
                            DAY = day1.getDay();
                            DAYOFYEAR = day1.getDayofYear();
                            Calendar aktuell = Calendar.getInstance();
                            //month is zero-based, day starts at 1
                            int aktYear = aktuell.get(Calendar.YEAR);
                            int aktMonth = aktuell.get(Calendar.MONTH);
                            int aktDay = aktuell.get(Calendar.DAY_OF_MONTH);
                            // The condition is klickday OR (the selection is today). Once a day
                            // has been clicked, the remembered position is kept; else item 0 becomes
                            // the position that the list and its handlers read.
                            if ((klickday || (YEAR == aktYear) && (MONTH == aktMonth) && (DAY == aktDay))) {
                                customListView(day1);
                            } else {
                                position1 = 0;
                                day1 = (Day) ExtendedCalendarView.mAdapter.getItem(0);
                                customListView(day1);
                            }
                            noday = false;
                        } catch (Exception e) {
                            // If reading the remembered position fails, the list and its handlers
                            // fall back to the first adapter item. noday stays true, which blocks
                            // the add-alarm menu until a day is clicked.
                            position1 = 0;
                            Day day2 = (Day) ExtendedCalendarView.mAdapter.getItem(0);
                            customListView(day2);
                            noday = true;
                        }
                    }
                }, 100);
            }
        });
    }

    /**
     * Reads the five zone bounds and the maximum heart rate from the bluetooth settings,
     * defaulting to 125, 138, 151, 164, 177 and 191. buildgraph draws these values as flat lines.
     */
    private void load_zones() {
        SharedPreferences pref = context.getSharedPreferences("com.milenor.tabata.pro.settings_bluetooth", MODE_PRIVATE);
        int_zone_1 = pref.getInt("int_zone_1", 125);
        int_zone_2 = pref.getInt("int_zone_2", 138);
        int_zone_3 = pref.getInt("int_zone_3", 151);
        int_zone_4 = pref.getInt("int_zone_4", 164);
        int_zone_5 = pref.getInt("int_zone_5", 177);
        int_hrmax = pref.getInt("int_input3", 191);
    }

    /**
     * Rebuilds the entry list for one day. Each Event becomes a map keyed for the row layout, the
     * adapter binds its text and icons, and each row view is tagged with its index so the icon
     * click handlers can find the same event again. Showing a list always brings the calendar back
     * in place of the graph.
     */
    private void customListView(Day curday) {

        //Animation Calendar
        AlphaAnimation al1 = new AlphaAnimation(0.0f, 1.0f);
        al1.setDuration(300);
        // If the graph is showing, it is hidden and the calendar fades back in over 300 ms.
        if(layout_graph.getVisibility() == View.VISIBLE) {
            layout_graph.setVisibility(View.GONE);
            calendar.setVisibility(View.VISIBLE);
            calendar.startAnimation(al1);
        }

        ArrayList<HashMap<String, String>> result = new ArrayList<>();

        // Row order follows getEvents(). The click handlers rely on that same order when they
        // count through the events to reach a row index.
        for (Event event : curday.getEvents()) {
            HashMap<String, String> map = new HashMap<>();
            map.put("text",event.getDescription());
            map.put("text1",event.getLocation());

            //Alarm or not alarm
            if(event.getColor() == 3) {
                map.put("image",Integer.toString(R.drawable.ic_stat_alarm));
            } else {
                map.put("image",Integer.toString(R.drawable.ic_stat_notification1));
            }

            // For non-alarm entries the select field is a note, shown only as an icon when it is
            // non-empty. For alarms it holds the repeat label stored by setCalEvent, so it is
            // printed in text2. A null note also takes the else branch and leaves text2 null.
            if(event.getSelect() != null && event.getColor() != 3) {

                String note = event.getSelect();
                if(note.length() > 0) {
                    map.put("info",Integer.toString(R.drawable.xml_image4));
                } else {
                    map.put("info",Integer.toString(R.drawable.px));
                }
            } else {
                map.put("info",Integer.toString(R.drawable.px));
                map.put("text2",event.getSelect());
            }
            
            // Color 2 entries carry heart-rate data. Loading the zones here fills the fields that
            // buildgraph reads, so the zone lines only get stored values after such a row has been
            // listed.
            if (event.getColor() == 2) {
                map.put("heart",Integer.toString(R.drawable.xml_image5));
                load_zones();
            } else {
                map.put("heart",Integer.toString(R.drawable.px));
            }

            result.add(map);
        }

        // These keys pair by position with the view ids passed below. The icon entries are
        // drawable ids as strings, which SimpleAdapter parses back into image resources.
        String[] from = {"text", "text1", "text2", "image", "info", "heart"};

        // Applies the light and italic fonts to each row and stores the row position as the view's
        // tag. onSelectClicked and onSelectClicked1 read that tag from the parent of the clicked
        // icon.
        class myAdapter extends SimpleAdapter {
            public myAdapter(Context context, List<HashMap<String, String>> data, int resource, String[] from, int[] to) {
                super(context, data, resource, from, to);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView mTitle = (TextView) view.findViewById(R.id.text);
                mTitle.setTypeface(font_light);
                TextView mNote = (TextView) view.findViewById(R.id.text1);
                mNote.setTypeface(font_light);
                TextView mNote1 = (TextView) view.findViewById(R.id.text2);
                mNote1.setTypeface(font_light_italic);
                view.setTag(position); // Sets the position Tag to the entire view
                return view;
            }
        }

        myAdapter customList = new myAdapter(context, result, R.layout.share_list_item_calendar, from,
                new int[]{R.id.text, R.id.text1, R.id.text2, R.id.list_image, R.id.list_info, R.id.list_heart});

        // Each call replaces the list's adapter, so the list always shows only the day passed in.
        final ListView listView = (ListView) findViewById(R.id.listView1);
        listView.setAdapter(customList);

        // The info text is hidden for a day with no entries; INVISIBLE keeps its space in the
        // layout.
        if(result.isEmpty()) {
            tv_info.setVisibility(View.INVISIBLE);
        } else {
            tv_info.setVisibility(View.VISIBLE);
        }
          
        // A long press finds the event at the pressed index by walking getEvents() of the day at
        // position1, parses its title as the tag and opens the delete dialog. Colors 1 and 2 pass
        // true and every other color passes false, which only selects the dialog text.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(final AdapterView<?> a, View v, final int position, long id) {

                if(!flag_vib) vibe.vibrate(vibra);

                int j = 0;
                // The day is read again from the adapter instead of reusing the list's data, so it
                // reflects the current position1.
                Day curday = (Day) ExtendedCalendarView.mAdapter.getItem(position1);
                for (Event event : curday.getEvents()) {
                    // An event with a null title opens no dialog.
                    if (j == position && event.getTitle() != null) {
                        int mTag = 0;
                        try {
                            // A non-numeric title leaves mTag at 0, so the delete then targets tag
                            // 0.
                            mTag = Integer.parseInt(event.getTitle());
                            Log.v("Tag recreate: ", "" + mTag);
                        } catch (NumberFormatException e) {
                            Log.v("NumberFormatException ", "" + e);
                        }

                        if(event.getColor() == 2 || event.getColor() == 1) {
                            custom_dialog(mTag, true);
                        } else {
                            custom_dialog(mTag, false);
                        }
                    }
                    j++;
                }
                // Returning true consumes the long press, so no normal click follows it.
                return true;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressLint("InflateParams")
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {

            }
        });
    }

    /**
     * Shows the alarm info text in a dialog whose single OK button just dismisses it; the View
     * argument is not used.
     */
    @SuppressLint("DefaultLocale")
    public void onSelectClicked2(View view) {
    
        final NiftyDialogBuilder3 dialogBuilder = NiftyDialogBuilder3.getInstance(this);
        dialogBuilder.toDefaultIcons();
        dialogBuilder
            .withTitle(null)
            .withMessage(context.getResources().getString(R.string.info_alarm))
            .withMessageSize(context, android.R.style.TextAppearance_Small)
            .withMessageColor(ContextCompat.getColor(this, R.color.PRIMARY_TEXT))
            .withMessage1Visibility(View.GONE)
            .withDialogColor(ContextCompat.getColor(this, R.color.PRIMARY_COLOR))
            .withDuration(200)
            .withEffect(Effectstype.Fall)
            .withButton1Text(context.getResources().getString(R.string.ok).toUpperCase(Locale.US))
            .isCancelableOnTouchOutside(false)
            .withTypeface(font_light)
            .setButton1Click(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogBuilder.dismiss();
                }
            })
            .show();
    }

    /**
     * Resolves the clicked row through the tag the list adapter put on the row view. It then opens
     * the matching event's note, or shows a snackbar when the note is null or empty.
     */
    public void onSelectClicked(View view) {
        View v = (View) view.getParent(); //Parent is the whole list-item
        int j, row = 0;
        Day curday = (Day) ExtendedCalendarView.mAdapter.getItem(position1);
        try {
            // If the tag is not a number, the exception is logged and row stays 0, so the first
            // event is used.
            row = Integer.parseInt(v.getTag().toString());
            Log.v("Calendar.class Pos: ", "" + row);
        } catch (NumberFormatException e) {
            Log.v("NumberFormatException ", "" + e);
        }

        String select;
        j = 0;
        // Counts through the events to reach the row. If the row is past the end of the list,
        // nothing is shown.
        for (Event event : curday.getEvents()) {
            if (j == row) {
                select = event.getSelect();
                if(select != null && select.length() > 0) {
                    openNotesDialog(select);
                } else {
                    String text = context.getResources().getString(R.string.no_notes);
                    snackbar_dialog(text);
                }
            }
            j++;
        }
        
    }

    /**
     * Shows a long snackbar on the activity's root content view, with a dark primary background
     * and centred text in the light font.
     */
    private void snackbar_dialog(String text) {
        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), text, Snackbar.LENGTH_LONG);
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(ContextCompat.getColor(context, R.color.PRIMARY_COLOR_DARK));
        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        textView.setTypeface(font_light);
        textView.setGravity(Gravity.CENTER);
        snackbar.show();
    }

    /**
     * For a heart-rate row (color 2) this toggles between calendar and graph. Coming from the
     * calendar, it shows the graph and builds it from the event's tag; coming from the graph, it
     * returns to the calendar. For any other row it only returns to the calendar if the graph is
     * showing.
     */
    public void onSelectClicked1(View view) {
        //Animation Heartrate
        AlphaAnimation al1 = new AlphaAnimation(0.0f, 1.0f);
        al1.setDuration(300);

        // The clicked icon's parent is the row view that carries the position tag.
        View v = (View) view.getParent(); //Parent is the whole list-item
        int j, row = 0;
        Day curday = (Day) ExtendedCalendarView.mAdapter.getItem(position1);
        try {
            row = Integer.parseInt(v.getTag().toString());
            Log.v("Calendar.class Pos: ", "" + row);
        } catch (NumberFormatException e) {
            Log.v("NumberFormatException ", "" + e);
        }

        int mTag;
        j = 0;
        for (Event event : curday.getEvents()) {
            if (j == row) {
                //Heartrate
                if(event.getColor() == 2) {
                    if (layout_graph.getVisibility() == View.GONE) {
                        //Animation start
                        calendar.setVisibility(View.GONE);
                        layout_graph.setVisibility(View.VISIBLE);
                        layout_graph.startAnimation(al1);
                        // A null or non-numeric title leaves the tag at 0, so buildgraph reads the
                        // stored keys for tag 0.
                        mTag = 0;
                        if (event.getTitle() != null) {
                            try {
                                mTag = Integer.parseInt(event.getTitle());
                                Log.v("Tag recreate: ", "" + mTag);
                            } catch (NumberFormatException e) {
                                Log.v("NumberFormatException ", "" + e);
                            }
                        }
                        buildgraph(mTag);
                    } else {

                        layout_graph.setVisibility(View.GONE);
                        //Animation Back
                        calendar.setVisibility(View.VISIBLE);
                        calendar.startAnimation(al1);
                    }
                } else {
                    if (layout_graph.getVisibility() == View.VISIBLE) {
                        //Animation Back
                        layout_graph.setVisibility(View.GONE);
                        calendar.setVisibility(View.VISIBLE);
                        calendar.startAnimation(al1);
                    }
                }
            }
            j++;
        }
    }

    /**
     * Reads a stored series: "length_<tag>" gives the count, and "IntValue_<tag>_<i>" gives each
     * value, with 0 where a value is missing. With tag 42 and length 3, keys IntValue_42_0 to
     * IntValue_42_2 are read. A missing length gives an empty array.
     */
    public int[] getFromPrefs(int mTag) {
        SharedPreferences prefs = context.getSharedPreferences("GRAPHARRAY", Activity.MODE_PRIVATE);
        int size = prefs.getInt("length_" + mTag, 0);
        int array[] = new int[size];
        for (int i = 0; i < size; i++) {
            array[i] = prefs.getInt("IntValue_" + mTag + "_" + i, 0);
        }
        return array;
    }

    /**
     * Builds the heart-rate line graph for one tag on a worker thread and attaches it to
     * layout_graph on the UI thread. It reads the same preference keys as getFromPrefs and uses
     * the zone fields set by load_zones.
     */
    private void buildgraph(final int ID) {

        // The text size is read on the calling thread, before the worker starts.
        final int TEXT_SIZE = context.getResources().getDimensionPixelSize(R.dimen.mFontSize);

        new Thread(new Runnable() {
            public void run() {
                SharedPreferences prefs = context.getSharedPreferences("GRAPHARRAY", Activity.MODE_PRIVATE);
                int size = prefs.getInt("length_" + ID, 0);
                // An empty record still yields one point, read with default 0, so every series has
                // at least one point.
                if(size == 0) {
                    size = 1;
                }
                GraphViewData[] data = new GraphViewData[size];
                for (int ii = 0; ii < size; ii++) {
                    data[ii] = new GraphViewData(ii, prefs.getInt("IntValue_" + ID + "_" + ii, 0));
                }
                // The measured curve is drawn in red with thickness 3; the reference lines below
                // use thickness 1.
                GraphViewSeries seriesdata = new GraphViewSeries("", new GraphViewSeries.GraphViewSeriesStyle(Color.RED, 3), data);

                // Each reference line repeats one constant at every x of the data so it spans the
                // same width. With 120 samples, the zone 1 series has 120 points at int_zone_1.
                GraphViewData[] data_max = new GraphViewData[size];
                for (int ii = 0; ii < size; ii++) {
                    data_max[ii] = new GraphViewData(ii, int_hrmax);
                }
                String max = context.getResources().getString(R.string.hr_max);
                GraphViewSeries seriesdata_max = new GraphViewSeries(" " + max, new GraphViewSeries.GraphViewSeriesStyle(colormax, 1.0f), data_max);

                GraphViewData[] data_zone1 = new GraphViewData[size];
                for (int ii = 0; ii < size; ii++) {
                    data_zone1[ii] = new GraphViewData(ii, int_zone_1);
                }
                GraphViewSeries seriesdata_zone1 = new GraphViewSeries(" Zone 1", new GraphViewSeries.GraphViewSeriesStyle(color1, 1.0f), data_zone1);

                GraphViewData[] data_zone2 = new GraphViewData[size];
                for (int ii = 0; ii < size; ii++) {
                    data_zone2[ii] = new GraphViewData(ii, int_zone_2);
                }
                GraphViewSeries seriesdata_zone2 = new GraphViewSeries(" Zone 2", new GraphViewSeries.GraphViewSeriesStyle(color2, 1.0f), data_zone2);

                GraphViewData[] data_zone3 = new GraphViewData[size];
                for (int ii = 0; ii < size; ii++) {
                    data_zone3[ii] = new GraphViewData(ii, int_zone_3);
                }
                GraphViewSeries seriesdata_zone3 = new GraphViewSeries(" Zone 3", new GraphViewSeries.GraphViewSeriesStyle(color3, 1.0f), data_zone3);

                GraphViewData[] data_zone4 = new GraphViewData[size];
                for (int ii = 0; ii < size; ii++) {
                    data_zone4[ii] = new GraphViewData(ii, int_zone_4);
                }
                GraphViewSeries seriesdata_zone4 = new GraphViewSeries(" Zone 4", new GraphViewSeries.GraphViewSeriesStyle(color4, 1.0f), data_zone4);

                GraphViewData[] data_zone5 = new GraphViewData[size];
                for (int ii = 0; ii < size; ii++) {
                    data_zone5[ii] = new GraphViewData(ii, int_zone_5);
                }
                GraphViewSeries seriesdata_zone5 = new GraphViewSeries(" Zone 5", new GraphViewSeries.GraphViewSeriesStyle(color5, 1.0f), data_zone5);

                // Y-axis labels are printed as truncated integers, so 151.8 shows as 151.
                GraphView graphView = new LineGraphView(context, "") {
                    @Override
                    protected String formatLabel(double value, boolean isValueX) {
                        if(!isValueX) {
                            return "" + (int) value;
                        }else {
                            return "100";
                        }
                    }
                };

                // Series are added in this order: the maximum line, zones 5 down to 1, then the
                // measured data.
                graphView.addSeries(seriesdata_max);
                graphView.addSeries(seriesdata_zone5);
                graphView.addSeries(seriesdata_zone4);
                graphView.addSeries(seriesdata_zone3);
                graphView.addSeries(seriesdata_zone2);
                graphView.addSeries(seriesdata_zone1);
                graphView.addSeries(seriesdata); // data

                graphView.setShowGraphText(true);
                graphView.setShowLegend(false);
                graphView.setLegendAlign(LegendAlign.TOP);
                graphView.setLegendWidth(150);
                // The Y axis is fixed from 40 to 220 instead of following the data, so the zones
                // and the curve share one scale.
                graphView.setManualYAxisBounds(220, 40);

                graphView.getGraphViewStyle().setVerticalLabelsColor(Color.WHITE);
                graphView.getGraphViewStyle().setHorizontalLabelsColor(Color.WHITE);

                graphView.getGraphViewStyle().setTextSize(TEXT_SIZE);

                graphView.getGraphViewStyle().setNumHorizontalLabels(5);
                graphView.getGraphViewStyle().setNumVerticalLabels(5);
                // Five empty horizontal labels leave the X axis without values.
                graphView.setHorizontalLabels(new String[]{"", "", "", "", ""});

                // Views can only be attached on the UI thread. The previous graph is removed
                // first, so repeated toggles do not stack graphs.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        layout_graph.removeAllViews();
                        layout_graph.addView(graphView);
                    }
                });
            }
        }).start();
    }

    /**
     * Shows one note in a borderless dialog about 77 percent of the screen wide: with screenWidth
     * 1080, the width is (int)(1080/1.3) = 830. All three buttons are hidden.
     */
    @SuppressLint({"NewApi", "DefaultLocale"})
    private void openNotesDialog(String notes) {

        Dialog dialogNew = new Dialog(context);
        dialogNew.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogNew.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogNew.setContentView(R.layout.share_list_button);

        dialogNew.getWindow().setLayout((int) (screenWidth/1.3), ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView mData = (TextView) dialogNew.findViewById(R.id.data);
        mData.setTypeface(font_light);
        String data = context.getResources().getString(R.string.notes);
        mData.setText(data);

        TextView btnOk = (TextView) dialogNew.findViewById(R.id.ok);
        TextView btnCancel = (TextView) dialogNew.findViewById(R.id.cancel);
        TextView btnDef = (TextView) dialogNew.findViewById(R.id.def);
        btnCancel.setVisibility(View.GONE);btnDef.setVisibility(View.GONE);btnOk.setVisibility(View.GONE);

        // The note is wrapped in a one-item array so it can use the same list-and-adapter layout.
        String s[] = {notes};

        ArrayList<HashMap<String, String>> result = new ArrayList<>();
        for (String note : s) {
            HashMap<String, String> map = new HashMap<>();
            map.put("text", note);
            result.add(map);
        }

        String[] from = {"text"};
        int[] to = {R.id.text};

        class myAdapter extends SimpleAdapter {
            public myAdapter(Context context, List<HashMap<String, String>> data, int resource, String[] from, int[] to) {
                super(context, data, resource, from, to);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);

                // The EditText is made read-only: disabled, not focusable, no cursor and no key
                // listener.
                final EditText mText = (EditText) view.findViewById(R.id.text);
                mText.setTypeface(font_light);
                mText.setEnabled(false);
                mText.setFocusable(false);
                mText.setCursorVisible(false);
                mText.setKeyListener(null);
                return view;
            }
        }

        myAdapter customList = new myAdapter(context, result, R.layout.share_list_item_notes, from, to);

        ListView listView = (ListView) dialogNew.findViewById(android.R.id.list);
        listView.setAdapter(customList);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {

            }
        });
        dialogNew.show();
    }

    /**
     * Builds the add-alarm dialog: a 24-hour time picker starting at the current time, six
     * mutually exclusive repeat choices and a name field. OK reads them 100 ms later, works out
     * how many repeats fit in the rest of the selected year, and hands the scheduling and inserts
     * to a worker thread.
     */
    @SuppressLint({"InflateParams", "NewApi", "SetTextI18n"})
    private void timepicker() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.alert_dialog_timepicker, null);

        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        final TimePicker timePicker = (TimePicker) view.findViewById(R.id.timePicker1);
        timePicker.setIs24HourView(true);
        // setHour and setMinute exist from API 23; older versions use the deprecated current-hour
        // setters.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            timePicker.setHour(hour);
            timePicker.setMinute(minute);
        } else {
            timePicker.setCurrentHour(hour);
            timePicker.setCurrentMinute(minute);
        }

        //radiogroup
        final AppCompatRadioButton groupBtn1 = (AppCompatRadioButton) view.findViewById(R.id.radioButton1);
        final AppCompatRadioButton groupBtn2 = (AppCompatRadioButton) view.findViewById(R.id.radioButton2);
        final AppCompatRadioButton groupBtn3 = (AppCompatRadioButton) view.findViewById(R.id.radioButton3);
        final AppCompatRadioButton groupBtn4 = (AppCompatRadioButton) view.findViewById(R.id.radioButton4);
        final AppCompatRadioButton groupBtn5 = (AppCompatRadioButton) view.findViewById(R.id.radioButton5);
        final AppCompatRadioButton groupBtn6 = (AppCompatRadioButton) view.findViewById(R.id.radioButton6);

        TextView btnText1 = (TextView) view.findViewById(R.id.tvButton1);
        TextView btnText2 = (TextView) view.findViewById(R.id.tvButton2);
        TextView btnText3 = (TextView) view.findViewById(R.id.tvButton3);
        TextView btnText4 = (TextView) view.findViewById(R.id.tvButton4);
        TextView btnText5 = (TextView) view.findViewById(R.id.tvButton5);
        TextView btnText6 = (TextView) view.findViewById(R.id.tvButton6);
        btnText1.setTypeface(font_light);
        btnText2.setTypeface(font_light);
        btnText3.setTypeface(font_light);
        btnText4.setTypeface(font_light);
        btnText5.setTypeface(font_light);
        btnText6.setTypeface(font_light);
        btnText1.setTextColor(ContextCompat.getColor(context, R.color.SECONDARY_TEXT));
        btnText2.setTextColor(ContextCompat.getColor(context, R.color.SECONDARY_TEXT));
        btnText3.setTextColor(ContextCompat.getColor(context, R.color.SECONDARY_TEXT));
        btnText4.setTextColor(ContextCompat.getColor(context, R.color.SECONDARY_TEXT));
        btnText5.setTextColor(ContextCompat.getColor(context, R.color.SECONDARY_TEXT));
        btnText6.setTextColor(ContextCompat.getColor(context, R.color.SECONDARY_TEXT));

        // Each listener keeps exactly one button checked. Checking one clears the other five, and
        // unchecking the only checked one checks it again. Clearing the others fires their
        // listeners with false, which do nothing because a button is checked by then.
        groupBtn1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton p1, boolean state) {

                if (state) {
                    groupBtn2.setChecked(false);
                    groupBtn3.setChecked(false);
                    groupBtn4.setChecked(false);
                    groupBtn5.setChecked(false);
                    groupBtn6.setChecked(false);
                } else {
                    if(!groupBtn2.isChecked() && !groupBtn3.isChecked() && !groupBtn4.isChecked() && !groupBtn5.isChecked() && !groupBtn6.isChecked()) {
                        groupBtn1.setChecked(true);
                    }
                }
            }
        });

        groupBtn2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton p1, boolean state) {
                if (state) {
                    groupBtn1.setChecked(false);
                    groupBtn3.setChecked(false);
                    groupBtn4.setChecked(false);
                    groupBtn5.setChecked(false);
                    groupBtn6.setChecked(false);
                } else {
                    if(!groupBtn1.isChecked() && !groupBtn3.isChecked() && !groupBtn4.isChecked() && !groupBtn5.isChecked() && !groupBtn6.isChecked()) {
                        groupBtn2.setChecked(true);
                    }
                }
            }
        });

        groupBtn3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton p1, boolean state) {
                if (state) {
                    groupBtn2.setChecked(false);
                    groupBtn1.setChecked(false);
                    groupBtn4.setChecked(false);
                    groupBtn5.setChecked(false);
                    groupBtn6.setChecked(false);
                } else {
                    if(!groupBtn2.isChecked() && !groupBtn1.isChecked() && !groupBtn4.isChecked() && !groupBtn5.isChecked() && !groupBtn6.isChecked()) {
                        groupBtn3.setChecked(true);
                    }
                }
            }
        });

        groupBtn4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton p1, boolean state) {
                if (state) {
                    groupBtn2.setChecked(false);
                    groupBtn3.setChecked(false);
                    groupBtn1.setChecked(false);
                    groupBtn5.setChecked(false);
                    groupBtn6.setChecked(false);
                } else {
                    if(!groupBtn2.isChecked() && !groupBtn3.isChecked() && !groupBtn1.isChecked() && !groupBtn5.isChecked() && !groupBtn6.isChecked()) {
                        groupBtn4.setChecked(true);
                    }
                }
            }
        });

        groupBtn5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton p1, boolean state) {
                if (state) {
                    groupBtn2.setChecked(false);
                    groupBtn3.setChecked(false);
                    groupBtn4.setChecked(false);
                    groupBtn1.setChecked(false);
                    groupBtn6.setChecked(false);
                } else {
                    if(!groupBtn2.isChecked() && !groupBtn3.isChecked() && !groupBtn4.isChecked() && !groupBtn1.isChecked() && !groupBtn6.isChecked()) {
                        groupBtn5.setChecked(true);
                    }
                }
            }
        });

        groupBtn6.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton p1, boolean state) {
                if (state) {
                    groupBtn2.setChecked(false);
                    groupBtn3.setChecked(false);
                    groupBtn4.setChecked(false);
                    groupBtn5.setChecked(false);
                    groupBtn1.setChecked(false);
                } else {
                    if(!groupBtn2.isChecked() && !groupBtn3.isChecked() && !groupBtn4.isChecked() && !groupBtn5.isChecked() && !groupBtn1.isChecked()) {
                        groupBtn6.setChecked(true);
                    }
                }
            }
        });

        // The name defaults to "Workout", with the cursor placed after it.
        final EditText et = (EditText) view.findViewById(R.id.et);
        et.setText("Workout");
        et.setSelection(et.getText().length()); //cursor at end of text
        et.setTypeface(font_light);

        TextView title = new TextView(this);
        title.setText(context.getResources().getString(R.string.Alarm_Time));
        title.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        float dp = 8.0f;
        // Converts 8dp to pixels for the title's top and bottom padding; at density 2.0 that is 16
        // px.
        float pix = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
        title.setLayoutParams(params);
        title.setPadding(0, (int) pix, 0, (int) pix);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            title.setTextAppearance(android.R.style.TextAppearance_Medium);
        } else {
            title.setTextAppearance(context, android.R.style.TextAppearance_Medium);
        }
        title.setTypeface(font_light);
        builder.setCustomTitle(title);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int j) {

                // The progress bar stays visible until mHandler receives message 0 after the last
                // event is inserted.
                pb.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            HOUR = timePicker.getHour();
                            MINUTE = timePicker.getMinute();
                            TEXT = et.getText().toString();
                        } else {
                            HOUR = timePicker.getCurrentHour();
                            MINUTE = timePicker.getCurrentMinute();
                            TEXT = et.getText().toString();
                        }
                        // The tag comes from elapsedRealtime cast to int. It becomes the job id,
                        // the PendingIntent request code and the "event" value of every row in the
                        // series, which is how deletion later finds them all.
                        mTAG = (int) SystemClock.elapsedRealtime();
                        Log.v("Tag create: ", "" + mTAG);

                        Calendar actuall = Calendar.getInstance();
                        actuall.set(Calendar.YEAR, YEAR);
                        // lastDay is 365 or 366, depending on the selected year.
                        int lastDay = actuall.getActualMaximum(Calendar.DAY_OF_YEAR);
                        int actDay = DAYOFYEAR;
                        int rest, interval = 0, count;

                        // The values are day steps between repeats. If no button were checked,
                        // interval would stay 0, meaning once.
                        if( groupBtn1.isChecked()) interval = 0;
                        if( groupBtn2.isChecked()) interval = 1;
                        if( groupBtn3.isChecked()) interval = 2;
                        if( groupBtn4.isChecked()) interval = 5;
                        if( groupBtn5.isChecked()) interval = 7;
                        if( groupBtn6.isChecked()) interval = 14;

                        // Number of repeats that still fall in the selected year. Example: lastDay
                        // 365, actDay 350 and interval 7 give rest 15 and count 15/7+1 = 3, on
                        // days 350, 357 and 364. With interval 0, count is 1.
                        rest = lastDay - actDay;
                        count = 1;
                        if (interval > 0) {
                            count = rest / interval + 1;
                        }
                        mINTERVAL = interval;
                        mCOUNT = count;
                        Log.d("timepicker", "lastDay: " + lastDay);
                        Log.d("timepicker", "actDay: " + actDay);
                        Log.d("timepicker", "rest: " + rest);
                        Log.d("timepicker", "interval: " + mINTERVAL);
                        Log.d("timepicker", "count: " + mCOUNT);

                        // The thread works on copies, so a day clicked or a second alarm
                        // confirmed meanwhile leaves this series as it was chosen.
                        final int tag = mTAG, year = YEAR, month = MONTH, dayofyear = DAYOFYEAR, hour = HOUR, minute = MINUTE, step = mINTERVAL, times = mCOUNT;
                        final String text = TEXT;
                        new Thread(new Runnable() {
                            public void run() {

                                // Only one alarm or job is scheduled, for the first day, and it
                                // carries the interval; calendar rows are written for every
                                // repeat.
                                setAlarm(tag, year, month, dayofyear, hour, minute, step, text);
                                for(int i = 0; i < times; i++) {
                                    // Day-of-year of repeat i; it stays inside the year because
                                    // count was bounded by rest.
                                    int e = dayofyear + (step * i);
                                    setCalEvent(tag, year, month, e, hour, minute, step, text);
                                    Log.d("timepicker", "loop: " + e);
                                    // mHandler is told only after the last insert, so the refresh
                                    // sees the whole series.
                                    if (i +1 == times) {
                                        mHandler.sendEmptyMessage(0);
                                    }
                                }
                            }
                        }).start();

                    }
                }, 100);
                // Clears focus from the name field and keeps the soft keyboard hidden after the
                // dialog closes; Cancel does the same.
                et.clearFocus();
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            }
        }).setNeutralButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int j) {
                et.clearFocus();
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        });

        builder.setView(view);
        final AlertDialog alert = builder.create();
        // The dialog's buttons only exist after show(), so their styling comes after that call.
        alert.getWindow().setBackgroundDrawableResource(R.drawable.xml_pro_bg);
        alert.show();
        alert.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final Button btndialog1 = alert.getButton(AlertDialog.BUTTON_NEUTRAL);
        btndialog1.setTypeface(font_light);
        final Button btndialog = alert.getButton(AlertDialog.BUTTON_POSITIVE);
        btndialog.setTypeface(font_light);
        btndialog.setBackgroundResource(R.drawable.xml_textview_normal1);
        btndialog1.setBackgroundResource(R.drawable.xml_textview_normal1);
        btndialog.setTextColor(ContextCompat.getColor(context, R.color.PRIMARY_TEXT));
        btndialog1.setTextColor(ContextCompat.getColor(context, R.color.PRIMARY_TEXT));
    }

    /**
     * Schedules the first trigger for the chosen date and time. The delay is the chosen moment
     * minus now: 20:30 today, seen at 18:00:00, gives 9,000,000 ms. On API 24 and up, a persisted
     * JobScheduler job with that minimum latency carries the tag, interval and name. Below that,
     * an RTC wakeup alarm fires AlarmReceiver at now plus the delay.
     */
    private void setAlarm(int mTag, int mYEAR, int mMONTH, int dayofyear, int mHOUR, int mMINUTE, int interval, String text) {

        Calendar current = Calendar.getInstance();
        current.set(Calendar.YEAR, current.get(Calendar.YEAR));
        current.set(Calendar.MONTH, current.get(Calendar.MONTH));
        current.set(Calendar.DAY_OF_YEAR, current.get(Calendar.DAY_OF_YEAR));
        current.set(Calendar.HOUR_OF_DAY, current.get(Calendar.HOUR_OF_DAY));
        current.set(Calendar.MINUTE, current.get(Calendar.MINUTE));
        current.set(Calendar.SECOND, current.get(Calendar.SECOND));

        Calendar current1 = Calendar.getInstance();
        current1.set(Calendar.YEAR, mYEAR);
        current1.set(Calendar.MONTH, mMONTH);
        // DAY_OF_YEAR is set after MONTH, so the day-of-year decides the date.
        current1.set(Calendar.DAY_OF_YEAR, dayofyear);
        current1.set(Calendar.HOUR_OF_DAY, mHOUR);
        current1.set(Calendar.MINUTE, mMINUTE);
        current1.set(Calendar.SECOND, 0);

        // The PendingIntent uses the tag as its request code. cancelAlarmManager rebuilds an equal
        // intent with the same code, and extras are ignored when PendingIntents are matched.
        Intent mIntent = new Intent(context, AlarmReceiver.class);
        mIntent.putExtra("NAME", text);
        mIntent.putExtra("TAG", mTag);
        mIntent.putExtra("INTERVAL", interval);
        PendingIntent mPendingIntent = PendingIntent.getBroadcast(context, mTag, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ComponentName mServiceComponent = new ComponentName(context.getPackageName(), MyJobService.class.getName());
            PersistableBundle bundle = new PersistableBundle();
            bundle.putInt("TAG", mTag);
            bundle.putInt("INTERVAL", interval);
            bundle.putString("NAME", text);

            // The job id is the tag, so cancelJobManager(tag) removes this job. Persisting keeps
            // it across reboots.
            JobInfo jobInfo = new JobInfo.Builder(mTag, mServiceComponent)
                    .setMinimumLatency(current1.getTimeInMillis() - current.getTimeInMillis())
                    .setExtras(bundle)
                    .setPersisted(true)
                    .build();
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE);
            if(jobScheduler != null) {
                jobScheduler.schedule(jobInfo);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 to 25 the alarm may fire while the device is idle; the KitKat branch is
            // exact, and the oldest branch uses set.
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (current1.getTimeInMillis() - current.getTimeInMillis()), mPendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (current1.getTimeInMillis() - current.getTimeInMillis()), mPendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (current1.getTimeInMillis() - current.getTimeInMillis()), mPendingIntent);
        }
    }

    @SuppressLint("DefaultLocale")
    private void setCalEvent(int mTag, int year, int month, int dayofyear, int hour, int minute, int interval, String text) {

        // Two-digit formatting: hour 7 and minute 5 become "07" and "05", so location reads
        // "@07:05".
        DecimalFormat formatter = new DecimalFormat("00");
        String hourmin = formatter.format(hour);
        String minmin = formatter.format(minute);

        // Any interval other than 0, 1, 2, 5, 7 or 14 leaves the label empty.
        String timer = "";
        if(interval == 0) timer = context.getResources().getString(R.string.rb_once);
        if(interval == 1) timer = context.getResources().getString(R.string.rb_daily);
        if(interval == 2) timer = context.getResources().getString(R.string.rb_3day);
        if(interval == 5) timer = context.getResources().getString(R.string.rb_5day);
        if(interval == 7) timer = context.getResources().getString(R.string.rb_weekly);
        if(interval == 14) timer = context.getResources().getString(R.string.rb_14day);

        ContentValues values = new ContentValues();
        values.put("color", 3); //Alarm = Color 3
        values.put("description", text);
        values.put("location", "@" + hourmin  + ":" + minmin); //Location-position because of viewing
        values.put("event", "" + mTag); //Event-position = mTag
        values.put("mTimer", timer); //Select-position = mTimer
        TimeZone timeZone = TimeZone.getDefault();

        Calendar cal_start = Calendar.getInstance();
        cal_start.set(Calendar.YEAR, year);
        cal_start.set(Calendar.MONTH, month);
        // DAY_OF_YEAR is set after MONTH, so the day-of-year passed for each repeat decides the
        // stored date.
        cal_start.set(Calendar.DAY_OF_YEAR, dayofyear);
        cal_start.set(Calendar.HOUR_OF_DAY, hour);
        cal_start.set(Calendar.MINUTE, minute);

        // getJulianDay takes the offset in seconds, so the zone's millisecond offset at that
        // instant is converted; for UTC+1 that is 3600.
        int Julian = Time.getJulianDay(cal_start.getTimeInMillis(), TimeUnit.MILLISECONDS.toSeconds(timeZone.getOffset(cal_start.getTimeInMillis())));

        values.put("start", cal_start.getTimeInMillis()); //Start time
        values.put("start_day", Julian); //Julian day of year

        values.put("end", cal_start.getTimeInMillis()); //End time
        values.put("end_day",  Julian); //Julian day of year

        // Rows go into the calendar library's provider; the new entries appear after mHandler
        // calls refreshCalendar.
        context.getContentResolver().insert(CalendarProvider.CONTENT_URI, values);
    }

    /**
     * This Handler is built while the activity is constructed on the main thread, so a message
     * sent from the insert thread is handled here on that thread. Message 0 hides the progress
     * bar, reloads the calendar and rebuilds the list for position1 250 ms later.
     */
    private final Handler mHandler = new Handler() {
        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    pb.setVisibility(View.GONE);
                    calendar.refreshCalendar();

                    // The list is rebuilt 250 ms after the refresh by reading the day again from
                    // the adapter at position1.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {

                            Day curday1 = (Day) ExtendedCalendarView.mAdapter.getItem(position1);
                            customListView(curday1);

                        }
                    }, 250);

                    break;
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.calendar, menu);
        return true;
    }

    /**
     * Home acts like back and plays the reverse transition. item3 opens the add-alarm dialog only
     * when noday is false and either a day has been clicked or the selection is today; otherwise a
     * snackbar asks the user to select a day.
     */
    @SuppressLint("NewApi")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                super.onBackPressed();
                overridePendingTransition( R.anim.activity_back_in, R.anim.activity_back_out );
                break;

            case R.id.item3:
                Calendar aktuell = Calendar.getInstance();
                //month is zero-based, day starts at 1
                int aktYear = aktuell.get(Calendar.YEAR);
                int aktMonth = aktuell.get(Calendar.MONTH);
                int aktDay = aktuell.get(Calendar.DAY_OF_MONTH);
                // Example: before any click, with the selection still on today and noday false,
                // the second half of the condition holds and the dialog opens.
                if ((klickday && !noday) || ((YEAR == aktYear) && (MONTH == aktMonth) && (DAY == aktDay) && !noday)) {
                    timepicker();
                } else {
                    String text = context.getResources().getString(R.string.select_day);
                    snackbar_dialog(text);
                }
                break;

        }

        // Handled items still reach the superclass call, and its result is returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Confirms deletion of every entry with the given tag; alarm only chooses which message is
     * shown. Yes cancels the scheduled work (JobScheduler on API 24 and up, AlarmManager below,
     * matching setAlarm), deletes all provider rows whose event equals the tag, refreshes the
     * calendar and rebuilds the list after 250 ms.
     */
    @SuppressLint({"NewApi", "DefaultLocale"})
    private void custom_dialog(final int mTag, boolean alarm) {

        String info = "";
        if(!alarm)
            info = "\n" + context.getResources().getString(R.string.delete_planned_workout).toUpperCase(Locale.US) + "\n";
        else
            info = "\n" + context.getResources().getString(R.string.delete_entry_workout).toUpperCase(Locale.US) + "\n";

        final NiftyDialogBuilder3 dialogBuilder = NiftyDialogBuilder3.getInstance(this);
        dialogBuilder.toDefaultIcons();
        dialogBuilder
                .withTitle(null)
                .withMessage(info)
                .withMessageColor(ContextCompat.getColor(this, R.color.PRIMARY_TEXT))
                .withDialogColor(ContextCompat.getColor(this, R.color.PRIMARY_COLOR))
                .withDuration(200)
                .withEffect(Effectstype.Fall)
                .withButton1Text(context.getResources().getString(R.string.no))
                .withButton2Text(context.getResources().getString(R.string.yes))
                .isCancelableOnTouchOutside(false)
                .withTypeface(font_light)
                .setButton1Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        dialogBuilder.dismiss();
                    }
                })
                .setButton2Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.v("Tag delete: ", "" + mTag);
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            cancelJobManager(mTag);
                        } else {
                            cancelAlarmManager(mTag);
                        }
                        String whereArgs[] = {"" + mTag};
                        // Deleting by tag removes the whole repeat series created by one OK in the
                        // alarm dialog.
                        context.getContentResolver().delete(CalendarProvider.CONTENT_URI, "event=?", whereArgs);
                        calendar.refreshCalendar();

                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                Day curday1 = (Day) ExtendedCalendarView.mAdapter.getItem(position1);
                                customListView(curday1);
                            }
                        }, 250);
                        dialogBuilder.dismiss();
                    }
                })
                .show();
    }

    /**
     * Cancels the job whose id is the tag. The version check keeps the JobScheduler call off
     * devices below Lollipop, where that service does not exist.
     */
    @SuppressLint("NewApi")
    private void cancelJobManager(final int mjobid)
    {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobScheduler jobScheduler = (JobScheduler) getApplicationContext().getSystemService(JOB_SCHEDULER_SERVICE);
            if (jobScheduler != null) {
                jobScheduler.cancel(mjobid);
            }
        }
    }

    /**
     * Recreates a PendingIntent equal to the one setAlarm made: same receiver, same request code.
     * AlarmManager.cancel matches alarms by intent equality, so this removes the alarm set
     * earlier, and the PendingIntent itself is then cancelled.
     */
    public void cancelAlarmManager(final int requestCode) {

        Intent intent = new Intent(context, AlarmReceiver.class);
        PendingIntent sender = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(ALARM_SERVICE);
        if(am != null) {
            am.cancel(sender);
        }
        sender.cancel();
    }

    /**
     * A back key press goes back with the reverse transition and is consumed. Every other key
     * returns false without reaching the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            super.onBackPressed();
            overridePendingTransition( R.anim.activity_back_in, R.anim.activity_back_out );
            return true;
        }
        return false;
    }

}
