/*
 * Picks the icon or thumbnail shown for a file or folder, from one shared instance. The
 * constructor fills a table that maps extension hash codes to icon drawables. getIconDrawable
 * reads that table. loadThumbnail and applyItemIcon first try ThumbnailLoader for some categories
 * and fall back to those icons. The other public methods reach the loader through the static
 * instance, so after release() they do nothing until getInstance() builds a new cache.
 */
package com.android.mifileexplorer.fileops;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.android.mifileexplorer.AppImpl;
import com.android.mifileexplorer.FileItem;
import com.android.mifileexplorer.R;
import com.android.mifileexplorer.settings.PathUtils;
import com.android.mifileexplorer.settings.ViewMode;
import com.android.mifileexplorer.thumbnail.ThumbnailLoader;
import com.android.mifileexplorer.thumbnail.ThumbnailRequest;
import com.android.miwidgets.MiImageView;
import com.android.miwidgets.MiItemLayout;

import java.util.HashMap;
import java.util.Map;

public class FileIconCache {
    /**
     * Created lazily by getInstance and cleared by release; there is no locking, so callers share
     * whatever object is current.
     */
    private static FileIconCache instance;
    private final ThumbnailLoader thumbnailLoader;
    /**
     * Keys are String.hashCode() values of extensions and values are drawable resource ids, so
     * lookups must hash the extension the same way.
     */
    private final Map iconResIdByHash;

    private FileIconCache() {
        this.thumbnailLoader = new ThumbnailLoader();
        this.iconResIdByHash = new HashMap(149);
        // Each group maps every extension in it to one icon. An extension whose hash is already
        // present is overwritten by the later group.
        this.registerExtensions(PathUtils.splitWithCache("png,jpg,jpeg,jpe,gif,bmp,wbmp,webp", ","), R.drawable.file_icon_image);
        this.registerExtensions(PathUtils.splitWithCache("apk", ","), R.drawable.file_icon_apk);
        this.registerExtensions(PathUtils.splitWithCache("doc,docx,rtf", ","), R.drawable.file_icon_doc);
        this.registerExtensions(PathUtils.splitWithCache("pdf", ","), R.drawable.file_icon_pdf);
        this.registerExtensions(PathUtils.splitWithCache("mp3,wma,wav,mid,ogg,wv,mpc,ape,amr,m4a,3gpp,flac,aif,aiff", ","), R.drawable.file_icon_audio);
        this.registerExtensions(PathUtils.splitWithCache("txt,log", ","), R.drawable.file_icon_read);
        this.registerExtensions(PathUtils.splitWithCache("snappy,arj,lzma,tgz,tbz2,txz,gz,bz2,xz,zip,rar,tar,pack,mtz,mib,jar,dump,ar,cpio,7z,b1,cbr,cbz,gtar,ejb3,par,ear,sar", ","), R.drawable.file_icon_archive);
        this.registerExtensions(PathUtils.splitWithCache("mp4,wmv,mpeg,m4v,3gp,3g2,3gpp2,asf,mkv,mpg,flv,webm,ts,avi,rmvb,mts,m2ts,mov,m2v,mod,mpe,mpeg2,mpeg4,mpv,nsv,rm,tod,trp,tp,vob,vro,m3u,ogm,ogv", ","), R.drawable.file_icon_video);
        this.registerExtensions(PathUtils.splitWithCache("java,htaccess,php,js,ssjs,jsp,cfm,sql,py,sh,rb,rbw,smx,lasso,cgi,ipl,pl,c,csp,aspx,asp,avfp,lp,op,tcl,dna,tpl,r,w,ini,conf,config,cfg,prop,bat,micfg", ","), R.drawable.file_icon_script);
        this.registerExtensions(PathUtils.splitWithCache("aes,lrc,rc,sw,so,db,db-journal,trace,nomedia,nosearch", ","), R.drawable.file_icon_system);
        this.registerExtensions(PathUtils.splitWithCache("tex,xml,htm,html,xhtml,css,json", ","), R.drawable.file_icon_markup);
        this.registerExtensions(PathUtils.splitWithCache("xslx,xls,xlsx,ods", ","), R.drawable.file_icon_excel);
        this.registerExtensions(PathUtils.splitWithCache("ppt,pptx,ppsx,pps,odp", ","), R.drawable.file_icon_ppoint);
    }

    public static FileIconCache getInstance() {
        if (instance == null) instance = new FileIconCache();
        return instance;
    }

    /**
     * Stores by hash code, so lookups are case-sensitive: "txt" finds file_icon_read, but "TXT"
     * hashes differently and gets the default icon.
     */
    private void registerExtensions(String[] extensions, int iconResId) {
        for (String ext : extensions) iconResIdByHash.put(ext.hashCode(), iconResId);
    }

    /**
     * Stops the loader and resets its loading state before dropping the instance, so the next
     * getInstance() starts from an empty loader.
     */
    public static void release() {
        if (instance != null) {
            instance.thumbnailLoader.stop();
            instance.thumbnailLoader.resetLoading();
            instance = null;
        }
    }

    /**
     * Returns null whenever the image was set on imageView. It returns a bitmap only when
     * imageView is null, or when nothing could be set on it. Folders always use the folder
     * drawable and never a thumbnail.
     */
    public Bitmap loadThumbnail(MiImageView imageView, String path, boolean isFolder, String extension) {
        Bitmap bitmap = null;
        if (isFolder) {
            if (imageView != null) imageView.setImageWithoutLayout(SkinResources.loadDrawable(R.drawable.folder, false));
            else bitmap = SkinResources.getBitmap(R.drawable.folder);
            return bitmap;
        } else {
            // Grid background is set first; a successful image or video thumbnail replaces it with
            // the frame below.
            if (imageView != null) PathUtils.setBackground(imageView, SkinResources.getGridBackground());
            MediaCategory category = MediaFileQuery.categoryOfName(extension);
            // Only APK, image and video categories are sent to the thumbnail loader; every other
            // file goes straight to its extension icon.
            if (category == MediaCategory.APK || category == MediaCategory.IMAGE || category == MediaCategory.VIDEO) {
                // The request is keyed by path.hashCode(), so the same path maps to the same key
                // on every call.
                bitmap = thumbnailLoader.loadBitmap(new ThumbnailRequest(null, path, path.hashCode(), category, "", extension));
                if (imageView != null && bitmap != null) {
                    // APK thumbnails keep the plain grid background; only image and video
                    // thumbnails get the frame.
                    if (category != MediaCategory.APK) {
                        PathUtils.setBackground(imageView, SkinResources.loadDrawable(R.drawable.frame_image, false));
                    }
                    imageView.setImageWithoutLayout(bitmap);
                    return null;
                }
            }
            // Also reached when imageView is set but no thumbnail came back, so a failed thumbnail
            // falls back to the extension icon.
            if (bitmap == null) {
                // Casts to BitmapDrawable, so every icon resource in the table and the default
                // must load as one.
                bitmap = ((BitmapDrawable)getIconDrawable(extension)).getBitmap();
                if (imageView != null && bitmap != null) {
                    imageView.setImageWithoutLayout(bitmap);
                    return null;
                }
            }
            return bitmap;
        }
    }

    /**
     * Unknown extensions get file_icon_default. Example: "pdf" finds file_icon_pdf, while "xyz"
     * has no entry and falls back to the default.
     */
    public Drawable getIconDrawable(String extension) {
        Integer resId = (Integer)iconResIdByHash.get(extension.hashCode());
        if (resId == null) resId = R.drawable.file_icon_default;
        return SkinResources.getCachedDrawable(resId.intValue());
    }

    /**
     * Acts on the current instance, not on this object, and does nothing after release().
     */
    public void bindActivity(Activity activity) {
        if (instance != null) instance.thumbnailLoader.startCleanup(activity);
    }

    /**
     * Works in two steps: first it picks a category, a path and whether a folder may show a
     * thumbnail; then it sets the back image and the icon on the layout. Each thumbnail branch
     * returns early when the loader has shown one, and otherwise sets the category's fixed icon.
     */
    public void applyItemIcon(MiItemLayout itemLayout, FileItem fileItem, ViewMode viewMode) {
        boolean isFolder = fileItem.isDirectory();
        // Reset comes first so every branch below starts from the layout's reset state; hidden is
        // set after it so the reset cannot clear it.
        itemLayout.reset();
        itemLayout.hidden = fileItem.isHidden();
        boolean useThumbnails = AppImpl.settings.isShowThumbnails();
        String path = null;
        MediaCategory category = null;
        boolean useAudioThumb = false;
        if (isFolder) {
            String id = fileItem.getMimeType();
            // A folder thumbnail is allowed only in analyzed view, for a visible folder with a
            // non-empty getMimeType() value, a set category and no alias, and only when thumbnails
            // are enabled.
            if (viewMode.isAnalyzed() && !fileItem.isHidden() && id.length() > 0 && fileItem.category != null && fileItem.getAlias().length() <= 0) {
                category = fileItem.category;
                // For folders the value passed as path is getMimeType(), not a file path.
                path = id;
                useAudioThumb = useThumbnails;
            } else {
                category = fileItem.category;
                path = id;
                useAudioThumb = false;
            }
        } else if (fileItem.getAlias().length() <= 0) {
            category = fileItem.fileType;
            path = fileItem.getPath2();
            useAudioThumb = false;
        } else {
            // Aliased files are always treated as MISC and use the alias as their path.
            category = MediaCategory.MISC;
            path = fileItem.getAlias();
            useAudioThumb = false;
        }

        if (isFolder) {
            itemLayout.setBackImage(SkinResources.getCachedDrawable(R.drawable.folder));
            // Encryption wins over every other folder sign, including a thumbnail.
            if (itemLayout.encrypted) {
                itemLayout.setIcon(SkinResources.getCachedDrawable(R.drawable.folder_sign_encfs));
            } else if (useAudioThumb) {
                boolean hasThumbnail = thumbnailLoader.showThumbnail(itemLayout, path, category, fileItem.getMimeType(), PathUtils.getFileExtension(PathUtils.getFileName(path)));
                // A missing folder thumbnail leaves an empty icon, not a generic sign.
                if (!hasThumbnail) itemLayout.setIcon(SkinResources.emptyDrawable);
            } else if (fileItem.getAlias().length() > 0) {
                itemLayout.setIcon(SkinResources.getCachedDrawable(R.drawable.folder_sign_sym));
            } else {
                if (viewMode.isAnalyzed() && fileItem.category == MediaCategory.AUDIO) {
                    itemLayout.setIcon(SkinResources.getCachedDrawable(R.drawable.folder_sign_audio));
                } else {
                    itemLayout.setIcon(SkinResources.emptyDrawable);
                }
            }
        } else if (!itemLayout.viewMode.isNotCleared()) {
            itemLayout.setBackImage(null);
            itemLayout.setIcon(null);
        } else if (fileItem.getAlias().length() > 0) {
            itemLayout.setBackImage(SkinResources.getGridBackground());
            itemLayout.setIcon(SkinResources.loadDrawable(R.drawable.file_icon_sym, false));
        } else {
            // The audio thumbnail is tried only for files whose symlink flag is set and whose
            // extension is mp3 in any case.
            if (useThumbnails && fileItem.symlink && category == MediaCategory.AUDIO && "mp3".equalsIgnoreCase(fileItem.extension)) {
                itemLayout.setBackImage(SkinResources.getGridBackground());
                // skipThumbnail skips the loader but still shows the category's fixed icon.
                if (!fileItem.skipThumbnail && thumbnailLoader.showThumbnail(itemLayout, path, category, fileItem.getMimeType(), fileItem.extension)) return;
                itemLayout.setIcon(SkinResources.getAudioIcon());
            } else if (useThumbnails && category == MediaCategory.APK) {
                itemLayout.setBackImage(SkinResources.getGridBackground());
                if (!fileItem.skipThumbnail && thumbnailLoader.showThumbnail(itemLayout, path, category, fileItem.getMimeType(), fileItem.extension)) return;
                itemLayout.setIcon(SkinResources.getApkIcon());
            } else if (useThumbnails && category == MediaCategory.VIDEO) {
                itemLayout.setBackImage(SkinResources.getFrameImage());
                if (!fileItem.skipThumbnail && thumbnailLoader.showThumbnail(itemLayout, path, category, fileItem.getMimeType(), fileItem.extension)) return;
                itemLayout.setIcon(SkinResources.getVideoIcon());
            } else if (useThumbnails && category == MediaCategory.IMAGE) {
                itemLayout.setBackImage(SkinResources.getFrameImage());
                if (!fileItem.skipThumbnail && thumbnailLoader.showThumbnail(itemLayout, path, category, fileItem.getMimeType(), fileItem.extension)) return;
                itemLayout.setIcon(SkinResources.getImageIcon());
            } else {
                itemLayout.setBackImage(SkinResources.getGridBackground());
                itemLayout.setIcon(getIconDrawable(fileItem.extension));
            }
        }
    }

    /**
     * Returns whatever removeThumbnail reports for this id, and false once the instance is gone.
     */
    public boolean hasThumbnail(int id) {
        return (instance == null) ? false : instance.thumbnailLoader.removeThumbnail(id);
    }

    public void pauseLoading() {
        if (instance != null) instance.thumbnailLoader.pause();
    }

    public void resumeLoading() {
        if (instance != null) instance.thumbnailLoader.resume();
    }

    public void cancelLoading() {
        // Calls trimMemory on the loader, and does nothing after release().
        if (instance != null) instance.thumbnailLoader.trimMemory();
    }

    public void clearThumbnails() {
        if (instance != null) instance.thumbnailLoader.removeUnreferenced();
    }
}
