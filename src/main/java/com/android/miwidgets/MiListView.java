/*
 * Sets up a ListView with a skin divider, a transparent selector and background, and a
 * FastScroller2 that sees touches before the list and is drawn over it. Once enableWrapContent is
 * called, onMeasure replaces the measured size with that of all adapter rows stacked with
 * dividers, capped by the parent's limits. Enabling fast scroll creates the scroller and hides the
 * built-in vertical bar; disabling removes it and restores the bar.
 */
package com.android.miwidgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.android.mifileexplorer.R;
import com.android.mifileexplorer.fileops.SkinResources;

public class MiListView extends ListView
{

	/* Scroll bars */
	protected FastScroller2 fastScroller;
	/**
	 * Once set by enableWrapContent it stays set.
	 */
	private boolean wrapContent;

	public MiListView(final Context context)
	{
		this(context, null);
	}

	public MiListView(final Context context, final AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public MiListView(final Context context, final AttributeSet attrs,
						final int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		setupView();
	}
	private void setupView()
	{
		setFastScrollEnabled(true);
		setDrawSelectorOnTop(false);
		setScrollingCacheEnabled(false);
		setAnimationCacheEnabled(false);
		// A zero cache hint and zero background keep the list transparent over its parent.
		setCacheColorHint(0);
		setPadding(0, 0, 0, 0);
		setSelector(android.R.color.transparent);
		setFadingEdgeLength(0);
		setTranscriptMode(TRANSCRIPT_MODE_DISABLED);
		setBackgroundColor(0);
		// Goes through the setDivider override, which also sets the divider height.
		setDivider(
				SkinResources.loadDrawable(R.drawable.menu_divider, true));
		super.setOnScrollListener(new ScrollListener(this));
	}

	public void enableWrapContent()
	{
		wrapContent = true;
	}

	@Override
	public void draw(final Canvas canvas)
	{
		super.draw(canvas);
		if(fastScroller != null)
		{
			// When the content is scrolled, the canvas is shifted by scrollY so the fast scroller
			// draws in view coordinates.
			final int scroll = getScrollY();
			if(scroll != 0)
			{
				final int count = canvas.save();
				canvas.translate(0, scroll);
				fastScroller.draw(canvas);
				canvas.restoreToCount(count);
			}
			else
			{
				fastScroller.draw(canvas);
			}
		}
	}

	/* Scroll bars */

	@Override
	public boolean onInterceptTouchEvent(final MotionEvent evt)
	{
		// The fast scroller sees each event first; the list handles only those it declines.
		return (fastScroller != null && fastScroller.onInterceptTouchEvent(evt)) || super.onInterceptTouchEvent(evt);
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec,
								 final int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Wrap mode runs after the normal measure and overrides its result.
		if(wrapContent)
		{
			final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
			int widthSize = MeasureSpec.getSize(widthMeasureSpec);
			final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
			int heightSize = MeasureSpec.getSize(heightMeasureSpec);
			final int count = getAdapter() == null ? 0 : getAdapter().getCount();
			int newWidth = 0, newHeight = 0;
			// Rows are measured only when the list has items and at least one dimension is not
			// EXACTLY.
			if(count > 0
					&& (widthMode != MeasureSpec.EXACTLY || heightMode !=
					MeasureSpec.EXACTLY))
			{
				newWidth = 0;
				newHeight = 0;
				View scrapView = null;
				int scrapType = -1;
				for(int i = 0; i < count; i++)
				{
					final int type = getAdapter().getItemViewType(i);
					// The previous row's view is reused when this row has the same non-negative
					// view type, so consecutive rows of one type share one view.
					final View recycledView =
							type >= 0 && type == scrapType ? scrapView : null;
					final View view =
							getAdapter().getView(i, recycledView, this);
					assert view != null;
					if(recycledView == null)
					{
						ViewGroup.LayoutParams p = view.getLayoutParams();
						if(p == null)
						{
							p = new AbsListView.LayoutParams(
									ViewGroup.LayoutParams.WRAP_CONTENT,
									ViewGroup.LayoutParams.WRAP_CONTENT);
							view.setLayoutParams(p);
						}
						// Views are measured off-screen and are not attached as children.
					}

					if(view.getLayoutParams() instanceof MarginLayoutParams)
					{
						measureChildWithMargins(view, widthMeasureSpec, 0,
								heightMeasureSpec, 0);
					}
					else
					{
						measureChild(view, widthMeasureSpec, heightMeasureSpec);
					}
					// Width is the widest row and height the sum: three 40 px rows with 1 px
					// dividers give 120 + 2 = 122 before padding.
					newWidth = Math.max(newWidth, view.getMeasuredWidth());
					newHeight = newHeight + view.getMeasuredHeight();
					scrapView = view;
					scrapType = type;
				}
				newHeight =
						newHeight + (count - 1) * getDividerHeight(); // Add dividers height.
			}

			// UNSPECIFIED takes the content width, AT_MOST the smaller of the limit and the
			// content; EXACTLY keeps the given size. Height follows the same rule.
			if(widthMode != MeasureSpec.EXACTLY)
			{
				newWidth = newWidth + (getPaddingLeft() + getPaddingRight());
				if(widthMode != MeasureSpec.AT_MOST)
				{
					widthSize = newWidth;
				}
				else
				{
					widthSize = Math.min(widthSize, newWidth);
				}
			}

			if(heightMode != MeasureSpec.EXACTLY)
			{
				newHeight = newHeight + (getPaddingTop() + getPaddingBottom());
				if(heightMode != MeasureSpec.AT_MOST)
				{
					heightSize = newHeight;
				}
				else
				{
					heightSize = Math.min(heightSize, newHeight);
				}
			}

			super.setMeasuredDimension(widthSize, heightSize);
		}
	}

	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw,
								 final int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);

		if(fastScroller != null)
		{
			// Lets the fast scroller resize its track to the new list size.
			fastScroller.onSizeChanged(w, h);
		}
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event)
	{
		return (fastScroller != null && fastScroller.onTouchEvent(event))
				|| super.onTouchEvent(event);
	}

	@Override
	public void setDivider(final Drawable divider)
	{
		super.setDivider(divider);
		if(divider != null)
		{
			// Divider height follows the drawable's intrinsic height; a null divider leaves the
			// old height.
			setDividerHeight(divider.getIntrinsicHeight());
		}
	}

	@Override
	public void setFastScrollEnabled(final boolean enabled)
	{
		if(enabled)
		{
			// Created only once; enabling again keeps the existing scroller.
			if(fastScroller == null)
			{
				fastScroller = new FastScroller2(this);
				fastScroller.init(getContext(),
						SkinResources.loadDrawable(R.drawable.scroll_thumb_list,
								true), null, null);
				setVerticalScrollBarEnabled(false);
			}
		}
		else
		{
			if(fastScroller != null)
			{
				fastScroller.remove();
				fastScroller = null;
				setVerticalScrollBarEnabled(true);
			}
		}
	}

	int scrollOffset;

	public void setScrollbarPosition(final int offset)
	{
		// Ignored while fast scrolling is off.
		if(fastScroller != null)
		{
			fastScroller.setScrollbarPosition(offset);
		}
	}
}
