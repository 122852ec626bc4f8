/*
 * Shows a list of plain objects or ListItem entries in simple rows. Plain objects show their
 * toString text. ListItem rows show title, subtitle and icons, plus the action button once
 * setActionListener has supplied one. Rows are built once per recycled view with their holder kept
 * as the view tag, and a row's contents are rebound only when its toString text object changes.
 */
package com.android.mifileexplorer.a;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.android.mifileexplorer.R;
import com.android.mifileexplorer.dialog.ListItem;
import com.android.mifileexplorer.fileops.AppStrings;
import com.android.mifileexplorer.fileops.Dimens;
import com.android.mifileexplorer.fileops.SkinResources;
import com.android.mifileexplorer.settings.PathUtils;

import java.util.List;

public class SimpleItemAdapter extends ArrayAdapter {
    public boolean highlightName;
    /**
     * True when a dimension id was passed; it also makes the info line single-line.
     */
    public boolean fixedIconSize;
    /**
     * Package-visible so ItemLongClickListener can show it.
     */
    String actionLabel;
    private LayoutInflater inflater;
    /**
     * Stays 0 without a dimension id, which leaves the row height as WRAP_CONTENT.
     */
    private int iconSize;
    private int padding;
    private View.OnClickListener clickListener;
    private View.OnLongClickListener longClickListener = new ItemLongClickListener(this);
    private Drawable actionIcon;
    private boolean showActions = true;

    public SimpleItemAdapter(final Context context, final List<?> list, final int iconSizeId) {
        super(context, -1, list);
        setup(context, iconSizeId);
    }

    public SimpleItemAdapter(final Context context, final Object[] objects, final int iconSizeId) {
        super(context, -1, objects);
        setup(context, iconSizeId);
    }

    private void setup(final Context context, final int iconSizeId) {
        inflater = LayoutInflater.from(context);
        padding = Dimens.pixelSizeF;
        // Ids of 0 or below mean no fixed icon size.
        fixedIconSize = iconSizeId > 0;
        if (fixedIconSize)
            iconSize = context.getResources().getDimensionPixelSize(iconSizeId);
    }

    /**
     * Must be set before rows are inflated, because the listeners are attached only when a new
     * view is created.
     */
    public void setActionListener(final View.OnClickListener clickListener, final int resId, final int actionId) {
        this.clickListener = clickListener;
        actionIcon = SkinResources.loadDrawable(resId, false);
        actionLabel = AppStrings.getPlainString(actionId);
    }

    public void setShowActions(final boolean showActions) {
        this.showActions = showActions;
    }

    @Override
    public final long getItemId(final int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        Object item = getItem(position);
        // Anything that is not a ListItem is shown as plain text.
        boolean simple = !(item instanceof ListItem);
        View view = convertView;
        ItemViewHolder itemViewHolder = null;
        if (view == null) {
            view = inflater.inflate(R.layout.item_simple, parent, false);
            assert view != null;
            // Plain rows and enabled ListItems get a pressed highlight; disabled ListItems get no
            // background.
            PathUtils.setBackground(view, simple || ((ListItem) item).isEnabled() ?
                SkinResources.createStateDrawable(SkinResources.emptyDrawable, SkinResources.highlightBackground, null) :
                null);
            itemViewHolder = new ItemViewHolder(view, highlightName, fixedIconSize);
            // The view id is set only when inflating, so a recycled view keeps the id of the row
            // it was built for.
            view.setId(simple ? position : ((ListItem) item).getId());
            view.setTag(itemViewHolder);
            assert view.getLayoutParams() != null;
            view.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            view.getLayoutParams().height = iconSize > 0 ? iconSize : ViewGroup.LayoutParams.WRAP_CONTENT;
            if (clickListener != null) {
                itemViewHolder.getEditButton().setOnClickListener(clickListener);
                itemViewHolder.getEditButton().setOnLongClickListener(longClickListener);
                // The button is sized to the icon only for ListItem rows with a fixed icon size.
                if (!simple && iconSize > 0) {
                    itemViewHolder.getEditButton().getLayoutParams().width = iconSize;
                    itemViewHolder.getEditButton().getLayoutParams().height = iconSize;
                }
            }
        } else
            itemViewHolder = (ItemViewHolder) view.getTag();
        // Skips rebinding when the holder already shows this exact text object.
        if (itemViewHolder.setTagIfChanged(item.toString()))
            if (simple) {
                itemViewHolder.getNameView().setText(item.toString());
                itemViewHolder.getNameView().setPadding(padding, 0, padding, 0);
            } else if (item instanceof ListItem) {
                if (clickListener != null) {
                    // The button carries its row position in its tag, so the one shared click
                    // listener can tell rows apart.
                    itemViewHolder.getEditButton().setTag(position);
                    itemViewHolder.getEditButton().setImageDrawable(actionIcon);
                    // the item with this id never shows the action button
                    boolean _download = ((ListItem) item).getId() == 13657;
                    // Visibility is written only when it would actually change.
                    if (showActions && !_download && itemViewHolder.getEditButton().getVisibility() != View.VISIBLE)
                        itemViewHolder.getEditButton().setVisibility(View.VISIBLE);
                    else if ((!showActions || _download) && itemViewHolder.getEditButton().getVisibility() != View.GONE)
                        itemViewHolder.getEditButton().setVisibility(View.GONE);
                }
                itemViewHolder.getNameView().setText(((ListItem) item).getTitle());
                CharSequence info = ((ListItem) item).getSubtitle();
                itemViewHolder.getInfoView().setText(info);
                // The subtitle line disappears when it is empty or null.
                itemViewHolder.getInfoView().setVisibility(TextUtils.isEmpty(info) ? View.GONE : View.VISIBLE);
                // The row icon appears only when actions are shown and the item has one; name and
                // info then drop their left padding because the icon takes that space.
                if (showActions && ((ListItem) item).getIcon() != null) {
                    if (itemViewHolder.getIcon().getVisibility() != View.VISIBLE)
                        itemViewHolder.getIcon().setVisibility(View.VISIBLE);
                    itemViewHolder.getIcon().setImageDrawable(((ListItem) item).getIcon());
                    // Example: a padding of 18 px gives 3 px around the icon.
                    int iconPadding = padding / 6;
                    itemViewHolder.getIcon().setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
                    itemViewHolder.getNameView().setPadding(0, 0, padding, 0);
                    itemViewHolder.getInfoView().setPadding(0, 0, padding, 0);
                } else {
                    if (itemViewHolder.getIcon().getVisibility() != View.GONE)
                        itemViewHolder.getIcon().setVisibility(View.GONE);
                    itemViewHolder.getNameView().setPadding(padding, 0, padding, 0);
                    itemViewHolder.getInfoView().setPadding(padding, 0, padding, 0);
                }
                // An override icon sits left of the title; without one, any earlier drawable is
                // cleared because the view may be recycled.
                if (((ListItem) item).getIconOverride() != null)
                    itemViewHolder.getNameView().setCompoundDrawablesWithIntrinsicBounds(((ListItem) item).getIconOverride(), null, null, null);
                else
                    itemViewHolder.getNameView().setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        return view;
    }
}
