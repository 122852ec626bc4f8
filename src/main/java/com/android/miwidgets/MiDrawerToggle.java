/*
 * Draws a toggle icon on top of an ImageView, shifted left by offset × icon width × position.
 * position runs from 0 to 1 and follows the drawer's slide fraction through setSlideOffset.
 */
package com.android.miwidgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.mifileexplorer.R;
import com.android.mifileexplorer.fileops.SkinResources;

public class MiDrawerToggle extends ImageView
{
	public MiDrawerToggle(final Context context)
	{
		this(context, null);
	}

	public MiDrawerToggle(final Context context, final AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public MiDrawerToggle(final Context context, final AttributeSet attrs,
						final int defStyle)
	{
		super(context, attrs, defStyle);
		// By default the shift is a third of the icon width: a 48 px icon at position 1 sits 16 px
		// left.
		setOffset(1F / 3F);
	}

	/**
	 * Loaded by the field initializer, which runs after super() and before setOffset.
	 */
	private Drawable icon =
			SkinResources.loadDrawable(R.drawable.icon_drawer_toggle, false);

	private float offset;
	private float position;

	public void collapse()
	{
		setPosition(0);
	}

	public void setSlideOffset(final float offset)
	{
		final float current = getPosition();
		// Each half of the slide moves position one way only: above 0.5 it can only rise, and 0.75
		// maps to 0.5; at or below 0.5 it can only fall, and 0.25 maps to 0.5.
		if(offset > 0.5F)
		{
			setPosition(Math.max(current,
					Math.max(0, offset - 0.5F) / (1F - 0.5F)));
		}
		else
		{
			setPosition(Math.min(current, offset / 0.5F));
		}
	}

	public void expand()
	{
		setPosition(1);
	}

	public float getPosition()
	{
		return position;
	}

	@Override
	public void onDraw(final Canvas canvas)
	{
		// If drawing the base drawable throws, the icon is also skipped for this frame.
		try
		{
			if(getDrawable() != null)
			{
				super.onDraw(canvas);
			}
		}
		catch(final Exception ignored)
		{
			return;
		}
		if(icon != null)
		{
			final int left =
					(int) -(offset * icon.getIntrinsicWidth() * position);
			final int top = (getHeight() - icon.getIntrinsicHeight()) / 2;
			icon.setBounds(left, top, icon.getIntrinsicWidth() + left,
					icon.getIntrinsicHeight() + top);
			icon.draw(canvas);
		}
	}

	public void setOffset(final float offset)
	{
		this.offset = offset;
		invalidate();
	}

	public void setPosition(final float position)
	{
		this.position = position;
		invalidate();
	}
}
