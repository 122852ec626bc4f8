/*
 * Circular progress view that draws a full-circle track, a highlight-coloured arc, a filled centre
 * dot and centred text. In progress mode the arc sweeps from the top by the progress value in
 * degrees. In spinning mode a fixed 60-degree arc turns by speed degrees per frame, and onDraw
 * invalidates itself, so frames repeat until reset or setProgress. Geometry and paints are built
 * in onSizeChanged, so colour and text-size changes apply from the next size change.
 */
package com.android.miwidgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.android.mifileexplorer.fileops.SkinResources;

public class MiSpinner extends View {
    private final Paint arcPaint = new Paint();
    private RectF arcRect;
    private int arcStrokeWidth;
    private int arcColor;

    private final Paint dotPaint = new Paint();
    private int dotRadius;
    private int dotColor;

    private final Paint trackPaint = new Paint();
    private int trackStrokeWidth;
    private int trackColor;

    private final Paint textPaint = new Paint();
    private int textSize;
    private int textColor;
    private String text;
    private float textWidth;

    /**
     * Until the first onSizeChanged these hold the constructor defaults. updateLayout then derives
     * radius from the square's width and dotRadius from radius.
     */
    private int radius;
    private int sweepAngle;
    private int offsetY;
    private int offsetX;
    private int paddingRightOffset;
    private int paddingBottomOffset;
    private int viewWidth;
    private int viewHeight;

    /**
     * progress is in degrees: the arc's sweep in progress mode and its start offset while
     * spinning. speed is the step per frame.
     */
    int progress, speed;
    boolean spinning;

    public MiSpinner(Context context) {
        this(context, null);
    }

    public MiSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Colours are packed ARGB ints. arcColor is replaced at the end of the constructor by the
        // skin's highlight colour.
        this.arcColor = -1442840576;
        this.trackColor = 1356717533;
        this.dotColor = 0;
        this.textColor = -16777216;
        this.text = "";
        this.radius = 100;
        this.dotRadius = 80;
        this.sweepAngle = 60;
        this.arcStrokeWidth = 4;
        this.trackStrokeWidth = 4;
        this.textSize = 20;
        this.progress = 0;
        this.speed = 7;
        this.spinning = false;
        this.viewWidth = 0;
        this.viewHeight = 0;
        this.offsetY = 5;
        this.paddingBottomOffset = 5;
        this.offsetX = 5;
        this.paddingRightOffset = 5;
        this.arcRect = new RectF();
        this.arcColor = SkinResources.getColorProperty("highlight");
    }

    /**
     * Fits a square into the view by splitting the extra length of the longer side evenly as
     * padding. Example: 200x120 gives h=120 and d1=80, so 40 px is added on the left and on the
     * right. The right and bottom edges come from the view's size.
     */
    private void updateLayout() {
        int h = Math.min(this.viewWidth, this.viewHeight);
        int d1 = this.viewWidth - h;
        int d2 = this.viewHeight - h;
        this.offsetY = getPaddingTop() + (d2 / 2);
        this.paddingBottomOffset = (d2 / 2) + getPaddingBottom();
        this.offsetX = getPaddingLeft() + (d1 / 2);
        this.paddingRightOffset = getPaddingRight() + (d1 / 2);
        // The rectangle is inset by the stroke width on each side, so the stroke stays inside the
        // square.
        this.arcRect = new RectF(((float) this.offsetX) + ((float) this.arcStrokeWidth), ((float) this.offsetY) + ((float) this.arcStrokeWidth), ((float) (this.viewWidth - this.paddingRightOffset)) - ((float) this.arcStrokeWidth), ((float) (this.viewHeight - this.paddingBottomOffset)) - ((float) this.arcStrokeWidth));
        // Example: 200x120 with no padding and stroke 4 gives offsets 40 and 40, radius
        // (200-40-40-8)/2 = 56 and dotRadius 53.
        this.radius = (this.viewWidth - this.offsetX - this.paddingRightOffset - (this.arcStrokeWidth * 2)) / 2;
        this.dotRadius = (this.radius - this.arcStrokeWidth) + 1;
    }

    /**
     * Leaves spinning mode with an empty arc; it requests no redraw.
     */
    public void reset() {
        this.spinning = false;
        this.progress = 0;
    }

    /**
     * The invalidate starts the self-repeating draw loop in onDraw.
     */
    public void startSpinning() {
        this.spinning = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A start and sweep of 360 draw the whole track circle.
        canvas.drawArc(this.arcRect, 360.0f, 360.0f, false, this.trackPaint);
        if (this.spinning) {
            // Starts progress degrees clockwise from the top (-90) and spans sweepAngle.
            canvas.drawArc(this.arcRect, ((float) this.progress) - 90.0f, (float) this.sweepAngle, false, this.arcPaint);
        } else {
            // Example: progress 90 draws a quarter circle from the top.
            canvas.drawArc(this.arcRect, -90.0f, (float) this.progress, false, this.arcPaint);
        }
        // The dot's centre is the arc rectangle's centre offset by trackStrokeWidth. With the
        // default equal stroke widths it lands on that centre.
        canvas.drawCircle((((float) this.trackStrokeWidth) + (this.arcRect.width() / 2.0f)) + ((float) this.offsetX), (((float) this.trackStrokeWidth) + (this.arcRect.height() / 2.0f)) + ((float) this.offsetY), (float) this.dotRadius, this.dotPaint);
        // Centred horizontally by the measured width, with the baseline at (height + textSize)/2
        // in integer division.
        canvas.drawText(this.text, (((float) getWidth()) - this.textWidth) / 2.0f, (float) ((getHeight() + this.textSize) / 2), this.textPaint);
        if (this.spinning) {
            // Example: speed 7 reaches 364 after 52 frames, passes 360 and wraps to 0.
            this.progress += this.speed;
            if (this.progress > 360) {
                this.progress = 0;
            }
            // Invalidating from onDraw schedules the next frame for as long as spinning stays
            // true.
            invalidate();
        }
    }

    /**
     * Layout runs before the paints are set up, and the paints read the colour, stroke and text
     * fields current at this point.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewWidth = w;
        this.viewHeight = h;
        updateLayout();
        this.arcPaint.setColor(this.arcColor);
        this.arcPaint.setAntiAlias(true);
        this.arcPaint.setStyle(Paint.Style.STROKE);
        this.arcPaint.setStrokeWidth((float) this.arcStrokeWidth);
        this.trackPaint.setColor(this.trackColor);
        this.trackPaint.setAntiAlias(true);
        this.trackPaint.setStyle(Paint.Style.STROKE);
        this.trackPaint.setStrokeWidth((float) this.trackStrokeWidth);
        this.dotPaint.setColor(this.dotColor);
        this.dotPaint.setAntiAlias(true);
        this.dotPaint.setStyle(Paint.Style.FILL);
        this.textPaint.setColor(this.textColor);
        this.textPaint.setStyle(Paint.Style.FILL);
        this.textPaint.setAntiAlias(true);
        this.textPaint.setTextSize((float) this.textSize);
        this.textWidth = this.textPaint.measureText(this.text);
        invalidate();
    }

    /**
     * Switches to progress mode with the given sweep in degrees; it requests no redraw.
     */
    public void setProgress(int progress) {
        this.spinning = false;
        this.progress = progress;
    }

    /**
     * The width is measured with the current textPaint, whose size is set only in onSizeChanged.
     */
    public void setText(String text) {
        this.text = text;
        this.textWidth = this.textPaint.measureText(text);
    }

    /**
     * This setter and setTextSize only store the value; the paint picks it up at the next
     * onSizeChanged.
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }
}
