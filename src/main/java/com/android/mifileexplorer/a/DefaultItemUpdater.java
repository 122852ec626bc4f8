/*
 * Receives the outcome of a background item load from ItemLoader and refreshes the row that asked
 * for it; ItemBinder shares one instance across all rows. On success or failure it refreshes the
 * analyzed size text and info. Success also rebuilds the detailed info line and redraws, while
 * cancellation only restores the icon in compact view.
 */
package com.android.mifileexplorer.a;

import com.android.mifileexplorer.FileItem;
import com.android.mifileexplorer.fileops.FileIconCache;
import com.android.mifileexplorer.settings.PathUtils;
import com.android.miwidgets.MiItemLayout;

final class DefaultItemUpdater implements LoadListener {

    private void updateInfo(final FileItem item, final MiItemLayout itemLayout) {
        // Only analyzed views show the thumbnail size and pixel count, so other modes keep their
        // current text.
        if (itemLayout.viewMode.isAnalyzed()) {
            itemLayout.sizeText = PathUtils.describePointOrdered(item.thumbnailSize, itemLayout.viewMode.isGridDetailed());
            itemLayout.setInfo(PathUtils.formatSize(item.pixelCount), false);
        }
    }

    @Override
    public void onLoaded(final FileItem item, final MiItemLayout itemLayout) {
        updateInfo(item, itemLayout);
        if (itemLayout.viewMode.isDetailed())
            ItemBinder.bindName(itemLayout, item, true);
        itemLayout.redraw(true);
    }

    @Override
    public void onFailed(final FileItem item, final MiItemLayout itemLayout) {
        updateInfo(item, itemLayout);
        itemLayout.postInvalidate();
    }

    @Override
    public void onCancelled(final FileItem item, final MiItemLayout itemLayout) {
        if (itemLayout.viewMode.isCompact()) {
            FileIconCache.getInstance().applyItemIcon(itemLayout, item, itemLayout.viewMode);
            itemLayout.postInvalidate();
        }
    }
}
