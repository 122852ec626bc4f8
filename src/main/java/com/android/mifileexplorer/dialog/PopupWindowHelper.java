/*
 * Wraps a PopupWindow that drops down below an anchor view. setContent must run before showAt,
 * which measures the content view. showAt clamps the popup's size to the space around the anchor
 * and the screen width, then shows it. The popup closes through dismiss(), a touch outside it, the
 * menu, back, search or camera keys (via PopupKeyListener), and on closing, PopupDismissListener
 * unselects an ImageView anchor.
 */
package com.android.mifileexplorer.dialog;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.android.mifileexplorer.AppImpl;
import com.android.mifileexplorer.R;
import com.android.mifileexplorer.fileops.Dimens;
import com.android.mifileexplorer.fileops.SkinResources;
import com.android.mifileexplorer.settings.PathUtils;
import com.android.miwidgets.MiListView;

/**
 * 弹出窗口辅助类
 * 
 */
public class PopupWindowHelper implements View.OnTouchListener {
    private final PopupWindow popup;
    private ViewGroup contentView;
    /**
     * Package-private so PopupDismissListener can read it. It holds the view passed to the latest
     * showAt.
     */
    View anchor;
    /**
     * Read in showAt for the orientation, which decides the list's transcript mode.
     */
    private Configuration config;
    private int screenMargin;
    private int minWidth;
                                
    /**
     * 构造函数
     * @param context Context
     */
    public PopupWindowHelper(Context context) {
        contentView = null;
        config = context.getResources().getConfiguration();
        minWidth = context.getResources().getDimensionPixelSize(R.dimen.popup_min_width);
        screenMargin = Dimens.popupMargin;
        popup = new PopupWindow(context);
        initPopup();
    }
    
    /**
     * 初始化pop属性
     */
    private void initPopup() {
        // -2 is ViewGroup.LayoutParams.WRAP_CONTENT. showAt replaces both sizes before each show.
        popup.setWidth(-2);
        popup.setHeight(-2);
        popup.setTouchable(true);
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(new ColorDrawable());
        // Routes touches to onTouch, which closes the popup on a touch outside it.
        popup.setTouchInterceptor(this);
        popup.setOnDismissListener(new PopupDismissListener(this));
    }

    /**
     * 取消pop
     */
    public void dismiss()
    {
        popup.dismiss();
    }
    
    /**
     * 在某视图上展示PopupWindow
     * @param view View
     */
    public void showAt(View view) {
        boolean s = false;
        if(view != null) {
            anchor = view;
            // Both specs are 0, i.e. MeasureSpec.UNSPECIFIED, so the content reports its natural
            // size. This throws if setContent has not run.
            contentView.measure(0, 0);
            int width = contentView.getMeasuredWidth();
            int height = contentView.getMeasuredHeight();
            int isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE ? 1 : 0;
            int rect[] = new int[2]; 
            view.getLocationOnScreen(rect);
            Rect rect1 = new Rect(rect[0], rect[1], rect[0] + view.getWidth(), rect[1] + view.getHeight());
            Point point = AppImpl.getScreenSize();
            int yCount = point.y / 2;
            boolean flag;
            // True when the anchor's top is in the upper half of the screen. The height is then
            // capped to the space below the anchor; otherwise to the anchor's top minus its
            // height. Screen height 1920: an anchor spanning 300 to 400 caps the height at 1520,
            // and one at 1500 with height 100 caps it at 1400.
            if(yCount > rect1.top)
                flag = true;
            else
                flag = false;
            if(flag)
                height = Math.min(point.y - rect1.bottom + 0, height);
            else
                height = Math.min(rect1.top - view.getHeight() + 0, height);
            popup.setHeight(height);
            // Capped to the screen width minus the margin on both sides, then raised to minWidth.
            // Screen width 1080 with margin 16 caps it at 1048; content 200 wide with minWidth 300
            // becomes 300.
            width = Math.min(width, point.x - screenMargin * 2);
            popup.setWidth(Math.max(minWidth, width));
            if(contentView instanceof MiListView)
            {
                MiListView listview = (MiListView)contentView;
                // In the upper half or in landscape, the list keeps its scroll position. Otherwise
                // TRANSCRIPT_MODE_ALWAYS_SCROLL keeps it scrolled to its last items.
                s = flag || isLandscape != 0;
                listview.setTranscriptMode(s ? ListView.TRANSCRIPT_MODE_DISABLED : ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            }
            // Only ImageView anchors are marked selected; PopupDismissListener unselects them when
            // the popup closes.
            popup.showAsDropDown(view);
            if(view instanceof ImageView)
                view.setSelected(true);
        }
    }
    
    /**
     * Must be called before showAt. Focusable-in-touch-mode lets the content view receive the key
     * events that PopupKeyListener turns into a dismiss.
     */
    public void setContent(ViewGroup viewgroup) {
        contentView = viewgroup;
        if(contentView instanceof MiListView)
            ((MiListView)contentView).enableWrapContent();
        PathUtils.setBackground(contentView, SkinResources.loadDrawable(R.drawable.popup_bg, false));
        contentView.setFocusableInTouchMode(true);
        contentView.setOnKeyListener(new PopupKeyListener(this));
        popup.setContentView(contentView);
    }

    /**
     * 获取anchor视图对象
     * @return View
     */
    public View getAnchor() {
        return anchor;
    }
    
    /**
     * 判断是否显示状态
     * @return boolean
     */
    public boolean isShowing() {
        return popup.isShowing();
    }
    
    /**
     * 处理触摸事件
     * @param view View 触摸视图
     * @param motionevent MotionEvent 触摸事件
     * @return boolean
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionevent) {
        boolean flag;
        switch (motionevent.getAction()) {
            // A touch outside a focusable popup dismisses it and is consumed. If the popup is not
            // focusable, control falls through to the default case and the touch is not consumed.
            case MotionEvent.ACTION_OUTSIDE:
                if (popup.isFocusable()) {
                    dismiss();
                    flag = true;
                    break;
                }

            default:
                flag = false;
                break;
        }
        
        return flag;
    }
}
