/*
 * A button that acts as a drop-down: its text shows the selected adapter item, and a PopupWindow
 * holding a MiListView lists the choices. A tap on a list row runs onItemClick, which goes through
 * setSelection to update the text and index, notifies the listener, and dismisses the popup.
 * setAdapter must be called before getSelectedItem or any selection, because those read the list
 * view's adapter. The popup's width is recalculated on each draw from the button's current width.
 */
package com.android.miwidgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.PopupWindow;

import com.android.mifileexplorer.R;
import com.android.mifileexplorer.a.SimpleItemAdapter;
import com.android.mifileexplorer.dialog.ListItem;
import com.android.mifileexplorer.fileops.SkinResources;
import com.android.mifileexplorer.settings.PathUtils;

public class MiCombo extends Button implements AdapterView.OnItemClickListener {

    private AdapterView.OnItemSelectedListener itemSelectedListener;
    MiListView listView;
    PopupWindow popupWindow;
    private final int minWidth;
    /**
     * Index into the list adapter; it is reset to 0 by setAdapter and by a negative setSelection.
     */
    int selectedIndex = 0;

    public MiCombo(Context context) {
        this(context, null);
    }

    public MiCombo(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MiCombo(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Lower bound for the popup width, so a narrow button still opens a readable list.
        minWidth = context.getResources().getDimensionPixelSize(R.dimen.spinner_min_width);

        ViewGroup.LayoutParams lpl;

        PathUtils.setBackground(this, SkinResources.getSpinnerBackground());
        setFocusable(false);
        setOnClickListener(new ComboClickListener(this));
        this.listView = new MiListView(context);
        lpl = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        this.listView.setLayoutParams(lpl);
        this.listView.setOnItemClickListener(this);
        PathUtils.setBackground(this.listView, SkinResources.loadDrawable(R.drawable.popup_spinner_bg, false));
        this.popupWindow = new PopupWindow(context);
        this.popupWindow.setContentView(this.listView);
        // A non-null background is what lets outside touches dismiss the popup when outside touch
        // is enabled.
        this.popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.popupWindow.setTouchable(true);
        this.popupWindow.setFocusable(true);
        this.popupWindow.setOutsideTouchable(true);
        this.popupWindow.setTouchInterceptor(new ComboTouchListener(this));
    }

    private void setItemText(Object item) {
        // ListItem entries show their title; any other object shows its toString().
        setText(item instanceof ListItem ? ((ListItem) item).getTitle() : item.toString());
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public Object getSelectedItem() {
        return listView.getAdapter().getItem(selectedIndex);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For example, a button 80 px wide with a minWidth of 120 gives a 120 px popup, while a
        // 200 px button gives a 200 px popup.
        this.popupWindow.setWidth(Math.max(minWidth, MiCombo.this.getWidth()));
        this.popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        setSelection(position);
        // setSelection already notifies the listener for a non-null item. This branch covers only
        // a null item, so the listener is called once in either case, but with different
        // arguments.
        if (itemSelectedListener != null && listView.getAdapter().getItem(position) == null) {
            itemSelectedListener.onItemSelected(parent, view, position, id);
        }
        this.popupWindow.dismiss();
    }

    public void setAdapter(SimpleItemAdapter adapter) {
        // The index resets before the adapter is swapped, and item 0's text is shown right away.
        this.selectedIndex = 0;
        listView.setAdapter(adapter);
        setItemText(adapter.getItem(selectedIndex));
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener onItemSelectedListener) {
        this.itemSelectedListener = onItemSelectedListener;
    }

    public void setSelection(int position) {
        // A negative position only resets the index; the text stays as it was and the listener is
        // not called.
        if (position < 0) {
            selectedIndex = 0; // don't set the selection but reset the index
        } else {
            selectedIndex = position; // set the selected index and notify the listener, if any

            // set the selected item text
            final Object item = this.listView.getAdapter().getItem(position);
            if (item != null) {
                setItemText(item);
                if (this.itemSelectedListener != null) {
                    // The parent passed is the list view and the view is null. The id is the
                    // ListItem's own id, or the position for any other item type.
                    this.itemSelectedListener.onItemSelected(this.listView, null, position, item instanceof ListItem ? ((ListItem) item).getId() : position);
                }
            }
        }
    }
}
