/*
 * Starts an update check when the app starts, unless the "flag_sw7" setting is false. Three
 * seconds after onCreate a background task reads the version text from the app's store page with
 * Jsoup, and onPostExecute compares it with the installed versionName through value(). When the
 * online version is higher, the update dialog is shown on the activity that getActivity finds, but
 * only once the "zaehler_ver_save" countdown is at zero. Pressing "later" sets that countdown to
 * 2, so the next two checks that see a newer version skip the dialog.
 */
package com.milenor.tabata.pro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder3;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class VersionClass extends Application {
	
	/**
	 * Set in doInBackground and read in onPostExecute, which AsyncTask runs after the background
	 * step ends.
	 */
	private String currentVersion;
	
	@Override
	public void onCreate() {
		super.onCreate();
		SharedPreferences prefs = this.getSharedPreferences("com.milenor.tabata.pro.Settings_global", Context.MODE_PRIVATE);
		
		// A missing setting counts as true, so the check is on by default.
		if ( prefs.getBoolean("flag_sw7",true) ) 
		{

			// The Handler is created on the main thread, so the task is started there after 3000
			// ms.
			Handler handler = new Handler(); 
			handler.postDelayed(new Runnable() { 
				@Override
				public void run() { 
					new GetVersionCode().execute();
				} 
			}, 3000); 
		}
	}
	
	/** Compares the installed version with the one shown on the Google Play website. */
	private class GetVersionCode extends AsyncTask<Void, String, String> {

        @Override
        protected String doInBackground(Void... voids) {
        	currentVersion = getPackageVersionName(getBaseContext());
            // Stays empty if the page can't be fetched or parsed; onPostExecute treats empty as no
            // information.
            String newVersion = "";

            try {
	             Document document = Jsoup
	              .connect("https://play.google.com/store/apps/details?id=" + getPackageName() + "&hl=de")
          			.timeout(30000)
          			.userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
          			.referrer("http://www.google.com")
          			.get();
	            if (document != null) 
		            {  
		            	Elements elements = document.select("div[itemprop=softwareVersion]");
		            	if (elements != null) 
		            	{
		            		// ownText takes only the element's own text, not that of its child
		            		// elements.
		            		newVersion = elements.first().ownText();
		            	}
	            	}           	
 
            } catch (Exception e) { 
            	return newVersion; 
            }
            return newVersion;
        }

        @Override
        protected void onPostExecute(String onlineVersion) {
            super.onPostExecute(onlineVersion);

            // Also skips the comparison when the installed version reads as 0, e.g. an empty or
            // non-numeric versionName.
            if ((onlineVersion != null && !onlineVersion.isEmpty()) && (value(currentVersion) != 0)) 
            {
                // E.g. online "1.2.10" gives 10210 and installed "1.2.9" gives 10209, so the
                // update counts as newer.
                if (value(onlineVersion) > value(currentVersion)) 
                {
                	SharedPreferences prefs = getSharedPreferences("com.milenor.tabata.pro", MODE_PRIVATE);                	
                	// With counter 0 the dialog shows and 0 is written back; with 2 it falls to 1
                	// and then 0 over two checks. The dialog is not modal to this code, so a later
                	// tap on "later" stores 2 after this write.
                	int counter = prefs.getInt("zaehler_ver_save",0);
                	
                	Activity mActivity = getActivity();
					//show the dialog only once the counter has run down
                	if (counter < 1)
                	{
						update_dialog(mActivity);
                	}
                	else counter--;

					SharedPreferences.Editor ed = prefs.edit();
					ed.putInt("zaehler_ver_save",counter );
					ed.apply();                                     
                	
					//Update is on Google Play available
                }
            }
            Log.d("update","currentversion "+currentVersion+"onlineversion "+onlineVersion);
        }
    }
	

	
	private long value(String string) 
	{
		// Splits on the last dot and recurses, e.g. "1.2.10" gives (1 * 100 + 2) * 100 + 10 =
		// 10210; a part that doesn't parse counts as 0, and parts of 100 or more carry into the
		// part before.
		string = string.trim();
	    if( string.contains( "." )){
	        final int index = string.lastIndexOf( "." );
	        return value( string.substring( 0, index ))* 100 + value( string.substring( index + 1 ));
	    } else {
	        try {
				return Long.parseLong( string );
			}
			catch (NumberFormatException ce)
			{
				return 0;
			}
	    }
	}
	
	/**
	 * Returns an empty string when the package can't be found.
	 */
	public static String getPackageVersionName(Context context) {
		PackageManager manager = context.getPackageManager();
		String version = "";
		try {
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			version = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}
	
	@SuppressLint("NewApi")
	private void update_dialog(final Activity activity)
	{
		// A null activity, e.g. none currently resumed, means no dialog.
		if (activity == null) return;


		SharedPreferences fontpath = getSharedPreferences("com.milenor.tabata.pro.font",MODE_PRIVATE);
		// The font asset path comes from preferences, with Roboto-Light as the default.
		String path = fontpath.getString("font", "fonts/Roboto-Light.ttf");
		Typeface font = Typeface.createFromAsset(getAssets(), path);

		final NiftyDialogBuilder3 dialogBuilder = NiftyDialogBuilder3.getInstance(activity);
		dialogBuilder.toDefaultIcons();
		
		final Drawable drawable;
		// From API 21 the theme-aware overload is used, with no theme.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			drawable = getResources().getDrawable(R.drawable.ic_launcher, null);
		} else {
			drawable = getResources().getDrawable(R.drawable.ic_launcher);
		}
		dialogBuilder
		.withTitle(null)
		.withTitleColor(ContextCompat.getColor(this, R.color.PRIMARY_TEXT))
		.withMessage(getString(R.string.update))	
		.withMessageColor(ContextCompat.getColor(this, R.color.PRIMARY_TEXT))
		.withDialogColor(ContextCompat.getColor(this, R.color.PRIMARY_COLOR))
		.withIcon1(drawable)
		.withDuration(1000)
		.withEffect(Effectstype.Slidetop)
		.withButton1Text(getApplicationContext().getResources().getString(R.string.later))
        .withButton2Text(getApplicationContext().getResources().getString(R.string.ok))
		.isCancelableOnTouchOutside(false)
		.withTypeface(font)
		.setButton1Click(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				SharedPreferences preferences =getSharedPreferences("com.milenor.tabata.pro", Context.MODE_PRIVATE);
				SharedPreferences.Editor ed = preferences.edit();
				// A countdown of 2 makes the next two checks that see a newer version skip the
				// dialog.
				ed.putInt("zaehler_ver_save",2 );
				ed.apply();

				dialogBuilder.dismiss();
			}
		})
		.setButton2Click(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// The market scheme asks the store app to open this package's page.
				Intent browse=new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=com.milenor.tabata.pro"));
				activity.startActivity(browse);
				dialogBuilder.dismiss();
			}
		})	
		.show();
	}
	
	/**
	 * Reads the platform's ActivityThread through reflection: it invokes currentActivityThread,
	 * takes its mActivities map, and returns the first record whose paused field is false. Each
	 * reflection failure is printed and then leads to null or to the next record.
	 */
	public static Activity getActivity() {
		Class activityThreadClass = null;
		try {
			activityThreadClass =
					Class.forName("android.app.ActivityThread");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		Object activityThread = null;
		try {
			Method m = activityThreadClass.getMethod("currentActivityThread");
			// The method is static, so it is invoked with a null receiver.
			activityThread = m.invoke(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Field activitiesField = null;
		try {
			activitiesField = activityThreadClass.getDeclaredField("mActivities");
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		if (activitiesField != null) {
			activitiesField.setAccessible(true);
		}
		Map activities = null;
		try {
			activities = (Map) activitiesField.get(activityThread);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		if (activities == null)
			return null;

		for (Object activityRecord : activities.values()) {
			Class activityRecordClass = activityRecord.getClass();
			Field pausedField = null;
			try {
				pausedField = activityRecordClass.getDeclaredField("paused");
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
			if (pausedField != null) {
				pausedField.setAccessible(true);
			}
			try {
				// A record whose paused flag is false is treated as the activity in front, and its
				// activity field is returned.
				if (pausedField != null && !pausedField.getBoolean(activityRecord)) {
					Field activityField = activityRecordClass.getDeclaredField("activity");
					activityField.setAccessible(true);
					return (Activity) activityField.get(activityRecord);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
