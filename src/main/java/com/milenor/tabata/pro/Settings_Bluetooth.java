/*
 * Lets the user set age, weight, resting and maximum heart rate plus five heart-rate zones, and
 * stores them in a private preferences file when OK is released. onCreate loads stored values with
 * dataload, wires the views, and calls zonenberechnung in a mode picked from the stored flags;
 * zonenberechnung recomputes the zone bounds and refreshes labels and pickers through
 * tv_zonen_anzeige, tv_input_anzeige and np_anzeige. Each row is a touch target that expands its
 * own panel and collapses every other one, and the picker listeners write straight into the shared
 * int fields. Three flags shared by the listeners decide which mode buttons respond and which mode
 * the next launch restores, and datasave writes every field before finishing.
 */
package com.milenor.tabata.pro;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.crashlytics.android.Crashlytics;

import java.lang.reflect.Field;

import net.simonvt.numberpicker.NumberPicker;

public class Settings_Bluetooth extends Activity{

    /**
     * The zone fields hold the lower bound of each of the five zones. A zone's displayed range
     * runs up to the next zone's bound minus one, and zone 5 runs up to int_input3. The input
     * fields hold the values shown under the age, weight, resting-rate and maximum-rate labels, in
     * that order. Nothing keeps them ordered except the picker limits set in np_anzeige.
     */
    private int int_zone_1, int_zone_2, int_zone_3, int_zone_4, int_zone_5, int_input0, int_input1, int_input2, int_input3;
    /**
     * Views ending in _1 show current values: tv_inN_1 the input numbers and tv_zone_N_1 the zone
     * ranges. tv_hr_kar and tv_hr_max act as the two mode buttons, and tv_cancel and tv_ok close
     * the screen.
     */
    private TextView tv_in0, tv_in1, tv_in2, tv_in3, tv_in0_1, tv_in1_1, tv_in2_1, tv_in3_1, tv_cancel, tv_ok, tv_zone_1_1, tv_zone_2_1, tv_zone_3_1, tv_zone_4_1, tv_zone_5_1, tv_hr_kar, tv_hr_max;
    /**
     * layout_in_N and layout_zone_N are the tappable rows; the matching _1 layouts are panels that
     * those rows show and hide.
     */
    private RelativeLayout layout_in_0, layout_in_0_1, layout_in_1, layout_in_1_1, layout_in_2, layout_in_2_1, layout_in_3, layout_in_3_1, layout_zone_1, layout_zone_1_1, layout_zone_2, layout_zone_2_1,
    layout_zone_3, layout_zone_3_1, layout_zone_4, layout_zone_4_1, layout_zone_5, layout_zone_5_1;
    /**
     * Any input picker sets flag_change, and applying a mode button clears it. flag_kar marks that
     * the last applied mode used the resting rate, and flag_cus marks that a zone picker was moved
     * by hand. flag_kar and flag_cus are persisted and select the start-up mode.
     */
    private boolean flag_change = false, flag_kar = false, flag_cus = false;
    private Context context;
    /**
     * 18 sp converted to pixels for this display, because Paint.setTextSize in
     * setNumberPickerTextColor takes pixels.
     */
    private float sp18;
    private NumberPicker np_in0, np_in1, np_in2, np_in3, np_zone_1, np_zone_2, np_zone_3, np_zone_4, np_zone_5;

    @SuppressLint({"NewApi", "DefaultLocale"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        // The keep-screen-on choice is read from the app's global settings file and defaults to on
        // when it was never saved.
        boolean awaketrue = context.getSharedPreferences("com.milenor.tabata.pro.Settings_global", Context.MODE_PRIVATE).getBoolean("flag_cb6", true);
        if (awaketrue) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestFeature must run before setContentView adds content, otherwise the window throws;
        // the action bar it enables is configured right below.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(true);

        SharedPreferences settings1 = getSharedPreferences("com.milenor.tabata.pro.font", Context.MODE_PRIVATE);
        // The font path comes from a separate font preferences file, with Roboto Light as the
        // default when nothing is stored.
        String fontPath = settings1.getString("font", "fonts/Roboto-Light.ttf");
        Typeface font = Typeface.createFromAsset(getAssets(), fontPath);
        // The action bar title view is found by its framework resource name, then dimmed to half
        // opacity, given the chosen font and drawn white at 13 sp.
        int id = getResources().getIdentifier("action_bar_title", "id", "android");
        TextView abTitle = (TextView) findViewById(id);
        abTitle.setAlpha(0.5f);
        abTitle.setTypeface(font);
        abTitle.setTextSize(13);
        abTitle.setTextColor(Color.parseColor("#FFFFFF"));

        setTheme(R.style.Theme1);

        setContentView(R.layout.settings_bluetooth_neu);


        sp18 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());

        // dataload must run before the views are filled, because the label texts, picker values
        // and zone math below all read the fields it sets.
        dataload();

        np_in0 = ((NumberPicker) findViewById(R.id.np_age));
        np_in1 = ((NumberPicker) findViewById(R.id.np_weight));
        np_in2 = ((NumberPicker) findViewById(R.id.np_rest));
        np_in3 = ((NumberPicker) findViewById(R.id.np_max));

        np_zone_1 = ((NumberPicker) findViewById(R.id.np_zone_1));
        np_zone_2 = ((NumberPicker) findViewById(R.id.np_zone_2));
        np_zone_3 = ((NumberPicker) findViewById(R.id.np_zone_3));
        np_zone_4 = ((NumberPicker) findViewById(R.id.np_zone_4));
        np_zone_5 = ((NumberPicker) findViewById(R.id.np_zone_5));

        layout_in_0 = ((RelativeLayout) findViewById(R.id.layout_age));
        layout_in_1 = ((RelativeLayout) findViewById(R.id.layout_weight));
        layout_in_2 = ((RelativeLayout) findViewById(R.id.layout_rest));
        layout_in_3 = ((RelativeLayout) findViewById(R.id.layout_max));

        layout_in_0_1 = ((RelativeLayout) findViewById(R.id.layout_age_1));
        layout_in_1_1 = ((RelativeLayout) findViewById(R.id.layout_weight_1));
        layout_in_2_1 = ((RelativeLayout) findViewById(R.id.layout_rest_1));
        layout_in_3_1 = ((RelativeLayout) findViewById(R.id.layout_max_1));

        layout_zone_1 = ((RelativeLayout) findViewById(R.id.layout_zone_1));
        layout_zone_2 = ((RelativeLayout) findViewById(R.id.layout_zone_2));
        layout_zone_3 = ((RelativeLayout) findViewById(R.id.layout_zone_3));
        layout_zone_4 = ((RelativeLayout) findViewById(R.id.layout_zone_4));
        layout_zone_5 = ((RelativeLayout) findViewById(R.id.layout_zone_5));

        layout_zone_1_1 = ((RelativeLayout) findViewById(R.id.layout_zone_1_1));
        layout_zone_2_1 = ((RelativeLayout) findViewById(R.id.layout_zone_2_1));
        layout_zone_3_1 = ((RelativeLayout) findViewById(R.id.layout_zone_3_1));
        layout_zone_4_1 = ((RelativeLayout) findViewById(R.id.layout_zone_4_1));
        layout_zone_5_1 = ((RelativeLayout) findViewById(R.id.layout_zone_5_1));

        tv_in0 = ((TextView) findViewById(R.id.tv_age));
        tv_in1 = ((TextView) findViewById(R.id.tv_weight));
        tv_in2 = ((TextView) findViewById(R.id.tv_rest));
        tv_in3 = ((TextView) findViewById(R.id.tv_max));

        tv_in0_1 = ((TextView) findViewById(R.id.tv_age_1));
        tv_in1_1 = ((TextView) findViewById(R.id.tv_weight_1));
        tv_in2_1 = ((TextView) findViewById(R.id.tv_rest_1));
        tv_in3_1 = ((TextView) findViewById(R.id.tv_max_1));

        tv_hr_kar = ((TextView) findViewById(R.id.tv_hr_kar));
        tv_hr_max = ((TextView) findViewById(R.id.tv_hr_max));

        TextView tv_zone_1 = ((TextView) findViewById(R.id.tv_zone_1));
        TextView tv_zone_2 = ((TextView) findViewById(R.id.tv_zone_2));
        TextView tv_zone_3 = ((TextView) findViewById(R.id.tv_zone_3));
        TextView tv_zone_4 = ((TextView) findViewById(R.id.tv_zone_4));
        TextView tv_zone_5 = ((TextView) findViewById(R.id.tv_zone_5));

        tv_zone_1_1 = ((TextView) findViewById(R.id.tv_zone_1_1));
        tv_zone_2_1 = ((TextView) findViewById(R.id.tv_zone_2_1));
        tv_zone_3_1 = ((TextView) findViewById(R.id.tv_zone_3_1));
        tv_zone_4_1 = ((TextView) findViewById(R.id.tv_zone_4_1));
        tv_zone_5_1 = ((TextView) findViewById(R.id.tv_zone_5_1));
        TextView tv_zone_1_2 = ((TextView) findViewById(R.id.tv_zone_1_2));
        TextView tv_zone_2_2 = ((TextView) findViewById(R.id.tv_zone_2_2));
        TextView tv_zone_3_2 = ((TextView) findViewById(R.id.tv_zone_3_2));
        TextView tv_zone_4_2 = ((TextView) findViewById(R.id.tv_zone_4_2));
        TextView tv_zone_5_2 = ((TextView) findViewById(R.id.tv_zone_5_2));

        tv_cancel = ((TextView) findViewById(R.id.tv_cancel));
        tv_ok = ((TextView) findViewById(R.id.tv_ok));

        tv_in0.setTypeface(font);
        tv_in1.setTypeface(font);
        tv_in2.setTypeface(font);
        tv_in3.setTypeface(font);

        tv_in0_1.setTypeface(font);
        tv_in1_1.setTypeface(font);
        tv_in2_1.setTypeface(font);
        tv_in3_1.setTypeface(font);

        tv_hr_kar.setTypeface(font);
        tv_hr_max.setTypeface(font);

        tv_zone_1.setTypeface(font);
        tv_zone_2.setTypeface(font);
        tv_zone_3.setTypeface(font);
        tv_zone_4.setTypeface(font);
        tv_zone_5.setTypeface(font);

        tv_zone_1_1.setTypeface(font);
        tv_zone_2_1.setTypeface(font);
        tv_zone_3_1.setTypeface(font);
        tv_zone_4_1.setTypeface(font);
        tv_zone_5_1.setTypeface(font);

        tv_zone_1_2.setTypeface(font);
        tv_zone_2_2.setTypeface(font);
        tv_zone_3_2.setTypeface(font);
        tv_zone_4_2.setTypeface(font);
        tv_zone_5_2.setTypeface(font);

        tv_cancel.setTypeface(font);
        tv_ok.setTypeface(font);

        tv_in0.setText(context.getResources().getString(R.string.age));
        tv_in1.setText(context.getResources().getString(R.string.weight) + " (kg)");
        tv_in2.setText(context.getResources().getString(R.string.hr_rest));
        tv_in3.setText(context.getResources().getString(R.string.hr_max));

        // Start-up mode: flag_kar without flag_cus recomputes zones from the resting rate (mode
        // 1), and neither flag recomputes them as fractions of the maximum (mode 2). Whenever
        // flag_cus is set, the stored custom zones are kept (mode 3). Every branch still runs
        // zonenberechnung, so labels and picker limits are filled here in all cases.
        if (flag_kar && !flag_cus) {
            tv_hr_kar.setTextColor(ContextCompat.getColor(context, R.color.PRIMARY_TEXT));
            tv_hr_max.setTextColor(ContextCompat.getColor(context, R.color.PRIMARY_TEXT));
            zonenberechnung(1);
            Log.d("BERECHNUNG1", "" + flag_kar + flag_cus);
        } else {
		    if (!flag_cus) {
                tv_hr_kar.setTextColor(ContextCompat.getColor(context, R.color.PRIMARY_TEXT));
                tv_hr_max.setTextColor(ContextCompat.getColor(context, R.color.PRIMARY_TEXT));
                zonenberechnung(2);
                Log.d("BERECHNUNG2", "" + flag_kar + flag_cus);
            }
		    else {
			    tv_hr_kar.setTextColor(ContextCompat.getColor(context, R.color.PRIMARY_TEXT));
                tv_hr_max.setTextColor(ContextCompat.getColor(context, R.color.PRIMARY_TEXT));
                zonenberechnung(3);
			    Log.d("BERECHNUNG3", "" + flag_kar + flag_cus);
		    }

	    }

        // MyTouchListener has no fields of its own, so each view getting its own instance behaves
        // the same as sharing one.
        layout_in_0.setOnTouchListener(new MyTouchListener());
        layout_in_1.setOnTouchListener(new MyTouchListener());
        layout_in_2.setOnTouchListener(new MyTouchListener());
        layout_in_3.setOnTouchListener(new MyTouchListener());

        layout_zone_1.setOnTouchListener(new MyTouchListener());
        layout_zone_2.setOnTouchListener(new MyTouchListener());
        layout_zone_3.setOnTouchListener(new MyTouchListener());
        layout_zone_4.setOnTouchListener(new MyTouchListener());
        layout_zone_5.setOnTouchListener(new MyTouchListener());

        tv_hr_kar.setOnTouchListener(new MyTouchListener());
        tv_hr_max.setOnTouchListener(new MyTouchListener());
        tv_cancel.setOnTouchListener(new MyTouchListener());
        tv_ok.setOnTouchListener(new MyTouchListener());

        // setFocusable(false), together with FOCUS_BLOCK_DESCENDANTS at the end of onCreate, keeps
        // the picker's text field from taking focus, so values change through the wheel. Wrapping
        // lets scrolling past the maximum continue at the minimum.
        np_in0.setFocusable(false);
        np_in0.setWrapSelectorWheel(true);
        // Changing the age also rewrites the maximum rate through hfmax, which moves np_in3 as
        // well. Zones are not recomputed here; they change only when a mode button is released,
        // and flag_change makes both mode buttons respond again.
        np_in0.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                tv_hr_kar.setTextColor(ContextCompat.getColor(context, R.color.PRIMARY_TEXT));
                tv_hr_max.setTextColor(ContextCompat.getColor(context, R.color.PRIMARY_TEXT));
                flag_change = true;
                tv_in0_1.setText("" + np_in0.getValue());
                int_input0 = np_in0.getValue();
                hfmax();
            }
        });

        np_in1.setFocusable(false);
        np_in1.setWrapSelectorWheel(true);
        // Weight only updates its label and field; neither zone mode reads int_input1.
        np_in1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                tv_hr_kar.setTextColor(ContextCompat.getColor(context, R.color.PRIMARY_TEXT));
                tv_hr_max.setTextColor(ContextCompat.getColor(context, R.color.PRIMARY_TEXT));
                flag_change = true;
                tv_in1_1.setText("" + np_in1.getValue());
                int_input1 = np_in1.getValue();
            }
        });

        np_in2.setFocusable(false);
        np_in2.setWrapSelectorWheel(true);
        // The resting rate feeds pulsbereich, so it affects only zones computed in mode 1, the
        // next time tv_hr_kar is released.
        np_in2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                tv_hr_kar.setTextColor(ContextCompat.getColor(context, R.color.PRIMARY_TEXT));
                tv_hr_max.setTextColor(ContextCompat.getColor(context, R.color.PRIMARY_TEXT));
                flag_change = true;
                tv_in2_1.setText("" + np_in2.getValue());
                int_input2 = np_in2.getValue();
            }
        });

        np_in3.setFocusable(false);
        np_in3.setWrapSelectorWheel(true);
        // A hand-set maximum is not pushed into tv_zone_5_1 or np_zone_5's upper limit here; those
        // follow on the next zone refresh or np_anzeige call.
        np_in3.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                tv_hr_kar.setTextColor(ContextCompat.getColor(context, R.color.PRIMARY_TEXT));
                tv_hr_max.setTextColor(ContextCompat.getColor(context, R.color.PRIMARY_TEXT));
                flag_change = true;
                tv_in3_1.setText("" + np_in3.getValue());
                int_input3 = np_in3.getValue();
            }
        });

        np_zone_1.setFocusable(false);
        np_zone_1.setWrapSelectorWheel(true);
        // Moving a zone picker stores the new bound, rewrites the range labels that depend on it,
        // and calls np_anzeige so the neighbouring pickers get new limits. flag_cus then makes OK
        // save the zones as custom and makes both mode buttons respond again. Zone 1's listener
        // rewrites all five labels; the others rewrite only the two ranges touching the moved
        // bound.
        np_zone_1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                int_zone_1 = np_zone_1.getValue();
                tv_zone_1_1.setText(int_zone_1 + " - " + (int_zone_2 - 1));
                tv_zone_2_1.setText(int_zone_2 + " - " + (int_zone_3 - 1));
                tv_zone_3_1.setText(int_zone_3 + " - " + (int_zone_4 - 1));
                tv_zone_4_1.setText(int_zone_4 + " - " + (int_zone_5 - 1));
                tv_zone_5_1.setText(int_zone_5 + " - " + int_input3);
                tv_hr_kar.setTextColor(ContextCompat.getColor(context, R.color.PRIMARY_TEXT));
                tv_hr_max.setTextColor(ContextCompat.getColor(context, R.color.PRIMARY_TEXT));
                np_anzeige();
	            flag_cus = true;
            }
        });

        np_zone_2.setFocusable(false);
        np_zone_2.setWrapSelectorWheel(true);
        // Example with zones 125, 138, 151: moving np_zone_2 to 140 sets tv_zone_1_1 to "125 -
        // 139" and tv_zone_2_1 to "140 - 150".
        np_zone_2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                int_zone_2 = np_zone_2.getValue();
                tv_zone_1_1.setText(int_zone_1 + " - " + (int_zone_2 - 1));
                tv_zone_2_1.setText(int_zone_2 + " - " + (int_zone_3 - 1));
                tv_hr_kar.setTextColor(ContextCompat.getColor(context, R.color.PRIMARY_TEXT));
                tv_hr_max.setTextColor(ContextCompat.getColor(context, R.color.PRIMARY_TEXT));
                np_anzeige();
	            flag_cus = true;
            }
        });

        np_zone_3.setFocusable(false);
        np_zone_3.setWrapSelectorWheel(true);
        np_zone_3.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                int_zone_3 = np_zone_3.getValue();
                tv_zone_2_1.setText(int_zone_2 + " - " + (int_zone_3 - 1));
                tv_zone_3_1.setText(int_zone_3 + " - " + (int_zone_4 - 1));
                tv_hr_kar.setTextColor(ContextCompat.getColor(context, R.color.PRIMARY_TEXT));
                tv_hr_max.setTextColor(ContextCompat.getColor(context, R.color.PRIMARY_TEXT));
                np_anzeige();
	            flag_cus = true;
            }
        });

        np_zone_4.setFocusable(false);
        np_zone_4.setWrapSelectorWheel(true);
        np_zone_4.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                int_zone_4 = np_zone_4.getValue();
                tv_zone_3_1.setText(int_zone_3 + " - " + (int_zone_4 - 1));
                tv_zone_4_1.setText(int_zone_4 + " - " + (int_zone_5 - 1));
                tv_hr_kar.setTextColor(ContextCompat.getColor(context, R.color.PRIMARY_TEXT));
                tv_hr_max.setTextColor(ContextCompat.getColor(context, R.color.PRIMARY_TEXT));
                np_anzeige();
	            flag_cus = true;
            }
        });

        np_zone_5.setFocusable(false);
        np_zone_5.setWrapSelectorWheel(true);
        np_zone_5.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                int_zone_5 = np_zone_5.getValue();
                tv_zone_4_1.setText(int_zone_4 + " - " + (int_zone_5 - 1));
                tv_zone_5_1.setText(int_zone_5 + " - " + int_input3);
                tv_hr_kar.setTextColor(ContextCompat.getColor(context, R.color.PRIMARY_TEXT));
                tv_hr_max.setTextColor(ContextCompat.getColor(context, R.color.PRIMARY_TEXT));
                np_anzeige();
	            flag_cus = true;
            }
        });

        // The resting-rate and maximum-rate pickers get their own colours; all other pickers use
        // the primary text colour.
        setNumberPickerTextColor(np_in0, ContextCompat.getColor(context, R.color.PRIMARY_TEXT), font);
        setNumberPickerTextColor(np_in1, ContextCompat.getColor(context, R.color.PRIMARY_TEXT), font);
        setNumberPickerTextColor(np_in2, ContextCompat.getColor(context, R.color.PB_3), font);
        setNumberPickerTextColor(np_in3, ContextCompat.getColor(context, R.color.PB_2), font);

        setNumberPickerTextColor(np_zone_1, ContextCompat.getColor(context, R.color.PRIMARY_TEXT), font);
        setNumberPickerTextColor(np_zone_2, ContextCompat.getColor(context, R.color.PRIMARY_TEXT), font);
        setNumberPickerTextColor(np_zone_3, ContextCompat.getColor(context, R.color.PRIMARY_TEXT), font);
        setNumberPickerTextColor(np_zone_4, ContextCompat.getColor(context, R.color.PRIMARY_TEXT), font);
        setNumberPickerTextColor(np_zone_5, ContextCompat.getColor(context, R.color.PRIMARY_TEXT), font);

        setDividerColor(np_in0);
	    setDividerColor(np_in1);
	    setDividerColor(np_in2);
	    setDividerColor(np_in3);
	    setDividerColor(np_zone_1);
	    setDividerColor(np_zone_2);
	    setDividerColor(np_zone_3);
	    setDividerColor(np_zone_4);
	    setDividerColor(np_zone_5);

	    np_in0.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
	    np_in1.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
	    np_in2.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
	    np_in3.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
	    np_zone_1.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
	    np_zone_2.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
	    np_zone_3.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
	    np_zone_4.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
	    np_zone_5.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

    }

    /**
     * Drives every tappable view as a press-and-release button. ACTION_DOWN shows the pressed
     * background, ACTION_CANCEL restores the idle backgrounds of the mode buttons and all nine
     * rows, and ACTION_UP restores the touched view and performs its action. It returns true for
     * every event so the view keeps receiving the rest of the gesture, including the ACTION_UP
     * that triggers the action.
     */
    private class MyTouchListener implements View.OnTouchListener {

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View view, MotionEvent event) {

            if (event.getAction() == MotionEvent.ACTION_DOWN) {

                switch (view.getId()) {
                    case R.id.tv_cancel:
                        tv_cancel.setBackgroundResource(R.drawable.xml_pro_bg_4);
                        break;
                    case R.id.tv_ok:
                        tv_ok.setBackgroundResource(R.drawable.xml_pro_bg_4);
                        break;
	                // A mode button shows a press only when releasing it would act. For tv_hr_kar,
	                // that means inputs changed, zones are custom, or mode 1 is not active; the
	                // same test guards its action on release.
	                case R.id.tv_hr_kar:
		                if (flag_change || flag_cus || !flag_kar) {
			                tv_hr_kar.setBackgroundResource(R.drawable.xml_pro_bg_4);
		                }
		                break;
                    // tv_hr_max tests flag_kar instead of its negation, so it responds while mode
                    // 1 is active and stays inert when mode 2 is already applied and nothing
                    // changed.
                    case R.id.tv_hr_max:
		                if (flag_change || flag_cus || flag_kar) {
			                tv_hr_max.setBackgroundResource(R.drawable.xml_pro_bg_4);
		                }
		                break;
                    case R.id.layout_age:
                        layout_in_0.setBackgroundResource(R.drawable.xml_textview_pressed);
                        break;
                    case R.id.layout_weight:
                        layout_in_1.setBackgroundResource(R.drawable.xml_textview_pressed);
                        break;
                    case R.id.layout_rest:
                        layout_in_2.setBackgroundResource(R.drawable.xml_textview_pressed);
                        break;
                    case R.id.layout_max:
                        layout_in_3.setBackgroundResource(R.drawable.xml_textview_pressed);
                        break;
                    case R.id.layout_zone_1:
                        layout_zone_1.setBackgroundResource(R.drawable.xml_textview_pressed);
                        break;
                    case R.id.layout_zone_2:
                        layout_zone_2.setBackgroundResource(R.drawable.xml_textview_pressed);
                        break;
                    case R.id.layout_zone_3:
                        layout_zone_3.setBackgroundResource(R.drawable.xml_textview_pressed);
                        break;
                    case R.id.layout_zone_4:
                        layout_zone_4.setBackgroundResource(R.drawable.xml_textview_pressed);
                        break;
                    case R.id.layout_zone_5:
                        layout_zone_5.setBackgroundResource(R.drawable.xml_textview_pressed);
                        break;
                }
            }
	        if (event.getAction() == MotionEvent.ACTION_CANCEL) {
		        tv_hr_kar.setBackgroundResource(R.drawable.xml_pro_bg_2);
		        tv_hr_max.setBackgroundResource(R.drawable.xml_pro_bg_2);
		        layout_in_0.setBackgroundResource(R.drawable.xml_pro_bg_1);
		        layout_in_1.setBackgroundResource(R.drawable.xml_pro_bg_1);
		        layout_in_2.setBackgroundResource(R.drawable.xml_pro_bg_1);
		        layout_in_3.setBackgroundResource(R.drawable.xml_pro_bg_1);

		        layout_zone_1.setBackgroundResource(R.drawable.xml_pro_bg_1);
		        layout_zone_2.setBackgroundResource(R.drawable.xml_pro_bg_1);
		        layout_zone_3.setBackgroundResource(R.drawable.xml_pro_bg_1);
		        layout_zone_4.setBackgroundResource(R.drawable.xml_pro_bg_1);
		        layout_zone_5.setBackgroundResource(R.drawable.xml_pro_bg_1);
	        }

            if (event.getAction() == MotionEvent.ACTION_UP) {

                switch (view.getId()) {
                    // Cancel closes without calling datasave, so the stored preferences stay as
                    // they were and field changes are dropped with the activity.
                    case R.id.tv_cancel:
                        tv_cancel.setBackgroundResource(R.drawable.xml_pro_bg_2);
                        finish();
	                    // The transition override follows finish so that it applies to this
	                    // closing animation.
	                    overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
                        break;
                    // datasave both stores the values and finishes the activity.
                    case R.id.tv_ok:
                        tv_ok.setBackgroundResource(R.drawable.xml_pro_bg_2);
                        datasave();
                        break;
                    // Applies mode 1, then clears flag_change and flag_cus and sets flag_kar. This
                    // button then stays inert until an input or zone changes, while tv_hr_max
                    // becomes responsive.
                    case R.id.tv_hr_kar:
			            if (flag_change || flag_cus || !flag_kar) {
                            tv_hr_kar.setBackgroundResource(R.drawable.xml_pro_bg_2);
                            tv_hr_max.setBackgroundResource(R.drawable.xml_pro_bg_2);
                            tv_hr_kar.setTextColor(ContextCompat.getColor(context, R.color.PRIMARY_TEXT));
                            tv_hr_max.setTextColor(ContextCompat.getColor(context, R.color.PRIMARY_TEXT));
                            zonenberechnung(1);
                            flag_change = false;
				            flag_kar = true;
				            flag_cus = false;
			            }
                        break;
                    // Mirror of the branch above for mode 2. It clears all three flags, so
                    // tv_hr_max goes inert and tv_hr_kar responds.
                    case R.id.tv_hr_max:
                        if (flag_change || flag_cus || flag_kar) {
                            tv_hr_kar.setBackgroundResource(R.drawable.xml_pro_bg_2);
                            tv_hr_max.setBackgroundResource(R.drawable.xml_pro_bg_2);
                            tv_hr_max.setTextColor(ContextCompat.getColor(context, R.color.PRIMARY_TEXT));
                            tv_hr_kar.setTextColor(ContextCompat.getColor(context, R.color.PRIMARY_TEXT));
                            zonenberechnung(2);
                            flag_change = false;
	                        flag_kar = false;
	                        flag_cus = false;
                        }
                        break;
                    // Each input row toggles its own panel and collapses the other eight, so after
                    // any row tap at most one panel is open.
                    case R.id.layout_age:
                        layout_in_0.setBackgroundResource(R.drawable.xml_pro_bg_1);
                        if (layout_in_0_1.getVisibility() == View.GONE) {
                            layout_in_0_1.setVisibility(View.VISIBLE);
                        } else {
                            layout_in_0_1.setVisibility(View.GONE);
                        }
                        layout_in_1_1.setVisibility(View.GONE);
                        layout_in_2_1.setVisibility(View.GONE);
                        layout_in_3_1.setVisibility(View.GONE);
                        layout_zone_1_1.setVisibility(View.GONE);
                        layout_zone_2_1.setVisibility(View.GONE);
                        layout_zone_3_1.setVisibility(View.GONE);
                        layout_zone_4_1.setVisibility(View.GONE);
                        layout_zone_5_1.setVisibility(View.GONE);
                        break;
                    case R.id.layout_weight:
                        layout_in_1.setBackgroundResource(R.drawable.xml_pro_bg_1);
                        if (layout_in_1_1.getVisibility() == View.GONE) {
                            layout_in_1_1.setVisibility(View.VISIBLE);
                        } else {
                            layout_in_1_1.setVisibility(View.GONE);
                        }
                        layout_in_0_1.setVisibility(View.GONE);
                        layout_in_2_1.setVisibility(View.GONE);
                        layout_in_3_1.setVisibility(View.GONE);
                        layout_zone_1_1.setVisibility(View.GONE);
                        layout_zone_2_1.setVisibility(View.GONE);
                        layout_zone_3_1.setVisibility(View.GONE);
                        layout_zone_4_1.setVisibility(View.GONE);
                        layout_zone_5_1.setVisibility(View.GONE);
                        break;
                    case R.id.layout_rest:
                        layout_in_2.setBackgroundResource(R.drawable.xml_pro_bg_1);
                        if (layout_in_2_1.getVisibility() == View.GONE) {
                            layout_in_2_1.setVisibility(View.VISIBLE);
                        } else {
                            layout_in_2_1.setVisibility(View.GONE);
                        }
                        layout_in_0_1.setVisibility(View.GONE);
                        layout_in_1_1.setVisibility(View.GONE);
                        layout_in_3_1.setVisibility(View.GONE);
                        layout_zone_1_1.setVisibility(View.GONE);
                        layout_zone_2_1.setVisibility(View.GONE);
                        layout_zone_3_1.setVisibility(View.GONE);
                        layout_zone_4_1.setVisibility(View.GONE);
                        layout_zone_5_1.setVisibility(View.GONE);
                        break;
                    case R.id.layout_max:
                        layout_in_3.setBackgroundResource(R.drawable.xml_pro_bg_1);
                        if (layout_in_3_1.getVisibility() == View.GONE) {
                            layout_in_3_1.setVisibility(View.VISIBLE);
                        } else {
                            layout_in_3_1.setVisibility(View.GONE);
                        }
                        layout_in_0_1.setVisibility(View.GONE);
                        layout_in_1_1.setVisibility(View.GONE);
                        layout_in_2_1.setVisibility(View.GONE);
                        layout_zone_1_1.setVisibility(View.GONE);
                        layout_zone_2_1.setVisibility(View.GONE);
                        layout_zone_3_1.setVisibility(View.GONE);
                        layout_zone_4_1.setVisibility(View.GONE);
                        layout_zone_5_1.setVisibility(View.GONE);
                        break;
                    // Zone rows delegate the same toggle-and-collapse step to longClickZoneN when
                    // the finger is released.
                    case R.id.layout_zone_1:
                        layout_zone_1.setBackgroundResource(R.drawable.xml_pro_bg_1);
                        longClickZone1();
                        break;
                    case R.id.layout_zone_2:
                        layout_zone_2.setBackgroundResource(R.drawable.xml_pro_bg_1);
                        longClickZone2();
                        break;
                    case R.id.layout_zone_3:
                        layout_zone_3.setBackgroundResource(R.drawable.xml_pro_bg_1);
                        longClickZone3();
                        break;
                    case R.id.layout_zone_4:
                        layout_zone_4.setBackgroundResource(R.drawable.xml_pro_bg_1);
                        longClickZone4();
                        break;
                    case R.id.layout_zone_5:
                        layout_zone_5.setBackgroundResource(R.drawable.xml_pro_bg_1);
                        longClickZone5();
                        break;
                }
            }
            return true;
        }


    }

    /**
     * Toggles zone 1's panel and hides the four input panels and the other four zone panels.
     * longClickZone2 to longClickZone5 follow the same pattern for their own panels.
     */
    private void longClickZone1() {

        if (layout_zone_1_1.getVisibility() == View.GONE) {
            layout_zone_1_1.setVisibility(View.VISIBLE);
        } else {
            layout_zone_1_1.setVisibility(View.GONE);
        }
        layout_in_0_1.setVisibility(View.GONE);
        layout_in_1_1.setVisibility(View.GONE);
        layout_in_2_1.setVisibility(View.GONE);
        layout_in_3_1.setVisibility(View.GONE);
        layout_zone_2_1.setVisibility(View.GONE);
        layout_zone_3_1.setVisibility(View.GONE);
        layout_zone_4_1.setVisibility(View.GONE);
        layout_zone_5_1.setVisibility(View.GONE);
    }

    private void longClickZone2() {

        if (layout_zone_2_1.getVisibility() == View.GONE) {
            layout_zone_2_1.setVisibility(View.VISIBLE);
        } else {
            layout_zone_2_1.setVisibility(View.GONE);
        }

        layout_in_0_1.setVisibility(View.GONE);
        layout_in_1_1.setVisibility(View.GONE);
        layout_in_2_1.setVisibility(View.GONE);
        layout_in_3_1.setVisibility(View.GONE);
        layout_zone_1_1.setVisibility(View.GONE);
        layout_zone_3_1.setVisibility(View.GONE);
        layout_zone_4_1.setVisibility(View.GONE);
        layout_zone_5_1.setVisibility(View.GONE);
    }

    private void longClickZone3() {

        if (layout_zone_3_1.getVisibility() == View.GONE) {
            layout_zone_3_1.setVisibility(View.VISIBLE);
        } else {
            layout_zone_3_1.setVisibility(View.GONE);
        }

        layout_in_0_1.setVisibility(View.GONE);
        layout_in_1_1.setVisibility(View.GONE);
        layout_in_2_1.setVisibility(View.GONE);
        layout_in_3_1.setVisibility(View.GONE);
        layout_zone_2_1.setVisibility(View.GONE);
        layout_zone_1_1.setVisibility(View.GONE);
        layout_zone_4_1.setVisibility(View.GONE);
        layout_zone_5_1.setVisibility(View.GONE);
    }

    private void longClickZone4() {

        if (layout_zone_4_1.getVisibility() == View.GONE) {
            layout_zone_4_1.setVisibility(View.VISIBLE);
        } else {
            layout_zone_4_1.setVisibility(View.GONE);
        }

        layout_in_0_1.setVisibility(View.GONE);
        layout_in_1_1.setVisibility(View.GONE);
        layout_in_2_1.setVisibility(View.GONE);
        layout_in_3_1.setVisibility(View.GONE);
        layout_zone_2_1.setVisibility(View.GONE);
        layout_zone_3_1.setVisibility(View.GONE);
        layout_zone_1_1.setVisibility(View.GONE);
        layout_zone_5_1.setVisibility(View.GONE);
    }

    private void longClickZone5() {

        if (layout_zone_5_1.getVisibility() == View.GONE) {
            layout_zone_5_1.setVisibility(View.VISIBLE);
        } else {
            layout_zone_5_1.setVisibility(View.GONE);
        }

        layout_in_0_1.setVisibility(View.GONE);
        layout_in_1_1.setVisibility(View.GONE);
        layout_in_2_1.setVisibility(View.GONE);
        layout_in_3_1.setVisibility(View.GONE);
        layout_zone_2_1.setVisibility(View.GONE);
        layout_zone_3_1.setVisibility(View.GONE);
        layout_zone_4_1.setVisibility(View.GONE);
        layout_zone_1_1.setVisibility(View.GONE);
    }

    // Replaces the picker's selection divider drawable via reflection.
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setDividerColor(NumberPicker picker) {
        // The private field is located by name among NumberPicker's declared fields. If no field
        // has that name, the loop ends and the picker keeps its divider. A failed set is printed
        // and reported to Crashlytics, and the default divider stays.
        java.lang.reflect.Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (java.lang.reflect.Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    // The version check uses the theme-aware two-argument getDrawable on API 21
                    // and later, and the older single-argument call before that.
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
     * Finds the picker's EditText child and styles both it and the selector wheel Paint, which is
     * read from the private mSelectorWheelPaint field. Both get the same colour, font and size, so
     * the wheel and the input field match.
     */
    private void setNumberPickerTextColor(NumberPicker numberPicker, int color, Typeface typeFace) {
        final int count = numberPicker.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = numberPicker.getChildAt(i);
            if (child instanceof EditText) {
                try {
                    Field selectorWheelPaintField = numberPicker.getClass().getDeclaredField("mSelectorWheelPaint");
                    selectorWheelPaintField.setAccessible(true);
                    Paint paint = ((Paint) selectorWheelPaintField.get(numberPicker));
                    paint.setColor(color);
                    paint.setTypeface(typeFace);
                    // sp18 is already in pixels for the Paint, while TextView.setTextSize(18)
                    // takes sp, so both come out the same size. The method returns after the first
                    // EditText is styled; if reflection throws, the exception is logged and
                    // reported, and the loop moves on to later children.
                    paint.setTextSize(sp18);
                    ((EditText) child).setTextColor(color);
                    ((EditText) child).setTypeface(typeFace);
                    ((TextView) numberPicker.getChildAt(i)).setTextSize(18);
	                numberPicker.invalidate();
                    return;
                } catch (Exception e) {
                    Log.w("setNumberPickerTextCol", e);
	                Crashlytics.logException(e);
                }
            }
        }
    }

	private void sp_play(final int sp) {

		new Thread(new Runnable() {
			public void run() {
			}
		}).start();
	}

	/**
	 * With no saved data, zones start at 100, 120, 140, 160 and 180, age at 30, weight at 70,
	 * resting rate at 60 and maximum at 191. Mode 1 is chosen because flag_kar defaults to true.
	 * The default maximum equals what hfmax gives for age 30.
	 */
	private void dataload() {

		final SharedPreferences settings = context.getSharedPreferences("com.milenor.tabata.pro.settings_bluetooth", Context.MODE_PRIVATE);

		int_zone_1 = settings.getInt("int_zone_1", 100);
		int_zone_2 = settings.getInt("int_zone_2", 120);
		int_zone_3 = settings.getInt("int_zone_3", 140);
		int_zone_4 = settings.getInt("int_zone_4", 160);
		int_zone_5 = settings.getInt("int_zone_5", 180);
		int_input0 = settings.getInt("int_input0", 30);
		int_input1 = settings.getInt("int_input1", 70);
		int_input2 = settings.getInt("int_input2", 60);
		int_input3 = settings.getInt("int_input3", 191);
		flag_kar = settings.getBoolean("flag_kar", true);
	    flag_cus = settings.getBoolean("flag_cus", false);

	}

	private void datasave() {

		// All keys go through one editor, and each apply schedules an asynchronous write of
		// everything put so far, so the file ends up holding every value. The key names must match
		// dataload's exactly; renaming only one side loses that value on the next load.
		final SharedPreferences.Editor settings = context.getSharedPreferences("com.milenor.tabata.pro.settings_bluetooth", Context.MODE_PRIVATE).edit();

		settings.putInt("int_zone_1", int_zone_1).apply();
		settings.putInt("int_zone_2", int_zone_2).apply();
		settings.putInt("int_zone_3", int_zone_3).apply();
		settings.putInt("int_zone_4", int_zone_4).apply();
		settings.putInt("int_zone_5", int_zone_5).apply();
		settings.putInt("int_input0", int_input0).apply();
		settings.putInt("int_input1", int_input1).apply();
		settings.putInt("int_input2", int_input2).apply();
		settings.putInt("int_input3", int_input3).apply();
		settings.putBoolean("flag_kar", flag_kar).apply();
		settings.putBoolean("flag_cus", flag_cus).apply();
		finish();
		overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);

	}

    // Estimates the maximum heart rate from the age.
    private void hfmax() {

        // Example: age 30 gives 211 - 19.2 = 191.8, which the int cast truncates to 191. Age 1
        // gives 210 and age 99 gives 211 - 63.36 = 147.64, so 147. For every age the picker allows
        // (1 to 99), the result stays inside np_in3's range of 1 to 220.
        double dalter = int_input0;
        int_input3 = (int) (211 - (dalter * 0.64));
    	tv_in3_1.setText("" + int_input3);
    	np_in3.setValue(int_input3);
    }

    /**
     * Mode 1 spaces the zones from the resting rate, and mode 2 takes fractions of the maximum
     * rate. Any other value, such as 3 for custom zones, leaves the zone fields untouched and only
     * refreshes the display.
     */
    private void zonenberechnung(int i) {

        if (i == 1) {
            // Example with the default resting rate 60 and maximum 191: pulsbereich gives 125.5,
            // 138.6, 151.7, 164.8 and 177.9, truncated to 125, 138, 151, 164 and 177.
            int_zone_1 = (int) pulsbereich(0.5);
            int_zone_2 = (int) pulsbereich(0.6);
            int_zone_3 = (int) pulsbereich(0.7);
            int_zone_4 = (int) pulsbereich(0.8);
            int_zone_5 = (int) pulsbereich(0.9);
        }
        if (i == 2) {
            // Example with maximum 191: 95.5, 114.6, 133.7, 152.8 and 171.9 become 95, 114, 133,
            // 152 and 171.
            int_zone_1 = (int) (int_input3 * 0.5);
            int_zone_2 = (int) (int_input3 * 0.6);
            int_zone_3 = (int) (int_input3 * 0.7);
            int_zone_4 = (int) (int_input3 * 0.8);
            int_zone_5 = (int) (int_input3 * 0.9);
        }

        // np_anzeige runs last. tv_zonen_anzeige sets the zone picker values while the old limits
        // still apply, so np_anzeige recomputes the limits from the new fields and sets each value
        // again inside them.
        tv_zonen_anzeige();
        tv_input_anzeige();
        np_anzeige();
    }

    private void tv_zonen_anzeige() {

        // Each label runs from its own bound to one below the next bound; bounds 125 and 138
        // display as "125 - 137". Zone 5 ends at the maximum rate, for example "177 - 191".
        tv_zone_1_1.setText(int_zone_1 + " - " + (int_zone_2 - 1));
        tv_zone_2_1.setText(int_zone_2 + " - " + (int_zone_3 - 1));
        tv_zone_3_1.setText(int_zone_3 + " - " + (int_zone_4 - 1));
        tv_zone_4_1.setText(int_zone_4 + " - " + (int_zone_5 - 1));
        tv_zone_5_1.setText(int_zone_5 + " - " + int_input3);

	    np_zone_1.setValue(int_zone_1);
	    np_zone_2.setValue(int_zone_2);
	    np_zone_3.setValue(int_zone_3);
	    np_zone_4.setValue(int_zone_4);
	    np_zone_5.setValue(int_zone_5);
    }

    private void tv_input_anzeige() {

        tv_in0.setText(context.getResources().getString(R.string.age));
        tv_in1.setText(context.getResources().getString(R.string.weight) + " (kg)");
        tv_in2.setText(context.getResources().getString(R.string.hr_rest));
        tv_in3.setText(context.getResources().getString(R.string.hr_max));
        tv_in0_1.setText("" + int_input0);
        tv_in1_1.setText("" + int_input1);
        tv_in2_1.setText("" + int_input2);
        tv_in3_1.setText("" + int_input3);

        // Only maxima are set here, and they repeat np_anzeige's. The minima come from np_anzeige,
        // which zonenberechnung calls right after this method.
        np_in0.setMaxValue(99);
        np_in1.setMaxValue(299);
        np_in2.setMaxValue(99);
        np_in3.setMaxValue(220);
        np_in0.setValue(int_input0);
        np_in1.setValue(int_input1);
        np_in2.setValue(int_input2);
        np_in3.setValue(int_input3);
    }

    private void np_anzeige() {

        // Input picker ranges: age 1 to 99, weight 1 to 299, resting rate 30 to 99, maximum 1 to
        // 220.
        np_in0.setMinValue(1);
        np_in0.setMaxValue(99);
        np_in0.setValue(int_input0);

        np_in1.setMinValue(1);
        np_in1.setMaxValue(299);
        np_in1.setValue(int_input1);

        np_in2.setMinValue(30);
        np_in2.setMaxValue(99);
        np_in2.setValue(int_input2);

        np_in3.setMinValue(1);
        np_in3.setMaxValue(220);
        np_in3.setValue(int_input3);

        // Zone limits chain so that each zone picker stays strictly between its neighbours'
        // current bounds: zone 5 tops out at the maximum rate and zone 1 starts at 1. Each value
        // is set after its limits. With zones 125, 138, 151, 164, 177 and maximum 191, the ranges
        // are 165-191, 152-176, 139-163, 126-150 and 1-137.
        np_zone_5.setMinValue(int_zone_4 + 1);
        np_zone_5.setMaxValue(int_input3);
        np_zone_5.setValue(int_zone_5);

        np_zone_4.setMinValue(int_zone_3 + 1);
        np_zone_4.setMaxValue(int_zone_5 - 1);
        np_zone_4.setValue(int_zone_4);

        np_zone_3.setMinValue(int_zone_2 + 1);
        np_zone_3.setMaxValue(int_zone_4 - 1);
        np_zone_3.setValue(int_zone_3);

        np_zone_2.setMinValue(int_zone_1 + 1);
        np_zone_2.setMaxValue(int_zone_3 - 1);
        np_zone_2.setValue(int_zone_2);

        np_zone_1.setMinValue(1);
        np_zone_1.setMaxValue(int_zone_2 - 1);
        np_zone_1.setValue(int_zone_1);
    }

    // Karvonen: resting rate plus a fraction of the heart rate reserve.
    private double pulsbereich(double d) {

        // Example: d = 0.5 with resting rate 60 and maximum 191 gives 0.5 * 131 + 60 = 125.5. A d
        // of 0 would return the resting rate and a d of 1 the maximum.
        return (d * (int_input3 - int_input2) + int_input2);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean oberflag = false;
        // On a Back key press, super.onBackPressed closes the screen without saving, the back
        // animation plays, and true marks the key as handled. Every other key, and the Back key's
        // release, returns false.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {

            super.onBackPressed();
            overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
            oberflag = true;
        } else {
            oberflag = false;
        }

        return oberflag;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.setting_bt, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The Up arrow behaves like Back, and item3 opens the InfoHR screen with the forward
        // animation. In every case the superclass result is returned.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
			    overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
                break;
            case R.id.item3:
                Intent myIntent = new Intent(context, InfoHR.class);
                context.startActivity(myIntent);
			    overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

	@Override
	protected void onStop() {

	    super.onStop();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}
}
