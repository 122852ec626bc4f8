/*
 * Caches the child views of one simple list row, looking each up by id the first time it is asked
 * for and styling it then. SimpleItemAdapter keeps one holder as the row's tag and uses
 * setTagIfChanged to skip rebinding a row whose text object is unchanged.
 */
package com.android.mifileexplorer.a;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.mifileexplorer.R;
import com.android.mifileexplorer.fileops.Dimens;
import com.android.mifileexplorer.fileops.SkinResources;
import com.android.mifileexplorer.settings.PathUtils;

public class ItemViewHolder {
    private ImageView icon;
    private ImageView editButton;
    private TextView nameView;
    private TextView infoView;
    private int nameDrawablePadding;
    private final View itemView;
    private boolean highlightName;
    private boolean singleLine;

    public ItemViewHolder(final View view, final boolean highlightName, final boolean singleLine) {
        icon = null;
        editButton = null;
        nameView = null;
        infoView = null;
        // Kept for the name view's drawable padding, which is applied when that view is first
        // looked up.
        nameDrawablePadding = Dimens.pixelSizeC;
        itemView = view;
        this.highlightName = highlightName;
        this.singleLine = singleLine;
    }

    public final ImageView getIcon() {
        if (icon == null)
            icon = (ImageView) itemView.findViewById(R.id.file_image);
        return icon;
    }

    public final boolean setTagIfChanged(final String string) {
        // Compares by reference, so a different String object with the same text still counts as a
        // change and rebinds the row.
        if (getIcon().getTag() != string) {
            getIcon().setTag(string);
            return true;
        }
        return false;
    }

    public final ImageView getEditButton() {
        if (editButton == null) {
            editButton = (ImageView) itemView.findViewById(R.id.file_edit);
            // Styling and visibility are set only on the first lookup; callers may hide the button
            // again later.
            PathUtils.setBackground(editButton, SkinResources.createStateDrawable(SkinResources.emptyDrawable, SkinResources.highlightBackground, null));
            editButton.setVisibility(View.VISIBLE);
        }
        return editButton;
    }

    public final TextView getNameView() {
        if (nameView == null) {
            nameView = (TextView) itemView.findViewById(R.id.file_name);
            nameView.setCompoundDrawablePadding(nameDrawablePadding);
            // highlightName picks the drawer colors, otherwise the dialog colors.
            nameView.setTextColor(highlightName ? SkinResources.getDrawerPrimaryTextColors() : SkinResources.getDialogPrimaryTextColors());
        }
        return nameView;
    }

    public final TextView getInfoView() {
        if (infoView == null) {
            infoView = (TextView) itemView.findViewById(R.id.file_info);
            infoView.setTextColor(highlightName ? SkinResources.getDrawerSecondaryTextColors() : SkinResources.getDialogSecondaryTextColors());
            // SimpleItemAdapter passes its fixedIconSize here.
            infoView.setSingleLine(singleLine);
        }
        return infoView;
    }
}
