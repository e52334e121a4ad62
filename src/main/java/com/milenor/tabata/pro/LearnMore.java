/*
 * Shows the learnmore layout in a full-screen window with an up button in the action bar. The
 * user's saved font is applied to the action bar title and to three text views that are kept as
 * fields. The screen stays on when the global flag_cb6 setting is true, its default. The up button
 * and the back key both leave with the reverse transition.
 */
package com.milenor.tabata.pro;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class LearnMore extends Activity{
	private TextView tv1;
	private TextView tv2;
	private TextView tv3;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final SharedPreferences settingscb6 = getSharedPreferences("com.milenor.tabata.pro.Settings_global", Context.MODE_PRIVATE);
		if (settingscb6.getBoolean("flag_cb6", true)) {
			//keep screen on
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);}
		//to use full screen without statusbar
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Requested before setContentView, which is the point where window features must already
		// be set.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		//add BACK button to actionbar
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(true);
		//retrieve FONT
		SharedPreferences font = getSharedPreferences("com.milenor.tabata.pro.font", Context.MODE_PRIVATE);
		// Asset path of the chosen font, with Roboto-Light as the default.
		String fontPath = font.getString("font", "fonts/Roboto-Light.ttf");
		Typeface FONT = Typeface.createFromAsset(getAssets(), fontPath);

		int titleId = getResources().getIdentifier("action_bar_title", "id", "android");
		TextView actionBarTitleView = (TextView) findViewById(titleId);
		actionBarTitleView.setAlpha(.5f);
		actionBarTitleView.setTypeface(FONT);
		actionBarTitleView.setTextSize(13);
		actionBarTitleView.setTextColor(Color.parseColor("#FFFFFF"));
		
		//set theme
		setTheme(R.style.Theme1);
		setContentView(R.layout.learnmore);
		
		// Looked up after setContentView, since these ids belong to the learnmore layout inflated
		// there.
		tv1 = (TextView) findViewById ( R.id.new1 );
		tv2 = (TextView) findViewById ( R.id.new2 );
		tv3 = (TextView) findViewById ( R.id.new3 );
		

		
		tv1.setTypeface(FONT);
		tv2.setTypeface(FONT);
		tv3.setTypeface(FONT);
		
		
		} 
	
	public boolean onOptionsItemSelected(MenuItem item) { 
		switch (item.getItemId()) { 
		case android.R.id.home:
			// Closes like back with the reverse animation, then still hands the item to super.
			super.onBackPressed();
			overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
			break; 
		} 
		return super.onOptionsItemSelected(item); 
	} 
	
	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {   
		int action = event.getAction();
		int keyCode1 = event.getKeyCode();
		switch (keyCode1) {  
		case KeyEvent.KEYCODE_BACK:   
		// Only the down event of the back key is consumed; every other key returns false.
		if (action == KeyEvent.ACTION_DOWN) {   
			super.onBackPressed();
			overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
	     	return true;   
			}  
	    break;  	
		}
		return false;
		} 
}
