/*
 * Decides whether TextInputDialog may accept the entered text; returning false keeps the dialog
 * open.
 */
package com.android.mifileexplorer.dialog;

import android.view.View;

public interface TextInputValidator
{
	boolean validate(View dialogView, String text);
}
