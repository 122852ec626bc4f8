/*
 * MiListView forwards its scroll, size, draw and touch events here, and this class reaches back
 * only through the list's invalidate, size, adapter and setSelectionFromTop. init must run before
 * any drawing, since the thumb's size comes from its drawable. The handler posts this object
 * itself: run turns a shown thumb into a fading one, and every setState first removes any pending
 * post so a stale fade cannot fire. While fading, draw keeps asking for frames until the alpha
 * reaches zero and the state drops to hidden.
 */
package com.android.miwidgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.SectionIndexer;

/**
 * Draggable thumb for a MiListView, the list counterpart of FastScroller. State 0 is hidden, 2
 * shown, 3 dragging and 4 fading; an alpha of 208 means fully shown. The thumb sits at the right
 * edge, or at the left after setScrollbarPosition(View.SCROLLBAR_POSITION_LEFT). Dragging it jumps
 * to the matching item, by section when the adapter is a SectionIndexer with sections. An optional
 * track is drawn under the thumb, an optional overlay with the section's label while dragging.
 */
class FastScroller2 implements Runnable {
    private final MiListView list;
    private final Handler handler = new Handler();
    private Drawable thumb;
    private Drawable track;
    private Drawable overlay;
    private final Paint overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int thumbWidth;
    private int thumbHeight;
    /**
     * Top edge of the thumb in list pixels, set from the scroll position in onScroll and from the
     * finger while dragging.
     */
    private int thumbTop;
    private boolean left;
    /**
     * First visible item last seen, -1 at start so the first scroll counts as a change; scrollTo
     * also sets it so the scroll its own jump causes is not taken as a new one.
     */
    private int lastFirst = -1;
    private long fadeStart;
    /**
     * Label of the section last jumped to, shown in the overlay while dragging; null when the
     * adapter has no sections.
     */
    private String sectionLabel;
    private int state;

    FastScroller2(MiListView list) {
        this.list = list;
    }

    void init(Context context, Drawable thumbDrawable, Drawable trackDrawable, Drawable overlayDrawable) {
        this.thumb = thumbDrawable;
        this.track = trackDrawable;
        this.overlay = overlayDrawable;
        this.thumbWidth = this.thumb.getIntrinsicWidth();
        this.thumbHeight = this.thumb.getIntrinsicHeight();
        this.overlayPaint.setTextAlign(Paint.Align.CENTER);
        // 48 density-independent pixels; the overlay square drawn later is twice this size.
        this.overlayPaint.setTextSize(context.getResources().getDisplayMetrics().density * 48);
        this.overlayPaint.setColor(0xFFFFFFFF);
    }

    void setScrollbarPosition(int position) {
        this.left = position == View.SCROLLBAR_POSITION_LEFT;
        this.list.invalidate();
    }

    private int thumbLeft() {
        // At the right edge x is the list width less the thumb width, e.g. 720 - 40 = 680.
        return this.left ? 0 : this.list.getWidth() - this.thumbWidth;
    }

    private void setState(int state) {
        // Every state change cancels a pending fade.
        this.handler.removeCallbacks(this);
        this.state = state;
        if (state == 4) {
            this.fadeStart = SystemClock.uptimeMillis();
        }
        this.list.invalidate();
    }

    private void fadeLater(long delay) {
        this.handler.removeCallbacks(this);
        this.handler.postDelayed(this, delay);
    }

    /**
     * The thumb shows only while the list is longer than its window and only when the first
     * visible item changed, so a new layout alone does not show it. It fades after 1.5 s without
     * scrolling.
     */
    void onScroll(int first, int visible, int total) {
        // A list that fits its window needs no thumb, so it is hidden at once.
        if (total <= visible) {
            if (this.state != 0) {
                setState(0);
            }
            return;
        }
        // While the user drags, the thumb follows the finger, not the list.
        if (first == this.lastFirst || this.state == 3) {
            return;
        }
        this.lastFirst = first;
        // Example: height 1000, thumb 100, item 50 of 200 with 10 visible gives 900*50/190 = 236.
        this.thumbTop = (this.list.getHeight() - this.thumbHeight) * first / (total - visible);
        setState(2);
        fadeLater(1500);
    }

    @Override
    public void run() {
        if (this.state == 2) {
            setState(4);
        }
    }

    void onSizeChanged(int w, int h) {
        // Keeps the thumb inside the new height, e.g. h 500 with a 100 px thumb moves a top of 600
        // up to 400.
        this.thumbTop = Math.min(this.thumbTop, Math.max(0, h - this.thumbHeight));
    }

    void remove() {
        setState(0);
    }

    void draw(Canvas canvas) {
        if (this.state == 0) {
            return;
        }
        int alpha = 208;
        if (this.state == 4) {
            // Fades from 208 to 0 within 200 ms, then hides.
            alpha = (int) (208 - (SystemClock.uptimeMillis() - this.fadeStart) * 208 / 200);
            if (alpha <= 0) {
                setState(0);
                return;
            }
            // Asks for another frame so the fade keeps going.
            this.list.invalidate();
        }
        int x = thumbLeft();
        if (this.track != null) {
            this.track.setBounds(x, 0, x + this.thumbWidth, this.list.getHeight());
            this.track.setAlpha(alpha);
            this.track.draw(canvas);
        }
        this.thumb.setBounds(x, this.thumbTop, x + this.thumbWidth, this.thumbTop + this.thumbHeight);
        this.thumb.setAlpha(alpha);
        this.thumb.draw(canvas);
        // The overlay appears only during a drag that has a section label, which only a
        // SectionIndexer adapter supplies.
        if (this.state == 3 && this.overlay != null && this.sectionLabel != null) {
            int size = (int) (this.overlayPaint.getTextSize() * 2);
            int ox = (this.list.getWidth() - size) / 2;
            int oy = (this.list.getHeight() - size) / 2;
            this.overlay.setBounds(ox, oy, ox + size, oy + size);
            this.overlay.draw(canvas);
            // Half of ascent plus descent is subtracted from the centre so the glyphs sit
            // mid-height rather than on the centre line.
            canvas.drawText(this.sectionLabel, ox + size / 2, oy + size / 2 - (this.overlayPaint.ascent() + this.overlayPaint.descent()) / 2, this.overlayPaint);
        }
    }

    private boolean isOnThumb(float x, float y) {
        int tx = thumbLeft();
        return x >= tx && x <= tx + this.thumbWidth && y >= this.thumbTop && y <= this.thumbTop + this.thumbHeight;
    }

    boolean onInterceptTouchEvent(MotionEvent event) {
        // Grabs only an ACTION_DOWN that lands on a visible thumb.
        if (this.state > 0 && event.getAction() == MotionEvent.ACTION_DOWN && isOnThumb(event.getX(), event.getY())) {
            setState(3);
            return true;
        }
        return false;
    }

    boolean onTouchEvent(MotionEvent event) {
        if (this.state == 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isOnThumb(event.getX(), event.getY())) {
                    setState(3);
                    // Keeps parent views from taking the gesture away while the thumb is held.
                    this.list.requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (this.state != 3) {
                    return false;
                }
                int range = this.list.getHeight() - this.thumbHeight;
                // The finger holds the thumb's middle: height 1000, thumb 100 and y 520 give top
                // 470, clamped to 0..900, and fraction 470/900, about 0.52.
                this.thumbTop = Math.max(0, Math.min(range, (int) event.getY() - this.thumbHeight / 2));
                scrollTo(range > 0 ? (float) this.thumbTop / range : 0.0f);
                this.list.invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (this.state != 3) {
                    return false;
                }
                this.list.requestDisallowInterceptTouchEvent(false);
                this.sectionLabel = null;
                setState(2);
                // After release the thumb stays one second before fading.
                fadeLater(1000);
                return true;
        }
        // Other actions are consumed only during a drag.
        return this.state == 3;
    }

    private void scrollTo(float fraction) {
        ListAdapter adapter = this.list.getAdapter();
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        // A fraction of 1 would give count, so the position is capped at the last item; e.g. 0.52
        // of 200 items is item 104.
        int position = Math.min(count - 1, (int) (fraction * count));
        this.sectionLabel = null;
        if (adapter instanceof SectionIndexer) {
            Object[] sections = ((SectionIndexer) adapter).getSections();
            if (sections != null && sections.length > 0) {
                // With sections the fraction picks a section instead, e.g. 0.52 of 26 sections is
                // section 13, and the list jumps to that section's first item.
                int section = Math.min(sections.length - 1, (int) (fraction * sections.length));
                position = ((SectionIndexer) adapter).getPositionForSection(section);
                this.sectionLabel = String.valueOf(sections[section]);
            }
        }
        this.lastFirst = position;
        // Math.max keeps an empty adapter, where count - 1 is -1, at position 0.
        this.list.setSelectionFromTop(Math.max(0, position), 0);
    }
}
