/*
 * Drives Settings_Bluetooth through Robolectric the way a user reaches it: each test opens Main,
 * presses its heart-rate menu item, and builds the screen from the intent Main started. Inputs
 * change only through touch events on the row layouts and NumberPicker wheels. The main looper is
 * idled or stepped so that layout and wheel movement take place, and results are read back from
 * the zone and input TextViews. Robolectric starts the settings_bluetooth preferences empty in
 * each test, so the defaults (age 30, weight 70, rest 60, maximum 191) underlie every expected
 * string.
 */
package com.milenor.tabata.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

/** Settings_Bluetooth, opened from Main's menu: inputs, the two zone formulas, zones set by hand, OK, leaving without saving, the help page. */
@RunWith(RobolectricTestRunner.class)
public class HeartRateZonesTest {

    /**
     * These are the Karvonen zones for the defaults. The reserve is 191 - 60 = 131, and each zone
     * starts at 60 + p * 131 cut to a whole beat, so p = 0.5 gives 125.5, kept as 125, and p = 0.6
     * gives 138.6, kept as 138. Each zone ends one below the next start, and zone 5 ends at the
     * maximum.
     */
    private static final String KARVONEN = "125 - 137, 138 - 150, 151 - 163, 164 - 176, 177 - 191";

    /** Opens the screen from Main's options menu. */
    private static Settings_Bluetooth open() {
        // setup() runs create, start and resume, so Main's content view exists to anchor the
        // PopupMenu below.
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // The PopupMenu supplies a real Menu that Main inflates its own options into.
        Menu menu = new PopupMenu(main, main.findViewById(android.R.id.content)).getMenu();
        main.onCreateOptionsMenu(menu);
        main.onOptionsItemSelected(menu.findItem(R.id.main_hr));
        // Robolectric records the intent instead of starting the activity, and the screen is then
        // built from that same intent.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings_Bluetooth.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(Settings_Bluetooth.class, started).setup().get();
    }

    private static SharedPreferences saved(Activity a) {
        // This is the file the screen saves to; getAll() on it stays empty until OK is pressed.
        return a.getSharedPreferences("com.milenor.tabata.pro.settings_bluetooth", Context.MODE_PRIVATE);
    }

    /** The screen acts on touch DOWN and UP, not on clicks. */
    private static void tap(View v, float y) {
        long t = SystemClock.uptimeMillis();
        // The pointer sits 2 px from the left edge, and only y differs between callers. DOWN and
        // UP share one downTime, with UP 50 ms later in event time.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 2, y, 0));
    }

    private static void tap(Activity a, int id) {
        tap(a.findViewById(id), 2);
        shadowOf(Looper.getMainLooper()).idle(); // lays out a panel just opened
    }

    /** A tap on a picker's lower (upper) third turns it up (down) by one; the wheel moves as frames are drawn. */
    private static void turn(Activity a, int pickerId, int steps) {
        // Bitmap.createBitmap throws on a zero width or height, so the root must already be laid
        // out; tap(Activity, int) ensures this by idling the looper after a panel opens.
        NumberPicker picker = a.findViewById(pickerId);
        View root = picker.getRootView();
        for (int i = 0; i < Math.abs(steps); i++) {
            // A positive step taps 2 px above the bottom edge, and a negative one taps 2 px below
            // the top; steps = -5 makes five taps near the top.
            tap(picker, steps > 0 ? picker.getHeight() - 2 : 2);
            for (int frame = 0; frame < 10; frame++) {
                // Each step moves the clock 500 ms in ten 50 ms slices, with a full draw after
                // each slice, before the next tap is made.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
            }
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String zones(Activity a) {
        // Each zone's _1 TextView is joined with ", " in zone order, giving the same form as
        // KARVONEN.
        return text(a, R.id.tv_zone_1_1) + ", " + text(a, R.id.tv_zone_2_1) + ", " + text(a, R.id.tv_zone_3_1) + ", "
                + text(a, R.id.tv_zone_4_1) + ", " + text(a, R.id.tv_zone_5_1);
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void panelsSetAgeWeightRestAndMax() {
        Settings_Bluetooth a = open();
        // The age shown before anything is changed.
        assertEquals("30", text(a, R.id.tv_age_1));
        tap(a, R.id.layout_age);
        assertTrue(shown(a, R.id.layout_age_1));
        // Five steps down from 30 give 25. The maximum follows the age at once while it has not
        // been set by hand.
        turn(a, R.id.np_age, -5);
        assertEquals("25", text(a, R.id.tv_age_1));
        assertEquals("195", text(a, R.id.tv_max_1)); // (int) (211 - 0.64 * 25)

        tap(a, R.id.layout_max);
        // Three steps down from the computed 195 give 192.
        turn(a, R.id.np_max, -3);
        assertEquals("192", text(a, R.id.tv_max_1));

        tap(a, R.id.layout_weight);
        assertTrue(shown(a, R.id.layout_weight_1));
        // Opening one row's panel closes the panel that was open.
        assertTrue(!shown(a, R.id.layout_age_1));
        turn(a, R.id.np_weight, 2);
        assertEquals("72", text(a, R.id.tv_weight_1));
        assertEquals("192", text(a, R.id.tv_max_1)); // the weight leaves a maximum set by hand

        tap(a, R.id.layout_rest);
        turn(a, R.id.np_rest, 1);
        assertEquals("61", text(a, R.id.tv_rest_1));
        // A second tap on an open row closes its panel.
        tap(a, R.id.layout_rest);
        assertTrue(!shown(a, R.id.layout_rest_1));
    }

    @Test
    public void karvonenAndShareOfMaxEachGiveFiveZones() {
        Settings_Bluetooth a = open();
        assertEquals(KARVONEN, zones(a)); // 60 + p * (191 - 60), p = 0.5 .. 0.9
        // Tapping the share-of-max label recomputes all five zones at once. With a maximum of 191,
        // 0.5 * 191 = 95.5 gives 95 and 0.9 * 191 = 171.9 gives 171.
        tap(a, R.id.tv_hr_max);
        assertEquals("95 - 113, 114 - 132, 133 - 151, 152 - 170, 171 - 191", zones(a)); // p * 191
        // Switching back gives exactly the first strings, so the two formulas leave nothing behind
        // in each other.
        tap(a, R.id.tv_hr_kar);
        assertEquals(KARVONEN, zones(a));
    }

    @Test
    public void karvonenFollowsAChangedRestingRate() {
        Settings_Bluetooth a = open();
        tap(a, R.id.layout_rest);
        // Four steps up from the default 60 give 64.
        turn(a, R.id.np_rest, 4);
        assertEquals(KARVONEN, zones(a)); // inputs do not recompute by themselves
        tap(a, R.id.tv_hr_kar);
        // The reserve is 191 - 64 = 127. Zone 2 starts at 64 + 0.6 * 127 = 140.2, kept as 140, and
        // ends at 151, one below zone 3's 152.9, kept as 152.
        assertEquals("127 - 139, 140 - 151, 152 - 164, 165 - 177, 178 - 191", zones(a)); // 64 + p * 127
    }

    @Test
    public void aZoneSetByHandMovesItsNeighbours() {
        Settings_Bluetooth a = open();
        tap(a, R.id.layout_zone_3);
        assertTrue(shown(a, R.id.layout_zone_3_1));
        // Zone 3's start goes from 151 to 153, so zone 2 now ends at 152. Zone 4 keeps its own
        // start of 164.
        turn(a, R.id.np_zone_3, 2);
        assertEquals("125 - 137, 138 - 152, 153 - 163, 164 - 176, 177 - 191", zones(a));
        // The neighbouring pickers are bounded one beat away from zone 3's start, at 153 - 1 and
        // 153 + 1, so zones set by hand cannot overlap.
        assertEquals(152, ((NumberPicker) a.findViewById(R.id.np_zone_2)).getMaxValue());
        assertEquals(154, ((NumberPicker) a.findViewById(R.id.np_zone_4)).getMinValue());
    }

    @Test
    public void okSavesAndTheNextOpeningShowsTheSame() {
        Settings_Bluetooth a = open();
        tap(a, R.id.layout_age);
        turn(a, R.id.np_age, -5);
        // Tapping Karvonen recomputes with age 25, which gives a maximum of 195 and a reserve of
        // 135.
        tap(a, R.id.tv_hr_kar);
        tap(a, R.id.layout_zone_5);
        turn(a, R.id.np_zone_5, 1);
        String shownZones = zones(a);
        tap(a, R.id.tv_ok);
        assertTrue(a.isFinishing());

        Map<String, Object> expected = new HashMap<>();
        int[] zone = {127, 141, 154, 168, 182}; // 60 + p * (195 - 60), zone 5 one up by hand
        // Only each zone's lower bound is stored. For zone 5, 60 + 0.9 * 135 = 181.5 gives 181,
        // and the one step by hand makes it 182.
        for (int k = 1; k <= 5; k++) expected.put("int_zone_" + k, zone[k - 1]);
        // int_input0 to int_input3 hold age, weight, rest and maximum in that order.
        expected.put("int_input0", 25);
        expected.put("int_input1", 70);
        expected.put("int_input2", 60);
        expected.put("int_input3", 195);
        expected.put("flag_kar", true);
        expected.put("flag_cus", true);
        // The whole map must match, so any extra key written on OK fails the test.
        assertEquals(expected, saved(a).getAll());

        // A second screen opened from Main reads the saved file back.
        Settings_Bluetooth again = open();
        assertEquals(shownZones, zones(again)); // custom zones are kept, not recomputed
        assertEquals("25", text(again, R.id.tv_age_1));
        assertEquals("195", text(again, R.id.tv_max_1));
    }

    @Test
    public void savedShareOfMaxIsUsedOnTheNextOpening() {
        Settings_Bluetooth a = open();
        tap(a, R.id.tv_hr_max);
        tap(a, R.id.tv_ok);
        // The default of true makes the check fail if the key was never written.
        assertEquals(false, saved(a).getBoolean("flag_kar", true));
        // The saved flag alone switches the next screen to share of max, still with the default
        // maximum of 191.
        assertEquals("95 - 113, 114 - 132, 133 - 151, 152 - 170, 171 - 191", zones(open()));
    }

    @Test
    public void cancelUpAndBackLeaveWithoutSaving() {
        Settings_Bluetooth cancel = open();
        tap(cancel, R.id.layout_age);
        turn(cancel, R.id.np_age, -1);
        // Cancel, Up and Back are each tried on a fresh screen after a change has been made.
        tap(cancel, R.id.tv_cancel);
        assertTrue(cancel.isFinishing());

        Settings_Bluetooth up = open();
        tap(up, R.id.tv_hr_max);
        up.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(up.isFinishing());

        Settings_Bluetooth back = open();
        tap(back, R.id.tv_hr_max);
        // A true result means the screen consumed Back itself.
        assertTrue(back.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(back.isFinishing());

        // All three screens use the same application-wide file, so one empty check covers them
        // all.
        assertTrue(saved(back).getAll().isEmpty());
        assertEquals(KARVONEN, zones(open()));
    }

    @Test
    public void menuOpensTheHelpPage() {
        Settings_Bluetooth a = open();
        RoboMenu menu = new RoboMenu(a);
        a.onCreateOptionsMenu(menu);
        // item3 starts the help page, and the settings screen stays open beneath it.
        a.onOptionsItemSelected(menu.findItem(R.id.item3));
        assertEquals(InfoHR.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(!a.isFinishing());
    }
}
