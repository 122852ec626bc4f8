/*
 * Auto-scrolls a BrowseListView while a drag is held near its top or bottom edge. onScroll gets
 * the touch y, compares it with the bounds from updateBounds and moves between IDLE, UP and DOWN.
 * Leaving IDLE posts this runnable to the list. run then scrolls by an amount that grows with the
 * depth into the edge zone and the time since the last frame, and reposts itself until stopped or
 * until the list's end is reached. The bounds and scale stay 0 until updateBounds runs.
 */
package com.android.miwidgets;

import android.view.View;

import com.android.mifileexplorer.settings.PathUtils;

public class ListEdgeScroller implements Runnable {
    private EdgeState state;

    private long startTime;
    private float scale;
    private int lastY;
    private int topBound;
    private int bottomBound;
    private BrowseListView listView;
    private int scrollRange;

    public ListEdgeScroller() {
        this.state = EdgeState.IDLE;
    }

    /**
     * Starts only from IDLE. A direction is refused when the list already shows its last item
     * (DOWN) or its first item (UP). Otherwise it starts the clock and posts the first frame.
     */
    private void transitionTo(EdgeState newState) {
        if (this.state != EdgeState.IDLE) {
            return;
        } else {
            if (newState == EdgeState.DOWN && this.listView.getLastVisiblePosition() == this.listView.getCount() - 1) {
                return;
            }

            if (newState == EdgeState.UP && this.listView.getFirstVisiblePosition() == 0) {
                return;
            }

            this.state = newState;
            this.startTime = android.os.SystemClock.uptimeMillis();
            this.listView.post(this);
        }
    }

    /**
     * Back to IDLE with any pending frame removed; calling it while already idle does nothing.
     */
    public void stop() {
        if (this.state != EdgeState.IDLE) {
            this.state = EdgeState.IDLE;
            if (this.listView != null) {
                this.listView.removeCallbacks(this);
            }
        }
    }

    /**
     * Each edge zone is 30% of the padded height. Example: height 1000 with no padding gives zones
     * of 300, topBound 300, bottomBound 700 and scale 1/300.
     */
    public void updateBounds(int listHeight, int paddingTop, int paddingBottom) {
        this.scrollRange = listHeight - paddingTop - paddingBottom;
        float edgeZone = (float) this.scrollRange * 0.3F;
        this.topBound = (int) edgeZone + paddingTop;
        this.bottomBound = listHeight - paddingBottom - (int) edgeZone;
        this.scale = 1.0F / edgeZone;
    }

    public void onScroll(int touchY, BrowseListView list) {
        this.lastY = touchY;
        // A different list, compared by id, replaces the cached one. An empty new list stops
        // scrolling and is not checked further.
        if (this.listView == null || this.listView.getId() != list.getId()) {
            this.listView = list;
            if (this.listView.getCount() <= 0) {
                this.stop();
                return;
            }
        }

        // Crossing from one zone into the other stops first, because transitionTo ignores requests
        // unless IDLE.
        if (this.lastY > this.bottomBound) {
            if (this.state == EdgeState.UP) {
                this.stop();
            }

            this.transitionTo(EdgeState.DOWN);
        } else if (this.lastY < this.topBound) {
            if (this.state == EdgeState.DOWN) {
                this.stop();
            }

            this.transitionTo(EdgeState.UP);
        } else if (this.state != EdgeState.IDLE) {
            this.stop();
        }
    }

    @Override
    public void run() {
        if (this.state == EdgeState.IDLE) {
            this.listView.removeCallbacks(this);
        } else {
            long now = android.os.SystemClock.uptimeMillis();
            float timeDelta = (float) (now - this.startTime);
            int edgeDist = this.state == EdgeState.UP ? this.topBound : this.bottomBound;
            // Example UP: topBound 300, touch at 150, scale 1/300, 16 ms since the last frame
            // gives 150/300*16 = 8, and smoothScrollBy(-8) scrolls up. A DOWN touch at 850 against
            // 700 gives -8, which scrolls down.
            int scrollDelta = Math.round(this.scale * (float)(edgeDist - this.lastY) * timeDelta);
            if (scrollDelta != 0) {
                int first = this.listView.getFirstVisiblePosition();
                int last = this.listView.getLastVisiblePosition();
                if (this.state == EdgeState.UP) {
                    // At the top, with the first child flush against the top padding, scrolling
                    // ends without reposting.
                    if (first == 0) {
                        View firstChild = this.listView.getChildAt(first);
                        if (firstChild.getTop() == this.listView.getPaddingTop()) {
                            this.state = EdgeState.IDLE;
                            return;
                        }
                    }

                    --first;
                    // One step never exceeds the padded list height.
                    scrollDelta = Math.min(this.scrollRange, scrollDelta);
                } else {
                    if (last == this.listView.getCount() - 1) {
                        // The last child's index among the visible children is last - first.
                        View lastChild = this.listView.getChildAt(last - first);
                        if (lastChild.getBottom() <= this.scrollRange + this.listView.getPaddingTop()) {
                            this.state = EdgeState.IDLE;
                            return;
                        }
                    }

                    ++first;
                    scrollDelta = Math.max(-this.scrollRange, scrollDelta);
                }

                // smoothScrollBy is available from API level 8 on
                if(PathUtils.getSdkInt()>=8){
                    this.listView.smoothScrollBy(-scrollDelta, 1);
                }else{
                    // Below API 8 the selection jumps one item, to first as moved up or down
                    // above, instead.
                    this.listView.setSelection(first);
                }
            }

            // startTime becomes exactly now, so the next delta covers only the time since this
            // frame.
            this.startTime = (this.startTime + (long) timeDelta);

            if(PathUtils.getSdkInt()>=8){
                this.listView.post(this);
            }else{
                // Below API 8 the delay is the padded height minus this step, so larger steps
                // repost sooner.
                int measure1 = scrollRange - Math.abs(scrollDelta);
                this.listView.postDelayed(this, measure1);
            }

        }
    }
}
