package com.android.miwidgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that tells a listener its height before each draw; the text reader uses it to know how
 * far the loaded text reaches.
 */
public class MiTextView extends TextView {
    private ScrollCallback preDrawListener;

    public MiTextView(Context context) {
        this(context, null);
    }

    public MiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPreDrawListener(ScrollCallback listener) {
        this.preDrawListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (this.preDrawListener != null) {
            this.preDrawListener.onPreDraw(getHeight());
        }
        super.onDraw(canvas);
    }
}
