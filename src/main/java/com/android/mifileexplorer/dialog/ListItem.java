/*
 * Holds one row of a dialog list: an id, title, subtitle, icon, optional extras, flags and an
 * enabled state. When the first extra is a ResolveInfo, the icon, title and subtitle can be left
 * null; they are filled from the package on first read and then kept. Items sort by id.
 */
package com.android.mifileexplorer.dialog;

import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import com.android.mifileexplorer.R;
import com.android.mifileexplorer.fileops.AppStrings;
import com.android.mifileexplorer.fileops.FileIconCache;
import com.android.mifileexplorer.fileops.PackageUtils;
import com.android.mifileexplorer.fileops.SkinResources;

public class ListItem implements Comparable {

    private CharSequence title;
    private int id;
    private Drawable icon;
    private Drawable iconOverride;
    private int flags;
    /**
     * Items start enabled.
     */
    private boolean enabled = true;
    /**
     * When true and no icon is given, getIcon loads a skin drawable using id as the resource id.
     */
    private boolean lazyIcon;
    /**
     * May be null; when non-null, the lazy getters read index 0, so the array must hold at least
     * one element.
     */
    private final Object[] extras;
    private CharSequence subtitle;

    public ListItem(int id, Drawable icon, CharSequence title) {
        // The short constructors pass "" as the subtitle, so the lazy subtitle lookup runs only
        // when null is passed explicitly.
        this(id, icon, title, "", null, 0, false);
    }

    public ListItem(int id, Drawable icon, CharSequence title, CharSequence subtitle) {
        this(id, icon, title, subtitle, null, 0, false);
    }

    public ListItem(int id, Drawable icon, CharSequence title, CharSequence subtitle, Object[] extras) {
        this(id, icon, title, subtitle, extras, 0, false);
    }

    public ListItem(int id, Drawable icon, CharSequence title, CharSequence subtitle, Object[] extras, int flags) {
        this(id, icon, title, subtitle, extras, flags, false);
    }

    public ListItem(int id, Drawable icon, CharSequence title, CharSequence subtitle, Object[] extras, int flags, boolean lazyIcon) {
        this.id = id;
        this.icon = icon;
        this.title = title;
        this.subtitle = subtitle;
        this.extras = extras;
        this.flags = flags;
        this.lazyIcon = lazyIcon;
    }

    public ListItem(int id, Drawable icon, CharSequence title, Object[] extras, int flags) {
        this(id, icon, title, "", extras, flags, false);
    }

    public Drawable getIconOverride() {
        return iconOverride;
    }

    public Object getExtra(int i) {
        // Returns null when there are no extras; otherwise i must be in range.
        return extras != null ? extras[i] : null;
    }


    public void setIconOverride(Drawable iconOverride) {
        this.iconOverride = iconOverride;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public final int getId() {
        return id;
    }

    public final int compareTo(Object anotherListItem) {
        // Sorts ascending by id: ids 3 and 5 give -2, so 3 sorts first. Any argument that isn't a
        // ListItem throws ClassCastException.
        return id - ((ListItem) anotherListItem).id;
    }

    public Drawable getIcon() {
        // load lazily from the skin, or from the first extra when it is a ResolveInfo
        if (icon == null && lazyIcon) {
            // The result is cached in icon, so the lookup runs only once unless setIcon(null)
            // resets it; iconOverride is not consulted here.
            icon = SkinResources.loadDrawable(id, false);
        } else if (icon == null && extras != null && (extras[0] instanceof ResolveInfo)) {
            icon = PackageUtils.getIcon(((ResolveInfo) extras[0]));
            // Falls back to the generic apk icon when the package gives none.
            if (icon == null)
                icon = FileIconCache.getInstance().getIconDrawable("apk");
        }
        return icon;
    }

    public final CharSequence getTitle() {
        if (title == null && extras != null && (extras[0] instanceof ResolveInfo)) {
            // Uses the package label, or the unknown string if there is none; the result is cached
            // in title.
            title = PackageUtils.getLabel(((ResolveInfo) extras[0]));
            if (title == null)
                title = AppStrings.getPlainString(R.string.unknown);
        }
        return title;
    }

    public final CharSequence getSubtitle() {
        if (subtitle == null && extras != null && (extras[0] instanceof ResolveInfo)) {
            ListItem item = this;
            ResolveInfo info = ((ResolveInfo) extras[0]);
            // Without activityInfo the subtitle stays null and becomes "" below, so the lookup
            // isn't repeated.
            if ((info).activityInfo != null)
                subtitle = PackageUtils.getLabel((info.activityInfo.applicationInfo));
            if (item.subtitle == null)
                item.subtitle = "";
        }
        return subtitle;
    }
}
