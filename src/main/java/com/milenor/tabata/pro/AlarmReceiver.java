/*
 * Handles a workout reminder alarm. Each broadcast starts AlarmService to show the reminder and
 * passes the workout name along. When the intent carries a positive day interval, the receiver
 * re-arms that same intent so the reminder repeats. The intent's extras and its request code from
 * "TAG" travel unchanged into the next alarm, which is what keeps the chain going.
 */
package com.milenor.tabata.pro;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.format.DateUtils;
import android.util.Log;

public class AlarmReceiver extends BroadcastReceiver {
	public AlarmReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("AlarmReceiver", "onReceive");
		String name = intent.getStringExtra("NAME");
		int id = intent.getIntExtra("TAG", 0);
		// A missing extra yields 0, which makes this alarm one-shot with no rescheduling.
		final long interval = intent.getIntExtra("INTERVAL", 0);

		Intent service = new Intent(context, AlarmService.class);
		service.putExtra("TEST", name);
		context.startService(service);

		// Repeating reminder: schedule the next alarm in `interval` days
		if(interval > 0){
			setAlarm(context, interval, id, intent);
		}
	}

    private void setAlarm(Context context, long interval, int id, Intent intent) {
		// Cancels any pending alarm with the same intent and request code first, so a stale alarm
		// of the same identity does not stay queued alongside the new one.
		cancelAlarmManager(context, intent, id);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// Android 6+ gets an exact alarm that also fires in Doze, KitKat+ uses setExact because
		// set() became inexact there, and older versions use plain set(). For example, an interval
		// of 7 gives now + 7 × 86,400,000 = 604,800,000 ms.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (interval * DateUtils.DAY_IN_MILLIS), pendingIntent);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (interval * DateUtils.DAY_IN_MILLIS), pendingIntent);
		} else {
			alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (interval * DateUtils.DAY_IN_MILLIS), pendingIntent);
		}
	}

	public void cancelAlarmManager(Context context, Intent intent, int id) {
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if (alarmManager != null) {
			alarmManager.cancel(pendingIntent);
		}
	}
}
