/*
 * ScrollView that swaps the standard vertical scrollbar for a FastScroller thumb. It forwards
 * draw, scroll, size and touch events to the thumb and reports scroll changes to an optional
 * OnScrollChangedListener. The thumb exists from construction and can be removed or recreated with
 * setFastScrollEnabled. Every forward first checks it for null.
 */
package com.android.miwidgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.android.mifileexplorer.R;
import com.android.mifileexplorer.fileops.SkinResources;

public class MiScrollView extends ScrollView {
    private FastScroller fastScroller;
    private OnScrollChangedListener scrollChangedListener;

    public MiScrollView(Context context) {
        this(context, null);
    }

    public MiScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MiScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFastScrollEnabled(true);
    }

    @Override
    public void draw(Canvas canvas) {
        // The thumb is drawn after the content, so it sits on top.
        super.draw(canvas);
        if (fastScroller != null) {
            fastScroller.draw(canvas);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The thumb gets a chance to intercept only when the ScrollView itself does not; a claimed
        // down sends the rest of the gesture to onTouchEvent.
        return super.onInterceptTouchEvent(event) || (fastScroller != null && fastScroller.onInterceptTouch(event));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (fastScroller != null) {
            fastScroller.onScrollChanged(t);
        }
        if (this.scrollChangedListener != null) {
            this.scrollChangedListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (fastScroller != null) {
            fastScroller.onSizeChanged(w);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The thumb sees each touch first. Only events it does not use reach the normal ScrollView
        // scrolling.
        return (fastScroller != null && fastScroller.onTouch(event)) || super.onTouchEvent(event);
    }

    public void setFastScrollEnabled(boolean enabled) {
        if (enabled) {
            if (fastScroller == null) {
                // The built-in scrollbar is off while the custom thumb exists and comes back when
                // it is removed. hide() cancels a pending fade and redraws without the thumb.
                setVerticalScrollBarEnabled(false);
                this.fastScroller = new FastScroller(this);
                this.fastScroller.setThumbDrawable(SkinResources.loadDrawable(R.drawable.scroll_thumb_list, true));
            }
        } else if (fastScroller != null) {
            setVerticalScrollBarEnabled(true);
            this.fastScroller.hide();
            this.fastScroller = null;
        }
    }

    public void setOnScrollChanged(OnScrollChangedListener listener) {
        this.scrollChangedListener = listener;
    }
}
