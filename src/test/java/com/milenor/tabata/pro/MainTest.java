package com.milenor.tabata.pro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.Menu;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Main as the launcher starts it: the timer it shows and its options menu. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

    /** Starts Main the way the launcher does: the activity that answers MAIN / LAUNCHER. */
    static Main launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
        assertEquals(Main.class.getName(), info.activityInfo.name);
        return Robolectric.buildActivity(Main.class, launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name))
                .setup().get();
    }

    static String text(Main main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Opens Main's options menu and presses the item with that id. */
    static void pressMenuItem(Main main, int id) {
        Menu menu = new PopupMenu(main, main.findViewById(R.id.tv_name)).getMenu();
        main.onCreateOptionsMenu(menu);
        main.onOptionsItemSelected(menu.findItem(id));
    }

    @Test
    public void startsOnTheDefaultTimerAndItsMenuOpensLearnMore() {
        Main main = launch();
        TextView title = main.findViewById(main.getResources().getIdentifier("action_bar_title", "id", "android"));
        assertEquals(0.5f, title.getAlpha(), 0f);
        assertEquals("WORKOUT", text(main, R.id.tv_name));
        assertEquals("00:09:20", text(main, R.id.tv_total));

        ShadowActivity shadow = shadowOf(main);
        pressMenuItem(main, R.id.main_learnmore);
        assertEquals(LearnMore.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertEquals(R.anim.activity_in, shadow.getPendingTransitionEnterAnimationResourceId());
    }
}
