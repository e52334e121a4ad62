/*
 * Drives the Sound settings screen and the file picker it opens, then checks the preferences saved
 * on OK and what Main plays during a short workout. Each test starts from the media store rows
 * made in mediaStore. It launches Main, opens Sound from Main's menu with Main paused and stopped
 * below, and returns through ok, which revives that same Main controller. Helpers share the main
 * and pickerStart fields, so openSound must precede ok, and ownFilePicker must precede
 * leavePicker. Time advances only on the paused main looper via idle, while await also gives real
 * time to work done on other threads.
 */
package com.milenor.tabata.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import paul.arian.fileselector.FileSelectionActivity;

/** Sound settings and the audio-file picker, opened from Main's menu, and what Main then plays. */
@RunWith(RobolectricTestRunner.class)
public class SoundTest {

    /**
     * Key infixes for the five phase rows, used to build keys such as count_pre or
     * uri_coo_sound_s_uri.
     */
    private static final String[] PHASES = {"pre", "wor", "rel", "bre", "coo"};
    private File run, walk;
    /**
     * Set by openSound and used by ok; each openSound call launches a new Main and replaces this
     * controller.
     */
    private ActivityController<Main> main;
    /**
     * Set by ownFilePicker and read by leavePicker, which returns the result against this same
     * started intent.
     */
    private ShadowActivity.IntentForResult pickerStart;

    /**
     * Runs before each test. It creates fresh rows for run (120 s) and walk (60 s), and gives the
     * media player shadow a 60 s length for each path, so either file can be prepared by path.
     */
    @Before
    public void mediaStore() throws Exception {
        MediaStoreRows.install();
        run = MediaStoreRows.add("Music/Rock", "run.mp3", "Run", "Band", 120000);
        walk = MediaStoreRows.add("Music/Jazz", "walk.mp3", "Walk", "Trio", 60000);
        for (File song : new File[]{run, walk})
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /**
     * Sends a down then an up at (1, 1), so the press goes through dispatchTouchEvent and any
     * touch listener, not only the click listener.
     */
    static void tap(View v) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /**
     * Moves the paused main looper's clock forward by ms and runs every task due by then; idle(0)
     * runs only tasks already due.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper until what a worker thread does shows (at most 5 s). */
    static void await(Callable<Boolean> done) throws Exception {
        // Runs up to 500 rounds of 10 ms real sleep plus 10 ms of looper time, so a worker thread
        // gets real time and the results it posts get run. The final assert fails the test if done
        // is still false.
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            idle(10);
        }
        assertTrue(done.call());
    }

    /** The row at that position, scrolled into view. */
    static View row(ListView list, int position) {
        // setSelection scrolls the list, and idle(0) lets layout run so the row has a child view.
        // The child index is the position minus the first visible position; for example, position
        // 24 with row 20 first visible is child 4.
        list.setSelection(position);
        idle(0);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static void click(ListView list, int position) {
        // The row view is passed as the clicked view, and the position doubles as the item id.
        list.performItemClick(row(list, position), position, position);
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    static SharedPreferences common() {
        return MainTest.prefs("com.milenor.tabata.pro");
    }

    /** Launches Main and opens Sound from its menu; Main stays below. */
    private Sound openSound() {
        // A fresh Main on every call, so a test that opens Sound twice works with the second Main
        // afterwards.
        main = MainTest.launch();
        MainTest.pressMenuItem(main.get(), R.id.main_sound);
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(Sound.class.getName(), intent.getComponent().getClassName());
        // Pausing and stopping Main matches Sound covering it; ok runs the reverse steps.
        main.pause().stop();
        Sound sound = Robolectric.buildActivity(Sound.class, intent).setup().get();
        // Runs tasks Sound posted during setup before the test touches its views.
        idle(0);
        return sound;
    }

    /** Presses Sound's OK and returns to Main. */
    private Main ok(Sound sound) {
        tap(sound.findViewById(R.id.ok));
        // OK must finish Sound. Main then goes through restart, start and resume, as when Sound
        // closes over it.
        assertTrue(sound.isFinishing());
        return main.restart().start().resume().get();
    }

    /** The sound pool that Sound fills on its worker thread, once every tone is loaded. */
    private static ShadowSoundPool pool(Sound sound) throws Exception {
        // Sound's private fields are read by name: sp must exist and soundWhistleSport must hold a
        // nonzero load id. Renaming either field breaks this lookup.
        await(() -> ReflectionHelpers.getField(sound, "sp") != null
                && (int) ReflectionHelpers.getField(sound, "soundWhistleSport") != 0);
        return shadowOf(ReflectionHelpers.<SoundPool>getField(sound, "sp"));
    }

    private static ShadowSoundPool pool(Main main) {
        // There is no wait here, so callers read Main's pool only after a workout has run on the
        // looper.
        return shadowOf(ReflectionHelpers.<SoundPool>getField(main, "soundPool"));
    }

    private static ListView dialogList() {
        // The list of the most recently shown dialog; callers rely on it being the one just
        // opened.
        return ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
    }

    /** Taps a phase row (LinearLayout1: all phases) and picks ALARM SIGNAL (0) or COUNTDOWN SIGNAL (1). */
    private static ListView signalList(Sound sound, int rowId, int signal) {
        // The first click chooses alarm or countdown in the first dialog. The list fetched again
        // afterwards belongs to the dialog that choice opens.
        tap(sound.findViewById(rowId));
        click(dialogList(), signal);
        return dialogList();
    }

    /** Runs a timer of 2 s per phase (prepare, work, relax, cool-down) on Main. */
    private static void runWorkout(Main main) {
        // Nine seconds of looper time covers the four 2 s phases with one second to spare.
        MainTest.timer(0, "T", 2, 2, 2, 0, 2, 1, 1);
        main.findViewById(R.id.tv_start).performClick();
        MainTest.seconds(9);
    }

    @Test
    public void alarmForAllPhasesAndForOnePhaseWithPreviewIsWhatMainPlays() throws Exception {
        Sound sound = openSound();
        ShadowSoundPool preview = pool(sound);
        // Row 20 of the alarm list is TADA; choosing it under the all-phases row sets every phase
        // label.
        click(signalList(sound, R.id.LinearLayout1, 0), 20);
        for (int id : new int[]{R.id.select1, R.id.select2, R.id.select6}) assertEquals("TADA", text(sound.findViewById(id)));
        ListView alarms = signalList(sound, R.id.LinearLayout3, 0);
        // Image01 previews a row without choosing it, playing through Sound's own pool.
        row(alarms, 24).findViewById(R.id.Image01).performClick();
        assertTrue(preview.wasResourcePlayed(R.raw.whistle_double));
        click(alarms, 24);
        assertEquals("WHISTLE DOUBLE", text(sound.findViewById(R.id.select3)));
        // Once one phase differs, the all-phases label reads ---.
        assertEquals("---", text(sound.findViewById(R.id.select1)));

        Main main = ok(sound);
        assertEquals("whistle_double", common().getString("uri_wor_sound_s", null));
        assertEquals("tada", common().getString("uri_rel_sound_s", null));
        runWorkout(main);
        assertEquals(1, pool(main).getResourcePlaybacks(R.raw.whistle_double).size());
        // Work plays whistle_double once, and tada plays three times for prepare, relax and
        // cool-down. alert, the label shown before any choice, never plays.
        assertEquals(3, pool(main).getResourcePlaybacks(R.raw.tada).size());
        assertFalse(pool(main).wasResourcePlayed(R.raw.alert));
    }

    @Test
    public void countdownWithSpeechOrTickAndItsLengthIsHowMainCountsDown() throws Exception {
        // The shadow reports only languages added here as available, and the language await below
        // depends on that.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        Sound sound = openSound();
        TextToSpeech mainTts = ReflectionHelpers.getField(main.get(), "tts");
        ShadowSoundPool preview = pool(sound);
        // Sound's engine is created after Main's, so the latest instance differing from Main's is
        // Sound's.
        await(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != mainTts);
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // Success is reported by hand; the next await waits for Sound to set a language in
        // response.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        await(() -> tts.getCurrentLanguage() != null);

        // all phases: speech for 6 s; its preview speaks the count being edited
        ListView ticks = signalList(sound, R.id.LinearLayout1, 1);
        // Row 9 is the length editor. imageView2 raises the count from 5 to 6, then row 8's
        // preview must speak "6".
        row(ticks, 9).findViewById(R.id.imageView2).performClick();
        row(ticks, 8).findViewById(R.id.Image01).performClick();
        await(() -> "6".equals(tts.getLastSpokenText()));
        click(ticks, 8);
        for (int id : new int[]{R.id.select1_1, R.id.select2_1, R.id.select6_1})
            assertEquals("SPEECH  -  6s", text(sound.findViewById(id)));

        // prepare: CLICK, its 6 s made 1 s with − − − − − + −
        ticks = signalList(sound, R.id.LinearLayout2, 1);
        View editor = row(ticks, 9);
        assertEquals("6s", text(editor.findViewById(R.id.textView14)));
        // 6 minus five is 1, plus one is 2, minus one is 1, which gives the expected 1s.
        for (int i = 0; i < 5; i++) editor.findViewById(R.id.imageView1).performClick();
        editor.findViewById(R.id.imageView2).performClick();
        editor.findViewById(R.id.imageView1).performClick();
        assertEquals("1s", text(editor.findViewById(R.id.textView14)));
        row(ticks, 3).findViewById(R.id.Image01).performClick();
        assertTrue(preview.wasResourcePlayed(R.raw.click));
        click(ticks, 3);
        assertEquals("CLICK  -  1s", text(sound.findViewById(R.id.select2_1)));

        Main main = ok(sound);
        assertEquals("click", common().getString("uri_pre_tick_s", null));
        assertEquals(1, common().getInt("count_pre", 0));
        // Cool-down keeps the all-phases choice and its 6 s count, because only prepare was
        // changed afterwards.
        assertEquals("99999", common().getString("uri_coo_tick_s", null));
        assertEquals(6, common().getInt("count_coo", 0));
        // Main's own engine also needs a successful init by hand before the workout can speak.
        shadowOf(mainTts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        runWorkout(main);
        assertEquals(1, pool(main).getResourcePlaybacks(R.raw.click).size());
        // Prepare's 1 s count gives one click. Work, relax and cool-down each last only 2 s, so
        // their 6 s countdown speaks just 2 then 1.
        assertEquals(Arrays.asList("2", "1", "2", "1", "2", "1"), shadowOf(mainTts).getSpokenTextList());
    }

    @Test
    public void countdownLengthStaysWithin0And30() {
        Sound sound = openSound();
        ListView ticks = signalList(sound, R.id.LinearLayout1, 1);
        View editor = row(ticks, 9);
        // Six decrements from 5 overshoot 0 by one, which tests the floor. Thirty-one increments
        // from 0 overshoot 30 by one, which tests the ceiling.
        for (int i = 0; i < 6; i++) editor.findViewById(R.id.imageView1).performClick();
        assertEquals("0s", text(editor.findViewById(R.id.textView14)));
        for (int i = 0; i < 31; i++) editor.findViewById(R.id.imageView2).performClick();
        assertEquals("30s", text(editor.findViewById(R.id.textView14)));
        // the editor's own row keeps the dialog open; a signal commits the length to every phase
        click(ticks, 9);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        click(ticks, 2);
        // Row 2 is BEEP; break shows the 30 s length although it was never edited on its own.
        assertEquals("BEEP  -  30s", text(sound.findViewById(R.id.select5_1)));
        ok(sound);
        // The length reaches every phase's count key, not only the phase whose label was checked.
        for (String ph : PHASES) assertEquals(30, common().getInt("count_" + ph, 0));
    }

    /** Picks the own-file row of a signal list for that phase row; returns the picker it starts. */
    private FileSelectionActivity ownFilePicker(Sound sound, int rowId, int signal) {
        // Row 1 of a signal list is the own-file entry; with storage granted it starts the picker
        // for a result with request code 3.
        click(signalList(sound, rowId, signal), 1);
        pickerStart = shadowOf(sound).getNextStartedActivityForResult();
        assertEquals(3, pickerStart.requestCode);
        FileSelectionActivity picker = Robolectric.buildActivity(FileSelectionActivity.class, pickerStart.intent).setup().get();
        idle(0);
        // the focus the device gives the search field
        shadowOf(picker).setCurrentFocus(picker.getWindow().getCurrentFocus());
        return picker;
    }

    /** Presses the picker's OK or Cancel and hands its result back to Sound. */
    private void leavePicker(Sound sound, FileSelectionActivity picker, int buttonId) throws Exception {
        // await keeps the looper running until the picker finishes before its result code and data
        // are read.
        tap(picker.findViewById(buttonId));
        await(picker::isFinishing);
        // receiveResult matches the request through the started intent, so Sound gets its result
        // for request code 3.
        shadowOf(sound).receiveResult(pickerStart.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static void grantStorage() {
        // Without this grant, choosing an own file asks for storage instead of opening the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void ownAudioFileThroughThePickerIsWhatMainPlays() throws Exception {
        grantStorage();
        Sound sound = openSound();
        FileSelectionActivity picker = ownFilePicker(sound, R.id.LinearLayout4, 0);
        // Row 0 is Run, the first row by insertion order; clicking checks it.
        click(picker.findViewById(R.id.directorySelectionList), 0);
        leavePicker(sound, picker, R.id.ok);
        // The label shows the chosen title in upper case.
        assertEquals("RUN", text(sound.findViewById(R.id.select4)));

        Main main = ok(sound);
        Uri uri = Uri.fromFile(run);
        // Relax's signal key holds a marker value, and the file's URI is stored beside it under
        // the _uri key.
        assertEquals("88888", common().getString("uri_rel_sound_s", null));
        assertEquals(uri.toString(), common().getString("uri_rel_sound_s_uri", null));
        // A 500 ms length lets the player reach completion inside relax's 2 s.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(main, uri), new ShadowMediaPlayer.MediaInfo(500, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        runWorkout(main);
        // Exactly one player is created for the single relax alarm, on the stored URI.
        assertEquals(1, players.size());
        assertEquals(DataSource.toDataSource(main, uri), players.get(0).getDataSource());
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, players.get(0).getState());
    }

    @Test
    public void withSeveralFilesTheLastIsShownAndStoredForEveryPhase() throws Exception {
        grantStorage();
        Sound sound = openSound();
        FileSelectionActivity picker = ownFilePicker(sound, R.id.LinearLayout1, 0);
        // Checking all selects Run and Walk; the last one, Walk, is applied to every phase.
        tap(picker.findViewById(R.id.all));
        leavePicker(sound, picker, R.id.ok);
        int[] labels = {R.id.select2, R.id.select3, R.id.select4, R.id.select5, R.id.select6};
        for (int id : labels) assertEquals("WALK", text(sound.findViewById(id)));
        ok(sound);
        for (String ph : PHASES) assertEquals(Uri.fromFile(walk).toString(), common().getString("uri_" + ph + "_sound_s_uri", null));
    }

    @Test
    public void ownFileAsksForStorageFirstAndCancelOrNoFileChangesNothing() throws Exception {
        Sound sound = openSound();
        // With no permission yet, the own-file row asks for storage with request code 5 instead of
        // starting the picker.
        click(signalList(sound, R.id.LinearLayout2, 1), 1);
        // the last thing started is the storage request, not the picker
        assertEquals(5, shadowOf(sound).getNextStartedActivityForResult().requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(sound).getLastRequestedPermission().requestedPermissions[0]);

        grantStorage();
        // Cancel, and then OK with nothing checked, both leave prepare at its TICK 5 s default and
        // store no key.
        leavePicker(sound, ownFilePicker(sound, R.id.LinearLayout2, 1), R.id.can);
        leavePicker(sound, ownFilePicker(sound, R.id.LinearLayout2, 1), R.id.ok);
        assertEquals("TICK  -  5s", text(sound.findViewById(R.id.select2_1)));
        ok(sound);
        assertNull(common().getString("uri_pre_tick_s", null));
    }

    private static List<String> titles(FileSelectionActivity picker) {
        ListView list = picker.findViewById(R.id.directorySelectionList);
        List<String> titles = new ArrayList<>();
        // A hidden list yields no titles, so an empty result reads the same whether rows are gone
        // or the list is hidden.
        if (list.getVisibility() != View.VISIBLE) return titles;
        // Each row is scrolled into view before reading, so rows beyond the screen are read too.
        for (int i = 0; i < list.getCount(); i++) titles.add(text(row(list, i).findViewById(R.id.txt)));
        return titles;
    }

    @Test
    public void pickerSearchesFiltersPreviewsAndChecksAllOrNone() throws Exception {
        // Short lasts only 5 s and Gone's file is deleted at once, so neither may appear.
        MediaStoreRows.add("Music/Jazz", "beep.mp3", "Short", "Trio", 5000);
        MediaStoreRows.add("Music/Gone", "gone.mp3", "Gone", "Band", 90000).delete();
        grantStorage();
        FileSelectionActivity picker = ownFilePicker(openSound(), R.id.LinearLayout1, 0);
        ListView list = picker.findViewById(R.id.directorySelectionList);
        // only files that exist and last longer than 5 s, with their artist, folder and length
        assertEquals(Arrays.asList("Run", "Walk"), titles(picker));
        View first = row(list, 0);
        assertEquals("Band", text(first.findViewById(R.id.txt1)));
        assertEquals("Rock", text(first.findViewById(R.id.txt2)));
        // 120000 ms reads as 00:02:00, and the folder shows only its last path part.
        assertEquals("00:02:00", text(first.findViewById(R.id.txt3)));

        // search by title (the filter's first entry), then by folder
        Spinner filter = picker.findViewById(R.id.spinner);
        EditText search = picker.findViewById(R.id.editText);
        // The 300 ms idles give posted search work time to run. Searching jazz by title finds
        // nothing, while by folder (entry 2) it finds Walk.
        idle(300);
        search.setText("jazz");
        assertEquals(new ArrayList<String>(), titles(picker));
        filter.setSelection(2);
        idle(300);
        assertEquals(Arrays.asList("Walk"), titles(picker));
        search.setText("");

        // checking a row plays it, unchecking it stops it
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        click(list, 1);
        // Checking a row creates a player on that row's path; await waits for it to reach STARTED.
        await(() -> players.size() == 1 && players.get(0).getState() == ShadowMediaPlayer.State.STARTED);
        assertEquals(DataSource.toDataSource(walk.getPath()), players.get(0).getDataSource());
        click(list, 1);
        // Unchecking returns that same player to IDLE rather than creating another.
        assertEquals(ShadowMediaPlayer.State.IDLE, players.get(0).getState());

        TextView all = picker.findViewById(R.id.all);
        tap(all);
        // The all toggle checks every row and switches its label to none; a second tap reverses
        // both.
        assertTrue(list.isItemChecked(0) && list.isItemChecked(1));
        assertEquals(picker.getString(R.string.fileselector_none), text(all));
        tap(all);
        assertEquals(0, list.getCheckedItemCount());
        assertEquals(picker.getString(R.string.fileselector_all), text(all));
    }

    @Test
    public void volumeSliderSetsThePreviewsAndMainsVolume() throws Exception {
        Sound sound = openSound();
        ShadowSoundPool preview = pool(sound);
        SeekBar bar = sound.findViewById(R.id.seekBar1);
        TextView caption = sound.findViewById(R.id.tv_stat77);
        assertEquals(100, bar.getProgress());
        // x lies 40% of the way across the track between the paddings, so the drag sets progress
        // to 40 of 100.
        float x = bar.getPaddingLeft() + 0.4f * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, 1, 0));
        // While dragging, the caption shows the percentage; on release it returns to the
        // Sound_volume text.
        assertEquals("40%", text(caption));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, 1, 0));
        assertEquals(sound.getString(R.string.Sound_volume), text(caption));

        row(signalList(sound, R.id.LinearLayout3, 0), 2).findViewById(R.id.Image01).performClick();
        // The preview plays at 40 / 100 = 0.4 of full volume.
        assertEquals(0.4f, preview.getResourcePlaybacks(R.raw.alert).get(0).leftVolume, 0.001f);
        // The dialog is closed without choosing, so only the volume changes before OK.
        ShadowDialog.getLatestDialog().dismiss();
        Main main = ok(sound);
        // 40 is stored as volsp, and Main then plays alert at the same 0.4.
        assertEquals(40, common().getInt("volsp", 0));
        runWorkout(main);
        assertEquals(0.4f, pool(main).getResourcePlaybacks(R.raw.alert).get(0).leftVolume, 0.001f);
    }

    @Test
    public void switchIsStoredOnOk() {
        Sound sound = openSound();
        SwitchCompat option = sound.findViewById(R.id.checkBox1);
        assertFalse(option.isChecked());
        option.performClick();
        ok(sound);
        // The switch goes to the separate Settings_global file as flag_sw4, and a new Sound shows
        // it checked.
        assertTrue(MainTest.prefs("com.milenor.tabata.pro.Settings_global").getBoolean("flag_sw4", false));
        assertTrue(((SwitchCompat) openSound().findViewById(R.id.checkBox1)).isChecked());
    }

    @Test
    public void cancelUpAndBackLeaveWithoutSaving() {
        // way 0 is Cancel, 1 the Up button, and 2 the back key. Each must finish with the back
        // animation and leave both preference files empty.
        for (int way = 0; way < 3; way++) {
            Sound sound = openSound();
            click(signalList(sound, R.id.LinearLayout3, 0), 3);
            ((SwitchCompat) sound.findViewById(R.id.checkBox1)).performClick();
            if (way == 0) tap(sound.findViewById(R.id.cancel));
            if (way == 1) sound.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
            if (way == 2) assertTrue(sound.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
            assertTrue(sound.isFinishing());
            assertEquals(R.anim.activity_back_in, shadowOf(sound).getPendingTransitionEnterAnimationResourceId());
            assertTrue(common().getAll().isEmpty());
            assertTrue(MainTest.prefs("com.milenor.tabata.pro.Settings_global").getAll().isEmpty());
            // A fresh Sound still shows ALERT for work, so the unsaved choice of row 3 was
            // dropped.
            assertEquals("ALERT", text(openSound().findViewById(R.id.select3)));
        }
    }

    @Test
    public void okSavesAndTheScreenShowsTheChoicesWhenOpenedAgain() {
        Sound sound = openSound();
        // Row 0 of the alarm list is OFF, stored as blank; row 7 of the countdown list is TOCK.
        click(signalList(sound, R.id.LinearLayout6, 0), 0);
        click(signalList(sound, R.id.LinearLayout5, 1), 7);
        ok(sound);
        assertEquals("blank", common().getString("uri_coo_sound_s", null));
        assertEquals("tock", common().getString("uri_bre_tick_s", null));
        sound = openSound();
        assertEquals("OFF", text(sound.findViewById(R.id.select6)));
        assertEquals("TOCK  -  5s", text(sound.findViewById(R.id.select5_1)));
        // The all-phases countdown reads --- once break differs, and untouched relax still shows
        // ALERT.
        assertEquals("---", text(sound.findViewById(R.id.select1_1)));
        assertEquals("ALERT", text(sound.findViewById(R.id.select4)));
    }

    @Test
    public void speechFailureOffersTheSpeechEngine() throws Exception {
        Sound sound = openSound();
        TextToSpeech mainTts = ReflectionHelpers.getField(main.get(), "tts");
        await(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != mainTts);
        // An init error must bring up the tts_info alert, whose positive button opens the speech
        // engine's store page.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.ERROR);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(sound.getString(R.string.tts_info), text(shadowOf(dialog).getView()));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals("market://details?id=com.google.android.tts",
                shadowOf(sound).getNextStartedActivity().getData().toString());
    }
}
