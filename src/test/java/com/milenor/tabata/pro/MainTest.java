/*
 * Launches Main as the launcher would, with a real LocalService bound to it. Main is then driven
 * by clicks, menu presses and notification actions, while the paused main looper is stepped whole
 * seconds at a time. Timers are written straight into the settings preferences before launch, so
 * each test picks its own phase lengths. run() samples the screen once per second, and expected()
 * builds the same strings from a list of phases. Notification buttons are pressed by handing each
 * action's saved intent to the service's onStartCommand.
 */
package com.milenor.tabata.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.Menu;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Main as the launcher starts it: the timer it shows, its runs, sounds, notification and menu. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

    /**
     * Set by every launch() and used by pressNotification(), so after a second launch, presses
     * reach only the newest service.
     */
    static LocalService service;

    /** Starts Main the way the launcher does (the activity that answers MAIN / LAUNCHER), with LocalService to bind. */
    static ActivityController<Main> launch() {
        Application app = RuntimeEnvironment.getApplication();
        // create() runs onCreate, and Main's bindService then receives this instance's binder.
        service = Robolectric.buildService(LocalService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocalService.class), service.onBind(null));
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Resolving through the package manager checks that the manifest marks Main as the MAIN /
        // LAUNCHER activity.
        ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
        assertEquals(Main.class.getName(), info.activityInfo.name);
        ActivityController<Main> main = Robolectric.buildActivity(Main.class,
                launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name)).setup();
        // Runs the tasks already due on the paused main looper before the test reads the screen.
        seconds(0);
        return main;
    }

    static void seconds(int n) {
        // Advances the looper clock by n seconds and runs every task due by then; n = 0 only
        // flushes what is already posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(n));
    }

    static String text(Main main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    static SharedPreferences prefs(String name) {
        // Mode 0 is MODE_PRIVATE.
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
    }

    static void timer(int id, String name, int prepare, int work, int relax, int breake, int cool, int reps, int sets) {
        // Every key ends with the timer id, so timer(7, ...) fills slot 7. commit() writes
        // synchronously, before Main reads the keys.
        prefs("settings").edit().putString("name" + id, name).putInt("prepare" + id, prepare).putInt("workout" + id, work)
                .putInt("relax" + id, relax).putInt("breake" + id, breake).putInt("cool" + id, cool)
                .putInt("reps" + id, reps).putInt("sets" + id, sets).commit();
    }

    /** Opens Main's options menu and presses the item with that id. */
    static void pressMenuItem(Main main, int id) {
        // PopupMenu needs an anchor view, and tv_name serves that purpose; Main fills the menu
        // itself.
        Menu menu = new PopupMenu(main, main.findViewById(R.id.tv_name)).getMenu();
        main.onCreateOptionsMenu(menu);
        main.onOptionsItemSelected(menu.findItem(id));
    }

    /** What the screen shows: the phase ring's subtitle, title and colour, and the total time left. */
    static String state(Main main) {
        CircularProgressBarC2 ring = main.findViewById(R.id.progress_phase);
        // The ring's colour paint and subtitle are private, so they are read by reflection, and
        // the colour is compared as an int.
        int color = ReflectionHelpers.<Paint>getField(ring, "mProgressColorPaint").getColor();
        // Gives strings such as "Prepare 3 <colour int> 00:00:35", the same form that expected()
        // builds.
        return ReflectionHelpers.getField(ring, "mSubTitle") + " " + ring.getTitle() + " " + color + " " + text(main, R.id.tv_total);
    }

    /** Presses START and records the screen once a second until the run is over. */
    static List<String> run(Main main) {
        // Sampling happens before each second passes, so the first entry is the screen right after
        // START.
        main.findViewById(R.id.tv_start).performClick();
        List<String> shown = new ArrayList<>();
        // The run is over once the button reads START again. The 100-sample limit stops a run that
        // never ends from hanging the test.
        while (!text(main, R.id.tv_start).equals("START") && shown.size() < 100) {
            shown.add(state(main));
            seconds(1);
        }
        return shown;
    }

    /** The screen, second by second, of phases given as name, seconds, colour resource. */
    static List<String> expected(Object... phases) {
        // Phase lengths sit at the odd indices, and their sum is what the total shows in the first
        // second.
        int total = 0;
        for (int i = 1; i < phases.length; i += 3) {
            total += (Integer) phases[i];
        }
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < phases.length; i += 3) {
            int color = ContextCompat.getColor(RuntimeEnvironment.getApplication(), (Integer) phases[i + 2]);
            // left and total fall together. For example, expected("Work", 2, c) gives "Work 2 c
            // 00:00:02" and then "Work 1 c 00:00:01", and never a line showing 0.
            for (int left = (Integer) phases[i + 1]; left > 0; left--, total--) {
                // The hour field is fixed text, so only totals under an hour can be expressed.
                shown.add(phases[i] + " " + left + " " + color + " " + String.format("00:%02d:%02d", total / 60, total % 60));
            }
        }
        return shown;
    }

    @Test
    public void startsOnTheDefaultTimerAndItsMenuOpensLearnMore() {
        Main main = launch().get();
        TextView title = main.findViewById(main.getResources().getIdentifier("action_bar_title", "id", "android"));
        assertEquals(0.5f, title.getAlpha(), 0f);
        // With no stored timer, Main shows the WORKOUT default, which totals 9 min 20 s.
        assertEquals("WORKOUT", text(main, R.id.tv_name));
        assertEquals("00:09:20", text(main, R.id.tv_total));
        // the ring's title (the seconds left) is drawn larger than its subtitle (the phase)
        CircularProgressBarC2 ring = main.findViewById(R.id.progress_phase);
        assertTrue(ReflectionHelpers.<Paint>getField(ring, "mTitlePaint").getTextSize()
                > ReflectionHelpers.<Paint>getField(ring, "mSubtitlePaint").getTextSize());

        ShadowActivity shadow = shadowOf(main);
        pressMenuItem(main, R.id.main_learnmore);
        assertEquals(LearnMore.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertEquals(R.anim.activity_in, shadow.getPendingTransitionEnterAnimationResourceId());
    }

    @Test
    public void runsEveryPhaseInOrderWithItsLength() {
        // Two reps in each of two sets. The phases add up to 3 + 4 + 2 + 4 + 2 + 5 + 4 + 2 + 4 + 2
        // + 3 = 35 s.
        timer(0, "HIIT", 3, 4, 2, 5, 3, 2, 2);
        // Names stored for timer 0's second rep and second set change only those labels; the first
        // rep and set keep "Rep 1" and "Set 1".
        prefs("settings").edit().putString("reps_names01", "Burpees").putString("sets_names01", "Round B").commit();
        Main main = launch().get();
        // Prepare and cool-down share one colour, work has another, and relax and break share a
        // third.
        int P = R.color.PB_3, W = R.color.PB_2, R1 = R.color.PB_1;
        assertEquals(expected("Prepare", 3, P, "Rep 1, Set 1", 4, W, "Relax", 2, R1, "Burpees, Set 1", 4, W, "Relax", 2, R1,
                "Break", 5, R1, "Rep 1, Round B", 4, W, "Relax", 2, R1, "Burpees, Round B", 4, W, "Relax", 2, R1,
                "Cool-down", 3, P), run(main));
        // Once the run ends, the total shows the full length again.
        assertEquals("00:00:35", text(main, R.id.tv_total));

        // Relax disabled: the relax before the break and before the cool-down is left out.
        prefs("settings").edit().putBoolean("disablerelax0", true).commit();
        // A new launch builds a new Main that reads the changed flag.
        main = launch().get();
        assertEquals(expected("Prepare", 3, P, "Rep 1, Set 1", 4, W, "Relax", 2, R1, "Burpees, Set 1", 4, W,
                "Break", 5, R1, "Rep 1, Round B", 4, W, "Relax", 2, R1, "Burpees, Round B", 4, W,
                "Cool-down", 3, P), run(main));
    }

    @Test
    public void leavesOutPhasesOfNoSeconds() {
        // Only work has seconds, so 1 rep in 2 sets gives two 2-second work phases.
        timer(0, "HIIT", 0, 2, 0, 0, 0, 1, 2);
        Main main = launch().get();
        int W = R.color.PB_2;
        assertEquals(expected("Rep 1, Set 1", 2, W, "Rep 1, Set 2", 2, W), run(main));

        // A timer with nothing to run ends as soon as it starts.
        timer(0, "HIIT", 0, 0, 0, 0, 0, 1, 2);
        main = launch().get();
        // The list is empty because the button already reads START right after the click.
        assertEquals(Arrays.asList(), run(main));
        seconds(2);
        // Two seconds later the total is still zero, so no phase started late.
        assertEquals("00:00:00", text(main, R.id.tv_total));
    }

    @Test
    public void runsTheListedTimersOneAfterTheOther() {
        // LEGS totals 2 + 3 + 1 + 2 = 8 s and ARMS 1 + 2 + 1 + 1 = 5 s; each has one rep, one set
        // and no break.
        timer(7, "LEGS", 2, 3, 1, 0, 2, 1, 1);
        timer(8, "ARMS", 1, 2, 1, 0, 1, 1, 1);
        // select_id makes slot 7 the timer shown at launch.
        prefs("com.milenor.tabata.pro").edit().putInt("select_id", 7).commit();
        ActivityController<Main> controller = launch();
        Main main = controller.get();
        assertEquals("LEGS", text(main, R.id.tv_name));
        assertEquals("00:00:08", text(main, R.id.tv_total));

        // The timer list checks two timers and finishes back to Main.
        prefs("com.milenor.tabata.pro.startarray").edit().putInt("arraysize", 2).putInt("array0", 8).putInt("array1", 7).commit();
        // Taking the activity through pause, stop, restart, start and resume makes Main read the
        // list. It then shows the first listed timer and the sum of both timers, 5 + 8 = 13 s.
        controller.pause().stop().restart().start().resume();
        assertEquals("ARMS", text(main, R.id.tv_name));
        assertEquals("00:00:13", text(main, R.id.tv_total));

        main.findViewById(R.id.tv_start).performClick();
        // Four seconds into ARMS the screen has passed Prepare 1, Work 2, Work 1 and Relax 1, and
        // now shows Cool-down 1.
        seconds(4);
        assertEquals("ARMS", text(main, R.id.tv_name));
        assertTrue(state(main).startsWith("Cool-down 1 "));
        // The run moves on to LEGS without another click, and the total now counts only what is
        // left.
        seconds(1);
        assertEquals("LEGS", text(main, R.id.tv_name));
        assertTrue(state(main).startsWith("Prepare 2 "));
        assertEquals("00:00:08", text(main, R.id.tv_total));
        // After LEGS's 8 s the list is done, and Main returns to the first listed timer.
        seconds(8);
        assertEquals("START", text(main, R.id.tv_start));
        assertEquals("ARMS", text(main, R.id.tv_name));
    }

    @Test
    public void playsTheStoredSoundsAndSpeaksTheCountdown() {
        // The phases add up to 3 + 2 + 2 + 2 = 9 s with no break, so the seconds(9) call below
        // covers the whole run.
        timer(0, "HIIT", 3, 2, 2, 0, 2, 1, 1);
        // volsp 40 becomes a playback volume of 0.4, and count_pre 2 limits Prepare's countdown to
        // its last 2 s.
        prefs("com.milenor.tabata.pro").edit().putInt("volsp", 40)
                .putString("uri_pre_tick_s", "digital").putInt("count_pre", 2)
                .putString("uri_wor_sound_s", "whistle_short").putString("uri_wor_tick_s", "blank")
                .putString("uri_rel_sound_s", "88888").putString("uri_rel_sound_s_uri", "file:///sdcard/own.mp3")
                .putString("uri_rel_tick_s", "99999").commit();
        Uri own = Uri.parse("file:///sdcard/own.mp3");
        // Registers a 500 ms duration with no preparation delay for the file, so the shadow player
        // can play it to the end within the run.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), own),
                new ShadowMediaPlayer.MediaInfo(500, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Collects every MediaPlayer created, to find the one that plays the file.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        Main main = launch().get();
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The test reports a successful engine start to Main's listener itself, before the run
        // begins.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);

        main.findViewById(R.id.tv_start).performClick();
        seconds(9);
        // Main's private soundPool field is used so that playbacks through it can be counted by
        // resource.
        ShadowSoundPool pool = shadowOf(ReflectionHelpers.<android.media.SoundPool>getField(main, "soundPool"));
        // Prepare: no alarm (off before anything is stored), its countdown for its last 2 s at 40 %.
        assertFalse(pool.wasResourcePlayed(R.raw.blank));
        // Two ticks, one for each of Prepare's last 2 s.
        assertEquals(2, pool.getResourcePlaybacks(R.raw.digital).size());
        assertEquals(0.4f, pool.getResourcePlaybacks(R.raw.digital).get(0).leftVolume, 0.001f);
        // Work: its alarm, and its countdown set to off.
        assertEquals(1, pool.getResourcePlaybacks(R.raw.whistle_short).size());
        // Relax: the own file as alarm, the countdown spoken.
        assertEquals(1, players.size());
        assertEquals(DataSource.toDataSource(RuntimeEnvironment.getApplication(), own), shadowOf(players.get(0)).getDataSource());
        // The file lasts 500 ms, so it has finished well before the run ends.
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, shadowOf(players.get(0)).getState());
        // The countdown covers Relax's 2 s, spoken from 2 down to 1.
        assertEquals(Arrays.asList("2", "1"), tts.getSpokenTextList());
        // Cool-down, with nothing stored: alert, and a tick a second for its 2 s.
        assertEquals(1, pool.getResourcePlaybacks(R.raw.alert).size());
        assertEquals(2, pool.getResourcePlaybacks(R.raw.tick).size());
    }

    @Test
    public void pausesResumesAndStopsFromTheScreen() {
        Main main = launch().get();
        TextView start = main.findViewById(R.id.tv_start);
        start.performClick();
        seconds(2);
        // While a run is going, the start button reads PAUSE, and pressing it pauses the run.
        assertEquals("PAUSE", start.getText().toString());
        start.performClick();
        seconds(5);
        // Prepare starts at 10, so after 2 s it shows 8, and five paused seconds leave it there.
        assertEquals("Prepare 8 ", state(main).substring(0, 10));
        assertEquals("START", start.getText().toString());
        start.performClick();
        seconds(1);
        // Resuming continues from 8, not from the start of the phase.
        assertEquals("Prepare 7 ", state(main).substring(0, 10));
        main.findViewById(R.id.tv_stop).performClick();
        assertEquals("START", start.getText().toString());
        // STOP resets the total to the full 9 min 20 s, and nothing advances after that.
        assertEquals("00:09:20", text(main, R.id.tv_total));
        seconds(3);
        assertEquals("00:09:20", text(main, R.id.tv_total));
    }

    /** Presses the notification's action as the system does: its intent goes to LocalService. */
    static void pressNotification(String title) {
        NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Every notification check in this class looks the notification up under this same id.
        Notification notification = shadowOf(nm).getNotification(200279);
        for (Notification.Action action : notification.actions) {
            if (action.title.toString().equals(title)) {
                // The action's PendingIntent is unwrapped to its saved intent and handed to the
                // service with flags 0 and startId 1.
                service.onStartCommand(shadowOf(action.actionIntent).getSavedIntent(), 0, 1);
                // Runs what the service posted in response before the caller checks anything.
                seconds(0);
                return;
            }
        }
        // The message lists the actions that are present, so a missing title is easy to spot.
        throw new AssertionError("no " + title + " in " + Arrays.toString(notification.actions));
    }

    @Test
    public void theFirstNotificationStartsARunAndDismissRemovesIt() {
        Main main = launch().get();
        // The notification shown at launch already carries START, so a run can begin without
        // touching the screen.
        pressNotification("START");
        seconds(1);
        assertEquals("Prepare 9 ", state(main).substring(0, 10));

        // A new launch creates a new service, so the next press goes to that service's
        // notification.
        main = launch().get();
        pressNotification("DISMISS");
        assertEquals("START", text(main, R.id.tv_start));
        // DISMISS cancels the notification completely.
        assertNull(shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(200279));
    }

    @Test
    public void theServicesOwnFirstNotificationOpensMainAndHasItsButtons() {
        // Created with no activity at all, the service's onCreate alone posts the notification.
        service = Robolectric.buildService(LocalService.class).create().get();
        Notification n = shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(200279);
        assertEquals(Main.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        // Button order is START then DISMISS, and each button carries its own action string.
        assertEquals("com.milenor.tabata.pro.start", shadowOf(n.actions[0].actionIntent).getSavedIntent().getAction());
        assertEquals("com.milenor.tabata.pro.dismiss", shadowOf(n.actions[1].actionIntent).getSavedIntent().getAction());
    }

    @Test
    public void pausesResumesAndStopsFromTheNotification() {
        Main main = launch().get();
        main.findViewById(R.id.tv_start).performClick();
        seconds(1);
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The title joins the timer name and the total left with two spaces; the text joins the
        // phase and its seconds left the same way.
        assertEquals("WORKOUT  00:09:19", shadowOf(nm).getNotification(200279).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Prepare  9", shadowOf(nm).getNotification(200279).extras.getString(Notification.EXTRA_TEXT));
        pressNotification("PAUSE");
        seconds(3);
        // Paused from the notification, the screen stays on Prepare 9 for all three seconds.
        assertEquals("Prepare 9 ", state(main).substring(0, 10));
        pressNotification("START");
        seconds(1);
        assertEquals("Prepare 8 ", state(main).substring(0, 10));
        pressNotification("STOP");
        assertEquals("START", text(main, R.id.tv_start));
        // After STOP, the notification switches to the ready text, which names the timer.
        assertEquals("Ready for WORKOUT", shadowOf(nm).getNotification(200279).extras.getString(Notification.EXTRA_TEXT));

        // From the ready notification: start a run, and dismiss stops it.
        pressNotification("START");
        seconds(2);
        assertEquals("Prepare 8 ", state(main).substring(0, 10));
        // An intent built directly with the dismiss action also stops a running timer.
        service.onStartCommand(new Intent(main, LocalService.class).setAction("com.milenor.tabata.pro.dismiss"), 0, 1);
        seconds(0);
        assertEquals("START", text(main, R.id.tv_start));
        // The total is back to the full length once the run is stopped.
        assertEquals("00:09:20", text(main, R.id.tv_total));
    }
}
