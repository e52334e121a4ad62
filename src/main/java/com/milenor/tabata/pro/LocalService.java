/*
 * Runs as a foreground service that shows one ongoing notification with two buttons and turns taps
 * on those buttons into in-app broadcasts. onCreate reads the selected workout name, creates the
 * channel and posts the first notification with start and dismiss buttons. A bound client gets the
 * service through LocalBinder and calls updateNoti to replace the title, text and both buttons.
 * Each button is a PendingIntent that starts this service again with an action built from a
 * suffix; onStartCommand matches that action and broadcasts the suffix as the "data" extra.
 * Dismiss, unbinding and destruction all cancel the notification and stop the service.
 */
package com.milenor.tabata.pro;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class LocalService extends Service {

	/**
	 * Channel id shared by initChannels, both notification builders and the channel deletion in
	 * the dismiss and unbind paths.
	 */
	public static final String CHANNEL_ID= "com.milenor.tabata.pro.channelid";
	/**
	 * Action of the one intent used for every local broadcast; receivers tell commands apart by
	 * its "data" extra.
	 */
	public static final String BROADCAST_ACTION= "com.milenor.tabata.pro";
	
	/**
	 * Every onBind returns this same binder instance.
	 */
	private final IBinder mBinder = new LocalBinder();
	/**
	 * Built once in onCreate and reused; each putExtra overwrites "data", so a broadcast carries
	 * only the command just set.
	 */
	private Intent mIntent;
	/**
	 * Read once in onCreate and used only in the text of the first notification; updateNoti takes
	 * its text from the caller.
	 */
	private String NAME;

	/**
	 * In-process binder, so a bound client can call updateNoti on this instance directly.
	 */
	public class LocalBinder extends Binder
	{
		public LocalService getService()
		{
			// Return this instance of LocalService so clients can call public methods
			return LocalService.this;
		}
	}

	@SuppressLint({ "NewApi", "LongLogTag" })
	@Override
	public void onCreate()
	{
		super.onCreate();
		Log.d("LocalService","onCreate");

		mIntent = new Intent(BROADCAST_ACTION);
		
		// The selected id from one preferences file picks the key in another, e.g. select_id 3
		// reads "name3" from "settings"; a missing key gives "WORKOUT".
		SharedPreferences prefs = getApplicationContext().getSharedPreferences("com.milenor.tabata.pro", Context.MODE_PRIVATE);
		int select_id = prefs.getInt("select_id",0);
			 	 
		SharedPreferences preferences = getApplicationContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
	    NAME = preferences.getString("name"+select_id, "WORKOUT");
	    
	    // On API 26 and up the channel has to exist before createNotification posts on CHANNEL_ID,
	    // so this call comes first.
	    initChannels();
	    createNotification();
	}

	@SuppressLint({ "NewApi", "LongLogTag" })
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		Log.d("LocalService","onDestroy");

		// Clear the notification if needed
		NotificationManager manager = (NotificationManager)getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
		if (manager != null)
			manager.cancel(200279);
		if (manager != null) {
			manager.cancel(200278); //delete old
		}
		// Passing true also removes the foreground notification.
		this.stopForeground(true);
		this.stopSelf() ;
	}

	@SuppressLint("NewApi")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		//return the required to make the service sticky,e.g. runs until manually stopped
		//Your service will be restarted with a null Intent as soon as there are enough free resources

		String action = null;
		// A sticky restart delivers a null intent, which leaves action null, so no branch runs and
		// the service just stays started.
		if (intent != null)
			action = intent.getAction();
		Log.d("LocalService","onStartCommand "+action);

		// Button taps arrive as "com.milenor.tabata.pro." plus the suffix that
		// getPendingIntentservice appends.
		if (action != null && action.equals("com.milenor.tabata.pro.pause")) 
		{ 
			Log.i("LocalService","pause");
			
			// Pause, stop and start only relay the command; the service and its notification keep
			// running.
			mIntent.putExtra("data","pause");
			LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(mIntent);
		}
		else if (action != null && action.equals("com.milenor.tabata.pro.stop")) 
		{ 
			Log.i("LocalService","stop");

			mIntent.putExtra("data","stop");
			LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(mIntent);
		}
		else if (action != null && action.equals("com.milenor.tabata.pro.start")) 
		{ 
			Log.i("LocalService","start");

			mIntent.putExtra("data","start");
			LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(mIntent);
		}
		else if (action != null && action.equals("com.milenor.tabata.pro.dismiss")) 
		{ 
			Log.i("LocalService","dismiss");

			// The dismiss command is broadcast before teardown, so receivers still hear it.
			mIntent.putExtra("data","dismiss");
			LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(mIntent);
			 
			NotificationManager manager = (NotificationManager)getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
			if (manager != null)
				manager.cancel(200279);
			if (manager != null) {
				manager.cancel(200278); //delete old
			}
				
			// The channel of a foreground notification can't be deleted, so the service leaves
			// the foreground first.
			this.stopForeground(true);
			 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				 if (manager != null)
			         manager.deleteNotificationChannel(CHANNEL_ID);
			 }

			this.stopSelf() ;
		}

		// START_STICKY asks the system to recreate the service after it is killed, calling this
		// method again with a null intent.
		return START_STICKY;
	}

	@Override
	public boolean onUnbind(Intent intent) 
	{
		Log.i("LocalService","onUnbind");
		
		// When the client unbinds, the notification, its channel and the service are all removed,
		// the same teardown as dismiss.
		NotificationManager mgr = (NotificationManager)getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
		if (mgr != null) {
			mgr.cancel(200279);
		}
		if (mgr != null) {
			mgr.cancel(200278);  //delete old
		}
  	    stopForeground(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			if (mgr != null) {
				mgr.deleteNotificationChannel(CHANNEL_ID);
			}
		}
  	    
 		stopSelf() ;
		// Returning true asks the system to call onRebind instead of onBind when a client binds
		// again later.
		return true;
	} 


	/** method for clients */

	@Override
	public IBinder onBind(Intent intent) 
	{
		Log.d("LocalService","onBind");		
		return mBinder;
	}

	private void initChannels() {
		// Channels exist only from API 26; older versions post without one.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			return;
		}
		NotificationManager notificationManager = (NotificationManager)getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
		// IMPORTANCE_LOW keeps the channel silent; the app name is its user-visible label.
		NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getResources().getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
		if (notificationManager != null) {
			notificationManager.createNotificationChannel(channel);
		}
	}
	
	@SuppressLint({ "NewApi", "DefaultLocale" })
	private void createNotification()
	{
		// Request codes 20 and 21 are the button slots that updateNoti refills.
		NotificationCompat.Action action_start = new NotificationCompat.Action.Builder(R.drawable.ic_stat_play, getApplicationContext().getResources().getString(R.string.start).toUpperCase(),
				getPendingIntentservice("start",20,PendingIntent.FLAG_UPDATE_CURRENT)).build();
		NotificationCompat.Action action_dismiss = new NotificationCompat.Action.Builder(R.drawable.ic_stat_play, getApplicationContext().getResources().getString(R.string.dismiss).toUpperCase(), 
				getPendingIntentservice("dismiss",21,PendingIntent.FLAG_UPDATE_CURRENT)).build();


		NotificationCompat.Builder notificationCompat = new NotificationCompat.Builder(getApplicationContext(), LocalService.CHANNEL_ID);
		notificationCompat.setSmallIcon(R.drawable.ic_stat_notification);
		notificationCompat.setColor(ContextCompat.getColor(getApplicationContext(), R.color.PRIMARY_COLOR));

		notificationCompat.setContentTitle(getApplicationContext().getResources().getString(R.string.app_name));
		notificationCompat.setContentText(getApplicationContext().getResources().getString(R.string.ready_for)+ " "+NAME);
		notificationCompat.setContentIntent(getPendingIntentActivity(PendingIntent.FLAG_UPDATE_CURRENT));
		notificationCompat.setPriority(NotificationCompat.PRIORITY_LOW);

		// updateNoti rebuilds the notification often under the same id, so this keeps those
		// updates from alerting again.
		notificationCompat.setOnlyAlertOnce(true);

		notificationCompat.addAction(action_start);
		notificationCompat.addAction(action_dismiss);

		// Id 200279 is the one updateNoti reposts under and the cancel calls remove.
		this.startForeground(200279, notificationCompat.build());

		Log.d("LocalService","createNotification");
	}
	
	/**
	 * Rebuilds the whole notification from the caller's values; action1 and action2 are suffixes
	 * for getPendingIntentservice, and the string "null" leaves that button with no intent.
	 */
	public void updateNoti(String title, String description,int icon1,int icon2, String text1, String text2, String action1, String action2)
	{
		Log.d("LocalService","updateNoti");

		NotificationCompat.Action action_pause = new NotificationCompat.Action.Builder(icon1, text1,getPendingIntentservice(action1,20, PendingIntent.FLAG_UPDATE_CURRENT)).build();
		NotificationCompat.Action action_stop = new NotificationCompat.Action.Builder(icon2, text2, getPendingIntentservice(action2,21, PendingIntent.FLAG_UPDATE_CURRENT)).build();

		NotificationCompat.Builder notificationCompat = new NotificationCompat.Builder(getApplicationContext(),LocalService.CHANNEL_ID);
		notificationCompat.setSmallIcon(R.drawable.ic_stat_notification);
		notificationCompat.setColor(ContextCompat.getColor(getApplicationContext(), R.color.PRIMARY_COLOR));

		notificationCompat.setContentTitle(title);
		notificationCompat.setContentText(description);
		notificationCompat.setContentIntent(getPendingIntentActivity(PendingIntent.FLAG_UPDATE_CURRENT));
		notificationCompat.setOnlyAlertOnce(true);

		notificationCompat.addAction(action_pause);
		notificationCompat.addAction(action_stop);

		NotificationManager manager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
		if (manager != null)
			manager.notify(200279, notificationCompat.build());
	}
	
	@SuppressLint("NewApi")
	private PendingIntent getPendingIntentActivity(int flag)
	{
		Intent notificationIntent = new Intent(this.getApplicationContext(), Main.class);
		
		// SINGLE_TOP delivers the tap to an existing Main on top of its task instead of stacking a
		// new one.
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return PendingIntent.getActivity(this, 5, notificationIntent, flag );
	}
	
	@SuppressLint("NewApi")
	private PendingIntent getPendingIntentservice(String action,int pos,int flag)
	{ 
		// action must not be null; the literal string "null" is the marker for a button without a
		// PendingIntent.
		if (action.equals("null")) return null;
		
		Intent notificationIntent = new Intent(this.getApplicationContext(), LocalService.class);
		// E.g. suffix "pause" becomes "com.milenor.tabata.pro.pause", which onStartCommand
		// matches.
		notificationIntent.setAction("com.milenor.tabata.pro."+action);
		
		// getService makes a tap call onStartCommand of this service rather than open an activity.
		return PendingIntent.getService(this,pos, notificationIntent,flag);
	}
}
