/*
 * Swaps the image of an ImageView while dropping any layout request made during the swap.
 * setImageWithoutLayout raises blockLayout around setImageDrawable, and the overridden
 * requestLayout ignores calls while the flag is set.
 */
package com.android.miwidgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose image can be swapped without a layout pass, for icons that keep their size.
 */
public class MiImageView extends ImageView {
    private boolean blockLayout;

    public MiImageView(Context context) {
        this(context, null);
    }

    public MiImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageWithoutLayout(Drawable drawable) {
        this.blockLayout = true;
        setImageDrawable(drawable);
        // Cleared straight after the swap so that later changes to the view's size still request a
        // layout.
        this.blockLayout = false;
    }

    public void setImageWithoutLayout(Bitmap bitmap) {
        setImageWithoutLayout(new BitmapDrawable(getResources(), bitmap));
    }

    @Override
    public void requestLayout() {
        if (!this.blockLayout) {
            super.requestLayout();
        }
    }
}
