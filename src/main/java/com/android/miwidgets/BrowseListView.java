package com.android.miwidgets;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AlphaAnimation;
import android.widget.GridView;

/**
 * One tab of the browser: a grid of MiItemLayouts inside a MiPager page. Work for the tab is posted
 * through its handler; touchX is where the last touch went down, so a tap on a row's icon can
 * select instead of open.
 */
public class BrowseListView extends GridView {
    public final Handler handler = new Handler();
    public int touchX;

    public BrowseListView(Context context) {
        this(context, null);
    }

    public BrowseListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.touchX = (int) event.getX();
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Drops a pending tap or long press and the pressed state, as a cancelled touch does.
     */
    public void cancelPending() {
        MotionEvent cancel = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0);
        onTouchEvent(cancel);
        cancel.recycle();
    }

    /**
     * Before a reload or a new layout: stops a running fling and forgets the last touch.
     */
    public void reset() {
        this.touchX = 0;
        smoothScrollBy(0, 0);
        cancelPending();
    }

    /**
     * Shows the list with a 200 ms fade-in once its items are loaded.
     */
    public void showAnimated() {
        setVisibility(VISIBLE);
        AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setDuration(200);
        startAnimation(fadeIn);
    }

    /**
     * The drawer moves over the list: the list takes no taps until setInactive.
     */
    public void setActive() {
        setEnabled(false);
    }

    public void setInactive() {
        setEnabled(true);
    }
}
