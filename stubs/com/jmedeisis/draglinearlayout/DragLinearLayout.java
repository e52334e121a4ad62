// Stand-in for the DragLinearLayout library (com.jmedeisis.draglinearlayout), which no registry serves in the
// form this app calls (it has disableDraggable): a vertical LinearLayout whose rows are dragged up and down by
// the handle given in addDragView. A drag starts when a finger that rested on a handle for a tap's time moves
// past the touch slop (one that moves at once scrolls the list). The row follows the finger and swaps places
// with a neighbour once its middle passes the neighbour's middle; each swap is reported to the
// OnViewSwapListener. No drag starts while disableDraggable(true) holds.
package com.jmedeisis.draglinearlayout;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.HashMap;
import java.util.Map;

public class DragLinearLayout extends LinearLayout {

    public interface OnViewSwapListener {
        void onSwap(View firstView, int firstPosition, View secondView, int secondPosition);
    }

    private final Map<View, View> handles = new HashMap<>();
    private final int touchSlop;
    private OnViewSwapListener swapListener;
    private ScrollView containerScrollView;
    private boolean disabled;
    private View candidate, dragged;
    private float downY;
    private int startTop;
    /** Keeps the scroll view from taking the touch from a finger that rests on a handle. */
    private final Runnable holdTouch = new Runnable() {
        public void run() {
            if (candidate != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
    };

    public DragLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setContainerScrollView(ScrollView scrollView) {
        containerScrollView = scrollView;
    }

    public void setOnViewSwapListener(OnViewSwapListener listener) {
        swapListener = listener;
    }

    public void addDragView(View child, View dragHandle, int index) {
        addView(child, index);
        handles.put(child, dragHandle);
    }

    public void removeDragView(View child) {
        handles.remove(child);
        if (child == dragged || child == candidate) {
            endDrag();
        }
        removeView(child);
    }

    public void disableDraggable(boolean disable) {
        disabled = disable;
        if (disable) {
            endDrag();
        }
    }

    @Override
    public void removeAllViews() {
        handles.clear();
        endDrag();
        super.removeAllViews();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return detectDrag(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragged == null) {
            // a touch that no child of the row took comes here from its start
            return detectDrag(ev) || candidate != null;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int top = startTop + (int) (ev.getY() - downY);
                swapPast(top);
                dragged.setTranslationY(top - slotTop(indexOfChild(dragged)));
                autoScroll(ev.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                return true;
            default:
                return true;
        }
    }

    /**
     * Watches a touch that went down on a handle; true once it becomes a drag. A finger that rests on
     * the handle for a tap's time and then moves drags the row; one that moves at once scrolls the list.
     */
    private boolean detectDrag(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                candidate = disabled ? null : rowUnderHandle(ev.getX(), ev.getY());
                downY = ev.getY();
                if (candidate != null) {
                    postDelayed(holdTouch, ViewConfiguration.getTapTimeout());
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (candidate == null || Math.abs(ev.getY() - downY) <= touchSlop) {
                    return false;
                }
                if (ev.getEventTime() - ev.getDownTime() < ViewConfiguration.getTapTimeout()) {
                    endDrag();
                    return false;
                }
                dragged = candidate;
                startTop = slotTop(indexOfChild(dragged));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                return false;
            default:
                return false;
        }
    }

    private View rowUnderHandle(float x, float y) {
        Rect hit = new Rect();
        for (Map.Entry<View, View> entry : handles.entrySet()) {
            View row = entry.getKey();
            View handle = entry.getValue();
            if (row.getParent() != this || row.getVisibility() != VISIBLE || handle.getVisibility() != VISIBLE) {
                continue;
            }
            handle.getDrawingRect(hit);
            offsetDescendantRectToMyCoords(handle, hit);
            if (hit.contains((int) x, (int) y)) {
                return row;
            }
        }
        return null;
    }

    /** Moves the dragged row past each neighbour whose middle its middle (at {@code top}) has passed. */
    private void swapPast(int top) {
        int middle = top + dragged.getHeight() / 2;
        int index = indexOfChild(dragged);
        while (index + 1 < getChildCount()
                && middle > slotTop(index + 1) + getChildAt(index + 1).getHeight() / 2) {
            swap(index, index + 1);
            index++;
        }
        while (index > 0 && middle < slotTop(index - 1) + getChildAt(index - 1).getHeight() / 2) {
            swap(index, index - 1);
            index--;
        }
    }

    private void swap(int from, int to) {
        View other = getChildAt(to);
        LayoutParams params = (LayoutParams) dragged.getLayoutParams();
        detachViewFromParent(from);
        attachViewToParent(dragged, to, params);
        requestLayout();
        invalidate();
        if (swapListener != null) {
            swapListener.onSwap(dragged, from, other, to);
        }
    }

    /** The top at which the child at {@code index} is laid out, from the heights of the rows above it. */
    private int slotTop(int index) {
        int top = getPaddingTop();
        for (int i = 0; i <= index; i++) {
            View child = getChildAt(i);
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            if (child.getVisibility() == GONE) {
                continue;
            }
            top += params.topMargin;
            if (i == index) {
                break;
            }
            top += child.getHeight() + params.bottomMargin;
        }
        return top;
    }

    /** Scrolls the container while the finger is near its top or bottom edge. */
    private void autoScroll(float y) {
        if (containerScrollView == null) {
            return;
        }
        int edge = containerScrollView.getHeight() / 8;
        float inView = y + getTop() - containerScrollView.getScrollY();
        if (inView < edge) {
            containerScrollView.scrollBy(0, -dragged.getHeight() / 4);
        } else if (inView > containerScrollView.getHeight() - edge) {
            containerScrollView.scrollBy(0, dragged.getHeight() / 4);
        }
    }

    private void endDrag() {
        removeCallbacks(holdTouch);
        if (dragged != null) {
            dragged.setTranslationY(0);
        }
        dragged = null;
        candidate = null;
    }
}
