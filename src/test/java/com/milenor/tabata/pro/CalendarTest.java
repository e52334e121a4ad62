/*
 * Robolectric tests of the calendar opened from Main's menu. Rows are written straight into
 * CalendarProvider the way Main logs a timer, or produced by running Main through the MainTest
 * helpers. The calendar's list, grid and dialogs are then read back through view ids and adapters.
 * Reminders are planned through the options menu dialog and checked against the provider's rows
 * and JobScheduler's pending jobs, where a job's id is the tag of its rows. The main looper is
 * advanced by hand, and waitFor also sleeps the real thread while background writes finish.
 */
package com.milenor.tabata.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.PersistableBundle;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder3;
import com.jjoe64.graphview.GraphView;
import com.tyczj.extendedcalendarview.CalendarProvider;
import com.tyczj.extendedcalendarview.Day;
import com.tyczj.extendedcalendarview.ExtendedCalendarView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The calendar as Main's menu opens it: days, months, logged workouts, reminders, graph, info. */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

    /**
     * The test application, shared with the activities built in each test, so the rows and jobs
     * they write can be queried here.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Advances the main looper's clock by ms and runs whatever falls due, so delayed posts run
     * without real waiting.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Main's menu opens the calendar; 200 ms later it lists the selected day. */
    static CalendarClass openFromMain() {
        // The menu press only records the intent to start the calendar, so the calendar activity
        // is built from that intent by hand.
        Main main = MainTest.launch().get();
        MainTest.pressMenuItem(main, R.id.main_calendar);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CalendarClass.class.getName(), intent.getComponent().getClassName());
        CalendarClass calendar = Robolectric.buildActivity(CalendarClass.class, intent).setup().get();
        // 300 ms covers the 200 ms delay with a margin.
        idle(300);
        return calendar;
    }

    /**
     * Same formula as Main.log_workout, so the day numbers compared here match what Main writes.
     */
    static int julian(long ms) {
        return Time.getJulianDay(ms, TimeUnit.MILLISECONDS.toSeconds(TimeZone.getDefault().getOffset(ms)));
    }

    /** Runs the main looper until a worker thread's result has arrived (at most 20 s). */
    private static void waitFor(java.util.function.BooleanSupplier done) {
        // 2000 rounds of 10 ms give the 20 s ceiling. Each round first drains the looper, so
        // results posted back from the worker get delivered.
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Fails the test if the condition never held within the limit.
        assertTrue(done.getAsBoolean());
    }

    /** A row as Main (colours 1 and 2) writes it. */
    private void insert(int color, String tag, String notes, Calendar when) {
        ContentValues values = new ContentValues();
        values.put("color", color);
        // The description is "Run " followed by the tag, and tests read it back as the row's text.
        values.put("description", "Run " + tag);
        values.put("location", "@10:00");
        // The tag also goes into event, which rowsOf queries.
        values.put("event", tag);
        values.put("mTimer", notes);
        values.put("start", when.getTimeInMillis());
        // start_day is the local Julian day, as Main writes it.
        values.put("start_day", julian(when.getTimeInMillis()));
        values.put("end", when.getTimeInMillis());
        values.put("end_day", julian(when.getTimeInMillis()));
        app.getContentResolver().insert(CalendarProvider.CONTENT_URI, values);
    }

    private static ListView list(CalendarClass c) {
        return c.findViewById(R.id.listView1);
    }

    private static View row(CalendarClass c, int position) {
        ListView list = list(c);
        // Builds a fresh row view from the adapter, so the row need not be laid out on screen.
        return list.getAdapter().getView(position, null, list);
    }

    private static String rowText(CalendarClass c, int position, int id) {
        return ((TextView) row(c, position).findViewById(id)).getText().toString();
    }

    private static GridView grid(CalendarClass c) {
        // The calendar view's second child is the day grid; its first is the header holding the
        // month arrows.
        return (GridView) ((ViewGroup) c.findViewById(R.id.calendar)).getChildAt(1);
    }

    private static void clickDay(CalendarClass c, int position) {
        // No view is passed; only the position is given, as both position and id.
        grid(c).performItemClick(null, position, position);
    }

    private static void clickMonth(CalendarClass c, int arrow) {
        ((ViewGroup) ((ViewGroup) c.findViewById(R.id.calendar)).getChildAt(0)).getChildAt(arrow).performClick();
        // Lets the delayed work of the month change run.
        idle(150);
    }

    /**
     * Depth-first search for a shown TextView containing text. Hidden views don't count, so text
     * in a dismissed dialog is not found.
     */
    static boolean shows(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text) && root.isShown()) {
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static NiftyDialogBuilder3 nifty() {
        // Waits for the dialog to show, then fails unless the latest dialog is a
        // NiftyDialogBuilder3 that is showing.
        idle(100);
        NiftyDialogBuilder3 dialog = (NiftyDialogBuilder3) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private int planReminder(CalendarClass c, int choice) {
        // A hook that does nothing, for tests that don't act during the write.
        return planReminder(c, choice, () -> { });
    }

    /** Plans a reminder at 07:05 on the selected day with the nth repeat choice; returns its tag. */
    private int planReminder(CalendarClass c, int choice, Runnable whileWriting) {
        // The jobs pending beforehand, so the new job can be told apart from them afterwards.
        List<JobInfo> before = app.getSystemService(JobScheduler.class).getAllPendingJobs();
        c.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.item3));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Checking the Alarm_Time text proves that item3 opened the planning dialog.
        assertTrue(shows(dialog.getWindow().getDecorView(), c.getString(R.string.Alarm_Time)));
        int[] buttons = {R.id.radioButton1, R.id.radioButton2, R.id.radioButton3, R.id.radioButton4, R.id.radioButton5, R.id.radioButton6};
        // choice indexes the six radio buttons, which the repeat test maps to steps of 0, 1, 2, 5,
        // 7 and 14 days.
        dialog.findViewById(buttons[choice]).performClick();
        TimePicker time = dialog.findViewById(R.id.timePicker1);
        // The time 07:05 is checked later as "@07:05" in the row.
        time.setHour(7);
        time.setMinute(5);
        ((TextView) dialog.findViewById(R.id.et)).setText("Legs");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the positive click's work start before the hook runs, so whileWriting acts while
        // the series is being written.
        idle(250);
        whileWriting.run();
        View progress = c.findViewById(R.id.progressBar1);
        // The progress bar stays visible while rows are written, so its hiding marks the end of
        // the write.
        waitFor(() -> progress.getVisibility() != View.VISIBLE);
        idle(300);
        for (JobInfo job : app.getSystemService(JobScheduler.class).getAllPendingJobs()) {
            // Compared with the earlier list, only the newly planned job is not contained.
            if (!before.contains(job)) {
                return job.getId();
            }
        }
        throw new AssertionError("no job planned");
    }

    /** The start_day of every row with this tag, latest first. */
    private List<String> rowsOf(int tag) {
        // Sorted by start descending, so the earliest day comes last.
        Cursor cursor = app.getContentResolver().query(CalendarProvider.CONTENT_URI, null,
                "event=?", new String[]{"" + tag}, "start DESC");
        List<String> rows = new ArrayList<>();
        while (cursor.moveToNext()) {
            rows.add(cursor.getString(cursor.getColumnIndexOrThrow("start_day")));
        }
        cursor.close();
        return rows;
    }

    private JobInfo job(int tag) {
        for (JobInfo job : app.getSystemService(JobScheduler.class).getAllPendingJobs()) {
            if (job.getId() == tag) {
                return job;
            }
        }
        // null when no pending job has this id; the delete test relies on that.
        return null;
    }

    @Test
    public void monthShowsTodayAndTheEntriesOfTheSelectedDay() {
        // A colour-1 row at the current time is today's only entry.
        insert(1, "11", "", Calendar.getInstance());
        CalendarClass c = openFromMain();
        // The adapter's position is the selected cell, which is today right after opening.
        Day today = (Day) ExtendedCalendarView.mAdapter.getItem(ExtendedCalendarView.mAdapter.getPosition());
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), today.getDayofYear());
        assertEquals(1, list(c).getAdapter().getCount());
        assertEquals("Run 11", rowText(c, 0, R.id.text));
        assertEquals("@10:00", rowText(c, 0, R.id.text1));
        // textView1 is visible while the selected day has entries; it is INVISIBLE when the day
        // has none.
        assertEquals(View.VISIBLE, c.findViewById(R.id.textView1).getVisibility());
    }

    @Test
    public void otherDaysAndOtherMonthsListTheirOwnEntries() {
        Calendar later = Calendar.getInstance();
        // The 15th of next month, so the row is never in the month that opens.
        later.add(Calendar.MONTH, 1);
        later.set(Calendar.DAY_OF_MONTH, 15);
        insert(1, "22", "", later);
        CalendarClass c = openFromMain();
        int position = ExtendedCalendarView.mAdapter.getPosition();
        // Picks a cell other than today's: cell 0, or cell 1 if today is at 0.
        clickDay(c, position == 0 ? 1 : 0);
        assertEquals(0, list(c).getAdapter().getCount());
        assertEquals(View.INVISIBLE, c.findViewById(R.id.textView1).getVisibility());

        clickMonth(c, 2);
        // 42 cells of six weeks; the month check skips any 15th belonging to a neighbouring month.
        for (int i = 0; i < 42; i++) {
            Day day = (Day) ExtendedCalendarView.mAdapter.getItem(i);
            if (day.getDay() == 15 && day.getMonth() == later.get(Calendar.MONTH)) {
                clickDay(c, i);
            }
        }
        assertEquals("Run 22", rowText(c, 0, R.id.text));
        // Back in the current month, next month's entry is no longer listed.
        clickMonth(c, 0);
        assertEquals(0, list(c).getAdapter().getCount());
    }

    @Test
    public void aNewMonthsListOpensTheNotesOfTheDayItShows() {
        Calendar first = Calendar.getInstance();
        first.add(Calendar.MONTH, 1);
        first.set(Calendar.DAY_OF_MONTH, 1);
        // Moves the 1st back to the week's first day, giving the first cell of next month's grid.
        // For example, a Wednesday 1st with Sunday-first weeks goes back (4 − 1 + 7) % 7 = 3 days.
        first.add(Calendar.DAY_OF_MONTH, -((first.get(Calendar.DAY_OF_WEEK) - first.getFirstDayOfWeek() + 7) % 7));
        insert(1, "31", "Squats 5x5", first);
        CalendarClass c = openFromMain();
        // No day is clicked: the new month's list already shows the first cell's entry.
        clickMonth(c, 2);
        assertEquals("Run 31", rowText(c, 0, R.id.text));
        // list_info opens the notes dialog, whose list holds the row's notes.
        row(c, 0).findViewById(R.id.list_info).performClick();
        Dialog notes = ShadowDialog.getLatestDialog();
        ListView noteList = notes.findViewById(android.R.id.list);
        assertEquals("Squats 5x5", ((TextView) noteList.getAdapter().getView(0, null, noteList).findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void finishedWorkoutsAreLoggedWithTheirNotesOrSayThereAreNone() {
        // Timers 7 and 8 are stored through MainTest.timer; only 7 is given notes below.
        MainTest.timer(7, "LEGS", 1, 2, 1, 0, 1, 1, 1);
        MainTest.timer(8, "ARMS", 1, 2, 1, 0, 1, 1, 1);
        MainTest.prefs("settings").edit().putString("workout_notes7", "Squats 5x5").commit();
        // The start list runs 7 and then 8 in a single run.
        MainTest.prefs("com.milenor.tabata.pro.startarray").edit().putInt("arraysize", 2).putInt("array0", 7)
                .putInt("array1", 8).commit();
        // Plays the run to its end, which logs one row per timer.
        MainTest.run(MainTest.launch().get());
        Calendar end = Calendar.getInstance();
        CalendarClass c = openFromMain();
        assertEquals(2, list(c).getAdapter().getCount());
        assertEquals("LEGS", rowText(c, 0, R.id.text));
        assertEquals("ARMS", rowText(c, 1, R.id.text));
        Day today = (Day) ExtendedCalendarView.mAdapter.getItem(c.position1);
        // Rows logged in the same run must not share a title, so they stay apart.
        assertNotEquals(today.getEvents().get(0).getTitle(), today.getEvents().get(1).getTitle());
        // The second row's "@hh:mm" matches the time just after the run.
        assertEquals(String.format("@%02d:%02d", end.get(Calendar.HOUR_OF_DAY), end.get(Calendar.MINUTE)), rowText(c, 1, R.id.text1));

        row(c, 0).findViewById(R.id.list_info).performClick();
        Dialog notes = ShadowDialog.getLatestDialog();
        ListView noteList = notes.findViewById(android.R.id.list);
        TextView note = noteList.getAdapter().getView(0, null, noteList).findViewById(R.id.text);
        assertEquals("Squats 5x5", note.getText().toString());
        // The note is shown disabled.
        assertFalse(note.isEnabled());
        notes.dismiss();

        row(c, 1).findViewById(R.id.list_info).performClick();
        idle(100);
        // Timer 8 has no notes, so the no_notes text appears instead of a list.
        assertTrue(shows(c.getWindow().getDecorView(), c.getString(R.string.no_notes)));
    }

    @Test
    public void plannedReminderRepeatsToTheYearsEndWithEachChoice() {
        CalendarClass c = openFromMain();
        Calendar now = Calendar.getInstance();
        // Days left in this year after today; for example, day 300 of 365 leaves 65.
        int left = now.getActualMaximum(Calendar.DAY_OF_YEAR) - now.get(Calendar.DAY_OF_YEAR);
        int[] steps = {0, 1, 2, 5, 7, 14};
        String[] labels = {c.getString(R.string.rb_once), c.getString(R.string.rb_daily), c.getString(R.string.rb_3day),
                c.getString(R.string.rb_5day), c.getString(R.string.rb_weekly), c.getString(R.string.rb_14day)};
        for (int i = 0; i < steps.length; i++) {
            int tag = planReminder(c, i);
            List<String> days = rowsOf(tag);
            // One row today plus one per whole step left. With 65 days left, daily gives 66 and
            // weekly gives 65 / 7 + 1 = 10; once always gives 1.
            assertEquals(steps[i] == 0 ? 1 : left / steps[i] + 1, days.size());
            int first = Integer.parseInt(days.get(days.size() - 1));
            for (int k = 0; k < days.size(); k++) {
                // Each row is exactly one interval later than the row before it, counting from the
                // earliest.
                assertEquals(first + steps[i] * k, Integer.parseInt(days.get(days.size() - 1 - k)));
            }
            // Each plan adds one row to today's list, so after plan i there are i + 1 rows.
            assertEquals(i + 1, list(c).getAdapter().getCount());
            // rows planned for the same time keep the real clock's seconds, so find this plan by its label
            int position = 0;
            // Searches the earlier rows for this plan's label, stopping at row i.
            while (position < i && !labels[i].equals(rowText(c, position, R.id.text2))) {
                position++;
            }
            assertEquals(labels[i], rowText(c, position, R.id.text2));
            assertEquals("Legs", rowText(c, position, R.id.text));
            assertEquals("@07:05", rowText(c, position, R.id.text1));
            // The job carries the interval and the name, which are read again when the reminder
            // comes due.
            assertEquals(steps[i], job(tag).getExtras().getInt("INTERVAL"));
            assertEquals("Legs", job(tag).getExtras().getString("NAME"));
        }
    }

    @Test
    public void aSeriesKeepsItsDaysWhenAnotherDayIsClickedWhileItIsWritten() {
        CalendarClass c = openFromMain();
        int today = ExtendedCalendarView.mAdapter.getPosition();
        // Another day is clicked during the write; the daily series must still start on the day
        // selected when it was planned.
        int tag = planReminder(c, 1, () -> clickDay(c, today == 0 ? 1 : 0));
        List<String> days = rowsOf(tag);
        // Today's Julian day is the first row, and each next row is one day later.
        int first = julian(Calendar.getInstance().getTimeInMillis());
        for (int k = 0; k < days.size(); k++) {
            assertEquals(first + k, Integer.parseInt(days.get(days.size() - 1 - k)));
        }
    }

    @Test
    public void planningNeedsASelectedDay() {
        CalendarClass c = openFromMain();
        // After moving to another month no day is selected, so planning shows select_day and
        // schedules nothing.
        clickMonth(c, 2);
        c.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.item3));
        idle(100);
        assertTrue(shows(c.getWindow().getDecorView(), c.getString(R.string.select_day)));
        assertTrue(app.getSystemService(JobScheduler.class).getAllPendingJobs().isEmpty());
    }

    @Test
    public void dueReminderNotifiesOpensMainAndPlansTheNextOne() {
        PersistableBundle extras = new PersistableBundle();
        extras.putInt("TAG", 77);
        extras.putInt("INTERVAL", 7);
        extras.putString("NAME", "Legs");
        // A job for tag 77 repeating every 7 days, handed straight to the service.
        JobParameters params = new JobParameters(null, null, 77, extras, null, null, 0, false, false, false, null, null, null);
        // false means the work ended within onStartJob; the next reminder is already scheduled.
        assertFalse(Robolectric.setupService(MyJobService.class).onStartJob(params));
        // The next job reuses tag 77 and waits the 7-day interval.
        assertEquals(TimeUnit.DAYS.toMillis(7), job(77).getMinLatencyMillis());
        assertNotification(shadowOf(app).getNextStartedService());

        // The alarm path: tag 78 with a 2-day interval, handled directly by the receiver.
        Intent alarm = new Intent(app, AlarmReceiver.class).putExtra("NAME", "Legs").putExtra("TAG", 78).putExtra("INTERVAL", 2);
        new AlarmReceiver().onReceive(app, alarm);
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(android.app.AlarmManager.class));
        long due = alarms.getNextScheduledAlarm().triggerAtTime - System.currentTimeMillis();
        // Due 2 days ahead, within 5 s for the time between scheduling and reading the clock.
        assertEquals(TimeUnit.DAYS.toMillis(2), due, 5000);
        assertNotification(shadowOf(app).getNextStartedService());
    }

    private void assertNotification(Intent started) {
        // Both paths start AlarmService, which must post notification 12 with the upper-cased name
        // and a tap that opens Main.
        assertEquals(AlarmService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(AlarmService.class, started).create().startCommand(0, 1);
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(12);
        assertEquals("It's time for your workout: LEGS!", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(Main.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void longPressDeletesAnEntryOrAReminderAndItsJob() {
        Calendar late = Calendar.getInstance();
        // At 23:59 the entry sorts after the 07:05 reminder, so the reminder is row 0.
        late.set(Calendar.HOUR_OF_DAY, 23);
        late.set(Calendar.MINUTE, 59);
        insert(1, "41", "", late);
        CalendarClass c = openFromMain();
        int tag = planReminder(c, 2);
        assertNotNull(job(tag));
        ListView list = list(c);
        assertEquals(2, list.getAdapter().getCount());

        list.getOnItemLongClickListener().onItemLongClick(list, row(c, 0), 0, 0);
        NiftyDialogBuilder3 dialog = nifty();
        assertTrue(shows(dialog.getWindow().getDecorView(), c.getString(R.string.delete_planned_workout).toUpperCase()));
        // button2 confirms: the job and every row of the series are removed.
        dialog.findViewById(R.id.button2).performClick();
        idle(300);
        assertEquals(null, job(tag));
        assertTrue(rowsOf(tag).isEmpty());
        assertEquals(1, list(c).getAdapter().getCount());

        list(c).getOnItemLongClickListener().onItemLongClick(list(c), row(c, 0), 0, 0);
        dialog = nifty();
        assertTrue(shows(dialog.getWindow().getDecorView(), c.getString(R.string.delete_entry_workout).toUpperCase()));
        // button1 closes without deleting, so the entry's row remains.
        dialog.findViewById(R.id.button1).performClick();
        assertEquals(1, rowsOf(41).size());
        list(c).getOnItemLongClickListener().onItemLongClick(list(c), row(c, 0), 0, 0);
        nifty().findViewById(R.id.button2).performClick();
        idle(300);
        assertEquals(0, list(c).getAdapter().getCount());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void heartRateEntryShowsItsGraphWithTheZoneLines() {
        // Zone limits of 100 to 180 and a maximum of 200, stored as the heart-rate settings.
        app.getSharedPreferences("com.milenor.tabata.pro.settings_bluetooth", 0).edit().putInt("int_zone_1", 100)
                .putInt("int_zone_2", 120).putInt("int_zone_3", 140).putInt("int_zone_4", 160).putInt("int_zone_5", 180)
                .putInt("int_input3", 200).commit();
        // Two samples of 150 for tag 51, which the colour-2 row inserted next carries.
        app.getSharedPreferences("GRAPHARRAY", 0).edit().putInt("length_51", 2).putInt("IntValue_51_0", 150)
                .putInt("IntValue_51_1", 150).commit();
        insert(2, "51", "", Calendar.getInstance());
        CalendarClass c = openFromMain();
        View heart = row(c, 0).findViewById(R.id.list_heart);
        // The heart button replaces the calendar with the graph, which is built off the main
        // thread, hence waitFor.
        heart.performClick();
        ViewGroup graphLayout = c.findViewById(R.id.graph1);
        waitFor(() -> graphLayout.getChildCount() > 0);
        assertEquals(View.GONE, c.findViewById(R.id.calendar).getVisibility());
        GraphView graph = (GraphView) graphLayout.getChildAt(0);
        // Measured and laid out at 400 × 400 by hand, since no window lays the graph out.
        graph.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        graph.layout(0, 0, 400, 400);
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        graph.draw(new Canvas(bitmap));
        // top to bottom in the middle column: max 200, zones 5 and 4, the samples (150), zones 3 to 1
        int[] expected = {Color.parseColor("#7600ec"), Color.parseColor("#1414ff"), Color.parseColor("#3b3bff"), Color.RED,
                Color.parseColor("#6262ff"), Color.parseColor("#8989ff"), Color.parseColor("#b1b1ff")};
        List<Integer> seen = new ArrayList<>();
        for (int y = 0; y < 400; y++) {
            // Alpha is forced opaque for comparing; transparent pixels are skipped, and a run of
            // one near colour counts once.
            int pixel = bitmap.getPixel(200, y) | 0xFF000000;
            if (Color.alpha(bitmap.getPixel(200, y)) > 0 && (seen.isEmpty() || !near(seen.get(seen.size() - 1), pixel))) {
                seen.add(pixel);
            }
        }
        assertEquals(expected.length, seen.size());
        for (int i = 0; i < expected.length; i++) {
            assertTrue(near(expected[i], seen.get(i)));
        }

        // A second click brings the calendar back and hides the graph.
        row(c, 0).findViewById(R.id.list_heart).performClick();
        assertEquals(View.VISIBLE, c.findViewById(R.id.calendar).getVisibility());
        assertEquals(View.GONE, graphLayout.getVisibility());
    }

    /** Equal colours, but for the rounding of edge pixels. */
    private static boolean near(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) < 4 && Math.abs(Color.green(a) - Color.green(b)) < 4
                && Math.abs(Color.blue(a) - Color.blue(b)) < 4;
    }

    @Test
    public void headerOpensTheInfoDialog() {
        CalendarClass c = openFromMain();
        // The header text opens the info dialog, and button1 closes it.
        c.findViewById(R.id.textView1).performClick();
        NiftyDialogBuilder3 dialog = nifty();
        assertTrue(shows(dialog.getWindow().getDecorView(), c.getString(R.string.info_alarm)));
        dialog.findViewById(R.id.button1).performClick();
        assertFalse(dialog.isShowing());
        assertNotEquals(View.VISIBLE, dialog.findViewById(R.id.button1).getVisibility());
    }
}
