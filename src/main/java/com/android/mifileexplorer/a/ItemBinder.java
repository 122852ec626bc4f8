/*
 * Fills a MiItemLayout from a FileItem. For folders whose details are not yet known, it asks
 * ItemLoader to compute them in the background, and DefaultItemUpdater refreshes the row when that
 * finishes. bind sets the check state, flags, info line, name, size text and icon, while bindName
 * builds the info text and is called again after a load.
 */
package com.android.mifileexplorer.a;

import com.android.mifileexplorer.FileItem;
import com.android.mifileexplorer.fileops.AppStrings;
import com.android.mifileexplorer.fileops.FileIconCache;
import com.android.mifileexplorer.fileops.MediaCategory;
import com.android.mifileexplorer.settings.PathUtils;
import com.android.miwidgets.MiItemLayout;

public class ItemBinder {
    private static final LoadListener updater = new DefaultItemUpdater();

    private static void dispatchUpdate(final FileItem item, final MiItemLayout itemLayout) {
        // Loads only unpinned folders that lack a thumbnail size in analyzed view, or that are
        // executable and not yet loaded.
        if (item.isDirectory() && !item.pinned && ((itemLayout.viewMode.isAnalyzed() && item.thumbnailSize == null) ||
            (!item.loaded && item.executable)))
            ItemLoader.getInstance().load(item, itemLayout, updater);
    }

    public static void bind(final MiItemLayout itemLayout, final FileItem item, final boolean selected, final MediaCategory updater) {
        if (item == null)
            return;
        // Checked and selected state are written only when they differ from the wanted value.
        if (itemLayout.isChecked() && !selected || !itemLayout.isChecked() && selected) {
            itemLayout.setChecked(selected);
            itemLayout.setSelected(selected);
        }
        // bind clears item.selectable, so binding the same item again into the layout that already
        // shows it (same hash) only rechecks the load and skips the rest.
        if (!item.selectable && item.hashCode() == itemLayout.itemHash) {
            dispatchUpdate(item, itemLayout);
            return;
        }
        item.selectable = false;
        itemLayout.directory = item.isDirectory();
        itemLayout.itemHash = item.hashCode();
        itemLayout.encrypted = item.getPath().endsWith(".encfs") || item.getPath().endsWith(".encdroid");
        itemLayout.itemChecked = item.checked;
        itemLayout.bookmarked = item.bookmarked;
        if (itemLayout.viewMode.isDetailed()) {
            // Folders still waiting for a load get an empty info line, which DefaultItemUpdater
            // fills in later.
            if (item.isDirectory() && itemLayout.viewMode.isAnalyzed() && item.thumbnailSize == null)
                itemLayout.setInfo("", false);
            else if (item.isDirectory() && item.executable && !item.loaded)
                itemLayout.setInfo("", false);
            else
                bindName(itemLayout, item, false);
        }
        if (itemLayout.viewMode.allowsFileType(updater))
            itemLayout.setName(item.getPath());
        if (item.isDirectory() && itemLayout.viewMode.isAnalyzed())
            itemLayout.sizeText = item.thumbnailSize == null ? "..." : PathUtils.describePointOrdered(item.thumbnailSize, itemLayout.viewMode.isGridDetailed());
        else if (itemLayout.viewMode.isListDetailed())
            itemLayout.sizeText = item.getSizeText(false);
        else if (itemLayout.viewMode.isGridDetailed()) {
            // Grid keeps only the text before the first space, so "12 KB" becomes "12"; with no
            // space, or a space at index 0, the whole text stays.
            int index = item.getSizeText(true).indexOf(" ");
            itemLayout.sizeText = index > 0 ? item.getSizeText(true).substring(0, index) : item.getSizeText(true);
        }
        dispatchUpdate(item, itemLayout);
        FileIconCache.getInstance().applyItemIcon(itemLayout, item, itemLayout.viewMode);
    }

    static void bindName(final MiItemLayout itemLayout, final FileItem item, final boolean update) {
        // Files show the display name (list view only, when non-empty) and then formatSize of
        // getModified(). Non-executable folders show the directory sign. Executable folders show
        // pixelCount in analyzed view, and otherwise a symlink label or the getModified() value in
        // parentheses. Example: a symlink with alias "x" in the search layout shows "x ->".
        if (!item.isDirectory()) {
            itemLayout.setInfo((itemLayout.viewMode.isList() && item.getDisplayName().length() > 0 ? item.getDisplayName() + "  " : "") +
                PathUtils.formatSize(item.getModified()), update);
        } else if (!item.executable)
            itemLayout.setInfo(AppStrings.getDirSign(), update);
        else if (itemLayout.viewMode.isAnalyzed())
            itemLayout.setInfo(PathUtils.formatSize(item.pixelCount), update);
        else
            itemLayout.setInfo(item.symlink && item.getDisplayName().length() > 0 ? (item.getAlias().length() > 0 ?
                (itemLayout.viewMode.isSearchLayout() ? item.getAlias() : item.getDisplayName()) + " ->" :
                item.getDisplayName()) : "(" + item.getModified() + ")", update);
    }
}
