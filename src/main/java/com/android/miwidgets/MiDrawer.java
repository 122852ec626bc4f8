/*
 * Lays out a side drawer over a content panel and slides it sideways by touch or by animation. The
 * drawer's left edge, scrollLeft, stays within [-drawerWidth, 0]. setScrollLeft moves the panel,
 * derives a 0 to 1 open fraction for the DrawerListener, and hides the panel when that fraction is
 * 0. onInterceptTouchEvent claims a gesture on ACTION_DOWN, onTouchEvent follows it, and the
 * release goes to animateToState, whose Scroller is stepped by computeScroll until it ends and
 * sets opened. onMeasure and onLayout dereference the children with ids drawer_left and
 * drawer_content, so both must exist.
 */
package com.android.miwidgets;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.android.mifileexplorer.AppImpl;
import com.android.mifileexplorer.R;
import com.android.mifileexplorer.fileops.SkinResources;
import com.android.mifileexplorer.settings.PathUtils;

@SuppressWarnings({
	"NullableProblems"
})
public class MiDrawer extends ViewGroup
{
	public MiDrawer(final Context context)
	{
		this(context, null);
	}

	public MiDrawer(final Context context, final AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public MiDrawer(final Context context, final AttributeSet attrs,
				   final int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
		// init reads resources through the stored context, so the field is set first.
		init();
	}

	// True only when the background reports itself fully opaque; drawChild then skips painting
	// content hidden behind the drawer.
	private static boolean isOpaque(final View v)
	{
		final Drawable bg = v.getBackground();
		return bg != null && bg.getOpacity() == PixelFormat.OPAQUE;
	}

	private DrawerListener drawerListener;
	// True while the Scroller runs or a drag moves the drawer; touch handling also sets and clears
	// it directly.
	public boolean animating;
	// Settled state; during an animation it keeps the state being left until computeScroll sets it
	// to targetOpen.
	private boolean opened;
	private boolean targetOpen;
	private boolean dragging;
	private boolean locked;
	private VelocityTracker velocityTracker;
	// x of the last ACTION_DOWN; with lastX it is reset to -1 when interception sees ACTION_UP.
	private float downX;
	// x of the previous event, used for per-move deltas in onTouchEvent.
	private float lastX;
	private int drawerWidth;
	// Width of the strip at the left edge where a drag can open a closed drawer.
	private float edgeSize;
	// Open fraction, 0 fully closed to 1 fully open.
	private float drawerOffset;
	// y below which an edge drag may start; -1 until the content panel is laid out, so until then
	// every y qualifies.
	private int headerBottom = -1;
	private Context context;
	// Left edge of the drawer panel: -drawerWidth when hidden, 0 when fully shown.
	private float scrollLeft;
	private final Paint shadowPaint = new Paint();

	private Scroller scroller;
	private int minFlingVelocity;
	private int touchSlop;
	// 64dp in pixels; a MATCH_PARENT drawer is measured this much narrower than this view.
	private int edgeMargin;
	private int bottomBarHeight;
	private int categoryBarHeight;
	private ViewGroup leftPanel;
	private ViewGroup contentPanel;

	private void init()
	{
		// Rounds dp to pixels: at density 2.0, 64 * 2 + 0.5 = 128.5 truncates to 128.
		edgeMargin =
				(int) (64.0F * this.context.getResources().getDisplayMetrics().density + 0.5F);
		updateEdgeSize();
		drawerWidth =
				this.context.getResources().getDimensionPixelSize(R.dimen.drawer_width);
		bottomBarHeight = SkinResources.loadDrawable(R.drawable.bar_bottom, false).getIntrinsicHeight();
		categoryBarHeight = this.context.getResources().getDimensionPixelSize(R.dimen.category_bar_height);
		// The skin's drawer_interpolator resource is cast to Interpolator and shapes every open
		// and close animation.
		scroller = new Scroller(this.context,
								(Interpolator) SkinResources.loadAnimation(R.anim.drawer_interpolator, false));
		final ViewConfiguration configuration =
				ViewConfiguration.get(this.context);
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		touchSlop = configuration.getScaledTouchSlop();
		setAlwaysDrawnWithCacheEnabled(false);
	}

	private void updateEdgeSize()
	{
		// At 1080 px of screen width the strip is 180 px; it follows the screen, not this view's
		// width.
		edgeSize = AppImpl.getScreenSize().x / 6F;
	}

	private void stopScroller()
	{
		if(!scroller.isFinished())
		{
			scroller.forceFinished(true);
		}
	}

	private void setDrawerViewOffset(final float offset)
	{
		// Only real changes reach the listener, so a repeated position fires no onDrawerSlide.
		if(drawerOffset != offset)
		{
			drawerOffset = offset;

			if(drawerListener != null)
			{
				drawerListener.onDrawerSlide(offset);
			}
		}
	}

	private void setListVisibility(final int visibility)
	{
		if(leftPanel.getVisibility() != visibility)
		{
			leftPanel.setVisibility(visibility);
		}
	}

	/**
	 * @param l [-drawerWidth, 0]
	 */
	private void setScrollLeft(final float l)
	{
		scrollLeft = l;
		if(leftPanel.getLeft() != l)
		{
			// Shifts the panel by its distance from l, with the float truncated. Example:
			// drawerWidth 600 and l -150 give (600 - 150) / 600 = 0.75, and the panel stays
			// visible; only l == -drawerWidth hides it.
			leftPanel.offsetLeftAndRight((int) scrollLeft - leftPanel.getLeft());
			final float drawerViewOffset = (drawerWidth + l) / drawerWidth;
			setDrawerViewOffset(drawerViewOffset);
			setListVisibility(drawerViewOffset == 0 ? INVISIBLE : VISIBLE);
		}
		// Redraws in every case so that drawChild refreshes the clip and the dimming.
		invalidateView();
	}

	public void animateToState(final boolean fling, final boolean open)
	{
		// While locked, the request is ignored and no state changes.
		if(!locked)
		{
			// The old scroll is stopped so the new one starts from the current scrollLeft.
			stopScroller();

			targetOpen = open;
			animating = true;
			// A 400 ms animation runs only for a fling toward open from a partly open drawer, or
			// for any close from a drawer not fully closed. Otherwise the duration is 0 and the
			// next computeScroll snaps to the target. For example, animateToState(false, true) on
			// a closed drawer shows it at once.
			final boolean slideOut =
					(fling && targetOpen && scrollLeft < 0)
							|| (!targetOpen && scrollLeft > -drawerWidth);
			final int slideOutTime = slideOut ? 400 : 0;
			if(drawerListener != null)
			{
				drawerListener.onDrawerCancelled();
			}
			// dx is the distance to 0 or to -drawerWidth; e.g. opening from -200 scrolls by +200.
			scroller.startScroll((int) scrollLeft, 0,
					(targetOpen ? 0 : -drawerWidth) - (int) scrollLeft, 0,
					slideOutTime);
			invalidateView();
		}
	}

	public boolean isOpening()
	{
		return targetOpen && animating;
	}

	public boolean isClosing()
	{
		return !targetOpen && animating;
	}

	public boolean isClosed()
	{
		return !opened && !animating;
	}

	@Override
	protected boolean checkLayoutParams(final ViewGroup.LayoutParams p)
	{
		return p instanceof MarginLayoutParams && super.checkLayoutParams(p);
	}

	@Override
	public void computeScroll()
	{
		// Skipped during a drag so that touch alone positions the panel.
		if(animating && !dragging)
		{
			// Returns false once the scroll has ended, which also clears animating.
			animating = scroller.computeScrollOffset();
			if(animating)
			{
				setScrollLeft(scroller.getCurrX());
			}
			else
			{
				opened = targetOpen;
				// Snaps exactly to the end position, whatever the last frame reached.
				setScrollLeft(opened ? 0 : -drawerWidth);
				if(targetOpen)
				{
					// Opening announces the drawer panel to accessibility; closing announces this
					// view.
					leftPanel.sendAccessibilityEvent(
							AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
					if(drawerListener != null)
					{
						drawerListener.onDrawerOpened();
					}
				}
				else
				{
					sendAccessibilityEvent(
							AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
					if(drawerListener != null)
					{
						drawerListener.onDrawerClosed();
					}
				}
			}
		}
	}

	public boolean isOpened()
	{
		return opened && !animating;
	}

	@Override
	protected boolean drawChild(final Canvas canvas, final View child,
							 final long drawingTime)
	{
		final int height = getHeight();
		final int width = getWidth();
		final boolean isContent = child == contentPanel;
		int clipLeft = 0;
		final int saved = canvas.save();
		if(isContent)
		{
			// For the content child, if the visible drawer is opaque and at least as tall as this
			// view, the area it covers is clipped away. E.g. a drawer right edge at 300 limits
			// content drawing to x 300 to width.
			final boolean hasOpaqueInfo =
					leftPanel.getVisibility() == VISIBLE && isOpaque(leftPanel)
							&& leftPanel.getHeight() >= height;
			clipLeft = hasOpaqueInfo
					? Math.max(leftPanel.getRight(), 0)
					: 0;
			canvas.clipRect(clipLeft, 0, width, getHeight());
		}
		final boolean result = super.drawChild(canvas, child, drawingTime);
		canvas.restoreToCount(saved);

		// Dims the uncovered content in black, with alpha 0x99 scaled by drawerOffset: at 0.5 it
		// is (int) 76.5 = 76.
		if(drawerOffset > 0 && isContent)
		{
			final int baseAlpha = (int) ((0x99) * drawerOffset);
			final int imag = baseAlpha << 24;

			shadowPaint.setColor(imag);
			canvas.drawRect(clipLeft, 0, width, getHeight(), shadowPaint);
		}

		return result;
	}

	public void invalidateView()
	{
		// From API 16 the redraw waits for the next animation frame; earlier levels use
		// postInvalidate.
		if(PathUtils.getSdkInt() >= Build.VERSION_CODES.JELLY_BEAN)
		{
			super.postInvalidateOnAnimation();
		}
		else
		{
			super.postInvalidate();
		}
	}

	public void unlock()
	{
		locked = false;
	}

	// Touch handling and animateToState ignore input until unlock; a running animation still
	// completes.
	public void lock()
	{
		locked = true;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams()
	{
		// Children default to filling this view with zero margins.
		return new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(final AttributeSet attrs)
	{
		return new ViewGroup.MarginLayoutParams(context, attrs);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(final ViewGroup.LayoutParams p)
	{
		return new ViewGroup.MarginLayoutParams(p);
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig)
	{
		updateEdgeSize();
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		// Cache the panels
		leftPanel = (ViewGroup) findViewById(R.id.drawer_left);
		PathUtils.setBackground(leftPanel,
							  SkinResources.loadDrawable(R.drawable.drawer_bg, false));

		// Starts hidden: the panel, not yet laid out, is at left 0 and moves by -drawerWidth.
		// drawerOffset stays 0, so the panel turns INVISIBLE.
		setScrollLeft(-drawerWidth);

		contentPanel = (ViewGroup) findViewById(R.id.drawer_content);
	}

	// True only while onLayout runs; requestLayout checks it.
	private boolean inLayout;

	@Override
	public boolean onInterceptTouchEvent(final MotionEvent motionEvent)
	{
		boolean interceptForDrag = false;

		if(!locked)
		{
			// Refreshed on every event, so onTouchEvent's first delta counts from the last
			// intercepted position.
			lastX = motionEvent.getX();
			switch(motionEvent.getAction())
			{
				case MotionEvent.ACTION_DOWN:
				{
					downX = lastX;
					dragging = false;
					// A drag may start in three cases: a closed drawer and a press in the edge
					// strip between headerBottom and the bottom bar; an open drawer and a press
					// right of drawerWidth; or a press on the drawer while it animates. Example:
					// drawerWidth 600, open, press at x 700.
					if((motionEvent.getY() > headerBottom
							&& motionEvent.getY() < getHeight() - bottomBarHeight
							&& downX < edgeSize && !opened) || (downX >
							drawerWidth && opened)
							|| (downX <= scrollLeft + drawerWidth && animating))
					{
						stopScroller();
						dragging = true;
					}
					break;
				}
				case MotionEvent.ACTION_MOVE:
				{
					// hypot with 0 is just |dx|, so only horizontal travel beyond touchSlop passes
					// the gesture to onTouchEvent.
					if(dragging &&
							Math.hypot(motionEvent.getX() - downX, 0) > touchSlop)
					{
						interceptForDrag = true;
					}
					break;
				}
				case MotionEvent.ACTION_CANCEL:
					dragging = false;
					break;
				case MotionEvent.ACTION_UP:
					dragging = false;
					// Kept because downX and lastX are reset to -1 next.
					final float down = downX;
					lastX = downX = -1;
					// A release during an animation, or on the content beside an open drawer,
					// closes the drawer and consumes the event; otherwise animating is cleared.
					if(animating || opened && down > scrollLeft + drawerWidth)
					{
						animateToState(true, false);
						interceptForDrag = true;
					}
					else
					{
						animating = false;
					}
					break;
			}
		}
		return interceptForDrag;
	}

	@SuppressWarnings("NullableProblems")
	@Override
	protected void onLayout(final boolean changed, final int l, final int t, final int r,
						 final int b)
	{
		inLayout = true;
		// Content is placed only when it asked for layout; headerBottom then moves with it.
		if(contentPanel.isLayoutRequested())
		{
			final MarginLayoutParams params =
					(MarginLayoutParams) contentPanel.getLayoutParams();
			assert params != null;
			contentPanel.layout(params.leftMargin, params.topMargin,
					params.leftMargin + contentPanel.getMeasuredWidth(),
					params.topMargin + contentPanel.getMeasuredHeight());
			headerBottom = contentPanel.getTop() + categoryBarHeight;
		}
		if(leftPanel.isLayoutRequested())
		{
			final int leftWidth = leftPanel.getMeasuredWidth();
			final int leftHeight = leftPanel.getMeasuredHeight();
			// Placed by the current open fraction so a relayout keeps the drawer where it was:
			// width 600 and offset 0.25 give 150 - 600 = -450.
			final int leftPosition =
					(int) ((leftWidth) * drawerOffset) + (-leftWidth);

			final MarginLayoutParams params =
					(MarginLayoutParams) contentPanel.getLayoutParams();
			assert params != null;
			// Uses the content panel's top margin, so both panels start at the same y.
			leftPanel.layout(leftPosition, params.topMargin,
					leftPosition + leftWidth, params.topMargin + leftHeight);
			setDrawerViewOffset((float) (leftWidth + leftPosition) / leftWidth);
		}
		setListVisibility(drawerOffset > 0 ? VISIBLE : INVISIBLE);
		inLayout = false;
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec,
						  final int heightMeasureSpec)
	{
		final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		// Takes the full size the parent offers, whatever the mode.
		setMeasuredDimension(widthSize, heightSize);

		final MarginLayoutParams centerParams =
				(MarginLayoutParams) contentPanel.getLayoutParams();
		assert centerParams != null;
		int childWidthSize =
				widthSize - centerParams.leftMargin - centerParams.rightMargin;
		int childHeightSize =
				heightSize - centerParams.topMargin - centerParams.bottomMargin;
		int childWidthSpec =
				MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY);
		int childHeightSpec =
				MeasureSpec.makeMeasureSpec(childHeightSize, MeasureSpec.EXACTLY);
		contentPanel.measure(childWidthSpec, childHeightSpec);

		final MarginLayoutParams leftParams =
				(MarginLayoutParams) leftPanel.getLayoutParams();
		assert leftParams != null;
		// edgeMargin and the drawer's margins count as used width, so a MATCH_PARENT drawer ends
		// 64dp short of the right edge.
		childWidthSize = edgeMargin + leftParams.leftMargin + leftParams.rightMargin;
		childWidthSpec =
				getChildMeasureSpec(widthMeasureSpec, childWidthSize, leftParams.width);
		childHeightSize = leftParams.topMargin + leftParams.bottomMargin;
		childHeightSpec =
				getChildMeasureSpec(heightMeasureSpec, childHeightSize, leftParams.height);
		leftPanel.measure(childWidthSpec, childHeightSpec);
	}

	@Override
	public boolean onTouchEvent(final MotionEvent motionEvent)
	{
		boolean result = true;

		if(!locked)
		{

			final float deltaX = motionEvent.getX() - lastX;
			lastX = motionEvent.getX();
			// Created once and reused for all later gestures.
			if(velocityTracker == null)
			{
				velocityTracker = VelocityTracker.obtain();
				assert velocityTracker != null;
			}
			velocityTracker.addMovement(motionEvent);
			switch(motionEvent.getAction())
			{
				case MotionEvent.ACTION_MOVE:
					// The drag marks the drawer as moving, so isOpening, isClosing and
					// interception treat it as in motion.
					if(dragging && !animating) { animating = true; }
					// A move past fully open clamps to 0 and marks the drawer opened; if it is
					// already there, the move is reported unhandled. Closing mirrors this below.
					if(scrollLeft + deltaX > 0)
					{
						if(scrollLeft != 0)
						{
							opened = true;
							setScrollLeft(0);
							break;
						}
						result = false;
						break;
					}
					if(scrollLeft + deltaX < -drawerWidth)
					{
						if(scrollLeft != -drawerWidth)
						{
							opened = false;
							setScrollLeft(-drawerWidth);
							break;
						}
						result = false;
						break;
					}
					setScrollLeft(scrollLeft + deltaX);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					dragging = false;
					animating = false;
					final VelocityTracker velocityTracker = this.velocityTracker;
					// Velocity in pixels per second.
					velocityTracker.computeCurrentVelocity(1000);
					boolean nowOpen;
					// A fast release picks the direction, rightward opens. A slow one goes by
					// position: with drawerWidth 600 and scrollLeft -250, 350 > 300 opens.
					if(Math.abs(velocityTracker.getXVelocity()) > minFlingVelocity)
					{
						nowOpen = velocityTracker.getXVelocity() > 0;
					}
					else if(scrollLeft + drawerWidth > drawerWidth / 2)
					{
						nowOpen = true;
					}
					else
					{
						nowOpen = false;
					}
					// opened is set to the state being left; computeScroll stores the final value
					// when the animation ends.
					opened = !nowOpen;
					animateToState(true, nowOpen);
					break;
				// Other actions, ACTION_DOWN among them, are reported unhandled.
				default:
					result = false;
			}
		}
		return result;
	}

	@Override
	public void requestLayout()
	{
		// Dropped while onLayout runs, so requests from panel moves and visibility changes made
		// there do not queue another layout pass.
		if(!inLayout)
		{
			super.requestLayout();
		}
	}

	public void setDrawerListener(final DrawerListener listener)
	{
		drawerListener = listener;
	}
}
