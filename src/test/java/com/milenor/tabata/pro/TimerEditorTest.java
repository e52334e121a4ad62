/*
 * Drives the timer editor, Settings_Timer, under Robolectric. Each case starts Main, opens its
 * timer list and taps the edit icon of the first row. It then works the editor's wheels, plus and
 * minus buttons, dialogs and menu, and reads back labels and SharedPreferences. The helpers here
 * add touch, wheel and dialog steps to TimerListTest's helpers, which do the waiting and hand over
 * from one activity to the next. Each new activity is built from the intent its predecessor last
 * started, so steps must run in the order a user would take them. Stored values are read from the
 * "settings" file through MainTest.prefs, keyed by field name and timer number.
 */
package com.milenor.tabata.pro;

import static com.milenor.tabata.pro.MainTest.prefs;
import static com.milenor.tabata.pro.TimerListTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** The timer editor, opened from a row of the list that Main's menu opens. */
@RunWith(RobolectricTestRunner.class)
public class TimerEditorTest {

    /** Opens Main, its timer list, and the editor of the list's row {@code row}. */
    static Settings_Timer openEditor(int row) {
        // With fresh preferences the list holds one timer, id 0, so row 0 opens that timer and
        // every key read below ends in 0.
        Select_timer list = openList(MainTest.launch().get()).get();
        rows(list).getChildAt(row).findViewById(R.id.Image01).performClick();
        // The looper runs for 60 ms first, so anything the click posted has run before the list is
        // checked for finishing and its started intent is read.
        idle(60);
        assertTrue(list.isFinishing());
        return follow(list, Settings_Timer.class).get();
    }

    /**
     * Sends a press and a release 50 ms apart at the same point, in the view's own coordinates, so
     * it reads as a click and not a long press. The 100 ms idle then lets posted click handlers
     * and animations run.
     */
    static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(100);
    }

    static void tap(Activity activity, int id) {
        // The point (2, 2) lies just inside the top-left corner, which hits the view without
        // needing its size.
        tap(activity.findViewById(id), 2, 2);
    }

    /** Taps the lower part of a wheel, which turns it one step up, and lets it settle. */
    static void turn(Activity activity, int wheel) {
        View picker = activity.findViewById(wheel);
        tap(picker, picker.getWidth() / 2f, picker.getHeight() - 4);
        View decor = activity.getWindow().getDecorView();
        // NumberPicker moves its scroll animation forward in computeScroll, which runs while the
        // view tree is drawn. So after each wait the whole window is drawn into an off-screen
        // bitmap, letting the wheel reach and report its new value.
        for (int frame = 0; frame < 2; frame++) {
            idle(500);
            decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    static String text(Activity activity, int id) {
        // Looks up from the decor view, so ids anywhere in the window are found.
        return TimerListTest.text(activity.getWindow().getDecorView(), id);
    }

    /** Taps the extras icon and picks item {@code position} (notes, rep names, set names, groups). */
    static ListView extras(Activity editor, int position) {
        tap(editor, R.id.Image02);
        // The first dialogList is the chooser opened by the icon. Picking an item there opens a
        // second dialog, and the second dialogList call returns that dialog's list.
        dialogList().performItemClick(null, position, position);
        return dialogList();
    }

    static void dialogButton(int id) {
        // Acts only on the newest dialog, so it must follow the step that opened the intended
        // dialog.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    static EditText field(ListView list, int row) {
        // getChildAt counts only the rows the list has laid out, so the row must be among those
        // shown.
        return list.getChildAt(row).findViewById(R.id.text);
    }

    static View plusOrMinus(Activity editor, int panel, String sign) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches any text that contains the sign, ignoring case, and the first
        // match wins. If nothing matches, get(0) throws.
        editor.findViewById(panel).findViewsWithText(found, sign, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    @Test
    public void wheelsAndCountersChangeTheLabelsAndTheTotal() {
        Settings_Timer editor = openEditor(0);
        // The default total is 10 + 16 × (20 + 10) + 60 + 10 = 560 s, for the default 8 reps and 2
        // sets, as the steps below bear out.
        assertEquals("00:09:20", text(editor, R.id.textView12));
        int[][] phases = { // row, panel, minute wheel, second wheel, label
                {R.id.layout_01, R.id.layout_02, R.id.numberPicker1, R.id.numberPicker2, R.id.textView1},
                {R.id.layout_03, R.id.layout_04, R.id.numberPicker3, R.id.numberPicker4, R.id.textView2},
                {R.id.layout_05, R.id.layout_06, R.id.numberPicker5, R.id.numberPicker6, R.id.textView3},
                {R.id.layout_11, R.id.layout_12, R.id.numberPicker7, R.id.numberPicker8, R.id.textView4},
                {R.id.layout_13, R.id.layout_14, R.id.numberPicker11, R.id.numberPicker12, R.id.textView5}};
        String[] labels = {"01:11", "01:21", "01:11", "02:01", "01:11"};
        // Each pair of turns adds one minute and one second, 61 s, to a phase. The first, fourth
        // and fifth phases add 61 s to the total once. The second and third add 16 × 61 = 976 s,
        // once per rep in each set. So 00:09:20 becomes 00:10:21 and then 00:26:37.
        String[] totals = {"00:10:21", "00:26:37", "00:42:53", "00:43:54", "00:44:55"};
        for (int i = 0; i < phases.length; i++) {
            // Tapping the phase row opens its panel of wheels, checked visible before turn taps
            // inside a wheel's laid-out size.
            tap(editor, phases[i][0]);
            assertEquals(View.VISIBLE, editor.findViewById(phases[i][1]).getVisibility());
            turn(editor, phases[i][2]);
            turn(editor, phases[i][3]);
            assertEquals(labels[i], text(editor, phases[i][4]));
            assertEquals(totals[i], text(editor, R.id.textView12));
        }

        tap(editor, R.id.layout_07);
        // Row layout_07 opens the rep panel. One plus takes the default 8 reps to 9, shown in both
        // labels, and 100 more stop at 99.
        plusOrMinus(editor, R.id.layout_08, "+").performClick();
        assertEquals("9", text(editor, R.id.textView6));
        assertEquals("9", text(editor, R.id.textView13));
        for (int i = 0; i < 100; i++) {
            plusOrMinus(editor, R.id.layout_08, "+").performClick();
        }
        assertEquals("99", text(editor, R.id.textView6));
        tap(editor, R.id.layout_09);
        // Three minuses from the default 2 sets stop at 1 and go no lower.
        for (int i = 0; i < 3; i++) {
            plusOrMinus(editor, R.id.layout_10, "−").performClick();
        }
        assertEquals("1", text(editor, R.id.textView10));
        assertEquals("1", text(editor, R.id.textView14));
        // With one set the fourth phase, 02:01, drops out of the total, which is why the sum has
        // no 121 s term.
        assertEquals("04:13:10", text(editor, R.id.textView12)); // 71 + (81 + 71) * 99 + 71 s
    }

    @Test
    public void nameSportNotesAndRepAndSetNamesAreStored() {
        Settings_Timer editor = openEditor(0);
        tap(editor, R.id.Image01);
        // Picking a sport fills the name field in upper case. The field is then overwritten, and
        // only the save below stores the typed name with the sport and its icon name.
        dialogList().performItemClick(null, 67, 67); // running
        assertEquals("RUNNING", text(editor, R.id.et));
        ((EditText) editor.findViewById(R.id.et)).setText("MORNING RUN");

        ListView notes = extras(editor, 0);
        field(notes, 0).setText("easy pace");
        // OK writes the note at once, before the timer is saved. Emptying the note later removes
        // the key instead of storing a blank value.
        dialogButton(R.id.ok);
        assertEquals("easy pace", prefs("settings").getString("workout_notes0", null));
        field(extras(editor, 0), 0).setText("");
        dialogButton(R.id.ok);
        assertFalse(prefs("settings").contains("workout_notes0"));

        ListView reps = extras(editor, 1);
        // The rep-name list has one row per rep, 8 for the default timer. Keys join the timer
        // number and the row, so row 1 of timer 0 is reps_names01.
        assertEquals(8, reps.getCount());
        field(reps, 1).setText("Squats");
        dialogButton(R.id.ok);
        assertEquals("Squats", prefs("settings").getString("reps_names01", null));
        extras(editor, 1);
        // def removes the stored name and shows the default "Rep 2" again. cancel then closes the
        // dialog, yet the save below stores the shown default under the same key.
        dialogButton(R.id.def);
        assertFalse(prefs("settings").contains("reps_names01"));
        assertEquals("Rep 2", field(dialogList(), 1).getText().toString());
        dialogButton(R.id.cancel);

        ListView sets = extras(editor, 2);
        // There are two rows, one per set, keyed like the rep names: row 0 of timer 0 is
        // sets_names00.
        assertEquals(2, sets.getCount());
        field(sets, 0).setText("Warm");
        dialogButton(R.id.ok);
        assertEquals("Warm", prefs("settings").getString("sets_names00", null));

        // select4 saves the editor. Only now are the typed name, the sport and its icon name
        // stored.
        tap(editor, R.id.select4);
        assertEquals("MORNING RUN", prefs("settings").getString("name0", null));
        assertEquals("running", prefs("settings").getString("activity0", null));
        assertEquals("ic_running", prefs("settings").getString("settings_image_name0", null));
        assertEquals("Rep 2", prefs("settings").getString("reps_names01", null));
    }

    @Test
    public void twoCheckedGroupsStayCheckedAndBothFilterTheList() {
        Settings_Timer editor = openEditor(0);
        // Row 0, Group 1, starts checked. Unchecking it and checking rows 1 and 2 leaves two
        // groups, and the label joins them with a semicolon.
        ListView groups = extras(editor, 3);
        field(groups, 2).setText("Legs");
        groups.getChildAt(0).findViewById(R.id.checkBox).performClick(); // unchecks Group 1
        groups.getChildAt(1).findViewById(R.id.checkBox).performClick();
        groups.getChildAt(2).findViewById(R.id.checkBox).performClick();
        dialogButton(R.id.ok);
        assertEquals("Group 2;Legs", text(editor, R.id.textView16));

        groups = extras(editor, 3);
        for (int i = 0; i < 3; i++) {
            // Row 0 must read unchecked and rows 1 and 2 checked, the state set before OK.
            assertEquals(i > 0, ((CheckBox) groups.getChildAt(i).findViewById(R.id.checkBox)).isChecked());
        }
        dialogButton(R.id.def);
        tap(editor, R.id.select4);

        // Back in the list, a timer is added at the top. It belongs to neither checked group, so
        // each filter below hides row 0 and shows row 1, the edited timer.
        Select_timer list = follow(editor, Select_timer.class).get();
        clickText(list, list.getString(R.string.add_timer));
        // Filter rows 1 and 2 are the edited timer's two groups. For each pass, a box is clicked
        // only where its state differs, so exactly that one of the two is checked when OK is
        // pressed. Row 0 is left as shown.
        for (int group = 1; group <= 2; group++) {
            pressMenuItem(list, R.id.item2);
            ListView filter = dialogList();
            for (int i = 1; i <= 2; i++) {
                CheckBox box = filter.getChildAt(i).findViewById(R.id.checkBox);
                if (box.isChecked() != (i == group)) {
                    box.performClick();
                }
            }
            dialogButton(R.id.ok);
            assertEquals(View.GONE, rows(list).getChildAt(0).getVisibility());
            assertEquals(View.VISIBLE, rows(list).getChildAt(1).getVisibility());
        }
    }

    @Test
    public void aSavedPresetShowsInTheListAndMainRunsIt() {
        Settings_Timer editor = openEditor(0);
        // Menu item2 lists presets. Picking the first loads it straight into the editor's fields.
        pressMenuItem(editor, R.id.item2);
        dialogList().performItemClick(null, 0, 0);
        assertEquals("Classic Tabata 1x", text(editor, R.id.et));
        assertEquals("1", text(editor, R.id.textView10));
        assertEquals("00:04:20", text(editor, R.id.textView12));
        // Loading a preset only fills the editor. Nothing reaches the preferences until select4
        // saves it.
        assertFalse(prefs("settings").contains("sets0"));

        tap(editor, R.id.select4);
        assertTrue(editor.isFinishing());
        Select_timer list = follow(editor, Select_timer.class).get();
        View row = rows(list).getChildAt(0);
        // 00:04:20 is 10 + 8 × 30 + 10 = 260 s: the default sum with one set, so half the reps and
        // no break between sets.
        assertEquals("00:04:20", TimerListTest.text(row, R.id.select2));
        row.findViewById(R.id.mainrow).performClick();
        idle(60);
        Main main = follow(list, Main.class).get();
        assertEquals("Classic Tabata 1x", text(main, R.id.tv_name));
        assertEquals("00:04:20", text(main, R.id.tv_total));
        main.findViewById(R.id.tv_start).performClick();
        MainTest.seconds(259); // one set: no break, and the cool-down's last second
        assertTrue(MainTest.state(main).startsWith("Cool-down 1 "));
        // After 259 of the 260 s the run is in its last phase. One more second ends it, and the
        // start button reads START again.
        MainTest.seconds(1);
        assertEquals("START", text(main, R.id.tv_start));
    }

    @Test
    public void leavingWithoutSavingKeepsTheOldValues() {
        // Leaves the editor three ways after raising the rep count by one: select3, the toolbar's
        // home item and the back key. Each must finish the editor without writing reps0, so the
        // list still shows the old total.
        for (int way = 0; way < 3; way++) {
            Settings_Timer editor = openEditor(0);
            tap(editor, R.id.layout_07);
            plusOrMinus(editor, R.id.layout_08, "+").performClick();
            if (way == 0) {
                tap(editor, R.id.select3);
            } else if (way == 1) {
                editor.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
            } else {
                // onKeyDown must return true, meaning the editor handled back itself.
                assertTrue(editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
            }
            assertTrue(editor.isFinishing());
            Select_timer list = follow(editor, Select_timer.class).get();
            assertEquals("00:09:20", TimerListTest.text(rows(list).getChildAt(0), R.id.select2));
            assertFalse(prefs("settings").contains("reps0"));
        }
    }

    @Test
    public void infoOpensFromTheMenuAndComesBack() {
        Settings_Timer editor = openEditor(0);
        // Menu item3 opens Info on top without finishing the editor, so back in Info finishes only
        // Info.
        pressMenuItem(editor, R.id.item3);
        ActivityController<Info> info = follow(editor, Info.class);
        assertFalse(editor.isFinishing());
        assertTrue(info.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(info.get().isFinishing());
        assertFalse(editor.isFinishing());
    }
}
