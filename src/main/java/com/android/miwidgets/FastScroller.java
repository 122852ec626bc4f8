/*
 * Draws a draggable scroll thumb at the right edge of a ScrollView and drives it through an int
 * state: 0 hidden, 2 shown, 3 held by a touch, 4 fading. The host view forwards scroll, size,
 * draw, intercept and touch events. Scrolling shows the thumb and schedules FadeOutRunnable after
 * 1500 ms. Dragging maps the finger position back to a scroll offset, and releasing reschedules
 * the fade after 1000 ms. Layout and drawing use the drawable from setThumbDrawable, so it must be
 * set first. Delayed work goes through this object's single Handler.
 */
package com.android.miwidgets;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

class FastScroller {
    private Drawable thumb;
    private FadeOutRunnable fadeRunnable;
    private final Handler handler = new Handler();
    /**
     * The first child and the content height (child height plus top padding) are read on the first
     * scroll event and then kept.
     */
    private View firstChild;
    private int contentHeight;
    private int thumbWidth;
    private int thumbHeight;
    /**
     * Thumb top relative to the viewport, top padding included; draw adds the scroll offset to
     * reach canvas coordinates.
     */
    private int thumbTop;
    /**
     * Gates whether dragging scrolls the view. It is set true in init and on every scroll whose
     * content overflows.
     */
    private boolean enabled;
    /**
     * Marks the thumb bounds as possibly stale, after a new drawable or after draw shrank them
     * during a fade, so the next scroll calls updateThumb.
     */
    private boolean needsLayout;
    private int state;

    ScrollView scrollView;

    public FastScroller(ScrollView context) {
        this.scrollView = context;
        init();
    }

    /**
     * Hit test: x must lie within thumbWidth of the view's right edge (padding ignored) and y
     * within the thumb's vertical span, both ends inclusive.
     */
    private boolean isOnThumb(float x, float y) {
        if (x > (float) (this.scrollView.getWidth() - this.thumbWidth) && y >= (float) this.thumbTop && y <= ((float) this.thumbTop) + ((float) this.thumbHeight)) {
            return true;
        }
        return false;
    }

    private void init() {
        this.enabled = true;
        this.fadeRunnable = new FadeOutRunnable(this);
        this.state = 0;
    }

    /**
     * Restores full-width bounds against the right padding and full alpha 208, undoing the shrink
     * and fade that draw applies.
     */
    private void updateThumb() {
        int right = this.scrollView.getWidth() - this.scrollView.getPaddingRight();
        this.thumb.setBounds(right - this.thumbWidth, 0, right, this.thumbHeight);
        this.thumb.setAlpha(208);
    }

    /**
     * Builds a synthetic ACTION_CANCEL (action 3) at the origin, feeds it through onTouch and
     * recycles it.
     */
    private void cancelTouch() {
        MotionEvent cancel = MotionEvent.obtain(0, 0, 3, 0.0f, 0.0f, 0);
        if (cancel != null) {
            onTouch(cancel);
            cancel.recycle();
        }
    }

    protected void hide() {
        setState(0);
    }

    /**
     * Receives the new vertical scroll offset from the host view.
     */
    protected void onScrollChanged(int top) {
        int visibleHeight = (this.scrollView.getHeight() - this.scrollView.getPaddingTop()) - this.scrollView.getPaddingBottom();
        if (this.firstChild == null) {
            this.firstChild = this.scrollView.getChildAt(0);
            assert this.firstChild != null;
            this.contentHeight = this.firstChild.getHeight() + this.scrollView.getPaddingTop();
        }
        // A thumb appears only when the content is taller than the visible area. Otherwise any
        // visible thumb is hidden.
        if (visibleHeight < this.contentHeight) {
            if (this.state != 3) {
                // Maps the scroll offset proportionally onto the thumb's travel. This is skipped
                // while the thumb is held, so the drag position is not overwritten. Example:
                // visible 1000, content 3000, thumb 100, top 1000 gives 900*1000/2000 = 450, plus
                // the top padding.
                this.thumbTop = scrollView.getPaddingTop() + (((visibleHeight - this.thumbHeight) * top) / (this.contentHeight - visibleHeight));
                if (this.needsLayout) {
                    updateThumb();
                    this.needsLayout = false;
                }
            }
            this.enabled = true;
            // Each scroll while the thumb is not held restarts the 1500 ms countdown, because
            // setState(2) removes any pending fade first.
            if (this.state != 3) {
                setState(2);
                this.handler.postDelayed(this.fadeRunnable, 1500);
            }
        } else if (this.state != 0) {
            setState(0);
        }
    }

    /**
     * Draws the thumb in content coordinates. In state 4 it also shrinks the width and fades the
     * alpha, and keeps requesting redraws until alpha reaches 0.
     */
    protected void draw(Canvas canvas) {
        if (this.state != 0) {
            int alpha;
            FadeOutRunnable fade = this.fadeRunnable;
            int y = this.thumbTop + this.scrollView.getScrollY();
            int right = this.scrollView.getWidth() - this.scrollView.getPaddingRight();
            if (this.state == 4) {
                alpha = fade.getAlpha();
                // Alpha is applied only in the second half of the fade; doubling maps 103..0 onto
                // 206..0. Example: alpha 52 gives drawable alpha 104 and a width of
                // thumbWidth*52/208, a quarter.
                if (alpha < 104) {
                    this.thumb.setAlpha(alpha * 2);
                }
                this.thumb.setBounds(right - ((this.thumbWidth * alpha) / 208), 0, right, this.thumbHeight);
                // The shrunk bounds are restored by updateThumb on the next scroll.
                this.needsLayout = true;
            } else {
                alpha = -1;
            }
            // The translation is undone right after drawing, so later drawing on the canvas is not
            // shifted.
            canvas.translate(0.0f, (float) y);
            this.thumb.draw(canvas);
            canvas.translate(0.0f, (float) (-y));
            if (this.state != 4) {
                return;
            }
            // While alpha is above 0, only the thumb's rectangle is invalidated so draw runs
            // again; at 0 the thumb goes to state 0.
            if (alpha != 0) {
                this.scrollView.invalidate(right - this.thumbWidth, y, right, this.thumbHeight + y);
            } else {
                setState(0);
            }
        }
    }

    protected void setThumbDrawable(Drawable drawable) {
        this.thumb = drawable;
        this.thumbWidth = this.thumb.getIntrinsicWidth();
        this.thumbHeight = this.thumb.getIntrinsicHeight();
        this.needsLayout = true;
    }

    /**
     * Claims a down event (action 0) that lands on a shown thumb and enters state 3, so the rest
     * of the gesture reaches onTouch.
     */
    protected boolean onInterceptTouch(MotionEvent me) {
        if (this.state <= 0 || me.getAction() != 0 || !isOnThumb(me.getX(), me.getY())) {
            return false;
        }
        setState(3);
        return true;
    }

    public int getState() {
        return this.state;
    }

    /**
     * Re-anchors the thumb to the new width minus the right padding. This is skipped until a
     * drawable is set.
     */
    protected void onSizeChanged(int w) {
        int right = w - this.scrollView.getPaddingRight();
        if (this.thumb != null) {
            this.thumb.setBounds(right - this.thumbWidth, 0, right, this.thumbHeight);
        }
    }

    /**
     * Acts on down, up and move (actions 0, 1, 2) only while the thumb is shown. It returns true
     * when the thumb used the event.
     */
    protected boolean onTouch(MotionEvent me) {
        boolean result = false;
        if (this.state == 0) {
            return false;
        }
        switch (me.getAction()) {
            case 0:
                // A down on the thumb enters state 3 and asks the parents not to intercept the
                // rest of the gesture.
                if (isOnThumb(me.getX(), me.getY())) {
                    setState(3);
                    if (this.scrollView != null) {
                        me.setAction(3);
                        onInterceptTouch(me);
                        this.scrollView.requestDisallowInterceptTouchEvent(true);
                    }
                    cancelTouch();
                    result = true;
                    break;
                }
                break;
            // A release after a drag allows interception again, returns the thumb to state 2 and
            // replaces any pending fade with one 1000 ms out.
            case 1:
                if (this.state == 3) {
                    if (this.scrollView != null) {
                        this.scrollView.requestDisallowInterceptTouchEvent(false);
                    }
                    setState(2);
                    Handler handler = this.handler;
                    handler.removeCallbacks(this.fadeRunnable);
                    handler.postDelayed(this.fadeRunnable, 1000);
                    result = true;
                    break;
                }
                break;
            case 2:
                if (this.state == 3) {
                    int top;
                    int visibleHeight = ((this.scrollView.getHeight() - this.scrollView.getPaddingTop()) - this.scrollView.getPaddingBottom());
                    // Puts the finger 10 px above the thumb's bottom, clamped to [0, visibleHeight
                    // - thumbHeight]. Example: thumbHeight 100 and y 300 give top 210.
                    int delta = (((int) me.getY()) - this.thumbHeight) + 10;
                    if (delta < 0) {
                        top = 0;
                    } else if (this.thumbHeight + delta > visibleHeight) {
                        top = visibleHeight - thumbHeight;
                    } else {
                        top = delta;
                    }
                    // Changes under 2 px neither move the thumb nor scroll.
                    if (Math.abs(this.thumbTop - top) >= 2) {
                        this.thumbTop = scrollView.getPaddingTop() + top;
                        if (this.enabled) {
                            // Inverse of the mapping in onScrollChanged. Example: top 450, content
                            // 3000, visible 1000, thumb 100 gives 450*2000/900 = 1000.
                            this.scrollView.scrollTo(0, (top * (this.contentHeight - visibleHeight)) / (visibleHeight - this.thumbHeight));
                        }
                    }
                    result = true;
                    break;
                }
                break;
        }
        return result;
    }

    /**
     * Runs the side effects of entering the new state, then stores it; during the switch,
     * this.state still holds the previous state.
     */
    public void setState(int state) {
        switch (state) {
            // Hiding cancels any pending fade and redraws the whole view without the thumb.
            case 0:
                this.handler.removeCallbacks(this.fadeRunnable);
                this.scrollView.invalidate();
                break;
            // Entering 2 from another state refreshes the bounds and alpha. With no break, it
            // falls into case 3 and also cancels a pending fade.
            case 2:
                if (this.state != 2) {
                    updateThumb();
                }
            case 3:
                this.handler.removeCallbacks(this.fadeRunnable);
                break;
            // Starting a fade invalidates only the thumb rectangle at the right edge; draw keeps
            // it going from there.
            case 4:
                int right = this.scrollView.getWidth();
                int y = this.thumbTop + this.scrollView.getScrollY();
                this.scrollView.invalidate(right - this.thumbWidth, y, right, y + this.thumbHeight);
                break;
        }
        this.state = state;
    }
}
