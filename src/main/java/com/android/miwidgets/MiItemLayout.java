package com.android.miwidgets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.widget.Checkable;

import com.android.mifileexplorer.R;
import com.android.mifileexplorer.fileops.MediaCategory;
import com.android.mifileexplorer.fileops.SkinResources;
import com.android.mifileexplorer.settings.PathUtils;
import com.android.mifileexplorer.settings.ViewMode;

/**
 * One file of a BrowseListView, drawn by hand: the icon (or thumbnail) over its back image, the
 * name, the info line and the size text. Row layouts put the icon on the left and the texts beside
 * it; the plain grids put the icon on top and the name below. ItemBinder fills the fields,
 * FileIconCache the images; itemHash is the bound item's hash, which loaders compare to drop stale
 * work.
 */
public class MiItemLayout extends View implements Checkable {
    private static final int[] CHECKED_STATE = {android.R.attr.state_checked};

    public ViewMode viewMode;
    public MediaCategory itemUpdater;
    public int itemHash;
    /** Id of the thumbnail this layout holds in the memory cache, -1 for none. */
    public int thumbnailId = -1;
    public boolean highlighted;
    public boolean directory;
    public boolean encrypted;
    public boolean itemChecked;
    public boolean bookmarked;
    public boolean hidden;
    public String sizeText;

    private String name = "";
    private String info = "";
    private Drawable icon;
    private Drawable backImage;
    private Bitmap thumbnail;
    private boolean checked;
    private int columnWidth;
    private final int iconSize;
    private final int padding;
    private final TextPaint namePaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private final TextPaint infoPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private final Paint imagePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect iconRect = new Rect();
    private final Rect thumbRect = new Rect();

    public MiItemLayout(Context context) {
        super(context);
        Resources res = context.getResources();
        this.iconSize = res.getDimensionPixelSize(R.dimen.default_thumb);
        this.padding = res.getDimensionPixelSize(R.dimen.list_padding);
        this.namePaint.setTextSize(res.getDimensionPixelSize(R.dimen.list_text_size));
        this.infoPaint.setTextSize(res.getDimensionPixelSize(R.dimen.summary_text_size));
    }

    /**
     * Fixes the layout for a view mode; adapters build a new layout when the mode or the updater
     * changes.
     */
    public void setup(ViewMode viewMode, MediaCategory itemUpdater) {
        this.viewMode = viewMode;
        this.itemUpdater = itemUpdater;
        PathUtils.setBackground(this, viewMode.isList() ? SkinResources.getListItemBackground() : SkinResources.getGridColumnBackground());
    }

    private boolean showsName() {
        return this.viewMode.allowsFileType(this.itemUpdater);
    }

    public void setColumnWidth(int width) {
        if (this.columnWidth != width) {
            this.columnWidth = width;
            requestLayout();
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * fromLoader is true when a load callback sets the text, off the UI thread.
     */
    public void setInfo(String info, boolean fromLoader) {
        this.info = info;
        if (fromLoader) {
            postInvalidate();
        }
    }

    /**
     * Drops the images of the previous item; the flags stay until the binder sets them.
     */
    public void reset() {
        this.icon = null;
        this.backImage = null;
        this.thumbnail = null;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setBackImage(Drawable backImage) {
        this.backImage = backImage;
    }

    public void setThumbnail(Bitmap thumbnail, boolean fromLoader) {
        this.thumbnail = thumbnail;
        redraw(fromLoader);
    }

    public void redraw(boolean fromLoader) {
        if (fromLoader) {
            postInvalidate();
        } else {
            invalidate();
        }
    }

    /**
     * Called by the adapter once the item is bound.
     */
    public void update() {
        invalidate();
    }

    @Override
    public boolean isChecked() {
        return this.checked;
    }

    @Override
    public void setChecked(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
            invalidate();
        }
    }

    @Override
    public void toggle() {
        setChecked(!this.checked);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (this.checked) {
            mergeDrawableStates(state, CHECKED_STATE);
        }
        return state;
    }

    private int iconSide(int width) {
        // The large grid lets the icon fill the column.
        return this.viewMode == ViewMode.GRID_LARGE ? Math.max(this.iconSize, width - 2 * this.padding) : this.iconSize;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = this.columnWidth > 0 ? this.columnWidth : MeasureSpec.getSize(widthMeasureSpec);
        int height;
        if (this.viewMode == null || this.viewMode.isRowLayout()) {
            height = this.iconSize + 2 * this.padding;
        } else {
            height = iconSide(width) + 2 * this.padding;
            if (showsName()) {
                height += this.padding / 2 + (int) Math.ceil(this.namePaint.getFontSpacing());
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (this.viewMode == null) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        // A folder under a dragged selection is drawn as the drop target.
        if (this.highlighted && SkinResources.highlightBitmap != null) {
            SkinResources.highlightBitmap.setBounds(0, 0, width, height);
            SkinResources.highlightBitmap.draw(canvas);
        }
        int alpha = this.hidden ? 128 : 255;
        int side = iconSide(width);
        boolean row = this.viewMode.isRowLayout();
        if (row) {
            int top = (height - side) / 2;
            this.iconRect.set(this.padding, top, this.padding + side, top + side);
        } else {
            int left = (width - side) / 2;
            this.iconRect.set(left, this.padding, left + side, this.padding + side);
        }
        drawImage(canvas, this.backImage, alpha);
        if (this.thumbnail != null && !this.thumbnail.isRecycled()) {
            // The thumbnail sits inside the back image's frame.
            this.thumbRect.set(this.iconRect);
            this.thumbRect.inset(side / 10, side / 10);
            this.imagePaint.setAlpha(alpha);
            canvas.drawBitmap(this.thumbnail, null, this.thumbRect, this.imagePaint);
        } else {
            drawImage(canvas, this.icon, alpha);
        }
        if (this.bookmarked) {
            drawCorner(canvas, SkinResources.getBookmarkIcon(), true);
        }
        if (this.checked) {
            drawCorner(canvas, SkinResources.getItemSelectedIcon(), false);
        }
        this.namePaint.setColor(SkinResources.getPrimaryTextColor(this.checked));
        this.infoPaint.setColor(SkinResources.getSecondaryTextColor(this.checked));
        this.namePaint.setAlpha(alpha);
        this.infoPaint.setAlpha(alpha);
        if (row) {
            int left = this.iconRect.right + this.padding;
            int avail = width - left - this.padding;
            if (avail <= 0) {
                return;
            }
            boolean twoLines = this.viewMode.isDetailed();
            float nameY = twoLines ? height / 2.0f - this.namePaint.descent() : (height - this.namePaint.ascent() - this.namePaint.descent()) / 2.0f;
            canvas.drawText(TextUtils.ellipsize(this.name, this.namePaint, avail, TextUtils.TruncateAt.END).toString(), left, nameY, this.namePaint);
            if (twoLines) {
                float infoY = height / 2.0f - this.infoPaint.ascent();
                float sizeWidth = 0;
                if (!TextUtils.isEmpty(this.sizeText)) {
                    sizeWidth = this.infoPaint.measureText(this.sizeText);
                    canvas.drawText(this.sizeText, width - this.padding - sizeWidth, infoY, this.infoPaint);
                    sizeWidth += this.padding;
                }
                canvas.drawText(TextUtils.ellipsize(this.info, this.infoPaint, avail - sizeWidth, TextUtils.TruncateAt.END).toString(), left, infoY, this.infoPaint);
            }
        } else if (showsName()) {
            int avail = width - 2 * this.padding;
            String shown = TextUtils.ellipsize(this.name, this.namePaint, avail, TextUtils.TruncateAt.MIDDLE).toString();
            float x = (width - this.namePaint.measureText(shown)) / 2.0f;
            canvas.drawText(shown, x, this.iconRect.bottom + this.padding / 2 - this.namePaint.ascent(), this.namePaint);
        }
    }

    private void drawImage(Canvas canvas, Drawable drawable, int alpha) {
        if (drawable != null) {
            drawable.setBounds(this.iconRect);
            drawable.setAlpha(alpha);
            drawable.draw(canvas);
            // Skin drawables are shared between rows, so the alpha is put back.
            drawable.setAlpha(255);
        }
    }

    /**
     * Marks drawn at their own size in the icon's top right (bookmark) or bottom right (selection)
     * corner.
     */
    private void drawCorner(Canvas canvas, Drawable mark, boolean top) {
        if (mark == null) {
            return;
        }
        int w = Math.min(mark.getIntrinsicWidth(), this.iconRect.width() / 2);
        int h = Math.min(mark.getIntrinsicHeight(), this.iconRect.height() / 2);
        int y = top ? this.iconRect.top : this.iconRect.bottom - h;
        mark.setBounds(this.iconRect.right - w, y, this.iconRect.right, y + h);
        mark.draw(canvas);
    }
}
