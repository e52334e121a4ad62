/*
 * Opens each information page by itself and checks the action bar title's alpha and its size in
 * sp, plus the page's own text. It then checks that both Up and Back finish the page using the
 * back enter and exit animations.
 */
package com.milenor.tabata.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

/** Info, InfoHR and LearnMore: each opens with its text and styled title, and goes back with Up and Back. */
@RunWith(RobolectricTestRunner.class)
public class InfoPagesTest {

    private static <T extends Activity> T open(Class<T> page) {
        T activity = Robolectric.buildActivity(page).setup().get();
        // The title is the framework's own action bar TextView, looked up by its id name in the
        // "android" package.
        TextView title = activity.findViewById(
                activity.getResources().getIdentifier("action_bar_title", "id", "android"));
        assertEquals(0.5f, title.getAlpha(), 0f);
        // Dividing the pixel size by scaledDensity gives sp, so the check reads 13 sp whatever the
        // screen density.
        assertEquals(13f, title.getTextSize() / activity.getResources().getDisplayMetrics().scaledDensity, 0.01f);
        return activity;
    }

    private static void assertLeavesWithUpAndBack(Class<? extends Activity> page) {
        // Each way of leaving gets its own activity, because the first one is already finishing.
        Activity up = open(page);
        up.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertLeft(up);
        Activity back = open(page);
        // A true result means the page handled Back itself.
        assertTrue(back.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertLeft(back);
    }

    private static void assertLeft(Activity activity) {
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        // Both resources passed to the pending transition must be the back animations.
        assertEquals(R.anim.activity_back_in, shadow.getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.activity_back_out, shadow.getPendingTransitionExitAnimationResourceId());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void infoShowsItsTextAndGoesBack() {
        Activity info = open(Info.class);
        // The info text is the first child of the first view in the content frame.
        ViewGroup page = (ViewGroup) ((ViewGroup) info.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(info.getString(R.string.info_text), ((TextView) page.getChildAt(0)).getText().toString());
        assertLeavesWithUpAndBack(Info.class);
    }

    @Test
    public void infoHrStatesTheFormulasAndGoesBack() {
        Activity infoHr = open(InfoHR.class);
        assertTrue(text(infoHr, R.id.tv_age_1).contains("211"));
        // The minus sign here is the character "−", not a hyphen, so the text must contain exactly
        // that character.
        assertTrue(text(infoHr, R.id.tv_reserve_1).contains("HRmax − HRrest"));
        assertLeavesWithUpAndBack(InfoHR.class);
    }

    @Test
    public void learnMoreShowsItsTextAndGoesBack() {
        Activity learnMore = open(LearnMore.class);
        assertTrue(text(learnMore, R.id.new1).length() > 0);
        assertLeavesWithUpAndBack(LearnMore.class);
    }
}
