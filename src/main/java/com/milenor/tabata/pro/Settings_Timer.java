/*
 * Edits one stored interval-timer configuration, picked by the "select_id" integer, and writes it
 * back to the "settings" preferences under keys that end in that id. onCreate reads the stored
 * seconds for prepare, workout, relax, breake and cool. It splits each value into a minute picker
 * and a second picker and shows the rep and set counts. Every picker change and count button goes
 * through total_time, which recomputes the whole duration. Header rows expand one panel at a time,
 * and two images open dialogs for the activity type and for rep names, set names, notes and
 * groups. The save row calls save_settings, which stores everything and moves on to Select_timer.
 */
package com.milenor.tabata.pro;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;

import com.crashlytics.android.Crashlytics;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import net.simonvt.numberpicker.NumberPicker;

/**
 * A plain framework Activity, so it uses getActionBar and the platform action bar title view
 * rather than a support toolbar; the window features it needs are requested in onCreate before any
 * content is set.
 */
public class Settings_Timer extends Activity {

    /**
     * Holds this activity so that dialogs, adapters and click handlers created later can reach
     * resources, preferences and, through a cast back to Activity, the layout inflater.
     */
    private Context context;

    /**
     * The "settings" preferences file; each per-workout key is a base name followed by ID, so with
     * ID 3 the workout time lives under "workout3".
     */
    private SharedPreferences prefs_settings;

    /**
     * Typeface loaded from assets in onCreate and applied to almost every text view, picker and
     * dialog row in this screen.
     */
    private Typeface font_light;

    /**
     * Minutes (np1) and seconds (np2) of the prepare phase; the stored value in seconds is split
     * as minutes = total / 60 and seconds = the remainder.
     */
    private NumberPicker np1;
    private NumberPicker np2;

    /**
     * Minutes (np3) and seconds (np4) of the workout phase, split the same way as prepare.
     */
    private NumberPicker np3;
    private NumberPicker np4;

    /**
     * Minutes (np5) and seconds (np6) of the relax phase.
     */
    private NumberPicker np5;
    private NumberPicker np6;

    /**
     * Minutes (np7) and seconds (np8) of the breake phase, which total_time counts once between
     * sets.
     */
    private NumberPicker np7;
    private NumberPicker np8;

    /**
     * Minutes (np11) and seconds (np12) of the cool phase, counted once at the end by total_time.
     */
    private NumberPicker np11;
    private NumberPicker np12;

    /**
     * Workout slot read from "select_id" (default 1) and appended to every key this screen reads
     * or writes.
     */
    private int ID;
    /**
     * Seconds loaded from preferences or set by a preset; they only seed the pickers, and
     * save_settings and total_time read the pickers instead.
     */
    private int init_prepare;
    private int init_workout;
    private int init_breake;
    private int init_cool;
    /**
     * init_sets and init_reps, by contrast, are the live counts: the plus and minus buttons,
     * presets, name dialogs and save_settings all read and change these fields directly.
     */
    private int init_sets, init_reps, init_relax;
    /**
     * Screen size in pixels from onCreate, used to size dialogs; a 1080 x 1920 display gives
     * dialogs 830 px wide and, where h / 1.5 is used, 1280 px tall.
     */
    private float w, h;

    private int vibra = 7;

    private ImageView iv_pic, iv_set;


    /**
     * 20 sp converted to pixels once in onCreate; at a font scale density of 3.0 it is 60 px.
     */
    private float sp20;

    /**
     * tv01 to tv05 show mm:ss for the five phases, tv06/tv13 the reps and tv10/tv14 the sets, tv12
     * the total time, tv16 the group string, and tv3/tv4 act as the back and save controls.
     */
    private TextView tv03, tv04, tv15, tv16, tv3, tv4, tv10, tv14, tv06, tv13, tv12, tv01, tv02, tv05;

    /**
     * Odd-numbered layouts are tappable header rows and the following even-numbered layouts
     * (layout_12 and layout_14 are LinearLayouts) are the panels they expand.
     */
    private RelativeLayout layout_01, layout_02, layout_03, layout_04, layout_05, layout_06, layout_07,
            layout_08, layout_09, layout_10, layout_11, layout_13;

    private LinearLayout layout_12, layout_14;

    /**
     * Workout name field; save_settings stores its text as "name" + ID, and choosing an activity
     * or preset overwrites it.
     */
    private EditText et;

    private ScrollView scrollView;

    /**
     * SELECTED_ACTIVITY is an activity key such as "circuit_training", SELECTED_PICTO_NAME the
     * drawable entry name that is stored, and SELECTED_PICTO the resource id resolved from it for
     * display.
     */
    private String SELECTED_ACTIVITY;
    private String SELECTED_PICTO_NAME;
    private int SELECTED_PICTO;

    /**
     * Adapter of the most recently opened group dialog.
     */
    private SimpleAdapter listAdapter;

    /**
     * Set by the rep-name (et_change) and set-name (et1_change) row watchers when a row's text
     * differs from its array slot; OK writes names only while the flag is set, and only the
     * matching default button clears it.
     */
    private boolean et_change = false;
    private boolean et1_change = false;

    /**
     * Every message falls through without action; save_settings sends what 0 right before it
     * starts Select_timer.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case 0:
                    break;
                default:
                    break;

            }
        }
    };

    /**
     * Builds the screen from stored values; window features must be requested and the theme set
     * before setContentView, which comes after them.
     */
    @SuppressLint({"NewApi", "DefaultLocale"})
    @Override
    public void onCreate(Bundle b) {

        super.onCreate(b);

        context = this;

        // Reads the keep-screen-on switch from the global settings file, where a missing key
        // counts as on.
        boolean cb_screen = context.getSharedPreferences("com.milenor.tabata.pro.Settings_global", Context.MODE_PRIVATE).getBoolean("flag_cb6", true);

        if (cb_screen) { // true = on
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // requestFeature has to run before the content view is set, or the framework throws, so it
        // comes before the theme and layout.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getActionBar().setDisplayHomeAsUpEnabled (true);
        getActionBar().setDisplayShowHomeEnabled (true);

        SharedPreferences prefs_font = getSharedPreferences("com.milenor.tabata.pro.font", Context.MODE_PRIVATE);

        // The font path itself comes from a separate preferences file, with Roboto Light as the
        // default asset.
        String font = prefs_font.getString("font", "fonts/Roboto-Light.ttf");

        font_light = Typeface.createFromAsset(getAssets(), font);

        // Looks up the platform action bar title by its internal id name so it can be restyled:
        // half transparent, 13 sp, white and in the chosen font.
        int titleId = getResources().getIdentifier("action_bar_title", "id", "android");

        TextView title = (TextView) findViewById(titleId);

        title.setAlpha(0.5F);
        title.setTypeface(font_light);
        title.setTextSize(13);
        title.setTextColor(Color.parseColor("#FFFFFF"));

        setTheme(R.style.Theme1);

        setContentView(R.layout.settings_timer);

        // Screen size is read once here; dialogs opened later reuse w and h even if the window
        // changes size.
        Display display = getWindowManager().getDefaultDisplay();

        Point size = new Point();

        display.getSize(size);

        w = size.x;
        h = size.y;

        sp20 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20,
                getResources().getDisplayMetrics());

        SharedPreferences prefs = getSharedPreferences("com.milenor.tabata.pro", Context.MODE_PRIVATE);

        // ID must be known before any settings key is built, since every key below ends with it.
        ID = prefs.getInt("select_id", 1);

        prefs_settings = getSharedPreferences("settings", Context.MODE_PRIVATE);

        // Defaults when the slot has never been saved: 2 sets, 8 reps, relax 10 s, workout 20 s,
        // prepare 10 s, breake 60 s, cool 10 s, name "WORKOUT", running icon, circuit_training
        // activity.
        init_sets = prefs_settings.getInt("sets" + ID, 2);
        init_reps = prefs_settings.getInt("reps" + ID, 8);
        init_relax = prefs_settings.getInt("relax" + ID, 10);
        init_workout = prefs_settings.getInt("workout" + ID, 20);
        init_prepare = prefs_settings.getInt("prepare" + ID, 10);
        init_breake = prefs_settings.getInt("breake" + ID, 60);
        init_cool = prefs_settings.getInt("cool" + ID, 10);
        String init_name = prefs_settings.getString("name" + ID, "WORKOUT");
        SELECTED_PICTO_NAME = prefs_settings.getString("settings_image_name" + ID, "ic_running");
        SELECTED_ACTIVITY = prefs_settings.getString("activity" + ID, "circuit_training");

        layout_01 = (RelativeLayout) findViewById(R.id.layout_01);
        layout_02 = (RelativeLayout) findViewById(R.id.layout_02);
        layout_03 = (RelativeLayout) findViewById(R.id.layout_03);
        layout_04 = (RelativeLayout) findViewById(R.id.layout_04);
        layout_05 = (RelativeLayout) findViewById(R.id.layout_05);
        layout_06 = (RelativeLayout) findViewById(R.id.layout_06);
        layout_07 = (RelativeLayout) findViewById(R.id.layout_07);
        layout_08 = (RelativeLayout) findViewById(R.id.layout_08);
        layout_09 = (RelativeLayout) findViewById(R.id.layout_09);
        layout_10 = (RelativeLayout) findViewById(R.id.layout_10);
        layout_11 = (RelativeLayout) findViewById(R.id.layout_11);
        layout_12 = (LinearLayout) findViewById(R.id.layout_12);
        layout_13 = (RelativeLayout) findViewById(R.id.layout_13);
        layout_14 = (LinearLayout) findViewById(R.id.layout_14);

        scrollView = (ScrollView) findViewById(R.id.scrollView);

        TextView tv1;
        TextView tv2;
        TextView tv5;
        TextView tv6;
        TextView tv7, tv8, tv9, tv11;

        tv1 = (TextView) findViewById(R.id.select1);
        tv2 = (TextView) findViewById(R.id.select2);
        tv3 = (TextView) findViewById(R.id.select3);
        tv4 = (TextView) findViewById(R.id.select4);
        tv5 = (TextView) findViewById(R.id.select5);
        tv6 = (TextView) findViewById(R.id.textView06);
        tv7 = (TextView) findViewById(R.id.textView7);
        tv8 = (TextView) findViewById(R.id.textView8);
        tv9 = (TextView) findViewById(R.id.textView9);
        tv10 = (TextView) findViewById(R.id.textView10);
        tv11 = (TextView) findViewById(R.id.textView11);
        tv12 = (TextView) findViewById(R.id.textView12);
        tv13 = (TextView) findViewById(R.id.textView13);
        tv14 = (TextView) findViewById(R.id.textView14);
        tv15 = (TextView) findViewById(R.id.textView15);
        tv16 = (TextView) findViewById(R.id.textView16);
        tv01 = (TextView) findViewById(R.id.textView1);
        tv02 = (TextView) findViewById(R.id.textView2);
        tv03 = (TextView) findViewById(R.id.textView3);
        tv04 = (TextView) findViewById(R.id.textView4);
        tv05 = (TextView) findViewById(R.id.textView5);
        tv06 = (TextView) findViewById(R.id.textView6);

        et = (EditText) findViewById(R.id.et);

        iv_pic = (ImageView) findViewById(R.id.Image01);
        iv_set = (ImageView) findViewById(R.id.Image02);

        // Sets and reps each appear in two labels, and every place that changes a count updates
        // both.
        tv10.setText("" + init_sets);
        tv06.setText("" + init_reps);
        tv13.setText("" + init_reps);
        tv14.setText("" + init_sets);

        // The group string may hold several group names joined by ";"; without a stored value it
        // is the "group" string plus " 1".
        String init_group_name = prefs_settings.getString("workout_group" + ID,
                context.getResources().getString(R.string.group) + " 1");

        tv16.setText(init_group_name);

        // Resolves the stored drawable name to a resource id in this package; getIdentifier
        // returns 0 when no drawable has that name.
        SELECTED_PICTO = context.getResources().getIdentifier(SELECTED_PICTO_NAME, "drawable",
                "com.milenor.tabata.pro");

        iv_pic.setImageResource(SELECTED_PICTO);

        tv1.setTypeface(font_light);
        tv2.setTypeface(font_light);
        tv3.setTypeface(font_light);
        tv4.setTypeface(font_light);
        tv5.setTypeface(font_light);
        tv6.setTypeface(font_light);
        tv7.setTypeface(font_light);
        tv8.setTypeface(font_light);
        tv9.setTypeface(font_light);
        tv10.setTypeface(font_light);
        tv11.setTypeface(font_light);
        tv12.setTypeface(font_light);
        tv13.setTypeface(font_light);
        tv14.setTypeface(font_light);
        tv15.setTypeface(font_light);
        tv16.setTypeface(font_light);
        et.setTypeface(font_light);
        tv01.setTypeface(font_light);
        tv02.setTypeface(font_light);
        tv03.setTypeface(font_light);
        tv04.setTypeface(font_light);
        tv05.setTypeface(font_light);
        tv06.setTypeface(font_light);

        et.setText(init_name);
        // Puts the cursor after the loaded name so typing appends to it.
        et.setSelection(et.getText().length());

        iv_pic.setImageResource(SELECTED_PICTO);

        // One listener class handles the pressed look on touch down and the action on release for
        // every header row, both text buttons and both images.
        layout_01.setOnTouchListener(new MyTouchListener());
        layout_03.setOnTouchListener(new MyTouchListener());
        layout_05.setOnTouchListener(new MyTouchListener());
        layout_07.setOnTouchListener(new MyTouchListener());
        layout_09.setOnTouchListener(new MyTouchListener());
        layout_11.setOnTouchListener(new MyTouchListener());
        layout_13.setOnTouchListener(new MyTouchListener());

        tv3.setOnTouchListener(new MyTouchListener());
        tv4.setOnTouchListener(new MyTouchListener());

        iv_pic.setOnTouchListener(new MyTouchListener());
        iv_set.setOnTouchListener(new MyTouchListener());

        // ONE

        np1 = (NumberPicker) findViewById(R.id.numberPicker1);
        // Minute picker for prepare, 0 to 59, which caps each phase at 59:59; wrapping lets the
        // wheel pass from 59 back to 0.
        np1.setFocusable(false);
        np1.setMaxValue(59);
        np1.setMinValue(0);
        // Integer division gives whole minutes: 90 stored seconds show 1 here.
        np1.setValue(init_prepare / 60);
        np1.setWrapSelectorWheel(true);

        // Both pickers of a pair rebuild the same label from both values, so changing either one
        // refreshes mm:ss and the total.
        np1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

                tv01.setText(String.format(Locale.US, "%02d", np1.getValue()) + ":"
                        + String.format(Locale.US, "%02d", np2.getValue()));

                total_time();
            }

        });

        // Prepare and cool pickers use PB_3, workout uses PB_2, and relax and breake use PB_1.
        setNumberPickerTextColor(np1, ContextCompat.getColor(context, R.color.PB_3), font_light);

        // Pads wheel numbers to two digits, so 5 shows as "05", which matches the mm:ss labels.
        np1.setFormatter(new NumberPicker.Formatter() {

            public String format(int value) {

                return String.format(Locale.US, "%02d", value);
            }

        });

        //TWO

        np2 = (NumberPicker) findViewById(R.id.numberPicker2);
        np2.setMaxValue(59);
        np2.setMinValue(0);
        // The seconds value is what remains after the minutes, so this needs np1 set first: 90 - 1
        // * 60 = 30.
        np2.setValue(init_prepare - np1.getValue() * 60);
        np2.setWrapSelectorWheel(true);

        np2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

                tv01.setText(String.format(Locale.US, "%02d", np1.getValue()) + ":"
                        + String.format(Locale.US, "%02d", np2.getValue()));

                total_time();
            }

        });

        setNumberPickerTextColor(np2, ContextCompat.getColor(context, R.color.PB_3), font_light);

        np2.setFormatter(new NumberPicker.Formatter() {

            public String format(int value) {

                return String.format(Locale.US, "%02d", value);
            }

        });

        //THREE

        np3 = (NumberPicker) findViewById(R.id.numberPicker3);
        np3.setMaxValue(59);
        np3.setMinValue(0);
        // Same minute and second split for the workout time; 20 seconds gives 0 and 20.
        np3.setValue(init_workout / 60);
        np3.setWrapSelectorWheel(true);

        np3.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

                tv02.setText(String.format(Locale.US, "%02d", np3.getValue()) + ":"
                        + String.format(Locale.US, "%02d", np4.getValue()));

                total_time();
            }

        });

        setNumberPickerTextColor(np3, ContextCompat.getColor(context, R.color.PB_2), font_light);

        np3.setFormatter(new NumberPicker.Formatter() {

            public String format(int value) {

                return String.format(Locale.US, "%02d", value);
            }

        });

        //FOUR

        np4 = (NumberPicker) findViewById(R.id.numberPicker4);
        np4.setMaxValue(59);
        np4.setMinValue(0);
        // Remainder seconds for workout, using the np3 value set just above.
        np4.setValue(init_workout - np3.getValue() * 60);
        np4.setWrapSelectorWheel(true);

        np4.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

                tv02.setText(String.format(Locale.US, "%02d", np3.getValue()) + ":"
                        + String.format(Locale.US, "%02d", np4.getValue()));

                total_time();
            }

        });

        setNumberPickerTextColor(np4, ContextCompat.getColor(context, R.color.PB_2), font_light);

        np4.setFormatter(new NumberPicker.Formatter() {

            public String format(int value) {

                return String.format(Locale.US, "%02d", value);
            }

        });

        //FIVE

        np5 = (NumberPicker) findViewById(R.id.numberPicker5);
        np5.setMaxValue(59);
        np5.setMinValue(0);
        // Relax split; with the default 10 seconds np5 shows 0 and np6 shows 10.
        np5.setValue(init_relax / 60);
        np5.setWrapSelectorWheel(true);

        np5.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

                tv03.setText(String.format(Locale.US, "%02d", np5.getValue()) + ":"
                        + String.format(Locale.US, "%02d", np6.getValue()));

                total_time();
            }

        });

        setNumberPickerTextColor(np5, ContextCompat.getColor(context, R.color.PB_1), font_light);

        np5.setFormatter(new NumberPicker.Formatter() {

            public String format(int value) {

                return String.format(Locale.US, "%02d", value);
            }

        });

        //SIX

        np6 = (NumberPicker) findViewById(R.id.numberPicker6);
        np6.setMaxValue(59);
        np6.setMinValue(0);
        // Remainder seconds for relax, depending on np5 being set first.
        np6.setValue(init_relax - np5.getValue() * 60);
        np6.setWrapSelectorWheel(true);

        np6.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

                tv03.setText(String.format(Locale.US, "%02d", np5.getValue()) + ":"
                        + String.format(Locale.US, "%02d", np6.getValue()));

                total_time();
            }

        });

        setNumberPickerTextColor(np6, ContextCompat.getColor(context, R.color.PB_1), font_light);

        np6.setFormatter(new NumberPicker.Formatter() {

            public String format(int value) {

                return String.format(Locale.US, "%02d", value);
            }

        });

        //SEVEN

        np7 = (NumberPicker) findViewById(R.id.numberPicker7);
        np7.setMaxValue(59);
        np7.setMinValue(0);
        // Breake split; the default 60 seconds gives 1 minute and 0 seconds.
        np7.setValue(init_breake / 60);
        np7.setWrapSelectorWheel(true);

        np7.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

                tv04.setText(String.format(Locale.US, "%02d", np7.getValue()) + ":"
                        + String.format(Locale.US, "%02d", np8.getValue()));

                total_time();
            }

        });

        setNumberPickerTextColor(np7, ContextCompat.getColor(context, R.color.PB_1), font_light);

        np7.setFormatter(new NumberPicker.Formatter() {

            public String format(int value) {

                return String.format(Locale.US, "%02d", value);
            }

        });

        //EIGHT

        np8 = (NumberPicker) findViewById(R.id.numberPicker8);
        np8.setMaxValue(59);
        np8.setMinValue(0);
        // Remainder seconds for breake, depending on np7 being set first.
        np8.setValue(init_breake - np7.getValue() * 60);
        np8.setWrapSelectorWheel(true);

        np8.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

                tv04.setText(String.format(Locale.US, "%02d", np7.getValue()) + ":"
                        + String.format(Locale.US, "%02d", np8.getValue()));

                total_time();
            }

        });

        setNumberPickerTextColor(np8, ContextCompat.getColor(context, R.color.PB_1), font_light);

        np8.setFormatter(new NumberPicker.Formatter() {

            public String format(int value) {

                return String.format(Locale.US, "%02d", value);
            }

        });

        //ELEVEN

        np11 = (NumberPicker) findViewById(R.id.numberPicker11);
        np11.setMaxValue(59);
        np11.setMinValue(0);
        // Cool split, taken from the stored cool seconds.
        np11.setValue(init_cool / 60);
        np11.setWrapSelectorWheel(true);

        np11.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

                tv05.setText(String.format(Locale.US, "%02d", np11.getValue()) + ":"
                        + String.format(Locale.US, "%02d", np12.getValue()));

                total_time();
            }

        });

        setNumberPickerTextColor(np11, ContextCompat.getColor(context, R.color.PB_3), font_light);

        np11.setFormatter(new NumberPicker.Formatter() {

            public String format(int value) {

                return String.format(Locale.US, "%02d", value);
            }

        });

        //TWELVE

        np12 = (NumberPicker) findViewById(R.id.numberPicker12);
        np12.setMaxValue(59);
        np12.setMinValue(0);
        // Remainder seconds for cool, depending on np11 being set first.
        np12.setValue(init_cool - np11.getValue() * 60);
        np12.setWrapSelectorWheel(true);

        np12.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

                tv05.setText(String.format(Locale.US, "%02d", np11.getValue()) + ":"
                        + String.format(Locale.US, "%02d", np12.getValue()));

                total_time();
            }

        });

        setNumberPickerTextColor(np12, ContextCompat.getColor(context, R.color.PB_3), font_light);

        np12.setFormatter(new NumberPicker.Formatter() {

            public String format(int value) {

                return String.format(Locale.US, "%02d", value);
            }

        });

        // Makes the selection lines above and below each wheel's centre value transparent.
        setDividerColor(np1);
        setDividerColor(np2);
        setDividerColor(np3);
        setDividerColor(np4);
        setDividerColor(np5);
        setDividerColor(np6);
        setDividerColor(np7);
        setDividerColor(np8);
        setDividerColor(np11);
        setDividerColor(np12);

        // Blocking descendant focus keeps each picker's inner EditText from taking focus.
        np1.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        np2.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        np3.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        np4.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        np5.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        np6.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        np7.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        np8.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        np11.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        np12.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        //SELECTED TIME ON LAYOUT

        tv01.setText(String.format(Locale.US, "%02d", np1.getValue()) + ":"
                + String.format(Locale.US, "%02d", np2.getValue()));
        tv02.setText(String.format(Locale.US, "%02d", np3.getValue()) + ":"
                + String.format(Locale.US, "%02d", np4.getValue()));
        tv03.setText(String.format(Locale.US, "%02d", np5.getValue()) + ":"
                + String.format(Locale.US, "%02d", np6.getValue()));
        tv04.setText(String.format(Locale.US, "%02d", np7.getValue()) + ":"
                + String.format(Locale.US, "%02d", np8.getValue()));
        tv05.setText(String.format(Locale.US, "%02d", np11.getValue()) + ":"
                + String.format(Locale.US, "%02d", np12.getValue()));

        // The five labels above are filled once from the loaded picker values, and the total is
        // computed here so the screen starts consistent.
        total_time();
    }

    /**
     * Swaps the picker's private selection divider drawable for a transparent one through
     * reflection. It scans the declared fields of the library NumberPicker class for
     * "mSelectionDivider", opens access and replaces the value. On API 21 and later it uses the
     * getDrawable overload that takes a theme (null here), and it uses the older one below that. A
     * failure is printed and sent to Crashlytics, leaving the divider as it was, and the loop
     * stops at the first match.
     */
    @TargetApi(21)
    private void setDividerColor(NumberPicker picker) {

        Field[] pickerFields = NumberPicker.class.getDeclaredFields();

        for (Field pf : pickerFields) {

            if (pf.getName().equals("mSelectionDivider")) {

                pf.setAccessible(true);

                try {

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

                        pf.set(picker, getResources().getDrawable(R.drawable.np_numberpicker_selection_divider_transparent));

                    } else {

                        pf.set(picker, getResources().getDrawable(R.drawable.np_numberpicker_selection_divider_transparent, null));
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }

                break;
            }
        }
    }

    /**
     * Styles a picker's centre EditText and the private Paint that draws the other wheel values,
     * so both share one colour, font and size. It takes the first EditText child and reads
     * "mSelectorWheelPaint" from the picker's runtime class by reflection. It returns after
     * styling that child and invalidates the picker so the wheel redraws. If reflection throws, it
     * logs a warning and reports to Crashlytics, and the loop goes on with the remaining children.
     */
    private void setNumberPickerTextColor(NumberPicker numberPicker, int color, Typeface font) {

        final int count = numberPicker.getChildCount();

        for (int i = 0; i < count; i++) {

            View child = numberPicker.getChildAt(i);

            if (child instanceof EditText) {

                try {

                    final Field selectorWheelPaintField = numberPicker.getClass().getDeclaredField("mSelectorWheelPaint");

                    selectorWheelPaintField.setAccessible(true);

                    final Paint mSelectorWheelPaint = (Paint) selectorWheelPaintField.get(numberPicker);

                    mSelectorWheelPaint.setColor(color);
                    mSelectorWheelPaint.setTypeface(font);
                    // Paint.setTextSize takes pixels, hence the pre-converted sp20 (20 sp in px).
                    // The EditText below takes 20 in sp directly, so both end up the same size.
                    mSelectorWheelPaint.setTextSize(sp20);

                    ((EditText) child).setTextColor(color);
                    ((EditText) child).setTypeface(font);

                    ((TextView) numberPicker.getChildAt(i)).setTextSize(20);

                    // The wheel is drawn with the Paint rather than through child views, so the
                    // picker has to redraw before the new colour and size show.
                    numberPicker.invalidate();

                    return;

                } catch (Exception e) {

                    Log.w("setNumberPickerTextCol", e);

                    Crashlytics.logException(e);
                }
            }
        }
    }

    // + REPETITION

    public void addRep(View v) {

        // Reps stay between 1 and 99; at 99 a press leaves the count as is but still refreshes
        // both labels and the total.
        if (init_reps < 99) {

            init_reps++;
        }

        tv06.setText(init_reps + "");
        tv13.setText(init_reps + "");

        total_time();
    }

    // - REPETITION

    public void minRep(View v) {

        // Never goes below 1, which keeps the rep loop in save_settings running at least once.
        if (init_reps > 1) {

            init_reps--;
        }

        tv06.setText(init_reps + "");
        tv13.setText(init_reps + "");

        total_time();

    }

    // + SETS

    public void addSet(View v) {

        // Sets are also capped at 99, the same bound the default buttons in the name dialogs clear
        // up to.
        if (init_sets < 99) {

            init_sets++;
        }

        tv10.setText(init_sets + "");
        tv14.setText(init_sets + "");

        total_time();
    }

    // - SETS

    public void minSet(View v) {

        // Keeps sets at 1 or more; with 1 set total_time adds no breake, because it multiplies
        // breake by sets - 1.
        if (init_sets > 1) {

            init_sets--;
        }

        tv10.setText(init_sets + "");
        tv14.setText(init_sets + "");

        total_time();
    }

    /**
     * Gives touch feedback and runs each control's action on release, switching on the view id. A
     * press sets a pressed background or full opacity. Release restores the normal look, then
     * toggles panels, opens dialogs, leaves the screen or saves. Returning true for every event
     * keeps the gesture with this view, so the matching ACTION_UP is delivered here.
     */
    private class MyTouchListener implements View.OnTouchListener {

        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View view, MotionEvent motionEvent) {

            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {

                switch (view.getId()) {

                    case R.id.Image01:

                        iv_pic.setAlpha(1.0F);

                        break;

                    case R.id.Image02:

                        iv_set.setAlpha(1.0F);

                        break;

                    case R.id.layout_01:

                        layout_01.setBackgroundResource(R.drawable.xml_textview_pressed);

                        break;

                    case R.id.layout_03:

                        layout_03.setBackgroundResource(R.drawable.xml_textview_pressed);

                        break;

                    case R.id.layout_05:

                        layout_05.setBackgroundResource(R.drawable.xml_textview_pressed);

                        break;

                    case R.id.layout_07:

                        layout_07.setBackgroundResource(R.drawable.xml_textview_pressed);

                        break;

                    case R.id.layout_09:

                        layout_09.setBackgroundResource(R.drawable.xml_textview_pressed);

                        break;

                    case R.id.layout_11:

                        layout_11.setBackgroundResource(R.drawable.xml_textview_pressed);

                        break;

                    case R.id.layout_13:

                        layout_13.setBackgroundResource(R.drawable.xml_textview_pressed);

                        break;

                    case R.id.select3:

                        tv3.setBackgroundResource(R.drawable.xml_pro_bg_4);

                        break;

                    case R.id.select4:

                        tv4.setBackgroundResource(R.drawable.xml_pro_bg_4);

                        break;

                    default:

                        break;
                }
            }

            // A parent such as the ScrollView can take over a gesture that turns into a scroll,
            // and the view then gets ACTION_CANCEL rather than ACTION_UP, so all seven header rows
            // go back to their normal background.
            if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {

                layout_01.setBackgroundResource(R.drawable.xml_pro_bg_1);
                layout_03.setBackgroundResource(R.drawable.xml_pro_bg_1);
                layout_05.setBackgroundResource(R.drawable.xml_pro_bg_1);
                layout_07.setBackgroundResource(R.drawable.xml_pro_bg_1);
                layout_09.setBackgroundResource(R.drawable.xml_pro_bg_1);
                layout_11.setBackgroundResource(R.drawable.xml_pro_bg_1);
                layout_13.setBackgroundResource(R.drawable.xml_pro_bg_1);
            }

            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {

                switch (view.getId()) {

                    case R.id.Image01:

                        iv_pic.setAlpha(0.5F);

                        // The activity-picture image opens the activity chooser and the other
                        // image opens the extras menu; both drop back to half opacity first.
                        openShareDialog();

                        break;

                    case R.id.Image02:

                        iv_set.setAlpha(0.5F);

                        mChooseDialog();

                        break;

                    case R.id.layout_01:

                        layout_01.setBackgroundResource(R.drawable.xml_pro_bg_1);

                        // Accordion behaviour: the tapped header toggles its own panel and the
                        // next six lines hide the others, so tapping layout_03 while layout_02 is
                        // open shows layout_04 and closes layout_02.
                        if (layout_02.getVisibility() == View.GONE) {

                            layout_02.setVisibility(View.VISIBLE);

                        } else {

                            layout_02.setVisibility(View.GONE);
                        }

                        layout_04.setVisibility(View.GONE);
                        layout_06.setVisibility(View.GONE);
                        layout_08.setVisibility(View.GONE);
                        layout_10.setVisibility(View.GONE);
                        layout_12.setVisibility(View.GONE);
                        layout_14.setVisibility(View.GONE);

                        break;

                    case R.id.layout_03:

                        layout_03.setBackgroundResource(R.drawable.xml_pro_bg_1);

                        if (layout_04.getVisibility() == View.GONE) {

                            layout_04.setVisibility(View.VISIBLE);

                        } else {

                            layout_04.setVisibility(View.GONE);
                        }

                        layout_02.setVisibility(View.GONE);
                        layout_06.setVisibility(View.GONE);
                        layout_08.setVisibility(View.GONE);
                        layout_10.setVisibility(View.GONE);
                        layout_12.setVisibility(View.GONE);
                        layout_14.setVisibility(View.GONE);

                        break;

                    case R.id.layout_05:

                        layout_05.setBackgroundResource(R.drawable.xml_pro_bg_1);

                        if (layout_06.getVisibility() == View.GONE) {

                            layout_06.setVisibility(View.VISIBLE);

                        } else {

                            layout_06.setVisibility(View.GONE);
                        }

                        layout_04.setVisibility(View.GONE);
                        layout_02.setVisibility(View.GONE);
                        layout_08.setVisibility(View.GONE);
                        layout_10.setVisibility(View.GONE);
                        layout_12.setVisibility(View.GONE);
                        layout_14.setVisibility(View.GONE);

                        break;

                    case R.id.layout_07:

                        layout_07.setBackgroundResource(R.drawable.xml_pro_bg_1);

                        if (layout_08.getVisibility() == View.GONE) {

                            layout_08.setVisibility(View.VISIBLE);

                        } else {

                            layout_08.setVisibility(View.GONE);
                        }

                        layout_04.setVisibility(View.GONE);
                        layout_06.setVisibility(View.GONE);
                        layout_02.setVisibility(View.GONE);
                        layout_10.setVisibility(View.GONE);
                        layout_12.setVisibility(View.GONE);
                        layout_14.setVisibility(View.GONE);

                        // The scroll is posted 400 ms later so it runs after the layout has taken
                        // in the panel's new size; scrolling right away would use the old height.
                        // These lower panels call it whether they just opened or closed.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {

                                scrollView.smoothScrollTo(0, scrollView.getBottom());
                            }
                        }, 400L);

                        break;

                    case R.id.layout_09:

                        layout_09.setBackgroundResource(R.drawable.xml_pro_bg_1);

                        if (layout_10.getVisibility() == View.GONE) {

                            layout_10.setVisibility(View.VISIBLE);

                        } else {

                            layout_10.setVisibility(View.GONE);
                        }

                        layout_04.setVisibility(View.GONE);
                        layout_06.setVisibility(View.GONE);
                        layout_08.setVisibility(View.GONE);
                        layout_02.setVisibility(View.GONE);
                        layout_12.setVisibility(View.GONE);
                        layout_14.setVisibility(View.GONE);

                        new Handler().postDelayed(new Runnable() {
                            public void run() {

                                scrollView.smoothScrollTo(0, scrollView.getBottom());
                            }
                        }, 400L);

                        break;

                    case R.id.layout_11:

                        layout_11.setBackgroundResource(R.drawable.xml_pro_bg_1);

                        if (layout_12.getVisibility() == View.GONE) {

                            layout_12.setVisibility(View.VISIBLE);

                        } else {

                            layout_12.setVisibility(View.GONE);
                        }

                        layout_04.setVisibility(View.GONE);
                        layout_06.setVisibility(View.GONE);
                        layout_08.setVisibility(View.GONE);
                        layout_10.setVisibility(View.GONE);
                        layout_02.setVisibility(View.GONE);
                        layout_14.setVisibility(View.GONE);

                        break;

                    case R.id.layout_13:

                        layout_13.setBackgroundResource(R.drawable.xml_pro_bg_1);

                        if (layout_14.getVisibility() == View.GONE) {

                            layout_14.setVisibility(View.VISIBLE);

                        } else {

                            layout_14.setVisibility(View.GONE);
                        }

                        layout_04.setVisibility(View.GONE);
                        layout_06.setVisibility(View.GONE);
                        layout_08.setVisibility(View.GONE);
                        layout_10.setVisibility(View.GONE);
                        layout_02.setVisibility(View.GONE);
                        layout_12.setVisibility(View.GONE);

                        new Handler().postDelayed(new Runnable() {
                            public void run() {

                                scrollView.smoothScrollTo(0, scrollView.getBottom());
                            }
                        }, 400L);

                        break;

                    case R.id.select3:

                        tv3.setBackgroundResource(R.drawable.xml_pro_bg_2);

                        // The back text returns to Select_timer without saving, and finish removes
                        // this screen from the back stack.
                        Intent intent = new Intent(context, Select_timer.class);

                        startActivity(intent);

                        finish();

                        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);

                        break;

                    case R.id.select4:

                        tv4.setBackgroundResource(R.drawable.xml_pro_bg_2);

                        // Saves every value and, because the argument is true, also leaves for
                        // Select_timer once the name loops end.
                        save_settings(true);

                        break;

                    default:

                        break;
                }
            }

            return true;
        }
    }

    /**
     * Writes the edited slot and makes sure every rep and set name exists. Phase times come from
     * the pickers as minutes * 60 + seconds, so 1:30 is stored as 90. Each key is written with its
     * own apply. It then walks rep indices 0..init_reps-1, rewriting each stored name or the
     * default "rep string + n", and on the last rep walks the sets the same way. The navigation
     * runs only inside the last set iteration, so it needs both counts at 1 or more. With 3 reps
     * and 2 sets it writes three rep names, two set names and then leaves.
     */
    @SuppressLint("DefaultLocale")
    private void save_settings(boolean finish) {

        int nb1 = np1.getValue() * 60 + np2.getValue();
        int nb2 = np3.getValue() * 60 + np4.getValue();
        int nb3 = np5.getValue() * 60 + np6.getValue();
        int nb4 = np7.getValue() * 60 + np8.getValue();
        int nb5 = np11.getValue() * 60 + np12.getValue();

        int nb6 = init_reps;
        int nb7 = init_sets;
        String nb8 = et.getText().toString();

        prefs_settings.edit().putInt("prepare" + ID, nb1).apply();
        prefs_settings.edit().putInt("workout" + ID, nb2).apply();
        prefs_settings.edit().putInt("relax" + ID, nb3).apply();
        prefs_settings.edit().putInt("breake" + ID, nb4).apply();
        prefs_settings.edit().putInt("reps" + ID, nb6).apply();
        prefs_settings.edit().putInt("sets" + ID, nb7).apply();
        prefs_settings.edit().putInt("cool" + ID, nb5).apply();
        prefs_settings.edit().putString("name" + ID, nb8).apply();
        prefs_settings.edit().putString("activity" + ID, SELECTED_ACTIVITY).apply();
        prefs_settings.edit().putString("settings_image_name" + ID, SELECTED_PICTO_NAME).apply();

        for (int k = 0; k < init_reps; k++) {

            // Reading with a default and writing the result back turns missing names into explicit
            // defaults; with ID 1, rep 0 falls back to the rep string plus " 1" under
            // "reps_names10", and a name the user entered is kept unchanged.
            String names = prefs_settings.getString("reps_names" + ID + k, context.getResources().getString(R.string.speech_rep)
                    + " " + (k + 1));

            prefs_settings.edit().putString("reps_names" + ID + k, names).apply();

            Log.d("LISTVIEW_REP_NAMES EXIT", names);

            // The set loop sits inside the last pass of the rep loop, so it runs once, after all
            // rep names have been written.
            if (k + 1 == init_reps) {

                for (int i = 0; i < init_sets; i++) {

                    String names1 = prefs_settings.getString("sets_names" + ID + i, context.getResources().getString(R.string.speech_set)
                            + " " + (i + 1));

                    prefs_settings.edit().putString("sets_names" + ID + i, names1).apply();

                    Log.d("LISTVIEW_SET_NAMES EXIT", names1);

                    if (i + 1 == init_sets) {

                        if (finish) {

                            handler.sendEmptyMessage(0);

                            Intent intent = new Intent(context, Select_timer.class);

                            context.startActivity(intent);

                            finish();

                            overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
                        }
                    }
                }
            }
        }
    }

    /**
     * Computes the whole workout length from the pickers and counts and shows it as hh:mm:ss in
     * tv12. The sum is prepare + (workout + relax) * reps * sets + breake * (sets - 1) + cool.
     * With defaults 10, 20, 10, 8 reps, 2 sets, 60 and 10 it is 10 + 320 + 160 + 60 + 10 = 560 s,
     * shown as 00:09:20. The local h hides the screen height field inside this method.
     */
    private void total_time() {

        int nb1 = np1.getValue() * 60 + np2.getValue();
        int nb2 = np3.getValue() * 60 + np4.getValue();
        int nb3 = np5.getValue() * 60 + np6.getValue();
        int nb4 = np7.getValue() * 60 + np8.getValue();
        int nb5 = np11.getValue() * 60 + np12.getValue();

        int nb6 = init_reps;
        int nb7 = init_sets;

        int sum = (nb1 + nb2 * nb6 * nb7 + nb3 * nb6 * nb7) + (nb4 * (nb7 - 1) + nb5);

        int h = 0;
        int m = 0;
        int s = sum;

        // Splits seconds into minutes only when there is at least a minute: 560 gives m = 9, s =
        // 20.
        if (sum > 59) {

            m = sum / 60;
            s = sum - m * 60;
        }

        // Carries minutes into hours the same way: 3725 s gives 62 min 5 s, then 1 h 2 min, shown
        // as 01:02:05.
        if (m > 59) {

            h = m / 60;
            m = m - h * 60;
        }

        String result = String.format(Locale.US, "%02d", h) + ":"
                + String.format(Locale.US, "%02d", m) + ":"
                + String.format(Locale.US, "%02d", s);

        tv12.setText(result);
    }

    private void sp_play(final int i) {

        new Thread(new Runnable() {

            @Override
            public void run() {

            }
        }).start();
    }

    /**
     * Shows the activity chooser. It builds one list row per activity from three parallel arrays:
     * display name, activity key and drawable. Tapping a row stores the key, shows the icon, puts
     * the upper-cased display name into the name field and closes the dialog. Nothing is saved
     * until save_settings runs.
     */
    @SuppressLint("DefaultLocale")
    private void openShareDialog() {

        final Dialog dialog = new Dialog(context);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setContentView(R.layout.share_list);

        // The chooser takes about 77% of the screen width (1 / 1.3) and two thirds of the height.
        dialog.getWindow().setLayout((int) (w / 1.3), (int) (h / 1.5));

        final TextView data = (TextView) dialog.findViewById(R.id.data);

        data.setTypeface(font_light);

        data.setText(context.getResources().getString(R.string.choose_activity));

        // Display names, keys and icons are matched by index, and the row loop runs over
        // imageID.length while indexing the other two arrays, so all three must keep the same
        // length and order; index 11 is "circuit training", "circuit_training" and
        // ic_circuit_training.
        final String[] app_name = new String[]{"aerobics", "australian football", "backcountry skiing", "badminton", "baseball",

                "basketball", "beach volleyball", "biathlon", "biking", "boxing", "calisthenics", "circuit training",

                "cricket", "cross-country skiing", "cross skating", "crossfit", "curling", "dancing", "diving",

                "downhill skiing", "elliptical", "ergometer", "fencing", "fitness walking", "football", "frisbee",

                "gardening", "golf", "gymnastics", "handball", "handcycling", "hiit", "hiking", "hockey",

                "horseback riding", "ice skating", "indoor skating", "indoor volleyball", "inline skating",

                "interval training", "jogging", "jumping rope", "kayaking", "kettlebell", "kickboxing", "kickscooter",

                "kite skiing", "kitesurfing", "martial arts", "meditating", "mixed-martial arts", "mountain biking",

                "nordic walking", "open-water swimming", "p90x", "paddle boarding", "paragliding", "pilates",

                "polo", "pool swimming", "racquetball", "road biking", "rock climbing", "roller skiing", "rowing machine",

                "rowing", "rugby", "running", "sailing", "sand running", "scuba diving", "skateboarding", "skating",
                "skiing", "sledding", "snowboarding", "snowmobiling", "snowshoeing", "soccer", "spinning", "squash",
                "stair climbing", "stationary biking", "strength training", "stroller walking", "surfing", "swimming",
                "table tennis", "team sport", "tennis", "treadmill running", "treadmill walking", "treadmill",
                "utility biking", "volleyball", "wakeboarding", "walking", "water polo", "weight lifting", "wheelchair",
                "windsurfing", "yoga", "zumba"};

        // Activity keys saved as "activity" + ID; several use a dotted form such as
        // "running.jogging" for a more specific type.
        final String[] app_name1 = new String[]{"aerobics", "football.australian", "skiing.back_country", "badminton", "baseball",

                "basketball", "volleyball.beach", "biathlon", "biking", "boxing", "calisthenics", "circuit_training",

                "cricket", "skiing.cross_country", "skating.cross", "crossfit", "curling", "dancing", "diving",

                "skiing.downhill", "elliptical", "ergometer", "fencing", "walking.fitness", "football.american",

                "frisbee_disc", "gardening", "golf", "gymnastics", "handball", "biking.hand", "interval_training.high_intensity",

                "hiking", "hockey", "horseback_riding", "ice_skating", "skating.indoor", "volleyball.indoor", "skating.inline",

                "interval_training", "running.jogging", "jump_rope", "kayaking", "kettlebell_training", "kickboxing",

                "kick_scooter", "skiing.kite", "kitesurfing", "martial_arts", "meditation", "martial_arts.mixed", "biking.mountain",

                "walking.nordic", "swimming.open_water", "p90x", "standup_paddleboarding", "paragliding", "pilates",

                "polo", "swimming.pool", "racquetball", "biking.road", "rock_climbing", "skiing.roller", "rowing.machine",

                "rowing", "rugby", "running", "sailing", "running.sand", "scuba_diving", "skateboarding", "skating",
                "skiing", "sledding", "snowboarding", "snowmobile", "snowshoeing", "football.soccer", "biking.spinning",
                "squash", "stair_climbing", "biking.stationary", "strength_training", "walking.stroller", "surfing",
                "swimming", "table_tennis", "team_sports", "tennis", "running.treadmill", "walking.treadmill", "treadmill",
                "biking.utility", "volleyball", "wakeboarding", "walking", "water_polo", "weightlifting", "wheelchair",
                "windsurfing", "yoga", "zumba"};

        // Icons in the same order as the two name arrays.
        final Integer[] imageID = new Integer[]{R.drawable.ic_aerobics, R.drawable.ic_australian_football,
                R.drawable.ic_backcountry_skiing, R.drawable.ic_badminton, R.drawable.ic_baseball,

            R.drawable.ic_basketball, R.drawable.ic_beach_volleyball, R.drawable.ic_biathlon, R.drawable.ic_biking,
                R.drawable.ic_boxing, R.drawable.ic_calisthenics, R.drawable.ic_circuit_training,

                R.drawable.ic_cricket, R.drawable.ic_cross_country_skiing, R.drawable.ic_cross_skating,
                R.drawable.ic_crossfit_white, R.drawable.ic_curling, R.drawable.ic_dancing,

                R.drawable.ic_diving, R.drawable.ic_downhill_skiing, R.drawable.ic_elliptical,
                R.drawable.ic_ergometer, R.drawable.ic_fencing, R.drawable.ic_fitness_walking,

                R.drawable.ic_football, R.drawable.ic_frisbee, R.drawable.ic_gardening,
                R.drawable.ic_golf, R.drawable.ic_gymnastics, R.drawable.ic_handball,

                R.drawable.ic_handcycling, R.drawable.ic_hiit_training,
                R.drawable.ic_hiking, R.drawable.ic_hockey, R.drawable.ic_horseback_riding,

                R.drawable.ic_ice_skating, R.drawable.ic_indoor_skating, R.drawable.ic_indoor_volleyball,
                R.drawable.ic_inline_skating, R.drawable.ic_interval_training, R.drawable.ic_jogging,

                R.drawable.ic_jumping_rope, R.drawable.ic_kayaking, R.drawable.ic_kettlebell,
                R.drawable.ic_kickboxing, R.drawable.ic_kickscooter, R.drawable.ic_kite_skiing,

                R.drawable.ic_kitesurfing, R.drawable.ic_martial_arts, R.drawable.ic_meditating,
                R.drawable.ic_mixed_martial_arts, R.drawable.ic_mountain_biking, R.drawable.ic_nordic_walking,

                R.drawable.ic_open_water_swimming, R.drawable.ic_p90x, R.drawable.ic_paddle_boarding,
                R.drawable.ic_paragliding, R.drawable.ic_pilates, R.drawable.ic_polo,

                R.drawable.ic_pool_swimming, R.drawable.ic_racquetball, R.drawable.ic_road_biking,
                R.drawable.ic_rock_climbing, R.drawable.ic_roller_skiing,  R.drawable.ic_rowing_machine,

                R.drawable.ic_rowing, R.drawable.ic_rugby, R.drawable.ic_running,
                R.drawable.ic_sailing, R.drawable.ic_sand_running, R.drawable.ic_scuba_diving,

                R.drawable.ic_skateboarding, R.drawable.ic_skating, R.drawable.ic_skiing,
                R.drawable.ic_sledding, R.drawable.ic_snowboarding, R.drawable.ic_snowmobiling,

                R.drawable.ic_snowshoeing, R.drawable.ic_soccer, R.drawable.ic_spinning,
                R.drawable.ic_squash, R.drawable.ic_stair_climbing,R.drawable.ic_stationary_biking,

                R.drawable.ic_strength_training, R.drawable.ic_stroller_white, R.drawable.ic_surfing,
                R.drawable.ic_swimming, R.drawable.ic_table_tennis, R.drawable.ic_team_sport,

                R.drawable.ic_tennis, R.drawable.ic_treadmill_running, R.drawable.ic_treadmill_walking,
                R.drawable.ic_treadmill, R.drawable.ic_utility_biking, R.drawable.ic_volleyball,

                R.drawable.ic_wakeboarding, R.drawable.ic_walking, R.drawable.ic_water_polo,
                R.drawable.ic_weight_lifting, R.drawable.ic_wheelchair, R.drawable.ic_windsurfing,

                R.drawable.ic_yoga, R.drawable.ic_zumba};

        ArrayList<HashMap<String, String>> listData = new ArrayList<>();

        HashMap<String, String> map;

        for (int i = 0; i < imageID.length; i++) {

            map = new HashMap<>();

            map.put("text", app_name[i]);
            map.put("text1", app_name1[i]);
            // SimpleAdapter treats a String bound to an ImageView as a resource id when it parses
            // as an integer, which is why the id is stored as text.
            map.put("image", Integer.toString(imageID[i]));

            listData.add(map);
        }

        // Only the icon and display name are bound to row views; the key stays in the map.
        String[] from = new String[]{"image", "text"};
        int[] to = new int[]{R.id.list_image, R.id.text};

        // Extends SimpleAdapter only to restyle each row: the inherited getView binds icon and
        // text, then the label gets the app font and all caps.
        class myAdapter extends SimpleAdapter {

            myAdapter(Context context, List<HashMap<String, String>> items, int listItem,
                      String[] from, int[] to) {

                super(context, items, listItem, from, to);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                View vi = super.getView(position, convertView, parent);

                TextView textView = (TextView) vi.findViewById(R.id.text);

                textView.setTypeface(font_light);
                textView.setAllCaps(true);

                return vi;
            }
        }

        // Each row uses the share_list_item_fit layout, which needs views with ids list_image and
        // text.
        myAdapter adapter = new myAdapter(getBaseContext(), listData, R.layout.share_list_item_fit, from, to);

        ListView lv = (ListView) dialog.findViewById(android.R.id.list);

        lv.setAdapter(adapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int pos, long id) {

                // The position indexes all three arrays the same way the rows were built.
                SELECTED_ACTIVITY = app_name1[pos];
                SELECTED_PICTO = imageID[pos];
                String picto_name = app_name[pos];

                et.setText(picto_name.toUpperCase(Locale.US));
                et.setSelection(et.length());
                iv_pic.setImageResource(SELECTED_PICTO);
                // Stores the drawable's entry name, such as "ic_circuit_training", rather than the
                // numeric id, because save_settings persists the name and onCreate resolves it
                // again with getIdentifier.
                SELECTED_PICTO_NAME = getResources().getResourceEntryName(SELECTED_PICTO);

                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Extras menu with four fixed rows; a tap opens the matching editor dialog by position and
     * then closes this menu, so the editor stays on screen alone.
     */
    @SuppressLint({"NewApi", "DefaultLocale"})
    private void mChooseDialog() {

        final Dialog dialog = new Dialog(context);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setContentView(R.layout.share_list);

        // Wrap-content height fits the four rows rather than a fixed share of the screen.
        dialog.getWindow().setLayout((int) (w / 1.3), WindowManager.LayoutParams.WRAP_CONTENT);

        final TextView data = (TextView) dialog.findViewById(R.id.data);

        data.setTypeface(font_light);

        data.setText(context.getResources().getString(R.string.zusatz));

        // Labels and icons are matched by index; the positions 0 to 3 in the click handler depend
        // on this order: notes, rep names, set names, groups.
        final String[] app_name = new String[]{context.getResources().getString(R.string.notes),
                context.getResources().getString(R.string.reps_names),
                context.getResources().getString(R.string.sets_names),
                context.getResources().getString(R.string.group).toUpperCase()};

        final Integer[] imageID = new Integer[]{R.drawable.ic_info_notes, R.drawable.ic_info_rep,
                R.drawable.ic_info_set, R.drawable.ic_info_group};

        ArrayList<HashMap<String, String>> listData = new ArrayList<>();

        HashMap<String, String> map;

        for (int i = 0; i < imageID.length; i++) {

            map = new HashMap<>();

            map.put("text", app_name[i]);
            map.put("image", Integer.toString(imageID[i]));

            listData.add(map);
        }

        String[] from = new String[]{"text", "image"};
        int[] to = new int[]{R.id.text, R.id.list_image};

        class myAdapter extends SimpleAdapter {

            myAdapter(Context context, List<HashMap<String, String>> items, int listItem,
                      String[] from, int[] to) {

                super(context, items, listItem, from, to);
            }

            @Override
            public View getView(int pos, View convertView, ViewGroup parent) {

                final View view = super.getView(pos, convertView, parent);

                TextView tv = (TextView) view.findViewById(R.id.text);

                tv.setTypeface(font_light);

                return view;
            }

        }

        myAdapter adapter = new myAdapter(context, listData, R.layout.share_list_item_fit, from, to);

        ListView lv = (ListView) dialog.findViewById(android.R.id.list);

        lv.setAdapter(adapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int pos, long id) {

                // Each position opens its own dialog; a position outside 0 to 3 would only close
                // the menu.
                if (pos == 0) {

                    mNotesDialog();
                }

                if (pos == 1) {

                    mRepNamesDialog();
                }

                if (pos == 2) {

                    mSetNamesDialog();
                }

                if (pos == 3) {

                    mSetGroupDialog();
                }

                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Edits a name for each rep of this workout slot. repNames holds one slot per current rep,
     * filled from the stored names or the defaults "rep string + n". Each row's EditText writes
     * back into its slot and sets et_change when the text differs. OK writes all slots only when
     * et_change is set, Cancel discards, and the default button removes the stored names and
     * reopens the dialog.
     */
    @SuppressLint({"NewApi", "DefaultLocale"})
    private void mRepNamesDialog() {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.share_list_button);
        dialog.getWindow().setLayout((int) (w / 1.3), (int) (h / 1.5));

        final TextView data = (TextView) dialog.findViewById(R.id.data);
        data.setTypeface(font_light);
        data.setText(context.getResources().getString(R.string.reps_names));

        final TextView ok = (TextView) dialog.findViewById(R.id.ok);
        final TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
        final TextView def = (TextView) dialog.findViewById(R.id.def);

        ok.setTypeface(font_light);
        cancel.setTypeface(font_light);
        def.setTypeface(font_light);

        // Sized from init_reps when the dialog opens; the click handlers below capture this array
        // and read it only after the loop further down has filled it.
        final String[] repNames = new String[init_reps];

        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                dialog.dismiss();

                hide_keyboard();
            }
        });

        // Reopens the preferences by name; this is the same "settings" file held in
        // prefs_settings.
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                SharedPreferences prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);

                // When no row has changed since the flag was last cleared, OK only closes the
                // dialog and writes nothing.
                if (et_change) {

                    for (int i = 0; i < init_reps; i++) {

                        String names = repNames[i];

                        Log.d("LISTVIEW_REP_NAMES", names);

                        prefs.edit().putString("reps_names" + ID + i, names).apply();
                    }
                }

                dialog.dismiss();

                hide_keyboard();
            }
        });

        // Removes the stored rep names for indices 0 to 98, covering the 99-rep limit, then clears
        // the flag and opens the dialog again so the rows show the default names.
        def.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                SharedPreferences.Editor mEdit1 = prefs_settings.edit();
                for (int i = 0; i < 99; i++) {

                    mEdit1.remove("reps_names" + ID + i).apply();

                    if (i + 1 == 99) {

                        et_change = false;

                        dialog.dismiss();

                        hide_keyboard();

                        mRepNamesDialog();
                    }
                }
            }
        });

        // Missing names fall back to the rep string plus the 1-based number: index 0 shows "...
        // 1".
        for (int i = 0; i < init_reps; i++) {

            repNames[i] = prefs_settings.getString("reps_names" + ID + i, context.getResources().getString(R.string.speech_rep)
                    + " " + (i + 1));
        }

        ArrayList<HashMap<String, String>> listData = new ArrayList<>();

        HashMap<String, String> map;

        for (String name : repNames) {

            map = new HashMap<>();

            map.put("text", name);

            listData.add(map);
        }

        String[] from = new String[]{"text"};
        int[] to = new int[]{R.id.text};

        // The adapter builds its own rows instead of using SimpleAdapter binding, so each EditText
        // can write back into repNames.
        class myAdapter extends SimpleAdapter {

            myAdapter(Context context, List<HashMap<String, String>> items, int listItem,
                      String[] from, int[] to) {

                super(context, items, listItem, from, to);
            }

            /**
             * Builds rows by hand so each EditText can write back into repNames. New rows are
             * inflated and get a UserHolder stored in their tag, and recycled rows reuse it. The
             * row's position goes into the EditText tag, so the watcher knows which slot to
             * update.
             */
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {

                final UserHolder holder;

                if (convertView == null) {

                    convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.share_list_item_reps, parent, false);


                    holder = new UserHolder();

                    holder.et = (EditText) convertView.findViewById(R.id.text);

                    holder.et.setTypeface(font_light);
                    convertView.setTag(holder);

                } else {

                    holder = (UserHolder) convertView.getTag();
                }

                // The tag is updated before setText below, so the text change fired by setText
                // lands in this row's slot; the text equals the slot, so the flag stays as it was.
                holder.et.setTag(position);

                holder.et.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                        int getPosition = (Integer)holder.et.getTag();
                        // A real edit is an edit whose text differs from the slot; only that
                        // raises et_change, after which the slot takes the new text.
                        if(!repNames[getPosition].equals(s.toString())){

                            et_change = true;
                        }

                        repNames[getPosition] = s.toString();
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                // Puts the slot's text in the row and moves the cursor to its end.
                holder.et.setText(repNames[position]);

                holder.et.setSelection(repNames[position].length());

                return convertView;
            }
        }

        myAdapter adapter = new myAdapter(context, listData, R.layout.share_list_item_reps, from, to);

        ListView lv = (ListView) dialog.findViewById(android.R.id.list);

        lv.setAdapter(adapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int pos, long id) {

            }
        });

        dialog.show();
    }

    /**
     * Set-name editor that mirrors the rep-name dialog: one slot per current set, the et1_change
     * flag, and "sets_names" + ID + index keys with defaults "set string + n".
     */
    @SuppressLint({"NewApi", "DefaultLocale"})
    private void mSetNamesDialog() {

        final Dialog dialog = new Dialog(context);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setContentView(R.layout.share_list_button);

        dialog.getWindow().setLayout((int) (w / 1.3), (int) (h / 1.5));

        final TextView data = (TextView) dialog.findViewById(R.id.data);

        data.setTypeface(font_light);

        data.setText(context.getResources().getString(R.string.sets_names));

        final TextView ok = (TextView) dialog.findViewById(R.id.ok);
        final TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
        final TextView def = (TextView) dialog.findViewById(R.id.def);

        ok.setTypeface(font_light);
        cancel.setTypeface(font_light);
        def.setTypeface(font_light);

        // Sized from init_sets when the dialog opens and captured by the OK handler and the row
        // watchers.
        final String[] setNames = new String[init_sets];

        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                dialog.dismiss();

                hide_keyboard();
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                SharedPreferences prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);

                // Writes every set slot only after some row differed from its slot; otherwise OK
                // just closes.
                if (et1_change) {

                    for (int i = 0; i < init_sets; i++) {

                        String names = setNames[i];

                        Log.d("LISTVIEW_SET_NAMES", names);

                        prefs.edit().putString("sets_names" + ID + i, names).apply();
                    }
                }

                dialog.dismiss();

                hide_keyboard();
            }
        });

        // Clears stored set names 0 to 98 for this slot, resets the flag and reopens the dialog
        // with default names.
        def.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                SharedPreferences.Editor mEdit1 = prefs_settings.edit();

                for (int i = 0; i < 99; i++) {

                    mEdit1.remove("sets_names" + ID + i).apply();

                    if (i + 1 == 99) {

                        et1_change = false;

                        dialog.dismiss();

                        hide_keyboard();

                        mSetNamesDialog();
                    }
                }
            }
        });

        // Missing set names default to the set string plus the 1-based index.
        for (int i = 0; i < init_sets; i++) {

            setNames[i] = prefs_settings.getString("sets_names" + ID + i, context.getResources().getString(R.string.speech_set)
                    + " " + (i + 1));
        }

        ArrayList<HashMap<String, String>> listData = new ArrayList<>();

        HashMap<String, String> map;

        for (String name : setNames) {

            map = new HashMap<>();

            map.put("text", name);

            listData.add(map);
        }

        String[] from = new String[]{"text"};
        int[] to = new int[]{R.id.text};

        class myAdapter extends SimpleAdapter {

            myAdapter(Context context, List<HashMap<String, String>> items, int listItem,
                      String[] from, int[] to) {

                super(context, items, listItem, from, to);
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {

                final UserHolder1 holder1;

                if (convertView == null) {

                    convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.share_list_item_reps, parent, false);


                    holder1 = new UserHolder1();

                    holder1.et1 = (EditText) convertView.findViewById(R.id.text);

                    holder1.et1.setTypeface(font_light);
                    convertView.setTag(holder1);

                } else {

                    holder1 = (UserHolder1) convertView.getTag();
                }

                // Row position goes into the tag before setText, so the watcher writes the correct
                // index of setNames.
                holder1.et1.setTag(position);

                holder1.et1.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                        int pos = (Integer)holder1.et1.getTag();
                        if(!setNames[pos].equals(s.toString())){
                            et1_change = true;
                        }



                        setNames[pos] = s.toString();
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                // The slot's text is set into the row, with the cursor placed after it.
                holder1.et1.setText(setNames[position]);

                holder1.et1.setSelection(setNames[position].length());

                return convertView;
            }
        }

        myAdapter adapter = new myAdapter(context, listData, R.layout.share_list_item_reps, from, to);

        ListView lv = (ListView) dialog.findViewById(android.R.id.list);

        lv.setAdapter(adapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int pos, long id) {

            }
        });

        dialog.show();
    }

    /**
     * Single-row editor for the slot's free-text notes stored under "workout_notes" + ID. The
     * "def" control is relabelled as cancel and the regular cancel button is hidden. OK reads the
     * row's EditText straight from the list and either stores the text or removes the key.
     */
    @SuppressLint({"NewApi", "DefaultLocale"})
    private void mNotesDialog() {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.share_list_button);
        dialog.getWindow().setLayout((int) (w / 1.3), WindowManager.LayoutParams.WRAP_CONTENT);

        final TextView data = (TextView) dialog.findViewById(R.id.data);
        data.setTypeface(font_light);
        data.setText(context.getResources().getString(R.string.notes));

        final TextView ok = (TextView) dialog.findViewById(R.id.ok);
        final TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
        final TextView def = (TextView) dialog.findViewById(R.id.def);

        ok.setTypeface(font_light);
        def.setTypeface(font_light);

        // The default button becomes the visible cancel here; it only closes the dialog and hides
        // the keyboard.
        def.setText(context.getResources().getString(R.string.cancel));

        cancel.setVisibility(View.GONE);

        def.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                dialog.dismiss();

                hide_keyboard();
            }
        });


        // Reads the typed text from the list's child views rather than from an array, which
        // requires each row layout's root view to be the EditText.
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                ListView listView = (ListView) dialog.findViewById(android.R.id.list);
                int j = listView.getCount();
                for (int i = 0; i < j; i++) {

                    EditText ET = (EditText) listView.getChildAt(i);


                    // Non-empty text is stored, and an empty field removes the key, so the next
                    // open starts from the "" default.
                    if (ET.getText().toString().length() > 0) {
                        prefs_settings.edit().putString("workout_notes" + ID, (ET.getText().toString())).apply();
                        Log.d("LISTVIEW_NOTES", ET.getText().toString());

                    } else {

                        prefs_settings.edit().remove("workout_notes" + ID).apply();
                    }
                }

                dialog.dismiss();

                hide_keyboard();
            }
        });
        // One-element array so the same SimpleAdapter row building used elsewhere can show a
        // single note.
        final String[] notes = new String[1];

        notes[0] = prefs_settings.getString("workout_notes" + ID, "");

        ArrayList<HashMap<String, String>> listData = new ArrayList<>();

        HashMap<String, String> map;

        for (String note : notes) {

            map = new HashMap<>();

            map.put("text", note);

            listData.add(map);
        }

        String[] from = new String[]{"text"};
        int[] to = new int[]{R.id.text};

        class myAdapter extends SimpleAdapter {

            myAdapter(Context context, List<HashMap<String, String>> items, int listItem,
                      String[] from, int[] to) {

                super(context, items, listItem, from, to);
            }

            @Override
            public View getView(int pos, View convertView, ViewGroup parent) {

                final View view = super.getView(pos, convertView, parent);

                final EditText text;

                text = (EditText) view.findViewById(R.id.text);

                text.setTypeface(font_light);

                // The inherited binding fills the EditText first, so the cursor can be placed
                // after the loaded note.
                text.setSelection(text.getText().length());

                return view;
            }

        }

        myAdapter adapter = new myAdapter(context, listData, R.layout.share_list_item_notes, from, to);

        ListView lv = (ListView) dialog.findViewById(android.R.id.list);

        lv.setAdapter(adapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int pos, long id) {

            }
        });

        dialog.show();
    }

    /**
     * Chooses which named groups this workout belongs to and lets the user rename the 30 groups.
     * Names are global keys "group_names" + index, default "group string + n". The slot's
     * membership is a ";"-joined string of names in "workout_group" + ID. Checkboxes and text
     * fields write into the arrays check and groupNames, and OK rebuilds the joined string from
     * the checked rows in index order.
     */
    @SuppressLint({"NewApi", "DefaultLocale"})
    private void mSetGroupDialog() {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.share_list_button);
        dialog.getWindow().setLayout((int) (w / 1.3), (int) (h / 1.5));

        final TextView data = (TextView) dialog.findViewById(R.id.data);
        data.setTypeface(font_light);
        data.setText(context.getResources().getString(R.string.group_names));

        final TextView ok = (TextView) dialog.findViewById(R.id.ok);
        final TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
        final TextView def = (TextView) dialog.findViewById(R.id.def);

        ok.setText("OK");
        def.setText(getResources().getString(R.string.cancel));

        cancel.setVisibility(View.GONE);

        cancel.setTypeface(font_light);
        ok.setTypeface(font_light);
        def.setTypeface(font_light);

        SharedPreferences prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);

        // A slot with no stored membership starts in the first group, matching the default shown
        // in onCreate.
        String init_group = prefs.getString("workout_group" + ID, context.getResources().getString(R.string.group) + " 1");

        // Membership is kept by name, so a row is checked when its current name appears in the
        // stored list; "Group 1;Group 3" checks rows 0 and 2 under default names.
        final String[] selected_groups = init_group.split(";");

        // Thirty groups is the fixed size of both arrays and so of the list.
        final String[] groupNames = new String[30];

        final boolean[] check = new boolean[30];

        for (int i = 0; i < groupNames.length; i++) {

            groupNames[i] = prefs.getString("group_names" + i, context.getResources().getString(R.string.group) + " " + (i + 1));

            // The same stored list is checked against each of the 30 names.
            check[i] = Arrays.asList(selected_groups).contains(groupNames[i]);
        }

        def.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                dialog.dismiss();

                hide_keyboard();
            }
        });


        // Builds the membership string and stores names and membership.
        ok.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                ListView listView = (ListView) dialog.findViewById(android.R.id.list);

                int j = listView.getCount();

                String default_group = context.getResources().getString(R.string.group) + " 1";

                String groups = "";

                // The loop runs over the list count, which equals the 30 rows built from
                // groupNames.
                for (int i = 0; i < j; i++) {

                    if (check[i]) {

                        String name = groupNames[i];

                        // An empty checked name is written as a single space, so it still adds a
                        // token to the joined list.
                        if (name.length() == 0) {

                            name = " ";
                        }

                        if (groups.length() == 0) {

                            groups = name;

                        } else {

                            // Checked names are joined with ";", the separator every reader splits
                            // on. Checking groups 0 and 2 with default names gives the group string
                            // plus " 1;" followed by the group string plus " 3".
                            groups = groups + ";" + name;
                        }
                    }

                    Log.d("Settings_Timer", groups);


                    // Every group name is stored as edited whether checked or not; the membership
                    // key and label are rewritten on each pass, so the last pass leaves the full
                    // string.
                    prefs_settings.edit().putString("group_names" + i, groupNames[i])
                            .apply();

                    prefs_settings.edit().putString("workout_group" + ID, groups)
                            .apply();

                    // The label shows the raw joined string, for example "Group 1;Group 3".
                    tv16.setText(groups);
                }

                dialog.dismiss();

                hide_keyboard();
            }
        });

        ArrayList<HashMap<String, String>> listData = new ArrayList<>();

        HashMap<String, String> map;

        for (String name : groupNames) {

            map = new HashMap<>();

            map.put("text", name);

            listData.add(map);
        }

        String[] from = new String[]{"text"};
        int[] to = new int[]{R.id.text};

        class myAdapter extends SimpleAdapter {

            myAdapter(Context context, List<HashMap<String, String>> items, int listItem,
                      String[] from, int[] to) {

                super(context, items, listItem, from, to);
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {

                final UserHolder2 holder2;

                if (convertView == null) {

                    convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.share_list_item_groups, parent, false);

                    holder2 = new UserHolder2();

                    holder2.et2 = (EditText) convertView.findViewById(R.id.text);
                    holder2.cb = (AppCompatCheckBox) convertView.findViewById(R.id.checkBox);
                    holder2.et2.setTypeface(font_light);
                    convertView.setTag(holder2);

                } else {

                    holder2 = (UserHolder2) convertView.getTag();
                }

                // Checkbox and text field carry the row position in their tags, and the checkbox
                // state comes from check[] whenever a row is bound or recycled.
                holder2.cb.setTag(position);
                holder2.cb.setChecked(check[position]);

                holder2.et2.setTag(position);

                holder2.et2.setText(groupNames[position]);
                holder2.et2.setSelection(groupNames[position].length());

                // A click on the checkbox flips that row's entry in check, the only state OK
                // reads; the box's own checked state is not read back.
                holder2.cb.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        CheckBox cb0 = (CheckBox) view;

                        int pos = (Integer)cb0.getTag();

                        if(check[pos]){

                            check[pos] = false;
                        }else{

                            check[pos] = true;
                        }

                        ((Activity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                            }
                        });

                    }
                });

                // Edits go straight into groupNames for the tagged row, so OK stores renamed
                // groups and uses the new names in the membership string.
                holder2.et2.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                        int pos = (Integer)holder2.et2.getTag();

                        if(!groupNames[pos].equals(s.toString())){

                            groupNames[pos] = s.toString();
                        }

                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                return convertView;
            }
        }

        // Kept in the field as well as set on the list.
        listAdapter = new myAdapter(context, listData, R.layout.share_list_item_groups, from, to);

        ListView lv = (ListView) dialog.findViewById(android.R.id.list);

        lv.setAdapter(listAdapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int pos, long id) {

                Log.d("LISTVIEW_GROUP_NAMES", "position: " + pos);

                Log.d("LISTVIEW_GROUP_NAMES", "position: " + view.toString());

            }
        });

        dialog.show();
    }

    /**
     * Asks the activity window to keep the soft keyboard hidden, called after each dialog closes.
     */
    private void hide_keyboard() {

        Window window = getWindow();

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Offers six fixed presets. Choosing one sets the time fields and counts, the name, the
     * circuit training icon and activity, then pushes the times into the pickers and refreshes all
     * labels and the total. Nothing is stored until the save row is used. Viking Warrior 15/15
     * comes to 60 + (15 + 15) * 80 + 0 + 60 = 2520 s, shown as 00:42:00.
     */
    @SuppressLint({"NewApi", "DefaultLocale"})
    private void mPreloadDialog() {

        final Dialog dialog = new Dialog(context);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setContentView(R.layout.share_list);

        dialog.getWindow().setLayout((int) (w / 1.3), WindowManager.LayoutParams.WRAP_CONTENT);

        final TextView data = (TextView) dialog.findViewById(R.id.data);

        data.setTypeface(font_light);

        data.setText("PRESET");

        // Row order matters: the click handler chooses a preset by position 0 to 5.
        final String[] app_name = new String[]{"Classic Tabata 1x", "Classic Tabata 2x", "HIIT 30/30 Beginner",
                "HIIT 30/30 Profi", "Viking Warrior 15/15", "Viking Warrior 36/36"};

        ArrayList<HashMap<String, String>> listData = new ArrayList<HashMap<String, String>>();

        HashMap<String, String> map;

        for (String anApp_name : app_name) {

            map = new HashMap<String, String>();

            map.put("text", anApp_name);

            listData.add(map);
        }

        String[] from = new String[]{"text"};
        int[] to = new int[]{R.id.text};

        class myAdapter extends SimpleAdapter {

            myAdapter(Context context, List<HashMap<String, String>> items, int listItem,
                      String[] from, int[] to) {

                super(context, items, listItem, from, to);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                View view = super.getView(position, convertView, parent);

                TextView tv = (TextView) view.findViewById(R.id.text);

                tv.setTypeface(font_light);

                return view;
            }

        }

        myAdapter adapter = new myAdapter(context, listData, R.layout.share_list_item_sound, from, to);

        ListView lv = (ListView) dialog.findViewById(android.R.id.list);

        lv.setAdapter(adapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int pos, long id) {

                // Tabata: 20 s work and 10 s relax for 8 reps in 1 set, with 10 s prepare and
                // cool; the next preset differs only in using 2 sets.
                if (pos == 0) {

                    init_prepare = 10;
                    init_cool = 10;
                    init_workout = 20;
                    init_relax = 10;
                    init_reps = 8;
                    init_sets = 1;
                    init_breake = 60;

                    et.setText("Classic Tabata 1x");
                    et.setSelection(et.getText().length());
                    SELECTED_PICTO = R.drawable.ic_circuit_training;
                    iv_pic.setImageResource(SELECTED_PICTO);
                    SELECTED_ACTIVITY = "circuit_training";
                }

                if (pos == 1) {

                    init_prepare = 10;
                    init_cool = 10;
                    init_workout = 20;
                    init_relax = 10;
                    init_reps = 8;
                    init_sets = 2;
                    init_breake = 60;

                    et.setText("Classic Tabata 2x");
                    et.setSelection(et.getText().length());
                    SELECTED_PICTO = R.drawable.ic_circuit_training;
                    iv_pic.setImageResource(SELECTED_PICTO);
                    SELECTED_ACTIVITY = "circuit_training";
                }

                if (pos == 2) {

                    // 300 s of prepare and cool become 5 minutes and 0 seconds on the pickers.
                    init_prepare = 300;
                    init_cool = 300;
                    init_workout = 30;
                    init_relax = 30;
                    init_reps = 4;
                    init_sets = 1;
                    init_breake = 60;

                    et.setText("HIIT 30/30 Beginner");
                    et.setSelection(et.getText().length());
                    SELECTED_PICTO = R.drawable.ic_circuit_training;
                    iv_pic.setImageResource(SELECTED_PICTO);
                    SELECTED_ACTIVITY = "circuit_training";
                }

                if (pos == 3) {

                    init_prepare = 300;
                    init_cool = 300;
                    init_workout = 30;
                    init_relax = 30;
                    init_reps = 15;
                    init_sets = 1;
                    init_breake = 60;

                    et.setText("HIIT 30/30 Pro");
                    et.setSelection(et.getText().length());
                    SELECTED_PICTO = R.drawable.ic_circuit_training;
                    iv_pic.setImageResource(SELECTED_PICTO);
                    SELECTED_ACTIVITY = "circuit_training";
                }

                if (pos == 4) {

                    init_prepare = 60;
                    init_cool = 60;
                    init_workout = 15;
                    init_relax = 15;
                    init_reps = 80;
                    init_sets = 1;
                    init_breake = 60;

                    et.setText("Viking Warrior 15/15");
                    et.setSelection(et.getText().length());
                    SELECTED_PICTO = R.drawable.ic_circuit_training;
                    iv_pic.setImageResource(SELECTED_PICTO);
                    SELECTED_ACTIVITY = "circuit_training";
                }

                if (pos == 5) {

                    init_prepare = 60;
                    init_cool = 60;
                    init_workout = 36;
                    init_relax = 36;
                    init_reps = 35;
                    init_sets = 1;
                    init_breake = 60;

                    et.setText("Viking Warrior 36/36");
                    et.setSelection(et.getText().length());
                    SELECTED_PICTO = R.drawable.ic_circuit_training;
                    iv_pic.setImageResource(SELECTED_PICTO);
                    SELECTED_ACTIVITY = "circuit_training";
                }

                // Derives the stored drawable name from the id just chosen, as the activity
                // chooser does.
                SELECTED_PICTO_NAME = getResources().getResourceEntryName(SELECTED_PICTO);

                tv06.setText(init_reps + "");
                tv13.setText(init_reps + "");

                tv10.setText(init_sets + "");
                tv14.setText(init_sets + "");

                // The same minute and remainder split as onCreate, with minutes set first; the
                // labels are rebuilt by hand here rather than through the change listeners.
                np3.setValue(init_workout / 60);
                np4.setValue(init_workout - np3.getValue() * 60);
                tv02.setText(String.format(Locale.US, "%02d", np3.getValue()) + ":"
                        + String.format(Locale.US, "%02d", np4.getValue()));

                np5.setValue(init_relax / 60);
                np6.setValue(init_relax - np5.getValue() * 60);
                tv03.setText(String.format(Locale.US, "%02d", np5.getValue()) + ":"
                        + String.format(Locale.US, "%02d", np6.getValue()));

                np7.setValue(init_breake / 60);
                np8.setValue(init_breake - np7.getValue() * 60);
                tv04.setText(String.format(Locale.US, "%02d", np7.getValue()) + ":"
                        + String.format(Locale.US, "%02d", np8.getValue()));

                np1.setValue(init_prepare / 60);
                np2.setValue(init_prepare - np1.getValue() * 60);
                tv01.setText(String.format(Locale.US, "%02d", np1.getValue()) + ":"
                        + String.format(Locale.US, "%02d", np2.getValue()));

                np11.setValue(init_cool / 60);
                np12.setValue(init_cool - np11.getValue() * 60);
                tv05.setText(String.format(Locale.US, "%02d", np11.getValue()) + ":"
                        + String.format(Locale.US, "%02d", np12.getValue()));

                // The total is recomputed last, after every picker and count holds the preset's
                // values.
                total_time();

                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.setting, menu);

        return true;
    }

    /**
     * Handles action bar items and then always returns the superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // Up goes to Select_timer and finishes this screen without saving.
            case android.R.id.home:

                Intent intent1 = new Intent(context, Select_timer.class);

                context.startActivity(intent1);

                finish();

                overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);

                break;

            // Opens the preset list.
            case R.id.item2:

                mPreloadDialog();

                break;

            // Info opens on top without finishing this screen, so returning from it comes back
            // here.
            case R.id.item3:

                Intent intent2 = new Intent(context, Info.class);

                context.startActivity(intent2);

                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);

                break;

            default:

                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {

        super.onStop();
    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    /**
     * On a back key press it starts Select_timer, lets onBackPressed finish this screen and
     * consumes the key; unsaved changes are dropped, and other keys return false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {

            Intent intent = new Intent(context, Select_timer.class);

            context.startActivity(intent);

            super.onBackPressed();

            overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);

            return true;
        }

        return false;
    }

    /**
     * View holder cached in each rep-name row's tag, so recycled rows skip the findViewById
     * lookup.
     */
    private static class UserHolder{

        EditText et;
    }

    /**
     * The set-name dialog's row holder, with the same role as UserHolder.
     */
    private static class UserHolder1{

        EditText et1;
    }

    /**
     * Group row holder caching both the name field and the membership checkbox.
     */
    private static class UserHolder2{

        EditText et2;
        AppCompatCheckBox cb;
    }
}
