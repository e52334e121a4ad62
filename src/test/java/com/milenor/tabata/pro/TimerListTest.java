/*
 * Exercises Select_timer, the list of stored timers, and holds helpers shared with TimerEditorTest
 * for running the looper, firing menu items, handing over between activities and reading dialogs.
 * Each case seeds the "settings" preferences through MainTest.prefs, launches Main and opens the
 * list from its menu. It then checks row texts, stored keys, and what Main shows and runs. In
 * "settings", timers are keyed by field name and timer id. The "com.milenor.tabata.pro" file holds
 * the row count in views and the picked timer in select_id. The ".startarray" file holds the
 * queued ids in arraysize and arrayN.
 */
package com.milenor.tabata.pro;

import static com.milenor.tabata.pro.MainTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The timer list, opened from Main's menu: rows, add, copy, delete, drag, check, start, run one, group filter. */
@RunWith(RobolectricTestRunner.class)
public class TimerListTest {

    static void idle(int ms) {
        // idleFor moves the paused main looper's clock forward and runs everything that falls due
        // within ms; no real time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void pressMenuItem(Activity activity, int id) {
        // The PopupMenu serves only as a source of a real Menu. The activity fills it in
        // onCreateOptionsMenu, and the item goes straight to onOptionsItemSelected. If the
        // activity added no item with that id, findItem gives null.
        Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.findItem(id));
    }

    /** Starts the activity that {@code from} started last, checking its class. */
    static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> to) {
        // getNextStartedActivity removes the intent from the queue, so each started activity can
        // be followed only once. It gives null when nothing was started, which then fails on
        // getComponent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(to.getName(), intent.getComponent().getClassName());
        // setup runs create, start, resume and the rest of the usual start-up with that same
        // intent, as a system launch would.
        return Robolectric.buildActivity(to, intent).setup();
    }

    static ActivityController<Select_timer> openList(Main main) {
        pressMenuItem(main, R.id.main_timers);
        return follow(main, Select_timer.class);
    }

    static ViewGroup rows(Activity list) {
        // parentView holds one child per timer, in list order, and each child's id is the timer
        // id.
        return list.findViewById(R.id.parentView);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String names(Activity list) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < rows(list).getChildCount(); i++) {
            // Joins the names with commas and no trailing one, for example WORKOUT,LEGS.
            names.append(text(rows(list).getChildAt(i), R.id.select1)).append(i + 1 < rows(list).getChildCount() ? "," : "");
        }
        return names.toString();
    }

    static ListView dialogList() {
        // The looper runs for 10 ms so anything posted to show the dialog has run before the
        // latest dialog is read.
        idle(10);
        return ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
    }

    static void clickText(Activity activity, String label) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        // Clicks the first view whose text contains the label, ignoring case; if none is found,
        // get(0) throws.
        found.get(0).performClick();
    }

    /** Long-presses the row's name and returns the copy/delete dialog's list. */
    static ListView longPress(View row) {
        row.findViewById(R.id.mainrow).performLongClick();
        return dialogList();
    }

    /** Drags the row by its handle (the row itself) down by {@code dy} pixels, through the window. */
    static void drag(Activity list, View row, float dy) {
        int[] at = new int[2];
        // Window coordinates are used because the events go to the decor view, whose dispatch
        // starts at the window's origin; x and y are the row's centre.
        row.getLocationInWindow(at);
        float x = at[0] + row.getWidth() / 2f, y = at[1] + row.getHeight() / 2f;
        View decor = list.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        idle(200); // the finger rests on the row before it moves
        // Ten moves, 10 ms apart from 210 to 300 ms, each one tenth of dy further, then a release
        // at the full distance. With dy = 1.5 row heights the centre passes the next row's, and
        // the two rows swap.
        for (int k = 1; k <= 10; k++) {
            decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 200 + k * 10, MotionEvent.ACTION_MOVE, x, y + dy * k / 10, 0));
        }
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 320, MotionEvent.ACTION_UP, x, y + dy, 0));
        idle(50);
    }

    static void leave(ActivityController<? extends Activity> controller) {
        Activity activity = controller.get();
        // Back must be handled and must finish the list. The controller then drives pause, stop
        // and destroy, so whatever the list does there has run before the next list reads the
        // stored order.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void showsTheStoredTimerThenCopiesAddsAndDeletesTimers() {
        // relax disabled: its 10 s are left out once per set, as in the run and the checked sum
        prefs("settings").edit().putString("name0", "LEGS").putInt("reps0", 4).putBoolean("disablerelax0", true).apply();
        // LEGS with 4 reps and 2 sets would total 10 + 8 × 30 + 60 + 10 = 320 s. Removing the
        // relax 10 s from each set gives 300 s, 00:05:00.
        Main main = MainTest.launch().get();
        Select_timer list = openList(main).get();
        assertEquals(1, rows(list).getChildCount());
        View only = rows(list).getChildAt(0);
        // The seeded timer has id 0, so its keys end in 0.
        assertEquals(0, only.getId());
        assertEquals("00:05:00", text(only, R.id.select2));
        assertEquals("Group 1", text(only, R.id.select3));

        ListView menu = longPress(only);
        assertEquals(1, menu.getCount()); // the last timer offers copy alone
        // Copy puts the new timer at the top under a new id, with the stored values copied, here
        // reps.
        menu.performItemClick(null, 0, 0);
        View copy = rows(list).getChildAt(0);
        assertEquals("LEGS,LEGS", names(list));
        assertEquals("00:05:00", text(copy, R.id.select2));
        assertEquals(4, prefs("settings").getInt("reps" + copy.getId(), 0));

        // Adding also places WORKOUT at the top, and views counts the rows, now 3.
        clickText(list, list.getString(R.string.add_timer));
        assertEquals("WORKOUT,LEGS,LEGS", names(list));
        assertEquals(3, prefs("com.milenor.tabata.pro").getInt("views", 0));

        menu = longPress(copy);
        // Dialog rows are maps whose "text" entry holds the upper-cased label. With more than one
        // timer, delete comes first.
        assertEquals(list.getString(R.string.delete).toUpperCase(), ((java.util.Map<?, ?>) menu.getItemAtPosition(0)).get("text"));
        menu.performItemClick(null, 0, 0);
        assertEquals("WORKOUT,LEGS", names(list));
        // Deleting removes the timer's keys under its id and lowers views to 2.
        assertFalse(prefs("settings").contains("reps" + copy.getId()));
        assertEquals(2, prefs("com.milenor.tabata.pro").getInt("views", 0));
        // the list read again before this one is closed, as after the process is killed
        assertEquals("WORKOUT,LEGS", names(openList(main).get()));
    }

    @Test
    public void draggingReordersAndTheOrderSurvivesLeavingTheList() {
        prefs("settings").edit().putString("name0", "LEGS").apply();
        ActivityController<Main> main = MainTest.launch();
        ActivityController<Select_timer> list = openList(main.get());
        clickText(list.get(), list.get().getString(R.string.add_timer));
        // Runs pending posts so the rows are laid out before the drag reads their size and place.
        idle(50);
        assertEquals("WORKOUT,LEGS", names(list.get()));
        View top = rows(list.get()).getChildAt(0);
        drag(list.get(), top, top.getHeight() * 1.5f);
        assertEquals("LEGS,WORKOUT", names(list.get()));
        leave(list);

        Select_timer again = openList(main.get()).get();
        assertEquals("LEGS,WORKOUT", names(again));
        // The dragged row, WORKOUT, is now second and still carries the same timer id.
        assertEquals(top.getId(), rows(again).getChildAt(1).getId());
    }

    @Test
    public void checkedTimersShowTheirSumAndMainRunsThemInListOrder() {
        prefs("settings").edit().putString("name0", "LEGS").apply();
        ActivityController<Main> main = MainTest.launch();
        Select_timer list = openList(main.get()).get();
        clickText(list, list.getString(R.string.add_timer));
        View added = rows(list).getChildAt(0);

        // With no timer checked, the start button shows a snackbar text and keeps the list open.
        list.findViewById(R.id.imageButton1).performClick(); // none checked
        idle(100);
        ArrayList<View> snack = new ArrayList<>();
        list.getWindow().getDecorView().findViewsWithText(snack, "CHECK A TIMER FIRST", View.FIND_VIEWS_WITH_TEXT);
        assertFalse(snack.isEmpty());
        assertFalse(list.isFinishing());

        rows(list).getChildAt(1).findViewById(R.id.checkBoxRow).performClick();
        // The line gives the count, a line break, then the sum. LEGS has the default 560 s.
        assertEquals("Start 1 timers\n00:09:20", text(list.getWindow().getDecorView(), R.id.textView2));
        list.findViewById(R.id.checkBoxAll).performClick();
        // checkBoxAll checks both rows: 2 × 560 = 1120 s, or 00:18:40.
        assertEquals("Start 2 timers\n00:18:40", text(list.getWindow().getDecorView(), R.id.textView2));

        list.findViewById(R.id.imageButton1).performClick();
        assertTrue(list.isFinishing());
        SharedPreferences start = prefs("com.milenor.tabata.pro.startarray");
        // The queue lists the checked ids in row order, top first: the added timer, then timer 0.
        assertEquals(2, start.getInt("arraysize", 0));
        assertEquals(added.getId(), start.getInt("array0", -1));
        assertEquals(0, start.getInt("array1", -1));
        // Pausing and resuming Main makes it read the queue. It then shows the first queued timer
        // with the sum of all of them.
        main.pause().resume();
        View screen = main.get().getWindow().getDecorView();
        assertEquals("WORKOUT", text(screen, R.id.tv_name));
        assertEquals("00:18:40", text(screen, R.id.tv_total));
        screen.findViewById(R.id.tv_start).performClick();
        // 560 s is the first timer's whole length. At 559 s it still runs, and the next second
        // hands over to LEGS, whose own total is then shown.
        MainTest.seconds(559);
        assertEquals("WORKOUT", text(screen, R.id.tv_name));
        MainTest.seconds(1);
        assertEquals("LEGS", text(screen, R.id.tv_name));
        assertEquals("00:09:20", text(screen, R.id.tv_total));
    }

    @Test
    public void tappingATimerNameRunsThatOneInTheSingleMain() throws Exception {
        prefs("settings").edit().putString("name0", "LEGS").putInt("sets0", 1).apply();
        // A one-entry queue is seeded so the tap can be seen to clear it.
        prefs("com.milenor.tabata.pro.startarray").edit().putInt("arraysize", 1).apply();
        ActivityController<Main> main = MainTest.launch();
        Select_timer list = openList(main.get()).get();
        clickText(list, list.getString(R.string.add_timer));

        rows(list).getChildAt(1).findViewById(R.id.mainrow).performClick();
        idle(60);
        // Tapping the name picks that single timer. select_id holds its id, and the queue file is
        // emptied.
        assertEquals(0, prefs("com.milenor.tabata.pro").getInt("select_id", -1));
        assertEquals(0, prefs("com.milenor.tabata.pro.startarray").getAll().size());
        assertTrue(list.isFinishing());
        Intent run = shadowOf(list).getNextStartedActivity();
        assertEquals(Main.class.getName(), run.getComponent().getClassName());
        ActivityInfo info = list.getPackageManager().getActivityInfo(run.getComponent(), 0);
        // Main is declared singleTask, so the intent reaches the running Main through newIntent
        // rather than a second instance. Pause and resume then make it load the pick.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
        main.newIntent(run).pause().resume();
        assertEquals("LEGS", text(main.get().getWindow().getDecorView(), R.id.tv_name));
        // One set means 10 + 8 × 30 + 10 = 260 s, 00:04:20, which is also exactly when the run
        // below ends.
        assertEquals("00:04:20", text(main.get().getWindow().getDecorView(), R.id.tv_total));
        main.get().findViewById(R.id.tv_start).performClick();
        MainTest.seconds(260);
        assertEquals("START", text(main.get().getWindow().getDecorView(), R.id.tv_start));
    }

    @Test
    public void theGroupFilterShowsOnlyRowsOfTheCheckedGroups() {
        prefs("settings").edit().putString("name0", "LEGS").putString("workout_group0", "Group 2").apply();
        Select_timer list = openList(MainTest.launch().get()).get();
        clickText(list, list.getString(R.string.add_timer));

        pressMenuItem(list, R.id.item2);
        ListView groups = dialogList();
        // The filter dialog has 30 rows. Row 1 is Group 2, the group seeded for timer 0.
        assertEquals(30, groups.getCount());
        groups.getChildAt(1).findViewById(R.id.checkBox).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();

        assertEquals("WORKOUT,LEGS", names(list));
        // Filtered rows stay in the list in their order and are only set to GONE.
        assertEquals(View.GONE, rows(list).getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, rows(list).getChildAt(1).getVisibility());
        View screen = list.getWindow().getDecorView();
        assertEquals("GROUP FILTER ON", text(screen, R.id.textView1));
        assertEquals("Group 2", text(screen, R.id.textView3));
        list.findViewById(R.id.checkBoxAll).performClick(); // checks the shown rows only
        // Only the shown row, LEGS, was checked, so the sum is its 560 s.
        assertEquals("Start 1 timers\n00:09:20", text(screen, R.id.textView2));
    }
}
