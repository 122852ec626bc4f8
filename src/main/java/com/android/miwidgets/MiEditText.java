/*
 * At construction, applies the skin's edit background, text, hint and highlight colours and a
 * pixel text size to an EditText, and makes it focusable in touch mode and clickable.
 */
package com.android.miwidgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;

import com.android.mifileexplorer.fileops.Dimens;
import com.android.mifileexplorer.fileops.SkinResources;
import com.android.mifileexplorer.settings.PathUtils;

@SuppressWarnings("NullableProblems")
public class MiEditText extends EditText
{

	public MiEditText(final Context context)
	{
		this(context, null);
	}

	public MiEditText(final Context context, final AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public MiEditText(final Context context, final AttributeSet attrs,
							int defStyle)
	{
		super(context, attrs, defStyle);
		applyTheme();
	}

	private void applyTheme()
	{
		PathUtils.setBackground(this, SkinResources.getEditTextBackground());
		setTextColor(SkinResources.getColorProperty("edit_foreground"));
		setHintTextColor(SkinResources.getColorProperty("edit_hint_foreground"));
		setHighlightColor(SkinResources.getColorProperty("highlight"));
		// The unit is raw pixels, so Dimens.pixelSizeI is applied without further scaling.
		setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.pixelSizeI);
		setFocusable(true);
		setFocusableInTouchMode(true);
		setClickable(true);
	}

}
