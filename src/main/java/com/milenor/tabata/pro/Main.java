package com.milenor.tabata.pro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.Locale;

/**
 * The launcher and workout screen: shows the timer to run (or the timers checked in the list) and
 * runs it.
 */
public class Main extends Activity {

	private Context context;
	private Typeface FONT;
	private TextView tv_name, tv_total;
	/** The timer ids of the run, in the order they run. */
	private int[] ids;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = Main.this;
		final SharedPreferences settingscb6 = getSharedPreferences("com.milenor.tabata.pro.Settings_global", Context.MODE_PRIVATE);
		// The screen stays on unless the global setting has been stored as false.
		if (settingscb6.getBoolean("flag_cb6", true)) {
			//keep screen on
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);}
		//to use full screen without statusbar
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		//retrieve FONT
		SharedPreferences font = getSharedPreferences("com.milenor.tabata.pro.font", Context.MODE_PRIVATE);
		String fontPath = font.getString("font", "fonts/Roboto-Light.ttf");
		FONT = Typeface.createFromAsset(getAssets(), fontPath);

		int titleId = getResources().getIdentifier("action_bar_title", "id", "android");
		TextView yourTextView = (TextView) findViewById(titleId);
		yourTextView.setAlpha(.5f);
		yourTextView.setTypeface(FONT);
		yourTextView.setTextSize(13);
		yourTextView.setTextColor(Color.parseColor("#FFFFFF"));

		//set theme
		setTheme(R.style.Theme1);
		setContentView(R.layout.main);

		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_total = (TextView) findViewById(R.id.tv_total);
		tv_name.setTypeface(FONT);
		tv_total.setTypeface(FONT);
	}

	public void onResume() {
		super.onResume();
		// The timer list finishes back to this screen, so what to run is read again each time.
		load_timers();
	}

	/**
	 * The timers checked in the list (startarray) run one after another; with none checked, the
	 * timer in select_id runs alone.
	 */
	private void load_timers() {
		SharedPreferences sp = getSharedPreferences("com.milenor.tabata.pro.startarray", 0);
		int arraysize = sp.getInt("arraysize", 0);
		if (arraysize > 0) {
			ids = new int[arraysize];
			for (int k = 0; k < arraysize; k++) {
				ids[k] = sp.getInt("array" + k, 0);
			}
		} else {
			ids = new int[] { getSharedPreferences("com.milenor.tabata.pro", 0).getInt("select_id", 0) };
		}

		int sec = 0;
		for (int ID : ids) {
			sec = sec + total_time_int(ID);
		}
		tv_name.setText(getSharedPreferences("settings", 0).getString("name" + ids[0], "WORKOUT"));
		tv_total.setText(total_time_str(sec));
	}

	/** A timer's length in seconds, summed as the timer list sums it. */
	private int total_time_int(int ID) {
		SharedPreferences sp = getSharedPreferences("settings", 0);
		int prepare = sp.getInt("prepare" + ID, 10);
		int workout = sp.getInt("workout" + ID, 20);
		int relax = sp.getInt("relax" + ID, 10);
		int breake = sp.getInt("breake" + ID, 60);
		int cool = sp.getInt("cool" + ID, 10);
		int reps = sp.getInt("reps" + ID, 8);
		int sets = sp.getInt("sets" + ID, 2);
		int sec = prepare + (workout + relax) * reps * sets + breake * (sets - 1) + cool;
		// With relax disabled, the relax before each break and before the cool-down is left out.
		if (sp.getBoolean("disablerelax" + ID, false)) {
			sec = sec - relax * sets;
		}
		return sec;
	}

	/** Seconds as hh:mm:ss. */
	private String total_time_str(int sec) {
		return String.format(Locale.US, "%02d:%02d:%02d", sec / 3600, sec / 60 % 60, sec % 60);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.main_learnmore:
			Intent learnmore = new Intent(context, LearnMore.class);
			startActivity(learnmore);
			overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
			break;
		case R.id.main_calendar:
			Intent calendar = new Intent(context, CalendarClass.class);
			startActivity(calendar);
			overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
