package com.android.miwidgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import com.android.mifileexplorer.dialog.ListItem;

/**
 * The drawer's bookmark list. While draggable, a row picked up by its handle (the square at the
 * row's left, where the drag icon is) follows the finger and trades places with each row it passes;
 * every trade changes the ArrayAdapter underneath and is reported to the sort listener. The adapter
 * given to setAdapter comes back from getAdapter wrapped in a WrapperListAdapter.
 */
public class MiDraggableListView extends MiListView {
    private DragListener sortListener;
    private RemoveMode removeMode;
    private boolean draggable;
    private Bitmap dragBitmap;
    private int dragPosition = INVALID_POSITION;
    private int dragLeft;
    private int dragOffsetY;
    private int dragY;
    private final Paint dragPaint = new Paint();

    public MiDraggableListView(Context context) {
        this(context, null);
    }

    public MiDraggableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The lifted row is drawn slightly see-through over the list.
        this.dragPaint.setAlpha(200);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new HeaderViewListAdapter(null, null, adapter));
    }

    private ArrayAdapter getItems() {
        return (ArrayAdapter) ((WrapperListAdapter) getAdapter()).getWrappedAdapter();
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public void setSortListener(DragListener listener) {
        this.sortListener = listener;
    }

    public void setRemoveMode(RemoveMode mode) {
        this.removeMode = mode;
    }

    /**
     * Takes an item whose bookmark was removed out of the list.
     */
    @SuppressWarnings("unchecked")
    public void removeItem(ListItem item) {
        if (this.removeMode == RemoveMode.TRASH) {
            getItems().remove(item);
        }
    }

    private boolean startDrag(int x, int y) {
        int position = pointToPosition(x, y);
        if (position == INVALID_POSITION) {
            return false;
        }
        View row = getChildAt(position - getFirstVisiblePosition());
        if (row == null || x > row.getLeft() + row.getHeight()) {
            return false;
        }
        this.dragBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(this.dragBitmap));
        this.dragPosition = position;
        this.dragLeft = row.getLeft();
        this.dragOffsetY = y - row.getTop();
        this.dragY = y;
        row.setVisibility(INVISIBLE);
        if (this.sortListener != null) {
            this.sortListener.onItemPicked(position);
        }
        invalidate();
        return true;
    }

    @SuppressWarnings("unchecked")
    private void dragTo(int y) {
        this.dragY = y;
        int target = pointToPosition(getWidth() / 2, y);
        if (target != INVALID_POSITION && target != this.dragPosition) {
            ArrayAdapter items = getItems();
            if (this.sortListener != null) {
                this.sortListener.onItemDragged((ListItem) items.getItem(target), target);
            }
            // One neighbour at a time, so each step is a swap of two rows.
            while (this.dragPosition != target) {
                int from = this.dragPosition;
                int to = from + (target > from ? 1 : -1);
                Object moving = items.getItem(from);
                Object other = items.getItem(to);
                items.setNotifyOnChange(false);
                items.remove(moving);
                items.insert(moving, to);
                this.dragPosition = to;
                if (this.sortListener != null) {
                    this.sortListener.onItemMoved((ListItem) moving, (ListItem) other, from, to);
                }
            }
            items.notifyDataSetChanged();
        }
        // Near the top or bottom sixth the list scrolls on toward that end.
        int edge = getHeight() / 6;
        if (y < edge) {
            smoothScrollBy(-edge / 4, 50);
        } else if (y > getHeight() - edge) {
            smoothScrollBy(edge / 4, 50);
        }
        invalidate();
    }

    private void stopDrag() {
        this.dragBitmap.recycle();
        this.dragBitmap = null;
        this.dragPosition = INVALID_POSITION;
        requestLayout();
        invalidate();
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        // Recycled rows move between positions, so only the dragged position's row stays hidden.
        int first = getFirstVisiblePosition();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(first + i == this.dragPosition ? INVISIBLE : VISIBLE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (this.draggable && event.getAction() == MotionEvent.ACTION_DOWN && startDrag((int) event.getX(), (int) event.getY())) {
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.dragBitmap == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                dragTo((int) event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stopDrag();
                break;
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (this.dragBitmap != null) {
            canvas.drawBitmap(this.dragBitmap, this.dragLeft, this.dragY - this.dragOffsetY, this.dragPaint);
        }
    }
}
