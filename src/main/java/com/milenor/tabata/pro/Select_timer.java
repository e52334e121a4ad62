/*
 * Shows the saved interval timers as a drag-reorderable list of rows and lets the user start one
 * timer, start a checked selection, open a timer's settings, copy or delete a timer, and filter
 * rows by group. Each row's view id is the key suffix for that timer's values in the "settings"
 * preferences. The row count and id order ("views", "tv_id"+i) live in the
 * "com.milenor.tabata.pro" preferences: save() rewrites them from the current rows and createRows
 * rebuilds the rows from them. Checking rows updates a count and summed-duration line, and the
 * start handler writes the checked ids into the "startarray" preferences before closing. Group
 * filters are 30 slots, "group_filter"+k, edited in a dialog and applied by rebuilding the rows.
 */
package com.milenor.tabata.pro;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;

import com.jmedeisis.draglinearlayout.DragLinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Implements OnCheckedChangeListener only for the select-all box cb_all. Every programmatic
 * setChecked on cb_all detaches this listener first, so updating the box does not re-run checkCB1
 * and check or uncheck every row.
 */
public class Select_timer extends Activity implements CompoundButton.OnCheckedChangeListener {
	
	private Context context;
	private DragLinearLayout mContainerView;
	private TextView tv_info, tv_info1, tv4;
	private AppCompatCheckBox cb_all;
	private ImageView iv_start;
	private Typeface font_light;
	private static final String TAG = "Select_timer";
	private SimpleAdapter listAdapter;
	/**
	 * True when createRows found any non-empty group filter slot; onCreateOptionsMenu picks the
	 * filter icon from it.
	 */
	private boolean FILTERAKTIVE;
	private float screenHeight, screenWidth;
	private Vibrator vibe;
	/**
	 * Vibration length in milliseconds for a row long press.
	 */
	private final int vibra = 15;
	/**
	 * flag_vib is set when the device reports no vibrator and then suppresses vibrate calls.
	 * flag_long is set by a row long press and cleared when its dialog is used or cancelled; while
	 * it is set, onSelectClicked does nothing.
	 */
	private boolean flag_vib = false, flag_long = false;
	/**
	 * Becomes true once a visible row has been inflated since the last reset; inflateEditRow shows
	 * cb_all only then.
	 */
	private boolean min_1_view = false;
	
	public void onCreate(Bundle savedInstanceState) {
		
		// Window features have to be requested before content is added, so this runs ahead of
		// super.onCreate and setContentView.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		super.onCreate(savedInstanceState);
		
		context = Select_timer.this;
		
		SharedPreferences sp = context.getSharedPreferences("com.milenor.tabata.pro.Settings_global", Context.MODE_PRIVATE);
		// Keeps the screen on unless the global setting flag_cb6 is off; it defaults to on.
		boolean cb6 = sp.getBoolean("flag_cb6", true);
		if (cb6) 
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//Bildschirm bleibt an
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); //Statusbar hide
		getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(true);
        
        sp = getSharedPreferences("com.milenor.tabata.pro.font", Activity.MODE_PRIVATE);
		String font = sp.getString("font", "fonts/Roboto-Light.ttf");
		font_light = Typeface.createFromAsset(getAssets(),font); 
        
		//Action bar title set
		TextView actionbar_title = (TextView) findViewById(getResources().getIdentifier("action_bar_title", "id", "android"));
		// The title view is found by the platform's id name "action_bar_title" and styled
		// directly, since the action bar offers no typeface setter.
		actionbar_title.setAlpha(0.5f);
		actionbar_title.setTypeface(font_light);
		actionbar_title.setTextSize(13);
	    actionbar_title.setTextColor(ContextCompat.getColor(context, R.color.PRIMARY_TEXT));
		
		setTheme(R.style.Theme2);
		setContentView(R.layout.select_timer);
		
		// Screen size in pixels is kept for sizing the dialogs: a width of screenWidth / 1.3 and,
		// for the filter dialog, a height of screenHeight / 1.5.
		Display display = getWindowManager().getDefaultDisplay();			
		Point size = new Point();
		display.getSize(size);
		screenWidth = size.x;
		screenHeight = size.y;
		
	    mContainerView = (DragLinearLayout) findViewById(R.id.parentView);
	    ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
	    mContainerView.setContainerScrollView(scrollView);
	    // Swaps need no immediate handling; the new order is read from the child order whenever
	    // save() runs.
	    mContainerView.setOnViewSwapListener(new DragLinearLayout.OnViewSwapListener() {
		      @Override
		      public void onSwap(View firstView, int firstPosition, View secondView, int secondPosition) {
		      }
	    });
	    
	    cb_all = (AppCompatCheckBox) findViewById(R.id.checkBoxAll);
	    // cb_all and tv_info start fully transparent, and inflateEditRow fades them in when the
	    // first row appears.
	    cb_all.setAlpha(0.0f);
	    
		setTheme(R.style.Theme1);
		tv_info = (TextView) findViewById(R.id.textView1);
		tv_info.setAlpha(0.0f);
		tv_info.setTypeface(font_light);
		String s = context.getResources().getString(R.string.info_select_timer).toUpperCase();
		tv_info.setText(s);
		
		tv_info1 = (TextView) findViewById(R.id.textView3);
		tv_info1.setTypeface(font_light);
		
		tv4 = (TextView) findViewById(R.id.textView2);
		tv4.setTypeface(font_light);
		
		iv_start = (ImageView) findViewById(R.id.imageButton1);
		
		vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		// A missing vibrator service leaves flag_vib false; vibrate() checks for null itself.
		if (vibe != null) {
		    if (!vibe.hasVibrator()) {
		    	flag_vib = true;
		    }
		}
		    
	    // save=true makes createRows append rows in stored order without rewriting their groups.
	    createRows(true);
	}
	
	/**
	 * Only cb_all reaches this callback; onSelectCheck1 then checks or unchecks every visible row.
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		  onSelectCheck1(buttonView, isChecked);
	}
	
	/**
	 * Rebuilds all rows from preferences. It reads the stored count "views" (default 1), then for
	 * each index the view id "tv_id"+i (default 0), and then that timer's name, groups, icon and
	 * checked flag from "settings". With nothing stored this yields one row with id 0 and default
	 * values. With save=true the rows are appended in stored order. The header switches to the
	 * active-filter text whenever any slot is set.
	 */
	private void createRows(boolean save) {
		
		String s = context.getResources().getString(R.string.info_select_timer).toUpperCase();
		tv_info.setText(s);
		
		tv_info1.setVisibility(View.INVISIBLE);
		iv_start.setVisibility(View.VISIBLE);
		tv4.setVisibility(View.VISIBLE);
		
		// All old rows are removed before rebuilding, so the child order afterwards matches the
		// stored tv_id order.
		mContainerView.removeAllViews();
		invalidateOptionsMenu();
		
		SharedPreferences sp = context.getSharedPreferences("com.milenor.tabata.pro", Context.MODE_PRIVATE);
        int views = sp.getInt("views", 1);
        
        // Reset so cb_all visibility reflects only the rows inflated in this pass.
        min_1_view = false;
		
		int viewid, viewid_alt;
		boolean cb;
		String NAME, NAME_GROUP, settings_image_name;
		
		sp = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		
		// Recomputed from the slots below; when no slot is set it stays false and the plain filter
		// icon is shown.
		FILTERAKTIVE = false;
		
		for (int i = 0; i < views; i++) {
			
			// Cleared for each row. Every row scans the same 30 slots, so the text left after the
			// last row lists the set filters once, e.g. "Group 1, Group 3".
			tv_info1.setText("");
			
			viewid_alt = context.getSharedPreferences("com.milenor.tabata.pro", Context.MODE_PRIVATE).getInt("tv_id" + i, 0);
			//alter viewid
			NAME = sp.getString("name" + viewid_alt, "WORKOUT");
			NAME_GROUP = sp.getString("workout_group" + viewid_alt, context.getResources().getString(R.string.group) + " 1");
			
			settings_image_name = sp.getString("settings_image_name" + viewid_alt, "ic_circuit_training");
			
			cb = sp.getBoolean("cb" + viewid_alt, false);
			
			Log.d(TAG, "ViewID old: " + viewid_alt);
			
			String DELIMITER = ";";
			
			// A row may belong to several groups joined with ';'; for example, "Group 1;Group 2"
			// is shown when either name is a set filter.
			String[] groups = NAME_GROUP.split(DELIMITER);
			
			boolean groupMatch = false;
			boolean filterSet = false, visible = false;
			// Scans all 30 filter slots for every row. groupMatch turns true once a slot's value
			// equals one of the row's ';'-separated groups, and filterSet once any slot is non-empty. The row is
			// inflated only on the last slot, hidden when a filter is set and none of its groups
			// matches.
			for (int k = 0; k < 10 * 3; k++) {
				String s1 = sp.getString("group_filter" + k, "");
				
				if (!groupMatch) {
					groupMatch = Arrays.asList(groups).contains(s1);
				}
				
				Log.d(TAG, "Filter " + k + ": " + s1);

				if (s1.length() > 0) {
					FILTERAKTIVE = true;
					filterSet = true;
					tv_info1.setVisibility(View.VISIBLE);
					String s2 = context.getResources().getString(R.string.active_filter).toUpperCase();
					tv_info.setText(s2);
					tv_info1.setText(tv_info1.getText() + s1 + ", ");
				}
				
				if ((k + 1) == 10 * 3) {
					if (filterSet) {
						if (groupMatch) {
							visible = true;
						}
						
						//Filter aktiv - nur diese Gruppe
						inflateEditRow(NAME, NAME_GROUP, viewid_alt, settings_image_name, save, cb, visible);
					} else {
						//Filter nicht aktiv - alle Gruppen
						inflateEditRow(NAME, NAME_GROUP, viewid_alt, settings_image_name, save, cb, true);
					}
					
					// Drops the trailing ", " appended after the last filter name; the length
					// check skips this when no filter was listed.
					if (tv_info1.getText().length() >= 2) {
						tv_info1.setText(tv_info1.getText().toString().substring(0, tv_info1.getText().length() - 2));
					}
				}
			}
			
			// After the last row, the summary and cb_all state are computed from the rebuilt rows
			// and the menu icon is refreshed. With a stored count of 0 the loop never runs, so
			// neither happens.
			if ((i + 1) == views) {
				checkCB();
				invalidateOptionsMenu();
			}
		}
	}
	
	/**
	 * Start handler for a checked selection. It first stores the current row order and names, then
	 * writes each checked row's id into the "startarray" preferences as "array"+n in list order,
	 * adds "arraysize", saves and closes. The old start array is cleared first so stale entries
	 * beyond the new count do not remain. With no checked row a snackbar message is shown instead;
	 * with no rows at all nothing happens.
	 */
	public void onAddNewClicked1(View v) {
		
		int views = mContainerView.getChildCount();
		
		SharedPreferences sp = context.getSharedPreferences("com.milenor.tabata.pro", Context.MODE_PRIVATE);
		SharedPreferences sp1 = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		SharedPreferences sp2 = context.getSharedPreferences("com.milenor.tabata.pro.startarray", Context.MODE_PRIVATE);
		
		sp2.edit().clear().apply();
		
        sp.edit().putInt("views", views).apply();
        
        View v1 = null;	    		    
		TextView select1;
		for (int i = 0; i < views; i++) {
			 v1 = mContainerView.getChildAt(i);
			 select1 = (TextView) v1.findViewById(R.id.select1);
			 
			 int id = v1.getId();
			 sp.edit().putInt("tv_id" + i, id).apply();
			 
			 String NAME = select1.getText().toString();
			 sp1.edit().putString("name" + id, NAME).apply();
		}
		
		boolean anyChecked = false;
		int count = 0;
		for (int i = 0; i < views; i++) {
			 v1 = mContainerView.getChildAt(i);
			 AppCompatCheckBox cb = (AppCompatCheckBox) v1.findViewById(R.id.checkBoxRow);
			 
			 if (cb.isChecked()) {
				 Log.d("onAddNewClicked1", "checked: " + v1.getId());
				 // With rows A, B and C where only A and C are checked, this writes array0 = A's
				 // id and array1 = C's id, and then arraysize = 2.
				 sp2.edit().putInt("array" + count, v1.getId()).apply();
				 anyChecked = true;
				 count++;
			 }
			 
			 if ((i + 1) == views) {
				 if (anyChecked) {
					 sp2.edit().putInt("arraysize", count).apply();
					 save();
					 finish();
					 overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
				 }
			 }
			 
			 if (i == (views - 1) && !anyChecked) {
				 String s = context.getResources().getString(R.string.info_array).toUpperCase(Locale.US);
				 snackbar_dialog(s, R.drawable.ic_action_info);
			 }
		}
	}
	
	/**
	 * Shows MSG with the given icon through the Snacky helper, in the activity's font.
	 */
	private void snackbar_dialog(String MSG, int icon) {
		
		Snacky.make(this, context, MSG, icon, font_light).show();
	}
	
	/**
	 * Click handler for a row's check box: recomputes the summary and cb_all after the user
	 * toggles one row.
	 */
	public void onSelectCheck(View v) {
		
		if (v.getId() == R.id.checkBoxRow) { 
			checkCB();
		} 			
	}
	
	/**
	 * Reacts only to cb_all; isChecked is the new state to apply to all visible rows.
	 */
	public void onSelectCheck1(View v, boolean isChecked) {		
		if (v.getId() == R.id.checkBoxAll) { 
			checkCB1(isChecked);
		} 			
	}
	
	/**
	 * Counts the checked rows and sums their durations from total_time_int. cb_all is then checked
	 * only when every row, hidden ones included, is checked. inflateEditRow leaves rows hidden by
	 * a filter unchecked, so cb_all stays unchecked while a filter hides any row.
	 */
	private void checkCB() {
		
		int views = mContainerView.getChildCount();
		int suma = 0;
		int count = 0;
		boolean anyChecked = false;
		View v = null;
		for (int i = 0; i < views; i++) {
			v = mContainerView.getChildAt(i);
				
			AppCompatCheckBox cb = (AppCompatCheckBox) v.findViewById(R.id.checkBoxRow);
			if (cb.isChecked()) {
				suma = suma + total_time_int(context, v.getId());
				anyChecked = true;
				count++;
			}
			
			if ((i + 1) == views) {
				if (count == views) {
					// The listener is removed around setChecked so that updating the box does not
					// fire onCheckedChanged and select or clear every row.
					cb_all.setOnCheckedChangeListener(null);
			    	cb_all.setChecked(true);
			    	cb_all.setOnCheckedChangeListener(this);
				} else {
					cb_all.setOnCheckedChangeListener(null);
			    	cb_all.setChecked(false);
			    	cb_all.setOnCheckedChangeListener(this);
				}
			}
		}
		
		if (anyChecked) {
			// The summary fades in only when it was empty, i.e. on the first selection, not on
			// every change.
			if (tv4.getText().equals("")) {
				tv4.setAlpha(1.0f);
				AlphaAnimation a1 = new AlphaAnimation(0, 1);
				a1.setDuration(1000);
				tv4.setAnimation(a1);
			}
			// For example, 2 checked timers of 560 and 540 seconds give "<starting> 2
			// <more_timer>" with "00:18:20" below it, and the start button gets the active circle
			// background.
			tv4.setText(context.getResources().getString(R.string.starting) + " " + count + " " + context.getResources().getString(R.string.more_timer) + "\n" + total_time_str(suma, true));
			iv_start.setBackgroundResource(R.drawable.xml_circle2);
		} else {
			// With nothing checked the summary is emptied, which also re-arms the fade-in, and the
			// start button gets the other background.
			tv4.setText("");
			iv_start.setBackgroundResource(R.drawable.xml_circle3);
		}
	}
	
	/**
	 * Applies the select-all box only to rows tagged "VISIBLE" by inflateEditRow or
	 * inflateEditRowCopy, so rows hidden by a filter stay as they are. When checking, the count
	 * and summed duration cover the visible rows only. When clearing, anyChecked stays false and
	 * the summary is emptied. setChecked does not call a row box's click listener, so checkCB is
	 * not re-run here.
	 */
	private void checkCB1(boolean isChecked) {
		
		int views = mContainerView.getChildCount();
		Log.d("checkCB1", "views: " + views);
		int suma = 0;
		int count = 0;
		boolean anyChecked = false;
		View v = null;
		for (int i = 0; i < views; i++) {
			v = mContainerView.getChildAt(i);
			AppCompatCheckBox cb = (AppCompatCheckBox) v.findViewById(R.id.checkBoxRow);
			
			Log.d("checkCB1", "tag: " + cb.getTag());
			
			if (cb.getTag() == "VISIBLE") {
				if (isChecked) {
					cb.setChecked(true);
					count++;
					suma = suma + total_time_int(context, v.getId());
					anyChecked = true;
				} else {
					cb.setChecked(false);
				}
			}
			
			if ((i + 1) == views) {
				if (anyChecked) {
					if (tv4.getText().equals("")) {
						tv4.setAlpha(1.0f);
						AlphaAnimation a1 = new AlphaAnimation(0, 1);
						a1.setDuration(1000);
						tv4.setAnimation(a1);
					}
					tv4.setText(context.getResources().getString(R.string.starting) + " " + count + " " + context.getResources().getString(R.string.more_timer) + "\n" + total_time_str(suma, true));
					iv_start.setBackgroundResource(R.drawable.xml_circle2);
				} else {
					tv4.setText("");
					iv_start.setBackgroundResource(R.drawable.xml_circle3);
				}
			}
		}
	}
	
	/**
	 * Adds a new default timer at the top. Its id is the current epoch milliseconds modulo
	 * Integer.MAX_VALUE, which always fits a non-negative int; for example, 1,700,000,000,000 ms
	 * gives 1,340,435,223. Rows made within the same millisecond get the same id.
	 */
	public void onAddNewClicked(View v) {

  		min_1_view = false;
		
		int id;
		Date d = new Date();
		long t = d.getTime();
		id = (int) (t % Integer.MAX_VALUE);
		
		Log.d(TAG, "ViewID new: " + id);
		
		String NAME_GROUP = context.getResources().getString(R.string.group) + " 1";
		// The "999" icon name selects the default icon. save=false inserts the row at index 0 and
		// stores its group, and the row starts visible and unchecked.
		inflateEditRow("WORKOUT", NAME_GROUP, id, "999", false, false, true);
	}
	
	/**
	 * Opens the tapped timer in the main screen; ignored while a long-press dialog is pending.
	 * After a 50 ms delay, the row (the clicked view's parent) is stored by save1 as select_id in
	 * timer mode 1. The start array is then cleared and Main is launched.
	 */
	public void onSelectClicked(final View v) {

  		if (!flag_long) {
			Handler h = new Handler();
			h.postDelayed(new Runnable() {
				public void run() {
					
					View v1 = (View) v.getParent();
					
					int id = v1.getId();
					save1(id);
					
					SharedPreferences sp2 = context.getSharedPreferences("com.milenor.tabata.pro.startarray", Context.MODE_PRIVATE);
					sp2.edit().clear().apply();
					
					Intent main = new Intent(context, Main.class);
				    context.startActivity(main);
				    finish();
				    overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
				}
			}, 50L);
		}
	}
	
	/**
	 * Opens the settings screen for a row. The clicked view sits one level inside the row, so the
	 * row is the grandparent, and its id is stored as select_id. Finishing leads to onDestroy,
	 * which saves the row order.
	 */
	public void onSelectClicked1(final View v) {
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			public void run() {
				
				View v2 = (View) v.getParent();
				View v1 = (View) v2.getParent();
				
				SharedPreferences sp = context.getSharedPreferences("com.milenor.tabata.pro", Context.MODE_PRIVATE);
				sp.edit().putInt("select_id", v1.getId()).apply();
				
				Intent settings = new Intent(context, Settings_Timer.class);
			    context.startActivity(settings);
			    overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
			    finish();
			}
		}, 50L);
	}
	
	/**
	 * Builds one row from row_timer and adds it to the list. ID becomes the row's view id and the
	 * key suffix for its settings, and VISIBLE decides whether the row is shown and whether CB is
	 * applied to its box. save=true appends the row at the end, as during a rebuild; save=false
	 * inserts it at the top and stores NAME_GROUP as its group. Afterwards the icon name, the row
	 * count and the whole order are written back.
	 */
	@SuppressLint("InflateParams")
	private void inflateEditRow(String NAME, String NAME_GROUP, int ID, String settings_image_name,
			boolean save, boolean CB, boolean VISIBLE) {
		
		int image;
		
		// Set once any visible row has been added and not cleared here, so one visible row is
		// enough to show cb_all.
		if (!min_1_view) {
			if (VISIBLE) {
				min_1_view = true;
			}
		}
		
		// getIdentifier returns 0 for an unknown drawable name, so both the "999" marker and an
		// unknown name fall back to the default icon.
		if (settings_image_name.equals("999")) {
			image = R.drawable.ic_circuit_training;
		} else {
			image = context.getResources().getIdentifier(settings_image_name, "drawable", getPackageName());
		}
		
		if (image == 0) {
			image = R.drawable.ic_circuit_training;
		}
		
        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View rowView = li.inflate(R.layout.row_timer, null);
		LinearLayout mainrow = (LinearLayout) rowView.findViewById(R.id.mainrow);		
		TextView select1 = (TextView) rowView.findViewById(R.id.select1);
    	TextView select2 = (TextView) rowView.findViewById(R.id.select2);
    	TextView select3 = (TextView) rowView.findViewById(R.id.select3);
    	ImageView image01 = (ImageView) rowView.findViewById(R.id.Image01);
    	AppCompatCheckBox cb = (AppCompatCheckBox) rowView.findViewById(R.id.checkBoxRow);
    	
    	cb.setChecked(false);
    	
    	if (min_1_view) {
    		cb_all.setVisibility(View.VISIBLE);
    	} else {
    		cb_all.setVisibility(View.INVISIBLE);
    	}
    	
    	// Each inflation clears cb_all without firing its listener; save() at the end sets it
    	// again from the rows.
    	cb_all.setOnCheckedChangeListener(null);
    	cb_all.setChecked(false);
    	cb_all.setOnCheckedChangeListener(this);
    	
    	// checkCB1 tests this "VISIBLE" tag to decide which rows select-all affects.
    	if (VISIBLE) {
    		cb.setTag("VISIBLE");
    	} else {
    		cb.setTag("");
    	}
    	
    	if (VISIBLE) {
    		rowView.setVisibility(View.VISIBLE);
    	} else {
    		// A GONE row takes no space but stays a child, so getChildCount, checkCB and save()
    		// still include it and it keeps its place in the stored order.
    		rowView.setVisibility(View.GONE);
    	}
    	
    	// Hidden rows stay unchecked whatever CB says.
    	if (VISIBLE) {
    		cb.setChecked(CB);
    	}
    	cb.setOnClickListener(new View.OnClickListener() {  
            public void onClick(View v) {  
            	onSelectCheck(v); 
            }
        }); 
    	select1.setTypeface(font_light);
    	select2.setTypeface(font_light);
    	select3.setTypeface(font_light);
    	select1.setText(NAME);
    	image01.setImageResource(image);
    	rowView.setId(ID);
    	// Shows the timer's duration computed from its stored settings.
    	select2.setText(total_time_str(ID, false));
    	select3.setText(NAME_GROUP);
    	
    	SharedPreferences sp = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    	if (!save) {
    		sp.edit().putString("workout_group" + ID, NAME_GROUP).apply();
    	}
	    
	    Log.d("getID", "" + rowView.getId());
	    
	    // The CHANGING transition type can only be enabled from API 16 on.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
	    	mainrow.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
	    }
	    
	    // A long press opens the copy/delete dialog when there are several rows, or the copy-only
	    // dialog for the last remaining row, so the last timer cannot be deleted. flag_long is set
	    // first, so onSelectClicked is ignored until the dialog closes. Showing a dialog does not
	    // change the child count, so only one of the two branches runs.
	    mainrow.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
		    public boolean onLongClick(View v) {
				
				if (mContainerView.getChildCount() > 1) {
					flag_long = true;
					
					if (!flag_vib) {
						vibrate(vibra);
					}

					View v1 = (View) v.getParent();
			        mDialogCopyDelete(v1);
				}
				
		        if (mContainerView.getChildCount() == 1) {
		        	flag_long = true;
		        	
		        	if (!flag_vib) {
						vibrate(vibra);
					}
		        	
		        	View v1 = (View) v.getParent();
			        mDialogCopy(v1);
		        }
				
		        return false;
		    }
	    });
	    
	    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
	            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	    // 8 dp bottom margin converted to pixels for the current density.
	    lp.setMargins(0, 0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()));
	    rowView.setLayoutParams(lp);
	    
	    if (save) {
	    	mContainerView.addDragView(rowView, rowView, mContainerView.getChildCount());
	    } else {
	    	mContainerView.addDragView(rowView, rowView, 0);
	    }
	    
	    cb.setVisibility(View.VISIBLE);
	    select3.setVisibility(View.VISIBLE);
	    
	    // Dragging is disabled while only one row exists.
	    if (mContainerView.getChildCount() == 1) {
	    	mContainerView.disableDraggable(true);
	    } else {
	    	mContainerView.disableDraggable(false);
	    }
	    
	    tv_info.setVisibility(View.VISIBLE);
	    
	    // The header is still transparent only before the first row, so this fade runs once per
	    // screen; cb_all is set to half alpha, with an animation up to 0.3.
	    if (tv_info.getAlpha() == 0) {
	    	tv_info.setAlpha(1.0f);
	    	AlphaAnimation a1 = new AlphaAnimation(0, 1);
	    	a1.setDuration(1000);
	    	tv_info.setAnimation(a1);
	    
	    	cb_all.setAlpha(0.5f);
	    	AlphaAnimation a2 = new AlphaAnimation(0, 0.3f);
	    	a2.setDuration(1000);
	    	cb_all.setAnimation(a2);
	    }
	    
	    invalidateOptionsMenu();
	    
	    // The resolved resource name is stored, so a "999" or unknown name is saved as the default
	    // icon's name.
	    String name = context.getResources().getResourceEntryName(image);
	    
	    SharedPreferences sp1 = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		sp1.edit().putString("settings_image_name" + ID, name).apply();
		
		Log.d("inflateEditRow", "settings_image_name: " + name);
		
	    SharedPreferences sp2 = context.getSharedPreferences("com.milenor.tabata.pro", Context.MODE_PRIVATE);
		sp2.edit().putInt("views", mContainerView.getChildCount()).apply();
		
		// Rewrites "views", each "tv_id"+i, and each row's name and check flag from the rows
		// present now; a row hidden by a filter is stored as unchecked. createRows read its count
		// before its loop, so these writes during a rebuild do not change how many rows it
		// creates.
		save();
		
		Log.d("inflateEditRow", "onCreate: " + save);
	}
	
	/**
	 * Duplicates the timer whose row id is viewid. It builds a visible, unchecked row at the top
	 * with a fresh time-based id, as in onAddNewClicked. It then copies every stored setting,
	 * including the per-rep and per-set spoken names, from viewid's keys to the new id's keys, and
	 * finally saves the order.
	 */
	@SuppressLint("InflateParams")
	private void inflateEditRowCopy(int viewid) {
		
		SharedPreferences sp = getSharedPreferences("settings", Context.MODE_PRIVATE);
		
		String NAME = sp.getString("name" + viewid, "WORKOUT");
		String NAME_GROUP = sp.getString("workout_group" + viewid, context.getResources().getString(R.string.group) + " 1");
		String settings_image_name = sp.getString("settings_image_name" + viewid, "ic_circuit_training");
	    // Looks up the stored icon name among this package's drawables.
	    int image = context.getResources().getIdentifier(settings_image_name, "drawable", "com.milenor.tabata.pro");
	    
        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View rowView = li.inflate(R.layout.row_timer, null);
		LinearLayout mainrow = (LinearLayout) rowView.findViewById(R.id.mainrow);
		TextView select1 = (TextView) rowView.findViewById(R.id.select1);
    	TextView select2 = (TextView) rowView.findViewById(R.id.select2);
    	TextView select3 = (TextView) rowView.findViewById(R.id.select3);
    	ImageView image01 = (ImageView) rowView.findViewById(R.id.Image01);
    	AppCompatCheckBox cb = (AppCompatCheckBox) rowView.findViewById(R.id.checkBoxRow);
    	
    	cb.setTag("VISIBLE");
    	
    	cb.setOnClickListener(new View.OnClickListener() {  
            public void onClick(View v) {  
            	onSelectCheck(v); 
            }
        }); 
    	select1.setTypeface(font_light);
    	select2.setTypeface(font_light);
    	select3.setTypeface(font_light);
    	select1.setText(NAME);
    	select3.setText(NAME_GROUP);
    	image01.setImageResource(image);
    	// The duration is taken from the source timer, whose values the copy shares.
    	select2.setText(total_time_str(viewid, false));
    	
    	int id;
		Date d = new Date();
		long t = d.getTime();
		id = (int) (t % Integer.MAX_VALUE);
		
		rowView.setId(id);
		
		Log.d(TAG, "ViewID new: " + id);
	    
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
	    	mainrow.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
    	}
	    
	    mainrow.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
		    public boolean onLongClick(View v) {
				
				flag_long = true;
				
				if (mContainerView.getChildCount() > 1) {
					if (!flag_vib) {
						vibrate(vibra);
					}
					
					View v1 = (View) v.getParent();
			        mDialogCopyDelete(v1);
				}
				
		        if (mContainerView.getChildCount() == 1) {
		        	if (!flag_vib) {
						vibrate(vibra);
					}
		        	
		        	View v1 = (View) v.getParent();
			        mDialogCopy(v1);
		        }
				
		        return false;
		    }
	    });
	    
	    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
	            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	    lp.setMargins(0, 0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()));
	    rowView.setLayoutParams(lp);
	    
	    mContainerView.addDragView(rowView, rowView, 0);

	    if (mContainerView.getChildCount() == 1) {
	    	mContainerView.disableDraggable(true);
	    } else {
	    	mContainerView.disableDraggable(false);
	    	
	    	// Here the header fades in only when the list now has more than one row.
	    	if (tv_info.getAlpha() == 0) {
	        	tv_info.setAlpha(1.0f);
		    	AlphaAnimation a1 = new AlphaAnimation(0, 1);
		    	a1.setDuration(1000);
		    	tv_info.setAnimation(a1);
		    	
		    	cb_all.setAlpha(0.5f);
		    	AlphaAnimation a2 = new AlphaAnimation(0, 0.3f);
		    	a2.setDuration(1000);
		    	cb_all.setAnimation(a2);
	        }
	    }
	    
	    invalidateOptionsMenu();
	    
	    SharedPreferences sp2 = context.getSharedPreferences("com.milenor.tabata.pro", Context.MODE_PRIVATE);
		sp2.edit().putInt("views", mContainerView.getChildCount()).apply();
				
		//alte Settings werte holen
		int PREPARE = sp.getInt("prepare" + viewid, 10);
		int WORKOUT = sp.getInt("workout" + viewid, 20);
		int RELAX = sp.getInt("relax" + viewid, 10);
		int BREAKE = sp.getInt("breake" + viewid, 60);
		int REPS = sp.getInt("reps" + viewid, 8);
		int SETS = sp.getInt("sets" + viewid, 2);
		int COOL = sp.getInt("cool" + viewid, 10);
		boolean RELAX_CB = sp.getBoolean("disablerelax" + viewid, false);
		String NAME1 = sp.getString("name" + viewid, "WORKOUT");
		String ACTIVITY = sp.getString("activity" + viewid, "circuit_training");
		String SETTINGS_IMAGE_NAME = sp.getString("settings_image_name" + viewid, "ic_circuit_training");
		String WORKOUT_NOTES = sp.getString("workout_notes" + viewid, "");
		String WORKOUT_GROUP = sp.getString("workout_group" + viewid, context.getResources().getString(R.string.group) + " 1");
		
		//neue Settings werte setzen
		sp.edit().putInt("prepare" + id, PREPARE).apply();
		sp.edit().putInt("workout" + id, WORKOUT).apply();
		sp.edit().putInt("relax" + id, RELAX).apply();
		sp.edit().putInt("breake" + id, BREAKE).apply();
		sp.edit().putInt("reps" + id, REPS).apply();
		sp.edit().putInt("sets" + id, SETS).apply();
		sp.edit().putInt("cool" + id, COOL).apply();
		sp.edit().putBoolean("disablerelax" + id, RELAX_CB).apply();
		sp.edit().putString("name" + id, NAME1).apply();
		sp.edit().putString("activity" + id, ACTIVITY).apply();
		sp.edit().putString("settings_image_name" + id, SETTINGS_IMAGE_NAME).apply();
		sp.edit().putString("workout_notes" + id, WORKOUT_NOTES).apply();
		sp.edit().putString("workout_group" + id, WORKOUT_GROUP).apply();

		// Names are stored per index as key + id + index, e.g. "reps_names" + id + "0" for the
		// first rep. Each of the REPS and SETS entries of the copy gets either the stored name or
		// the spoken rep or set label with its 1-based number.
		String repsKey = "reps_names";
		String setsKey = "sets_names";
		String S = "";
		String S1 = "";
		
		for (int j = 0; j < REPS; j++) {
			S = context.getResources().getString(R.string.speech_rep) + " " + (j + 1);
			S = sp.getString(repsKey + viewid + j, S);
			sp.edit().putString(repsKey + id + j, S).apply();
		}
		
		for (int j = 0; j < SETS; j++) {
			S = context.getResources().getString(R.string.speech_set) + " " + (j + 1);
			S1 = sp.getString(setsKey + viewid + j, S);
			sp.edit().putString(setsKey + id + j, S1).apply();
		}
		
		// Records the new row at index 0, shifting the stored order of all others by one.
		save();
	}
	
	/**
	 * Formats a duration as hh:mm:ss. With max false, ID is a timer id and the seconds come from
	 * its settings, using the same defaults and formula as total_time_int; with max true, ID is
	 * already a number of seconds. The defaults give 10 + (20 + 10) * 8 * 2 + 60 * (2 - 1) + 10 =
	 * 560 s, shown as "00:09:20".
	 */
	private String total_time_str(int ID, boolean max) {
		
		//with max set, ID already holds the total time in seconds
		int sec = ID;
		int min = 0;
		int hh = 0;
		
		if (!max) {
			//Zeit Berechnen und Anzeigen
			SharedPreferences sp = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
			int prepare = sp.getInt("prepare" + ID, 10);
			int workout = sp.getInt("workout" + ID, 20);
			int relax = sp.getInt("relax" + ID, 10);
			int breake = sp.getInt("breake" + ID, 60);
			int cool = sp.getInt("cool" + ID, 10);
			int reps = sp.getInt("reps" + ID, 8);
			int sets = sp.getInt("sets" + ID, 2);
			
			sec = prepare + (workout + relax) * reps * sets + breake * (sets - 1) + cool;
			// With relax disabled the relax time is taken off once per set, as in total_time_int.
			if (sp.getBoolean("disablerelax" + ID, false)) {
				sec = sec - relax * sets;
			}
		}
		
		// Splits seconds into minutes, then minutes into hours: 3725 s gives 62 min 5 s, then 1 h
		// 2 min, "01:02:05". Hours are not wrapped, so 100 hours print with three digits.
		if (sec > 59) {
			min = sec / 60;
			sec = sec - min * 60;
		}
		if (min > 59) {
			hh = min / 60;
			min = min - hh * 60;
		}
		
		// Locale.US keeps ASCII digits whatever the device locale.
		return String.format(Locale.US, "%02d", hh) + ":" + String.format(Locale.US, "%02d", min) + ":" + String.format(Locale.US, "%02d", sec);
	}
	
	/**
	 * Returns a timer's total seconds: prepare, then reps × sets intervals of workout plus relax,
	 * one break between each pair of consecutive sets, then cool-down. With "disablerelax" set,
	 * relax is subtracted once per set, so the defaults drop from 560 to 540. It is static and
	 * takes a Context so it can run without this activity.
	 */
	static int total_time_int(Context context, int ID) {
		
		//Zeit Berechnen und Anzeigen
		SharedPreferences sp = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		int prepare = sp.getInt("prepare" + ID, 10);
		int workout = sp.getInt("workout" + ID, 20);
		int relax = sp.getInt("relax" + ID, 10);
		int breake = sp.getInt("breake" + ID, 60);
		int cool = sp.getInt("cool" + ID, 10);
		int reps = sp.getInt("reps" + ID, 8);
		int sets = sp.getInt("sets" + ID, 2);
		boolean RELAX_CB = sp.getBoolean("disablerelax" + ID, false);
		
		int sec = prepare + (workout + relax) * reps * sets + breake * (sets - 1) + cool;

		if (RELAX_CB) {
			sec = sec - relax * sets;
		}
		
		return sec;
	}
	
	/**
	 * Shows a two-item dialog for row v, titled with its name. Position 0 deletes the row and its
	 * stored settings, and position 1 copies it through inflateEditRowCopy. Either choice, or
	 * cancelling, clears flag_long.
	 */
	@SuppressLint({ "NewApi", "DefaultLocale" })
	private void mDialogCopyDelete(final View v) {
		
		TextView select1 = (TextView) v.findViewById(R.id.select1);
		String s = select1.getText().toString();
		
		 Dialog dialog = new Dialog(context);
		 dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	     //Background is transparent
		 dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT)); 
		 dialog.setContentView(R.layout.share_list);
		 dialog.getWindow().setLayout((int) (screenWidth / 1.3), ViewGroup.LayoutParams.WRAP_CONTENT);
		 dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface m) {
				flag_long = false;
			}
		 });
		 
		 TextView data = (TextView) dialog.findViewById(R.id.data);
		 data.setTypeface(font_light);
		 data.setText(s);
		 
		 String[] objects0 = {context.getResources().getString(R.string.delete).toUpperCase(Locale.US), context.getResources().getString(R.string.copy).toUpperCase(Locale.US)};
		 
		 int[] resId = { R.drawable.ic_info_delete, R.drawable.ic_info_copy };

		 ArrayList<HashMap<String, String>> data1 = new ArrayList<>();
		    for (int i = 0; i < objects0.length; i++) {
		      HashMap<String, String> map = new HashMap<>();
		      map.put("text", objects0[i]);
		      // SimpleAdapter binds the "image" string to the ImageView by parsing it as a
		      // drawable resource id.
		      map.put("image", Integer.toString(resId[i]));
		      data1.add(map);
		    }

		    // массив имен атрибутов, из которых будут читаться данные
		    String[] from = {"text", "image"};
		    // массив ID View-компонентов, в которые будут вставлять данные
		    final int[] to = {R.id.text, R.id.list_image};

		    // Local adapter used only to apply the activity font to each item's text.
		    class MyAdapter extends SimpleAdapter {
		    	
		       public MyAdapter(Context context, List<HashMap<String, String>> data, 
		       int j, String[] from, int[] to) {
		        super(context, data, j, from, to);
		       }

		       @Override
		       public View getView(int position, View convertView, ViewGroup parent) {
		    	
		        View view = super.getView(position, convertView, parent);
		        TextView custom_font = (TextView) view.findViewById(R.id.text);
		        custom_font.setTypeface(font_light);

		        return view;
		       }
		    }
			    
		    SimpleAdapter sAdapter = new MyAdapter(context, data1, R.layout.share_list_item_fit,
		    from, to);
		    ListView lv = (ListView) dialog.findViewById(android.R.id.list);
		    lv.setAdapter(sAdapter);
		    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		      @Override
		      public void onItemClick(AdapterView<?> parent, View view, int position,
		          long id) {
		        if (position == 0) {
		        	// Deletion is refused when only one row remains.
		        	if (mContainerView.getChildCount() > 1) {
		        		
		        		mContainerView.removeDragView(v);
			        	deleteViewPrefEntry(v.getId());
			        	
			        	Log.d(TAG, "ViewID delete: " + v.getId());
		        	}
		        	
		        	if (mContainerView.getChildCount() == 1) {
			        	mContainerView.disableDraggable(true);
			        } else {
			        	mContainerView.disableDraggable(false);
			        }
			        invalidateOptionsMenu();
				    
					// save() stores the count and order right away, because
					// deleteViewPrefEntry has already removed the row's settings.
					save();
					
			        // Recomputes the summary so a deleted checked row no longer counts.
			        checkCB();
		        }
		        
		        if (position == 1) {
	        		inflateEditRowCopy(v.getId());        	
		        }
		        
		        flag_long = false;
		        
		        dialog.dismiss();
		      }
		    });
		    
		    dialog.show();
	}
	
	/**
	 * Removes a timer's stored values from "settings". The rep and set name keys are removed first
	 * because their counts come from "reps" and "sets"; if those were removed earlier, the
	 * defaults 8 and 2 would be used instead.
	 */
	private void deleteViewPrefEntry(int viewid) {
		SharedPreferences sp = getSharedPreferences("settings", Context.MODE_PRIVATE);
		//Alte einträge löschen
		
		String repsKey = "reps_names";
		String setsKey = "sets_names";

		int REPS = sp.getInt("reps" + viewid, 8);
		int SETS = sp.getInt("sets" + viewid, 2);

		for (int j = 0; j < REPS; j++) {
			sp.edit().remove(repsKey + viewid + j).apply();//reps_names Vorgabe
		}
		
		for (int j = 0; j < SETS; j++) {
			sp.edit().remove(setsKey + viewid + j).apply();//sets_names Vorgabe
			Log.d(TAG, "ViewID old: " + viewid);
		}
		
		sp.edit().remove("prepare" + viewid).apply();
		sp.edit().remove("workout" + viewid).apply();
		sp.edit().remove("relax" + viewid).apply();
		sp.edit().remove("breake" + viewid).apply();
		sp.edit().remove("reps" + viewid).apply();
		sp.edit().remove("sets" + viewid).apply();
		sp.edit().remove("cool" + viewid).apply();
		sp.edit().remove("name" + viewid).apply();
		sp.edit().remove("activity" + viewid).apply();
		sp.edit().remove("settings_image_name" + viewid).apply();
		sp.edit().remove("workout_notes" + viewid).apply();
		sp.edit().remove("workout_group" + viewid).apply();
	}
	
	/**
	 * Copy-only form of mDialogCopyDelete, used when a single row remains.
	 */
	@SuppressLint({ "NewApi", "DefaultLocale" })
	private void mDialogCopy(final View v) {
		
		TextView select1 = (TextView) v.findViewById(R.id.select1);
		String s = select1.getText().toString();
		
		 Dialog dialog = new Dialog(context);
		 dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	     //Background is transparent
		 dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT)); 
		 dialog.setContentView(R.layout.share_list);
		 dialog.getWindow().setLayout((int) (screenWidth / 1.3), ViewGroup.LayoutParams.WRAP_CONTENT);
		 dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface m) {
				flag_long = false;
			}
		 });
		 
		 TextView data = (TextView) dialog.findViewById(R.id.data);
		 data.setTypeface(font_light);
		 data.setText(s);
		 
		 String[] objects0 = {context.getResources().getString(R.string.copy).toUpperCase(Locale.US)};
		 
		 int[] resId = { R.drawable.ic_info_copy };

		 ArrayList<HashMap<String, String>> data1 = new ArrayList<>();
		    for (int i = 0; i < objects0.length; i++) {
		      HashMap<String, String> map = new HashMap<>();
		      map.put("text", objects0[i]);
		      map.put("image", Integer.toString(resId[i]));
		      data1.add(map);
		    }

		    // массив имен атрибутов, из которых будут читаться данные
		    String[] from = {"text", "image"};
		    // массив ID View-компонентов, в которые будут вставлять данные
		    final int[] to = {R.id.text, R.id.list_image};

		    class MyAdapter extends SimpleAdapter {
	    	
		       public MyAdapter(Context context, List<HashMap<String, String>> data, 
		       int j, String[] from, int[] to) {
		        super(context, data, j, from, to);
		       }

		       @Override
		       public View getView(int position, View convertView, ViewGroup parent) {
		    	
		        View view = super.getView(position, convertView, parent);
		        TextView custom_font = (TextView) view.findViewById(R.id.text);
		        custom_font.setTypeface(font_light);

		        return view;
		       }
		    }
			    
		    SimpleAdapter sAdapter = new MyAdapter(context, data1, R.layout.share_list_item_fit,
		    from, to);
		    ListView lv = (ListView) dialog.findViewById(android.R.id.list);
		    lv.setAdapter(sAdapter);
		    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		      @Override
		      public void onItemClick(AdapterView<?> parent, View view, int position,
		          long id) {
		        if (position == 0) {
		        	inflateEditRowCopy(v.getId());        	
		        }
		        
		        flag_long = false;
		        
		        dialog.dismiss();
		      }
		    });
		    
		    dialog.show();
	}
	
	/**
	 * Dialog for choosing group filters. It lists the 30 group names (stored "group_names"+i, or
	 * "<group> i+1") with check boxes, each starting checked when slot i already holds that name.
	 * Toggles are held in the checked array until OK, which writes each slot as the name when
	 * checked or "" otherwise, saves, and rebuilds the rows so the filter applies. The button
	 * labelled cancel just closes the dialog.
	 */
	@SuppressLint({ "NewApi", "DefaultLocale" })
	private void mSetGroupDialog() {
		
		 
		 Dialog dialog = new Dialog(context);
		 dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	     //Background is transparent
		 dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		  
		 dialog.setContentView(R.layout.share_list_button);
		 dialog.getWindow().setLayout((int) (screenWidth / 1.3), (int) (screenHeight / 1.5));
		 
		 TextView data = (TextView) dialog.findViewById(R.id.data);
		 data.setTypeface(font_light);
		 data.setText(context.getResources().getString(R.string.filter_names));
		 
		 TextView ok = (TextView) dialog.findViewById(R.id.ok);
		 TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
		 TextView def = (TextView) dialog.findViewById(R.id.def);
		 
		 ok.setText("OK");
		 def.setText(getResources().getString(R.string.cancel));
		 cancel.setVisibility(View.GONE);
		 
		 cancel.setTypeface(font_light);
		 ok.setTypeface(font_light);
		 def.setTypeface(font_light);
	    
		final SharedPreferences sp  = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		
		final String[] names = new String[10 * 3];
		final boolean[] checked = new boolean[10 * 3];
		String s0 = "";
		for (int i = 0; i < names.length; i++) {
			s0 = context.getResources().getString(R.string.group);
			names[i] = sp.getString("group_names" + i, s0 + " " + (i + 1));
			// A slot counts as checked only when its stored filter equals the current name, so a
			// filter saved under an earlier name shows unchecked.
			checked[i] = sp.getString("group_filter" + i, "").equals(names[i]);
		}
		
		def.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				final ListView listview = (ListView) dialog.findViewById(android.R.id.list);
			    // The adapter's item count, which is 30 once the adapter below is set.
			    final int count = listview.getCount();
			    String filter = "";
			    
			    for (int j = 0; j < count; j++) {
			    	if (checked[j]) {
			    		filter = names[j];
			    	} else {
			    		filter = "";
			    	}
	        		sp.edit().putString("group_filter" + j, filter).apply();
	        		
	        		// After the last slot is written, the order is saved and the rows are rebuilt
	        		// from the new filters.
	        		if ((j + 1) == count) {
			
	        			save();
					
	        			createRows(true);
	        			dialog.dismiss();
	        		}
	        	}
			}
		});
		
		// Called from the UI thread, so runOnUiThread runs this at once and the adapter is in
		// place before dialog.show().
		runOnUiThread(new Runnable() {  
	        public void run() {
	          
	        	ArrayList<HashMap<String, String>> data1 = new ArrayList<>();
	        	for (String value : names) {
	        		HashMap<String, String> map = new HashMap<>();
	        		map.put("text", value);
	        		data1.add(map);
	        	}
	        	
			    // массив имен атрибутов, из которых будут читаться данные
			    final String[] from = {"text"};
			    // массив ID View-компонентов, в которые будут вставлять данные
			    final int[] to = {R.id.text};
			    
			    class UserHolder2 {
					EditText et2;
					AppCompatCheckBox cb;
			    }
			    
			    class MyAdapter extends SimpleAdapter {
			    	
			       public MyAdapter(Context context, List<HashMap<String, String>> data, 
			       int j, String[] from, int[] to) {
			        super(context, data, j, from, to);
			       }
			    	  
					/**
					 * Reuses convertView through a holder. The name field is disabled, so names
					 * are shown but not edited here. The box state is always reset from
					 * checked[position], because a recycled view would otherwise show another
					 * entry's state.
					 */
					@Override
					public View getView(final int position, View convertView, ViewGroup parent) {

						View itemView = convertView;
						UserHolder2 holder = null;

						LayoutInflater inflater = null;
						Activity act = (Activity) context;
						if ((itemView == null)) {
							inflater = act.getLayoutInflater();
							itemView = inflater.inflate(R.layout.share_list_item_groups, parent, false);
							holder = new UserHolder2();

							holder.et2 = (EditText) itemView.findViewById(R.id.text);
							holder.cb = (AppCompatCheckBox) itemView.findViewById(R.id.checkBox);
							holder.et2.setTypeface(font_light);
							holder.et2.setEnabled(false);

							itemView.setTag(holder);
						} else {
							holder = (UserHolder2) itemView.getTag();
						}
						
						holder.cb.setTag(position);
						holder.cb.setChecked(checked[position]);
						holder.et2.setTag(position);
						holder.et2.setText(names[position]);
						holder.et2.setSelection(names[position].length());
						holder.cb.setOnClickListener(new View.OnClickListener() {
							public void onClick(View view) {
								// The position tag set in getView tells which entry a recycled
								// check box currently stands for.
								int i = (Integer) ((CheckBox) view).getTag();
								checked[i] = !checked[i];
			        			
			        			act.runOnUiThread(new Runnable() {
			        			    public void run() {
			        			        // Redraws the list so each box shows the toggled value
			        			        // from checked.
			        			        listAdapter.notifyDataSetChanged();
			        			    }
			        			});
							}
						});
						
						return itemView;
					}
								
			    }

				listAdapter = new MyAdapter(context, data1, R.layout.share_list_item_groups, from,
				to);
			    ListView lv = (ListView) dialog.findViewById(android.R.id.list);
			    lv.setAdapter(listAdapter);
			    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			     @Override
			     public void onItemClick(AdapterView<?> parent, View v, int position,
			            long id) {
			     }
			    });
	        }
	    });
		    
		dialog.show();
	}
	
	/**
	 * Like save(), it stores the count, the order, and each row's name and check flag, and also
	 * sets select_id = ID and select_timermode = 1. It leaves cb_all untouched.
	 */
	private void save1(int ID) {
		
		int views = mContainerView.getChildCount();
		
		SharedPreferences sp = context.getSharedPreferences("com.milenor.tabata.pro", Context.MODE_PRIVATE);
        sp.edit().putInt("views", views).apply();
        
        sp.edit().putInt("select_id", ID).apply();
        sp.edit().putInt("select_timermode", 1).apply();
        
        Log.d("Select_timer TIMER_ID", ID + "");
        
        View v = null;	    		    
		TextView select1;
		AppCompatCheckBox cb;
		SharedPreferences sp1 = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		for (int i = 0; i < views; i++) {
			 v = mContainerView.getChildAt(i);
			 select1 = (TextView) v.findViewById(R.id.select1);
			 cb = (AppCompatCheckBox) v.findViewById(R.id.checkBoxRow);
			 
			 int id = v.getId();
			 sp.edit().putInt("tv_id" + i, id).apply();
			 
			 String NAME = select1.getText().toString();
			 sp1.edit().putString("name" + id, NAME).apply();
			 
			 sp1.edit().putBoolean("cb" + id, cb.isChecked()).apply();
		}
	}
	
	/**
	 * Vibrates for i milliseconds. API 26 and later take a VibrationEffect; older versions use the
	 * long overload.
	 */
	private void vibrate(long i) {
	
		Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
		if (v != null) {
			if(v.hasVibrator()) {
		    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			    	v.vibrate(VibrationEffect.createOneShot(i, VibrationEffect.DEFAULT_AMPLITUDE));
			    } else {
			    	v.vibrate(i);
			    }
			}
		}
	}
	
	/**
	 * Writes the current list back: the row count, each position's view id as "tv_id"+i in child
	 * order so drag reorders are kept, and each row's name and check state. The stored order is
	 * what createRows later rebuilds from.
	 */
	private void save() {
		
		int views = mContainerView.getChildCount();
		
		SharedPreferences sp = context.getSharedPreferences("com.milenor.tabata.pro", Context.MODE_PRIVATE);
        sp.edit().putInt("views", views).apply();
        
        View v = null;	    		    
		TextView select1;
		AppCompatCheckBox cb;
		SharedPreferences sp1 = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		boolean anyUnchecked = false;
		for (int i = 0; i < views; i++) {
			 v = mContainerView.getChildAt(i);
			 select1 = (TextView) v.findViewById(R.id.select1);
			 cb = (AppCompatCheckBox) v.findViewById(R.id.checkBoxRow);
			 
			 int id = v.getId();
			 sp.edit().putInt("tv_id" + i, id).apply();
			 
			 String NAME = select1.getText().toString();
			 sp1.edit().putString("name" + id, NAME).apply();
			 sp1.edit().putBoolean("cb" + id, cb.isChecked()).apply();
			 
			 // anyUnchecked turns true at the first unchecked row. After the last row, cb_all is checked only
			 // if no row was unchecked. With no rows cb_all is left unchanged.
			 if (!anyUnchecked) {
				 anyUnchecked = !cb.isChecked();
			 }
			 
			 if ((i + 1) == views) {
				 cb_all.setOnCheckedChangeListener(null);
				 cb_all.setChecked(!anyUnchecked);
				 cb_all.setOnCheckedChangeListener(this);
			 }
		}
	}
	
	public void onResume() {
		super.onResume();
	}
	
	public void onPause() {
		super.onPause();
	}
	
	public void onDestroy() {
		super.onDestroy();
		
		// Saving here keeps a drag reorder made just before leaving the screen.
		save();
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.select_timer, menu);
		
		// createRows sets FILTERAKTIVE and calls invalidateOptionsMenu, which makes this run again
		// with the current icon.
		if (FILTERAKTIVE) {
			menu.findItem(R.id.item2).setIcon(R.drawable.ic_action_filter_on);
		} else {
			menu.findItem(R.id.item2).setIcon(R.drawable.ic_action_filter);
		}
		
		return true;
	}
	
	/**
	 * The filter item opens mSetGroupDialog; Up starts Main and closes this screen with the back
	 * animation.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
	    
	    switch (item.getItemId()) {
	    case R.id.item2:
	    	
	    	mSetGroupDialog();
	    	
	    	return false;
	    	
	    case android.R.id.home:
			Intent main = new Intent(context, Main.class);
	    	
			context.startActivity(main);
	    	finish();
	    	overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
	    	return false;
	    }
	    return false;
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back runs the default back action with the slide-back animation; other keys return false
	    // and are left to the default handling.
	    if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
	            && (event.getAction() == KeyEvent.ACTION_DOWN)) {
	        super.onBackPressed();
	        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
	        return true;
	    }

	    return false;
	}
}
