/*
 * Shows a workout reminder when started by the alarm receiver. It makes sure the notification
 * channel exists, posts a notification naming the workout from the "TEST" extra, plays a short
 * vibration, then stops itself. All of this happens within onStartCommand, so nothing is kept
 * between starts, and START_NOT_STICKY keeps the system from restarting the service.
 */
package com.milenor.tabata.pro;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.VibrationEffect;
import android.os.Vibrator;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import java.util.Locale;

public class AlarmService extends Service {
    /**
     * Channel identifier shared by initChannels and the notification builder; both must use the
     * same string or Android 8+ will not display the notification.
     */
    public static final String CHANNEL_ID = "com.milenor.tabata.pro.alarmservice.channelid";
    public AlarmService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // Runs on every start before the notification is built; recreating a channel that already
        // exists with the same ID is harmless.
        initChannels();
        String name = intent.getStringExtra("TEST");
        notification(name);
        // The reminder is posted and the vibration handed to the system, so the service is done.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @SuppressLint("DefaultLocale")
    private void notification(String title) {
        Intent mainIntent = new Intent(getApplicationContext(), Main.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Tapping the notification opens Main and reuses the top instance if it is already
        // showing. The fixed request code 12345 with FLAG_UPDATE_CURRENT means every reminder
        // shares one PendingIntent.
        PendingIntent pendingMainIntent = PendingIntent.getActivity(getApplicationContext(), 12345, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Fixed notification ID, so a new reminder replaces any earlier one still shown instead of
        // stacking.
        int id = 12;
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The text is the localized prompt followed by the workout name uppercased with the US
        // locale, so the name "legs" gives the prompt plus "LEGS!". Auto-cancel removes the
        // notification once it is tapped.
        Notification notification = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_stat_notification)
                .setColor(ContextCompat.getColor(this, R.color.PRIMARY_COLOR))
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(getResources().getString(R.string.ITS_TIME_FOR_WORKOUT) + title.toUpperCase(Locale.US) + "!")
                .setContentIntent(pendingMainIntent)
                .setWhen(0)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .build();

        if (mNotificationManager != null) {
            mNotificationManager.notify(id, notification);
        }

        vibrate();
    }

    private void vibrate() {
        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (v != null && v.hasVibrator()) {
            // Waveform timings in ms: start at once, then three 300 ms pulses separated by 200 ms
            // pauses, 1300 ms in all. Repeat index -1 plays the pattern only once.
            long[] pattern = {0, 300, 200, 300, 200, 300};
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                v.vibrate(VibrationEffect.createWaveform(pattern, -1));
            } else v.vibrate(pattern, -1);
        }
    }

    private void initChannels() {
        // Channels exist only from Android 8; low importance means the reminder is posted without
        // sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null)
                notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getResources().getString(R.string.app_name),
                        NotificationManager.IMPORTANCE_LOW));
        }
    }
}
