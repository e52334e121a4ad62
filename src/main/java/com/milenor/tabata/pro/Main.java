/*
 * Runs interval workouts. A run is a list of timer ids read from preferences, and each timer is
 * expanded into phases (prepare, work, relax, break, cool down) from its own settings. A Handler
 * tick, posted once a second at absolute uptimes, lowers the phase and run counters, moves to the
 * next phase or timer, and refreshes the rings and the bound LocalService's notification. A phase
 * start plays an alarm, and each phase's last seconds play a tick or speak the count. Notification
 * buttons come back as local broadcasts into the same pause, start and stop paths as the screen
 * buttons, and each finished timer is written to the calendar provider.
 */
package com.milenor.tabata.pro;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.text.format.Time;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tyczj.extendedcalendarview.CalendarProvider;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * The launcher and workout screen: shows the timer to run (or the timers checked in the list) and
 * runs it, with its rings, sounds, spoken countdown and notification.
 */
public class Main extends Activity implements TextToSpeech.OnInitListener {

	/**
	 * Sound keys used in preference names. load_sounds preloads the alarm and the tick of each
	 * one.
	 */
	private static final String[] PHASES = { "pre", "wor", "rel", "bre", "coo" };

	private Context context;
	/**
	 * Typeface read from the path stored in the font preferences and applied to every text view
	 * and ring title.
	 */
	private Typeface FONT;
	private TextView tv_name, tv_total, tv_start, tv_stop;
	/**
	 * pb_phase counts down the current phase; pb_total fills as the whole run goes on.
	 */
	private CircularProgressBarC2 pb_phase;
	private CircularProgressBar pb_total;
	/**
	 * Runs tick on the main thread. Pause, stop and onDestroy halt a run by calling
	 * removeCallbacks(tick) on it.
	 */
	private final Handler handler = new Handler();

	/** The timer ids of the run, in the order they run. */
	private int[] ids;
	/**
	 * running is true from a start until stop_run; paused only has meaning while running is true.
	 */
	private boolean running = false, paused = false;
	/** Position in ids of the timer running, and position in phases of its phase. */
	private int timer_pos, phase_pos;
	/** Seconds left in the phase and in the whole run, and the whole run's length. */
	private int left, total_left, total_run;
	/** Uptime of the next second's tick. */
	private long next_tick;
	/**
	 * Name of the timer shown. ready sets it from the first id of the run, and start_timer sets it
	 * from the timer that is running.
	 */
	private String NAME;
	/**
	 * Phases of the running timer, rebuilt by load_phases for each timer of the run.
	 */
	private final ArrayList<Phase> phases = new ArrayList<>();

	/**
	 * Built in onCreate. load_sounds loads raw sounds into it, and play plays them.
	 */
	private SoundPool soundPool;
	/** SoundPool ids of the raw sounds loaded so far, by raw name. */
	private final HashMap<String, Integer> sound_ids = new HashMap<>();
	/**
	 * Player for a file the user chose. play releases the previous player before creating the
	 * next, and onDestroy releases the last one.
	 */
	private MediaPlayer mp;
	private TextToSpeech tts;
	/**
	 * Speech is used only after onInit has reported success; until then a spoken countdown stays
	 * silent.
	 */
	private boolean TTS_INIT = false;

	/**
	 * Set while bound to LocalService. It is null before the connection arrives and after a
	 * disconnect, so every notification update checks it first.
	 */
	private LocalService mService;
	/** False once the notification was dismissed: the service has then deleted its channel. */
	private boolean noti = true;

	/** One phase of a timer: its sound key (pre, wor, rel, bre, coo), length, text and colour. */
	private static class Phase {
		final String ph;
		/**
		 * Always above zero, because add_phase drops phases of zero or negative length.
		 */
		final int sec;
		final String name;
		/**
		 * A resolved colour int, not a resource id; add_phase resolves it once.
		 */
		final int color;

		Phase(String ph, int sec, String name, int color) {
			this.ph = ph;
			this.sec = sec;
			this.name = name;
			this.color = color;
		}
	}

	/**
	 * Runs once a second. When a phase reaches 0 the next phase (or timer) starts; otherwise the
	 * display and the countdown signal are updated.
	 */
	private final Runnable tick = new Runnable() {
		public void run() {
			left--;
			total_left--;
			// left reaching exactly 0 ends the phase. For example, a 20 s work phase shows 20 at
			// its start, ticks show 19 down to 1, and the 20th tick moves on, so 0 is never shown.
			if (left == 0) {
				phase_pos++;
				start_phase();
			} else {
				show();
				countdown();
			}
			// If start_phase ended the run through stop_run, running is now false and the chain
			// stops here instead of posting again.
			if (running && !paused) {
				next_second();
			}
		}
	};

	/**
	 * bindService returns before the connection exists, so onResume's first ready usually runs
	 * with mService still null and posts no notification. This callback fills that in.
	 */
	private final ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Only this process's LocalService is bound here; another binder leaves the
			// notification alone.
			if (service instanceof LocalService.LocalBinder) {
				mService = ((LocalService.LocalBinder) service).getService();
				// The ready notification names the timer on screen.
				if (!running) {
					ready();
				}
			}
		}

		public void onServiceDisconnected(ComponentName name) {
			// With mService null, show and ready skip the notification until the service connects
			// again.
			mService = null;
		}
	};

	/** The notification's buttons, sent by LocalService as local broadcasts. */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		public void onReceive(Context c, Intent intent) {
			String data = intent.getStringExtra("data");
			// Each command is checked against the current state, so a pause for a paused run or a
			// start for a running one is ignored. Start goes through onStartClicked, which either
			// starts a run or resumes one.
			if ("pause".equals(data) && running && !paused) {
				pause();
			} else if ("start".equals(data) && (!running || paused)) {
				onStartClicked(null);
			} else if ("stop".equals(data)) {
				stop_run();
			} else if ("dismiss".equals(data)) {
				// Cleared before stop_run, so that stop_run's ready call sends no new notification
				// after the dismissal.
				noti = false;
				stop_run();
			}
		}
	};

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
		// requestFeature must come before setContentView; the framework throws if content has
		// already been added.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		//retrieve FONT
		SharedPreferences font = getSharedPreferences("com.milenor.tabata.pro.font", Context.MODE_PRIVATE);
		// Roboto-Light from the assets is used unless another font path has been stored.
		String fontPath = font.getString("font", "fonts/Roboto-Light.ttf");
		FONT = Typeface.createFromAsset(getAssets(), fontPath);

		int titleId = getResources().getIdentifier("action_bar_title", "id", "android");
		TextView mActionBarTitleView = (TextView) findViewById(titleId);
		mActionBarTitleView.setAlpha(.5f);
		mActionBarTitleView.setTypeface(FONT);
		mActionBarTitleView.setTextSize(13);
		mActionBarTitleView.setTextColor(Color.parseColor("#FFFFFF"));

		//set theme
		setTheme(R.style.Theme1);
		setContentView(R.layout.main);

		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_total = (TextView) findViewById(R.id.tv_total);
		tv_start = (TextView) findViewById(R.id.tv_start);
		tv_stop = (TextView) findViewById(R.id.tv_stop);
		tv_name.setTypeface(FONT);
		tv_total.setTypeface(FONT);
		tv_start.setTypeface(FONT);
		tv_stop.setTypeface(FONT);
		tv_stop.setText(getString(R.string.main_stop).toUpperCase(Locale.US));

		pb_phase = (CircularProgressBarC2) findViewById(R.id.progress_phase);
		pb_total = (CircularProgressBar) findViewById(R.id.progress_total);
		// Stroke widths and text sizes are given in dp and converted to pixels for this screen's
		// density.
		pb_phase.setStroke(dp(10));
		pb_total.setStroke(dp(4));
		pb_phase.setTextSizeTitle(dp(72));
		pb_phase.setTextSizeSub(dp(20));
		pb_phase.setSubTypeface(FONT);
		pb_phase.setTitleTypeface(FONT);

		// Media usage, so the sounds follow the media volume.
		AudioAttributes attr = new AudioAttributes.Builder()
				.setUsage(AudioAttributes.USAGE_MEDIA)
				.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
				.build();
		// Up to five sounds may overlap, for example a tick still ringing when a phase alarm
		// starts.
		soundPool = new SoundPool.Builder().setMaxStreams(5).setAudioAttributes(attr).build();
		// Asks for a particular engine by package name. onInit reports later whether speech can be
		// used.
		tts = new TextToSpeech(context, this, "com.google.android.tts");

		// The receiver and the binding last for the whole activity and are both undone in
		// onDestroy.
		LocalBroadcastManager.getInstance(context).registerReceiver(mReceiver, new IntentFilter(LocalService.BROADCAST_ACTION));
		bindService(new Intent(context, LocalService.class), mConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * dp to pixels: value times the display density, so 10 dp is 20 px at a density of 2.0.
	 */
	private float dp(float value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	public void onResume() {
		super.onResume();
		// The timer list and the sound settings finish back to this screen, so what to run and
		// its sounds are read again each time, unless a run goes on.
		if (!running) {
			ready();
			load_sounds();
		}
	}

	public void onDestroy() {
		super.onDestroy();
		// Removed first, so that a pending second cannot fire after destruction and play through
		// the released pool or engine.
		handler.removeCallbacks(tick);
		LocalBroadcastManager.getInstance(context).unregisterReceiver(mReceiver);
		unbindService(mConnection);
		soundPool.release();
		tts.shutdown();
		if (mp != null) {
			mp.release();
		}
	}

	public void onInit(int status) {
		// Any status other than SUCCESS leaves the spoken countdown silent for this activity.
		TTS_INIT = status == TextToSpeech.SUCCESS;
	}

	/**
	 * The timers checked in the list (startarray) run one after another; with none checked, the
	 * timer in select_id runs alone.
	 */
	private void load_timers() {
		SharedPreferences sp = getSharedPreferences("com.milenor.tabata.pro.startarray", Context.MODE_PRIVATE);
		int arraysize = sp.getInt("arraysize", 0);
		if (arraysize > 0) {
			ids = new int[arraysize];
			for (int k = 0; k < arraysize; k++) {
				// A missing entry reads as timer id 0.
				ids[k] = sp.getInt("array" + k, 0);
			}
		} else {
			ids = new int[] { getSharedPreferences("com.milenor.tabata.pro", Context.MODE_PRIVATE).getInt("select_id", 0) };
		}

		// The run length is the sum of each timer's total from Select_timer.total_time_int; for
		// example, timers of 300 s and 420 s give a total_run of 720.
		total_run = 0;
		for (int ID : ids) {
			total_run = total_run + Select_timer.total_time_int(context, ID);
		}
		total_left = total_run;
		// The name shown is the first timer's, or "WORKOUT" if none is stored.
		NAME = getSharedPreferences("settings", Context.MODE_PRIVATE).getString("name" + ids[0], "WORKOUT");
	}

	/** Seconds as hh:mm:ss. */
	private String total_time_str(int sec) {
		// For example, 3725 s gives 3725/3600 = 1, 3725/60 % 60 = 2 and 3725 % 60 = 5, so
		// "01:02:05". Hours do not wrap, so 100 hours or more prints three digits.
		return String.format(Locale.US, "%02d:%02d:%02d", sec / 3600, sec / 60 % 60, sec % 60);
	}

	/** The phases of timer ID in the order they run, as Select_timer.total_time_int counts them. */
	private void load_phases(int ID) {
		SharedPreferences sp = getSharedPreferences("settings", Context.MODE_PRIVATE);
		int relax = sp.getInt("relax" + ID, 10);
		int reps = sp.getInt("reps" + ID, 8);
		int sets = sp.getInt("sets" + ID, 2);
		boolean RELAX_CB = sp.getBoolean("disablerelax" + ID, false);

		// phases is shared with tick and show, so it is emptied before the next timer's list is
		// built.
		phases.clear();
		add_phase("pre", sp.getInt("prepare" + ID, 10), getString(R.string.main_prepare), R.color.PB_3);
		for (int s = 0; s < sets; s++) {
			// Set and rep names are stored per index. The default is the speech_set or speech_rep
			// string followed by the 1-based number, so s = 1 gives number 2.
			String set_name = sp.getString("sets_names" + ID + s, getString(R.string.speech_set) + " " + (s + 1));
			for (int r = 0; r < reps; r++) {
				String rep_name = sp.getString("reps_names" + ID + r, getString(R.string.speech_rep) + " " + (r + 1));
				// Each work phase is named by its rep and then its set, for example "<rep word> 3,
				// <set word> 1" for r = 2 of s = 0 with default names.
				add_phase("wor", sp.getInt("workout" + ID, 20), rep_name + ", " + set_name, R.color.PB_2);
				// With disablerelax checked, the relax after each set's last rep is dropped. For
				// example, 8 reps give 7 relax phases per set instead of 8.
				if (!RELAX_CB || r < reps - 1) {
					add_phase("rel", relax, getString(R.string.main_relax), R.color.PB_1);
				}
			}
			// A break only goes between sets. The defaults (2 sets of 8 reps with relax) give 1 +
			// 2 × 16 + 1 + 1 = 35 phases.
			if (s < sets - 1) {
				add_phase("bre", sp.getInt("breake" + ID, 60), getString(R.string.main_break), R.color.PB_1);
			}
		}
		add_phase("coo", sp.getInt("cool" + ID, 10), getString(R.string.main_cool), R.color.PB_3);
	}

	/** A phase set to 0 s is left out. */
	private void add_phase(String ph, int sec, String name, int color) {
		if (sec > 0) {
			// color arrives as a resource id and is resolved to a colour int here, once per phase.
			phases.add(new Phase(ph, sec, name, ContextCompat.getColor(context, color)));
		}
	}

	/** The ready state: the run's first timer, its total time, empty rings. */
	private void ready() {
		// Reads the run again, so a list edited on another screen shows when the user comes back.
		load_timers();
		tv_name.setText(NAME);
		tv_total.setText(total_time_str(total_run));
		tv_start.setText(getString(R.string.start).toUpperCase(Locale.US));
		// An empty title and zero progress clear the rings left by the last run.
		pb_phase.setTitle("");
		pb_phase.setProgress(0);
		pb_total.setProgress(0);
		// noti is never set back to true here, so after a dismiss no further notification is sent.
		if (mService != null && noti) {
			mService.updateNoti(getString(R.string.app_name), getString(R.string.ready_for) + " " + NAME,
					R.drawable.ic_stat_play, R.drawable.ic_stat_play,
					getString(R.string.start).toUpperCase(Locale.US), getString(R.string.dismiss).toUpperCase(Locale.US),
					"start", "dismiss");
		}
	}

	/** Start: starts a run when ready, pauses a running one and resumes a paused one. */
	public void onStartClicked(View v) {
		if (!running) {
			// The list is read again so the run uses the current preferences, even if ready ran
			// before they changed.
			load_timers();
			running = true;
			timer_pos = 0;
			// Posted first, so that a run with nothing to run, stopped at once, removes it.
			next_tick = SystemClock.uptimeMillis();
			next_second();
			start_timer();
		} else if (paused) {
			paused = false;
			show();
			// Resuming counts from now, so a second cut short by the pause restarts as a full 1000
			// ms instead of finishing its remainder.
			next_tick = SystemClock.uptimeMillis();
			next_second();
		} else {
			pause();
		}
	}

	/** The seconds are counted from the start, so the time the ticks take does not add up. */
	private void next_second() {
		// Ticks due at 1000, 2000 and 3000 ms stay on those marks even when one handler run starts
		// 30 ms late.
		next_tick = next_tick + 1000;
		handler.postAtTime(tick, next_tick);
	}

	public void onStopClicked(View v) {
		stop_run();
	}

	private void pause() {
		// Set before show, so the button and the notification offer Start.
		paused = true;
		handler.removeCallbacks(tick);
		show();
	}

	/** Stop: back to the ready state. */
	private void stop_run() {
		// State is cleared before ready, so its button text and notification take the ready form.
		running = false;
		paused = false;
		handler.removeCallbacks(tick);
		ready();
	}

	private void start_timer() {
		int ID = ids[timer_pos];
		// The name is read per timer, so a list run shows each timer's own name in turn.
		NAME = getSharedPreferences("settings", Context.MODE_PRIVATE).getString("name" + ID, "WORKOUT");
		tv_name.setText(NAME);
		load_phases(ID);
		// Reset after load_phases, because phases has just been rebuilt for this timer.
		phase_pos = 0;
		start_phase();
	}

	/** Starts the phase at phase_pos with its alarm; past the last one the timer is finished. */
	private void start_phase() {
		// Checked before get, so phase_pos one past the end ends the timer instead of throwing. An
		// empty phase list, where every length is 0, ends the timer at once.
		if (phase_pos == phases.size()) {
			timer_finished(ids[timer_pos]);
			return;
		}
		Phase p = phases.get(phase_pos);
		// left starts at the full length; tick subtracts one before it compares with 0.
		left = p.sec;
		SharedPreferences sp = getSharedPreferences("com.milenor.tabata.pro", Context.MODE_PRIVATE);
		// The alarm defaults to "blank" for prepare and "alert" for the other phases. If the
		// stored name equals the mark passed as own, play opens the stored uri instead.
		play(sp.getString("uri_" + p.ph + "_sound_s", p.ph.equals("pre") ? "blank" : "alert"),
				sp.getString("uri_" + p.ph + "_sound_s_uri", ""), "88888");
		show();
		countdown();
	}

	/** Timer ID has run its last phase: it is logged, then the next timer of the list follows, or the run ends. */
	private void timer_finished(int ID) {
		log_workout(ID);
		timer_pos++;
		// For example, with ids {7, 8}: after 7 finishes timer_pos is 1 and timer 8 starts; after
		// 8 it is 2 and the run stops.
		if (timer_pos < ids.length) {
			start_timer();
		} else {
			stop_run();
		}
	}

	/**
	 * Logs a finished timer in the calendar as an entry of colour 1, at the time it ended, with its
	 * notes; the day and time are written as CalendarClass writes its reminders.
	 */
	private void log_workout(int ID) {
		SharedPreferences sp = getSharedPreferences("settings", Context.MODE_PRIVATE);
		// One clock reading serves every field, so the start, the end, the Julian day and the
		// shown hh:mm all agree.
		long ms = System.currentTimeMillis();
		Calendar now = Calendar.getInstance();
		now.setTimeInMillis(ms);
		DecimalFormat formatter = new DecimalFormat("00");
		// The Julian day uses the local zone offset in seconds, so a workout ending just after
		// local midnight falls on the new local day.
		int Julian = Time.getJulianDay(ms, TimeUnit.MILLISECONDS.toSeconds(TimeZone.getDefault().getOffset(ms)));
		ContentValues values = new ContentValues();
		values.put("color", 1);
		values.put("description", sp.getString("name" + ID, "WORKOUT"));
		// The "00" pattern pads each part, so 7:05 becomes "@07:05".
		values.put("location", "@" + formatter.format(now.get(Calendar.HOUR_OF_DAY)) + ":" + formatter.format(now.get(Calendar.MINUTE)));
		values.put("event", "" + (int) SystemClock.elapsedRealtime()); // a tag of its own, made as the reminders make theirs
		// The notes are stored per timer; an empty string is written when there are none.
		values.put("mTimer", sp.getString("workout_notes" + ID, ""));
		values.put("start", ms);
		values.put("start_day", Julian);
		// Start and end are the same instant: the entry marks when the timer ended, not how long
		// it ran.
		values.put("end", ms);
		values.put("end_day", Julian);
		getContentResolver().insert(CalendarProvider.CONTENT_URI, values);
	}

	/** Shows the phase's seconds left and name, the whole run's progress and time left. */
	private void show() {
		// Callers keep phase_pos inside phases; show is reached only while a run is going.
		Phase p = phases.get(phase_pos);
		pb_phase.setMax(p.sec);
		pb_phase.setProgress(left);
		pb_phase.setTitle(String.valueOf(left));
		pb_phase.setSubTitle(p.name);
		pb_phase.setProgressBarColor(p.color);
		pb_phase.setSubTitleColor(p.color);
		pb_total.setMax(total_run);
		// The total ring fills as seconds pass: a 720 s run with 600 s left shows 120 of 720.
		pb_total.setProgress(total_run - total_left);
		tv_total.setText(total_time_str(total_left));
		// The button names the action it would take: Start while paused, Pause while running.
		tv_start.setText(getString(paused ? R.string.start : R.string.main_pause).toUpperCase(Locale.US));

		if (mService != null && noti) {
			String stop = getString(R.string.main_stop).toUpperCase(Locale.US);
			// The notification's first button mirrors the screen button and sends "start" or
			// "pause" back to mReceiver; the second always sends "stop".
			if (paused) {
				mService.updateNoti(NAME + "  " + total_time_str(total_left), p.name + "  " + left,
						R.drawable.ic_stat_play, R.drawable.ic_stat_stop,
						getString(R.string.start).toUpperCase(Locale.US), stop, "start", "stop");
			} else {
				mService.updateNoti(NAME + "  " + total_time_str(total_left), p.name + "  " + left,
						R.drawable.ic_stat_pause, R.drawable.ic_stat_stop,
						getString(R.string.main_pause).toUpperCase(Locale.US), stop, "pause", "stop");
			}
		}
	}

	/** In the phase's last count_<ph> seconds, one countdown signal a second. */
	private void countdown() {
		// Called at a phase's start and at each later second, so a count of 5 signals at 5, 4, 3,
		// 2 and 1. A phase of 5 s or less also signals at its start.
		String ph = phases.get(phase_pos).ph;
		SharedPreferences sp = getSharedPreferences("com.milenor.tabata.pro", Context.MODE_PRIVATE);
		if (left <= sp.getInt("count_" + ph, 5)) {
			String name = sp.getString("uri_" + ph + "_tick_s", "tick");
			// The stored name "99999" selects speech instead of a sound. The remaining seconds are
			// spoken, queued after anything still being said.
			if (name.equals("99999")) {
				Bundle bun = new Bundle();
				bun.putInt(TextToSpeech.Engine.KEY_PARAM_STREAM, AudioManager.STREAM_MUSIC);
				// volsp is a percent: 80 gives a volume of 0.8, for speech and sounds alike.
				bun.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, sp.getInt("volsp", 100) / 100f);
				if (TTS_INIT) {
					tts.speak(String.valueOf(left), TextToSpeech.QUEUE_ADD, bun, null);
				}
			} else {
				// "77777" is the own-file mark for ticks, so a chosen file is played from its
				// stored uri.
				play(name, sp.getString("uri_" + ph + "_tick_s_uri", ""), "77777");
			}
		}
	}

	/** Loads every raw sound that Sound has stored for a phase ("blank" is off). */
	private void load_sounds() {
		SharedPreferences pref = getSharedPreferences("com.milenor.tabata.pro", Context.MODE_PRIVATE);
		for (String ph : PHASES) {
			String[] names = { pref.getString("uri_" + ph + "_sound_s", ph.equals("pre") ? "blank" : "alert"),
					pref.getString("uri_" + ph + "_tick_s", "tick") };
			for (String name : names) {
				// Names with no raw resource get 0 from getIdentifier and are skipped here.
				int res = getResources().getIdentifier(name, "raw", getPackageName());
				// Names already loaded are kept, so running this on every onResume loads each
				// sound only once.
				if (res != 0 && !name.equals("blank") && !sound_ids.containsKey(name)) {
					sound_ids.put(name, soundPool.load(context, res, 1));
				}
			}
		}
	}

	/** Plays a raw sound by name, or the file uri when name is the own-file mark. */
	private void play(String name, String uri, String own) {
		float vol = getSharedPreferences("com.milenor.tabata.pro", Context.MODE_PRIVATE).getInt("volsp", 100) / 100f;
		// The previous player is released before a new one is made, so only one chosen file plays
		// at a time.
		if (name.equals(own)) {
			if (mp != null) {
				mp.release();
			}
			// MediaPlayer.create returns null when the uri cannot be opened, for example an empty
			// stored uri, and the sound is then skipped.
			mp = MediaPlayer.create(context, Uri.parse(uri));
			if (mp != null) {
				mp.setVolume(vol, vol);
				mp.start();
			}
		} else if (sound_ids.containsKey(name)) {
			soundPool.play(sound_ids.get(name), vol, vol, 1, 0, 1f);
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		// Each item opens its screen with the same slide transition. Coming back reaches onResume,
		// which reloads the run when no run is going.
		switch (item.getItemId()) {
		case R.id.main_timers:
			Intent timers = new Intent(context, Select_timer.class);
			startActivity(timers);
			overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
			break;
		case R.id.main_sound:
			Intent sound = new Intent(context, Sound.class);
			startActivity(sound);
			overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
			break;
		case R.id.main_learnmore:
			Intent learnmore = new Intent(context, LearnMore.class);
			startActivity(learnmore);
			overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
			break;
		case R.id.main_hr:
			Intent hr = new Intent(context, Settings_Bluetooth.class);
			startActivity(hr);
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
