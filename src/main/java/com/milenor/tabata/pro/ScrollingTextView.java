/*
 * Makes a single-line marquee TextView that scrolls without needing real focus. Each constructor
 * sets marquee ellipsizing, an unlimited repeat count and horizontal scrolling. isFocused always
 * reports true, and the focus callbacks pass only focus gains to TextView, so the view never sees
 * itself lose focus and the marquee keeps moving.
 */
package com.milenor.tabata.pro;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class ScrollingTextView extends TextView {

    public ScrollingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        this.setMarqueeRepeatLimit(-1); // Repeat indefinitely.
        this.setSingleLine();
        this.setHorizontallyScrolling(true);
    }

    public ScrollingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        this.setMarqueeRepeatLimit(-1); // Repeat indefinitely.
        this.setSingleLine();
        this.setHorizontallyScrolling(true);
    }

    public ScrollingTextView(Context context) {
        super(context);
        this.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        this.setMarqueeRepeatLimit(-1); // Repeat indefinitely.
        this.setSingleLine();
        this.setHorizontallyScrolling(true);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {

        // Focus loss never reaches super, so the marquee is not stopped; a gain starts it.
        if (focused) {

            super.onFocusChanged(focused, direction, previouslyFocusedRect);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean focused) {
        // Window focus is handled the same way as view focus: only gains are forwarded.
        if (focused) {
            super.onWindowFocusChanged(true);
        }
    }

    @Override
    public boolean isFocused() {
        return true;
    }
}
