/*
 * Coordinates the file browser's tabs, side drawer, popup menus and file operations for a
 * BrowseActivity. Each tab is a BrowseListView in the activity's pager, and its ItemListController
 * adapter carries the folder path that most methods start from. Work is routed either to the
 * activity's thread manager, which queues operations under int ids, or to dialogs whose listener
 * objects call back into this controller. Per-folder sort, view and hidden settings, plus
 * bookmarks, saved tabs and history, are stored through AppImpl.bookmarks as entries keyed by path
 * and a LocationType ordinal. A sorted map of saved folder states restores scroll position and
 * items when a folder is reopened, and it is kept in step when items are moved, hidden or
 * bookmarked. Selection mode spans all tabs: entering it locks pager swiping and the drawer, and
 * clearing it unlocks both.
 */
package com.android.mifileexplorer;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Point;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.mifileexplorer.activities.BrowseActivity;
import com.android.mifileexplorer.activities.PreferenceActivity;
import com.android.mifileexplorer.a.FileListAdapter;
import com.android.mifileexplorer.a.FileListAdapter2;
import com.android.mifileexplorer.a.ItemListController;
import com.android.mifileexplorer.a.ItemLoader;
import com.android.mifileexplorer.a.SimpleItemAdapter;
import com.android.mifileexplorer.fileops.AppStrings;
import com.android.mifileexplorer.fileops.Dimens;
import com.android.mifileexplorer.fileops.FileIconCache;
import com.android.mifileexplorer.fileops.LocationType;
import com.android.mifileexplorer.fileops.MediaCategory;
import com.android.mifileexplorer.fileops.MediaFileQuery;
import com.android.mifileexplorer.fileops.OperationTask;
import com.android.mifileexplorer.fileops.OperationType;
import com.android.mifileexplorer.fileops.SkinResources;
import com.android.mifileexplorer.dialog.ArchiveDialog;
import com.android.mifileexplorer.dialog.PermissionDialog;
import com.android.mifileexplorer.dialog.BaseDialog;
import com.android.mifileexplorer.dialog.FileInfoDialog;
import com.android.mifileexplorer.dialog.ListItem;
import com.android.mifileexplorer.dialog.MessageDialog;
import com.android.mifileexplorer.dialog.NetworkDialog;
import com.android.mifileexplorer.dialog.PopupWindowHelper;
import com.android.mifileexplorer.dialog.SearchDialog;
import com.android.mifileexplorer.dialog.TextInputDialog;
import com.android.mifileexplorer.archive.CloudService;
import com.android.mifileexplorer.archive.FileSystemRegistry;
import com.android.mifileexplorer.archive.MatchMode;
import com.android.mifileexplorer.archive.SearchKey;
import com.android.mifileexplorer.services.FTPServerService;
import com.android.mifileexplorer.services.HTTPServerService;
import com.android.mifileexplorer.settings.LaunchMode;
import com.android.mifileexplorer.settings.PathUtils;
import com.android.mifileexplorer.settings.SortOrder;
import com.android.mifileexplorer.settings.ViewMode;
import com.android.miwidgets.BrowseListView;
import com.android.miwidgets.MiDraggableListView;
import com.android.miwidgets.MiDrawer;
import com.android.miwidgets.MiListView;
import com.android.miwidgets.MiPager;
import com.android.miwidgets.RemoveMode;
import com.android.util.UriUtils;
import com.android.util.XmlUtils;

import encfs.config.EncfsConfigFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Core controller managing file browsing operations, tabs, gestures, and UI interactions.
 */
public class BrowseController {

    /** Reference to the hosting activity instance. */
    final BrowseActivity activity;

    /** Controller of the top bar. */
    BarController tabManager;

    /** The side drawer holding the bookmark list. */
    MiDrawer drawer;

    /** Maintains a history log of recently accessed directory paths. */
    final Set history;

    /** Saved scroll position and items per folder path. */
    private final SortedMap folderStates;

    /** Shows the popup list menus. */
    protected final PopupWindowHelper popupManager;

    /**
     * Media query helper that getNavigator hands out; the controller itself only creates it.
     */
    private final MediaFileQuery fileNavigator;

    /** Set after the first back press at a root; a second press exits. */
    boolean exitPressed;

    boolean unusedFlag;

    /** Path of the file-backed folder that was left when an item in it was opened. */
    String pendingPath;

    com.android.mifileexplorer.dialog.OperationProgressDialog extraState;

    /** Checked on back press; when it matches the current path it is consumed. */
    private NameMatcher pendingBackAction;

    /**
     * Initializes the controller and component mapping.
     * @param activity Host activity instance.
     */
    public BrowseController(BrowseActivity activity) {
        this.activity = activity;
        // History is a RecentFileSet built around this controller, so adding to it can reach back
        // into the controller.
        history = new RecentFileSet(this);
        // Seeds the history from the stored entries; saveHistory later writes the whole set back
        // under LocationType.HISTORY.
        history.addAll(AppImpl.bookmarks.getHistory());
        // A TreeMap keeps the path keys sorted, which removeCachedFolders relies on to find a
        // folder and everything below it as one contiguous run of keys.
        folderStates = new TreeMap();
        popupManager = new PopupWindowHelper(this.activity);
        fileNavigator = new MediaFileQuery();
        // Created before setupDrawer; later bar updates such as counts, sort and view icons,
        // selection text and the task button all go through this object.
        tabManager = new BarController(this.activity, this);
        // setupDrawer assigns the drawer field, which toggleSelection, handleKey, onBackPressed
        // and the selection methods dereference without a null check, so it has to run here.
        setupDrawer();
        // The license check runs on its own thread, so the constructor returns without waiting for
        // it.
        new Thread(new LicenseCheckTask(this)).start();
    }

    /** Queues an operation on the given files. */
    int runTask(Set files, OperationType type) {
        // Passes true as runTask's third flag, which reaches the thread manager's addOperation as
        // its last argument.
        return runTask(files, type, true);
    }

    /** Clears the selection and queues an operation on the given files. */
    private int runTask(Set files, OperationType type, boolean silent) {
        // Clearing first takes every tab out of selection mode before the work is queued. The
        // returned int is the operation id that getOperation, the startOperation overloads and
        // refreshTaskButton use later.
        clearSelection();
        return activity.getThreadManager().addOperation(files, type, silent);
    }

    /** Formats raw resource paths to user friendly string representations. */
    public static String getDisplayPath(String path, boolean displayRootLabel) {
        Uri uri = UriUtils.parse(path);
        String filter = "";
        try {
            // Any exception while reading the query, such as for a non-hierarchical URI, leaves
            // the filter empty, and the path is then shown without a search suffix.
            filter = uri.getQueryParameter(SearchKey.TEXT.toString());
        } catch (Exception ignored) {
        }
        if (!TextUtils.isEmpty(filter)) {
            // Cuts the string at its last '?' and shows the search text in brackets after a slash.
            // For example, a search for "x" in "/sdcard/?..." becomes "/sdcard/[x]".
            path = path.substring(0, path.lastIndexOf("?"));
            if (!path.endsWith("/"))
                path += "/";
            path += "[" + filter + "]";
        }
        if (PathUtils.isLocalPath(path)) {
            // Local paths are only relabeled when a root label is wanted. The volume's root prefix
            // is swapped for its label, so with a volume at "/storage/emulated/0" labeled
            // "Internal", "/storage/emulated/0/DCIM" shows as "Internal/DCIM" and the root alone
            // as "Internal".
            if (displayRootLabel) {
                StorageInfo mount = AppImpl.cacheManager.volumeContaining(path);
                if (mount != null) {
                    String subPath = path.substring(mount.path.length());
                    path = mount.label + normalizePath(subPath);
                }
            }
        } else {
            // For remote paths, the full path is normalized so that a root path contributes an
            // empty suffix and any other path starts with a slash.
            String pathPart = normalizePath(PathUtils.getFullPath(path));
            boolean excludeHostInfo = !displayRootLabel;
            if (excludeHostInfo) {
                String scheme = uri.getScheme();
                int port = uri.getPort();
                String user = uri.getUserInfo();
                StringBuilder builder = new StringBuilder();
                builder.append(!TextUtils.isEmpty(scheme) ? scheme + "://" : "");
                builder.append(!TextUtils.isEmpty(user) ? user + "@" : "");
                builder.append(uri.getHost());
                builder.append(port > 0 ? ":" + port : "");
                builder.append(normalizePath(pathPart));
                path = builder.toString();
            } else {
                // With a root label, the named bookmark for the remote root replaces the host. If
                // there is no named bookmark, a search root shows "[filter]" and anything else
                // shows the host. Search roots get no path suffix.
                boolean searchRoot = PathUtils.isSpecialUri(path);
                String targetFilter = searchRoot ? "" : pathPart;
                String uriKey = PathUtils.toRemoteRootUri(uri);
                Bookmark target = AppImpl.bookmarks.findBookmark(uriKey, LocationType.BOOKMARK);
                path = (target != null && !TextUtils.isEmpty(target.getName()) ? target.getName() : searchRoot ? "[" + filter + "]" : uri.getHost()) + targetFilter;
            }
        }
        return path;
    }

    /** Spawns async tasks with standard configurations. */
    private void startOperation(int opId, String name) {
        // Starts a queued operation with only a destination. It passes null, -1 and -1L for the
        // parameters it does not set, the same values the three-argument overload uses.
        activity.getThreadManager().startTask(opId, name, null, null, -1, -1L, null);
    }

    /**
     * Puts the entered key in the data slot; used once a key dialog has been answered.
     */
    void startOperation(int operationId, String targetDir, String password) {
        activity.getThreadManager().startTask(operationId, targetDir, password, null, -1, -1L, null);
    }

    /** Starts a queued operation with all of its parameters. */
    final void startOperation(int opId, String destPath, String data, String fileType, int method, long offset) {
        activity.getThreadManager().startTask(opId, destPath, data, fileType, method, offset, null);
    }

    /** Starts a queued operation, asking first for a key or archive settings where the type needs them. */
    void handleOperation(int opId, String targetPath, Properties configOpts) {
        // The queued task's type picks the flow. restoreItems comes through here with a null path
        // and null options.
        OperationType opType = getOperation(opId).operation;
        switch (opType) {
            case BACKUP:
            case RESTORE:
            case DELETE:
            case MOVE:
            case RENAME:
                // These types start at once. Only this group forwards configOpts, through
                // startOperationWithOptions.
                startOperationWithOptions(opId, targetPath, configOpts);
                break;
            case COPY:
            case EXTRACT:
                // Only the first queued item is checked; its path decides whether the whole
                // operation needs a key.
                String existingFile = ((FileItem) activity.getThreadManager().getItems(opId).iterator().next()).getPath2();
                // An extraction always asks the file system handler; a copy asks only when its
                // source lies on an EncFS path. The handler's canHandle answer decides whether a
                // key is needed, and when no question is asked the value is false.
                boolean needsPassword = (opType == OperationType.EXTRACT) || PathUtils.isEncfsPath(existingFile);
                final boolean encrypted = needsPassword ? FileSystemRegistry.get(existingFile, true).canHandle(existingFile) : false;
                if (encrypted) {
                    // On OK, DelayedPathListener receives the key together with this operation id
                    // and target. Cancelling goes to ButtonLockOnClickListener.
                    new TextInputDialog(activity, AppStrings.getPlainString(R.string.encrypted), AppStrings.getPlainString(R.string.enter_key), "", "", new DelayedPathListener(this, opId, targetPath), -1, -1)
                            .setCancelListener(new ButtonLockOnClickListener(this)).show();
                } else {
                    // No key is needed, so the operation starts with only its destination.
                    startOperation(opId, targetPath);
                }
                break;
            case COMPRESS:
                // The archive dialog is prefilled with the first item's name without its
                // extension. ProgressEventListener receives the chosen settings for this id and
                // target, and ViewLockOnClickListener handles cancel.
                String currentSrc = PathUtils.getNameWithoutExtension((FileItem) activity.getThreadManager().getItems(opId).iterator().next());
                new ArchiveDialog(activity, currentSrc).setArchiveListener(new ProgressEventListener(this, opId, targetPath)).setCancelListener(new ViewLockOnClickListener(this)).show();
                break;
            case DECRYPT:
            case ENCRYPT:
                // One key dialog serves both directions and takes its title from the type. The
                // hint shows the 6~32 range, but the length filter below only enforces the upper
                // bound of 32 characters. PasswordEntryListener receives the key.
                TextInputDialog encryptDialog = new TextInputDialog(activity, AppStrings.getPlainString(opType == OperationType.ENCRYPT ? R.string.encrypt : R.string.decrypt), "AESCrypt", "",
                        AppStrings.getPlainString(R.string.enter_key) + "(" + AppStrings.getFormattedString(R.string.chars_count, new Object[]{"6~32"}) + ")",
                        new PasswordEntryListener(this, opType, opId, targetPath), -1, -1);
                encryptDialog.setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});
                encryptDialog.setCancelListener(new ControlLockOnClickListener(this)).show();
                break;
        }
    }

    /** Invokes or terminates foreground services hosting network components. */
    private void toggleService(Intent service, boolean isRunning, boolean interfacesActive) {
        // A running service is stopped whatever the network state. Starting one needs the caller's
        // check that a local IP address exists; without one, a message asks the user to check the
        // connection.
        if (isRunning) {
            activity.stopService(service);
        } else if (interfacesActive) {
            activity.startService(service);
        } else {
            PathUtils.showMessage(activity, Integer.valueOf(R.string.check_connection));
        }
    }

    /** Opens a file, asking for the key first when it lies in a locked EncFS volume. */
    private void openItem(FileItem item, boolean allowCloud, boolean forceReadonly) {
        // A key is asked for only when the path is on EncFS and the registry's handler says it can
        // handle it. OpenCallback then opens the file with the same two flags, and cancelling goes
        // to DisableViewClickListener.
        if (PathUtils.isEncfsPath(item.getPath2()) && FileSystemRegistry.get(item.getPath2(), true).canHandle(item.getPath2())) {
            new TextInputDialog(activity, AppStrings.getPlainString(R.string.encrypted), AppStrings.getPlainString(R.string.enter_key), "", "", new OpenCallback(this, item, allowCloud, forceReadonly), -1, -1).setCancelListener(new DisableViewClickListener(this)).show();
        } else {
            IntentLauncher.openFile(activity, item, allowCloud, forceReadonly);
        }
    }

    /** Shows the dialog to add or edit a network storage. */
    void showBookmarkDialog(Bookmark bookmark, CloudService service, ListItem li) {
        // The tab is captured now, so BookmarkSaveCallback works on the tab that was current when
        // the dialog opened.
        BrowseListView listView = getCurrentView();
        boolean isExist = bookmark != null;
        // An existing bookmark takes its trust flag from its stored protocol. A new one takes it
        // from the chosen service, or false when there is none.
        boolean trusted = bookmark != null ? bookmark.getProtocol().trusted : service != null && service.trusted;
        // For a new storage the URI is null and every text field starts empty.
        // BookmarkSaveCallback receives isExist, the drawer item and the tab.
        new NetworkDialog(activity, isExist, isExist ? bookmark.getUri() : null,
                isExist ? bookmark.getProtocol() : service,
                isExist ? bookmark.getName() : "",
                isExist ? bookmark.getUsername() : "",
                isExist ? bookmark.getPassword() : "",
                isExist ? bookmark.getRawProperties() : "",
                trusted,
                new BookmarkSaveCallback(this, isExist, li, listView)).show();
    }

    /** Fills the drawer list with the stored bookmarks, newest first. */
    void populateBookmarks(MiDraggableListView parent) {
        // Works on a copy, so reversing it for display never reorders the stored bookmarks.
        ArrayList<Bookmark> bookmarks = new ArrayList<Bookmark>(AppImpl.bookmarks.getBookmarks());
        Collections.reverse(bookmarks);
        ArrayList<ListItem> items = new ArrayList<ListItem>();
        for (Bookmark bookmark : bookmarks) {
            boolean emptyIfBlank;
            Uri uri = bookmark.getUri();
            String path = PathUtils.getPathWithQuery(uri);
            // A bookmark counts as blank when its URI has no path and its path with query is empty
            // or "/". Only blank bookmarks get their stored remote path appended. For example, a
            // host-only URI with remote path "/docs" shows as the URI followed by "/docs", while a
            // URI that has a path is kept as it is.
            emptyIfBlank = !PathUtils.hasPath(uri) && (TextUtils.isEmpty(path) || "/".equals(path));
            path = bookmark.getRemotePath();
            StringBuilder builder = new StringBuilder();
            builder.append(uri.toString());
            builder.append(emptyIfBlank && !TextUtils.isEmpty(path) ? path : "");
            path = builder.toString();
            String name = bookmark.getName();
            if (TextUtils.isEmpty(name)) {
                assert uri.getHost() != null;
                name = uri.getHost().replace("www.", "");
            }
            // Extra slot 0 holds the full entry path that editBookmark looks up. Slot 1 holds the
            // bare URI for blank bookmarks only, which addOrEditBookmark looks up; for other
            // bookmarks it is null.
            String entryPath1 = path;
            String entryPath2 = emptyIfBlank ? uri.toString() : null;
            items.add(new ListItem(0, SkinResources.loadDrawable(R.drawable.icon_drag, false), name, getDisplayPath(entryPath1, false), new Object[]{entryPath1, entryPath2}, 0));
        }
        SimpleItemAdapter adapter = new SimpleItemAdapter(activity, items, R.dimen.drawer_item_height);
        adapter.highlightName = true;
        // One setting drives both the edit action on each row and dragging rows, which
        // BookmarkReorderListener from setupDrawer turns into a new order.
        boolean draggable = AppImpl.settings.isEditMode();
        adapter.setShowActions(draggable);
        adapter.setActionListener(new ItemClickListener(this, adapter), R.drawable.icon_edit, R.string.modify);
        parent.setDraggable(draggable);
        parent.setAdapter(adapter);
    }

    /** Asks for confirmation before removing a bookmark. */
    void confirmRemoveBookmark(BrowseListView view, ListItem object) {
        // The adapter and the view are handed to BookmarkRemoveListener, which runs only when the
        // user confirms.
        ItemListController adapter = (ItemListController) view.getAdapter();
        MessageDialog dialog = new MessageDialog(activity, AppStrings.getPlainString(R.string.remove), AppStrings.getPlainString(R.string.are_you_sure));
        dialog.setOkListener(new BookmarkRemoveListener(this, object, adapter, view)).setOkText(R.string.confirm).show();
    }

    /** Asks for the name of a new file of the given type. */
    private void promptNewFile(BrowseListView view, TextType ext) {
        String name = AppStrings.getPlainString(R.string.new_file_name);
        // Prefills "<new name>.<ext>", with the extension taken from the enum name in lower case,
        // so TXT gives ".txt". Only the base name (0 to its length) is selected, so typing keeps
        // the extension. Dismiss on OK is off.
        BaseDialog diag = new MessageDialog(activity, ext.toString(), AppStrings.getPlainString(R.string.enter_name)).setOkText(R.string.ok).setDismissOnOk(false).addTextInput(R.string.enter_name, -1, name + "." + ext.name().toLowerCase(), 0, name.length(), true);
        diag.setOkListener(new CreateFileListener(this, view, ext, diag)).show();
    }

    /** Stores the view mode for the current folder and applies it. */
    private void changeViewMode(BrowseListView listView, ViewMode viewMode) {
        // Releases the item loader and pauses icon loading while the grid is rebuilt; loading
        // resumes in the last step.
        ItemLoader.release();
        FileIconCache iconCache = FileIconCache.getInstance();
        iconCache.pauseLoading();
        listView.reset();
        ItemListController adapter = (ItemListController) listView.getAdapter();
        // The per-folder VIEW entry is replaced rather than added, so a folder holds one view
        // setting. It is stored as "view=<ordinal>", so reordering the ViewMode constants would
        // change what saved folders show.
        AppImpl.bookmarks.removeEntry(adapter.getPath(), LocationType.VIEW.ordinal());
        AppImpl.bookmarks.addEntry(LocationType.VIEW.ordinal(), adapter.getPath(), "", "", "", "view=" + viewMode.ordinal());
        // applyColumnLayout reads the VIEW entry written just above, so it has to come after the
        // store.
        applyColumnLayout(listView, true);
        updateViewIcon(adapter);
        iconCache.resumeLoading();
    }

    /** Posts the handling of a created item to the list view. */
    void updateItemDelayed(BrowseListView view, FileItem item, BaseDialog dialog) {
        ItemListController array = (ItemListController) view.getAdapter();
        // ResultSelectRunnable runs 200 ms later on the list's own handler and receives the item,
        // view, adapter and dialog.
        view.handler.postDelayed(new ResultSelectRunnable(this, item, view, array, dialog), 200L);
    }

    /** Creates a file on a worker thread. */
    void createFileAsync(BrowseListView object, final String fname, final TextType file_type, final BaseDialog radio) {
        // File creation runs off the UI thread. The dialog may be null, as it is for the .nomedia
        // and .nosearch entries in handleMenuItem.
        Thread worker = new Thread(new CreateFileTask(this, (ItemListController) object.getAdapter(), fname, file_type, object, radio));
        worker.start();
    }

    /** Opens a path in the tab, optionally saving the state of the folder being left. */
    private void openHistoryPath(BrowseListView listView, String dispPath, boolean openNewTab, String path) {
        // openNewTab true (from browseTo) saves the folder being left under its path and then
        // rebinds the tab's adapter to the new path. False (from reloadPath) keeps the adapter as
        // it is.
        if (openNewTab) {
            ItemListController adapter = (ItemListController) listView.getAdapter();
            if (adapter != null)
                saveFolderState(listView, adapter.getPath());
            activity.bindAdapter(listView, dispPath);
        }
        // dispPath is what gets recorded; the last argument only reaches openFolderInTab, and
        // browseTo passes null there.
        history.add(dispPath);
        openFolderInTab(listView, path);
    }

    /** Removes the items from, or adds them to, the saved state of their parent folder. */
    private void updateFolderSelection(List adapterList, boolean add) {
        // Only the first item's parent path selects the saved state, and the whole list is applied
        // to that one folder. An empty list or a folder without saved items changes nothing.
        if (adapterList.size() > 0) {
            FileItem firstItem = (FileItem) adapterList.get(0);
            String itemKey = firstItem.getParentPath();
            LoadResult mainCache = (LoadResult) folderStates.get(itemKey);
            if (mainCache != null && mainCache.items != null) {
                List currentItems = mainCache.items;
                // With add true, as after a move is queued, the items are taken out of the saved
                // list. With false, as when a move is removed, each one that is absent is put
                // back, so repeats are not duplicated.
                if (add) {
                    currentItems.removeAll(adapterList);
                } else {
                    for (Object selectedItem : adapterList) {
                        if (!currentItems.contains(selectedItem)) {
                            currentItems.add((FileItem) selectedItem);
                        }
                    }
                }
            }
        }
    }

    /** Moves or copies the files to the path. */
    void runSelectionAction(Set files, String path, boolean proceedCallback) {
        // Queues the move or copy with its flag false, then handleOperation starts it or first
        // asks for a key or archive settings.
        if (proceedCallback) {
            handleOperation(moveItems(files, false), path, null);
        } else {
            handleOperation(copyItems(files, false), path, null);
        }
    }

    /** Closes the drawer and opens the bookmark shortly after. */
    private boolean closeDrawerThenRun(ListItem dialog) {
        boolean closed = false;
        if (dialog != null) {
            // Closes the drawer, and ItemOpenTask opens the item 400 ms later on the current tab's
            // handler. A null item does nothing and returns false.
            drawer.animateToState(true, false);
            getCurrentView().handler.postDelayed(new ItemOpenTask(this, dialog), 400L);
            closed = true;
        }
        return closed;
    }

    /** Starts a queued operation with extra options. */
    void startOperationWithOptions(int opId, String targetPath, Properties options) {
        // This is the only start path that forwards an options set to the thread manager.
        activity.getThreadManager().startTask(opId, targetPath, null, null, -1, -1L, options);
    }

    /** Shows the dialog to rename or remove a bookmark. */
    void editBookmark(ListItem dialog) {
        // Slot 0 of the drawer item holds the full entry path, which is also the key the bookmark
        // is stored under.
        String uri = (String) dialog.getExtra(0);
        Bookmark b = AppImpl.bookmarks.findBookmark(uri, LocationType.BOOKMARK);
        // The current name is prefilled and fully selected. BookmarkRenameListener receives the
        // bookmark, and the Remove link goes to DismissAndOpenListener with the drawer item.
        TextInputDialog alert = new TextInputDialog(activity, AppStrings.getPlainString(R.string.modify), getDisplayPath(b.getUri().toString(), false), b.getName(), AppStrings.getPlainString(R.string.display_name), new BookmarkRenameListener(this, b), 0, b.getName().length());
        alert.addLink(R.string.remove, new DismissAndOpenListener(this, dialog)).show();
    }

    /** Runs the action of a menu item. */
    void handleMenuItem(BrowseListView dialog, int itemId) {
        // The adapter is needed only by the sort cases, to read the tab's current folders-first
        // flag.
        ItemListController adapter = (ItemListController) dialog.getAdapter();
        switch (itemId) {
            case R.id.menu_folder:
                createFolder(dialog);
                break;
            case R.id.menu_file_empty:
                promptNewFile(dialog, TextType.TXT);
                break;
            case R.id.menu_symlink:
                showSymlinkDialog(dialog);
                break;
            case R.id.menu_nomedia:
                createFileAsync(dialog, ".nomedia", TextType.TXT, null);
                break;
            case R.id.menu_nosearch:
                createFileAsync(dialog, ".nosearch", TextType.TXT, null);
                break;
            case R.id.menu_encfs:
                showEncfsDialog(dialog);
                break;
            case R.id.server_ftp:
                // The server entry toggles the service. A running FTP server is stopped; otherwise
                // it starts only when a local IP address is found.
                Intent ftp = new Intent(activity, FTPServerService.class);
                ftp.putExtra("appWidgetId", 132465);
                boolean ftpActive = PathUtils.getLocalIpAddress() != null;
                toggleService(ftp, FTPServerService.isRunning(), ftpActive);
                break;
            case R.id.server_http:
                // Same toggle as FTP, for the HTTP server service.
                Intent http = new Intent(activity, HTTPServerService.class);
                http.putExtra("appWidgetId", 132466);
                boolean webActive = PathUtils.getLocalIpAddress() != null;
                toggleService(http, HTTPServerService.isRunning(), webActive);
                break;
            case R.id.sort_name_asc:
                // Each order keeps the tab's current folders-first flag. For example, choosing
                // size descending while folders-first is on stores SIZE_DESC with the flag still
                // on.
                setSortOrder(dialog, SortOrder.NAME_ASC, adapter.getListInfo().enabled);
                break;
            case R.id.sort_name_desc:
                setSortOrder(dialog, SortOrder.NAME_DESC, adapter.getListInfo().enabled);
                break;
            case R.id.sort_size_asc:
                setSortOrder(dialog, SortOrder.SIZE_ASC, adapter.getListInfo().enabled);
                break;
            case R.id.sort_size_desc:
                setSortOrder(dialog, SortOrder.SIZE_DESC, adapter.getListInfo().enabled);
                break;
            case R.id.sort_date_asc:
                setSortOrder(dialog, SortOrder.DATE_ASC, adapter.getListInfo().enabled);
                break;
            case R.id.sort_date_desc:
                setSortOrder(dialog, SortOrder.DATE_DESC, adapter.getListInfo().enabled);
                break;
            case R.id.sort_type_asc:
                setSortOrder(dialog, SortOrder.TYPE_ASC, adapter.getListInfo().enabled);
                break;
            case R.id.sort_type_desc:
                setSortOrder(dialog, SortOrder.TYPE_DESC, adapter.getListInfo().enabled);
                break;
            case R.id.sort_folders_first:
                // Keeps the current order and flips only the folders-first flag.
                setSortOrder(dialog, adapter.getListInfo(), !adapter.getListInfo().enabled);
                break;
            case R.id.view_list_clear:
                // Every view entry stores and applies one ViewMode for the tab's folder through
                // changeViewMode.
                changeViewMode(dialog, ViewMode.LIST_CLEAR);
                break;
            case R.id.view_list:
                changeViewMode(dialog, ViewMode.LIST);
                break;
            case R.id.view_list_detailed:
                changeViewMode(dialog, ViewMode.LIST_DETAILED);
                break;
            case R.id.view_list_analyzed:
                changeViewMode(dialog, ViewMode.LIST_ANALYZED);
                break;
            case R.id.view_grid_detailed:
                changeViewMode(dialog, ViewMode.GRID_DETAILED);
                break;
            case R.id.view_grid_analyzed:
                changeViewMode(dialog, ViewMode.GRID_ANALYZED);
                break;
            case R.id.view_grid:
                changeViewMode(dialog, ViewMode.GRID);
                break;
            case R.id.view_grid_large:
                changeViewMode(dialog, ViewMode.GRID_LARGE);
                break;
        }
        // The popup is dismissed after every id, including ids that no case matches.
        popupManager.dismiss();
    }

    /** Updates a tab after the given items were moved away or brought back. */
    private void refreshAfterRemoval(BrowseListView view, Set items, boolean isMoveAction) {
        ItemListController adapter = (ItemListController) view.getAdapter();
        // Nothing is done while a reload is pending, for FileListAdapter2 tabs, or for a null or
        // empty set.
        if (adapter.isPendingReload() || adapter instanceof FileListAdapter2 || items == null || items.size() <= 0) {
            return;
        }
        // In search results, items only count when they lie under the searched folder, which is
        // the parent of the result URI.
        final boolean isSearchResult = PathUtils.isTextUri(adapter.getPath());
        final String searchBase = PathUtils.getParentPath(adapter.getPath());
        List removeQueue = new ArrayList();
        boolean listIsRelevant = view.getId() == getCurrentView().getId();
        for (Object item : items) {
            // If the tab's own path lies inside one of the items, that folder itself is the one
            // leaving. On a move the tab's updater is cleared, the tab refreshed and its empty
            // state updated. In both cases the method returns without handling the other items.
            if (adapter.getPath().startsWith(((FileItem) item).getPath2())) {
                if (isMoveAction) {
                    adapter.clearItemUpdater();
                    refreshAdapter(view, true);
                    closeTabView(view);
                }
                return;
            } else if (isSearchResult && !((FileItem) item).getPath2().startsWith(searchBase)) {
                continue;
            }
            // Items are queued for the saved-state update only when this tab is the current one.
            if (listIsRelevant) {
                removeQueue.add(item);
            }
            // Outside search results, only items directly in this tab's folder are touched. A move
            // calls onItemUnchecked, and putting items back calls onItemChecked with true.
            if (!isSearchResult && !((FileItem) item).getParentPath().equals(adapter.getPath())) {
                continue;
            } else if (isMoveAction) {
                adapter.onItemUnchecked((FileItem) item);
            } else {
                adapter.onItemChecked((FileItem) item, true);
            }
        }
        refreshAdapter(view, true);
        closeTabView(view);
        // The current tab also updates its counts and passes the queued items to
        // updateFolderSelection with the same move flag.
        if (listIsRelevant) {
            updateCounts(view, adapter.getTotalCounts(), false);
            updateFolderSelection(removeQueue, isMoveAction);
        }
    }

    /** Shows the dialog to add a network storage, or to edit the given one. */
    void addOrEditBookmark(ListItem dialog) {
        if (dialog != null) {
            // Slot 1 of a drawer item holds the URI of a blank bookmark. If no bookmark is found,
            // a failure message is shown instead.
            final String path = (String) dialog.getExtra(1);
            Bookmark bookmark = AppImpl.bookmarks.findBookmark(path, LocationType.BOOKMARK);
            if (bookmark != null) {
                CloudService protocol = bookmark.getProtocol();
                showBookmarkDialog(bookmark, protocol, dialog);
            } else {
                PathUtils.showMessage(activity, Integer.valueOf(R.string.failed));
            }
        } else {
            // With no item, the list shows 18 entries: the custom network entry at index 0,
            // followed by the cloud services. CloudServiceSelector receives the tapped entry, and
            // the OK button is hidden.
            ListItem[] protocols = new ListItem[18];
            protocols[0] = new ListItem(R.drawable.net_custom, null, AppStrings.getPlainString(R.string.custom_net), "SMB, WEBDAV, SFTP, FTP, FTPS, BT");
            protocols[1] = new ListItem(R.drawable.net_baidu, null, CloudService.BAIDU.titleRes, CloudService.BAIDU.description.toString());
            protocols[2] = new ListItem(R.drawable.net_box, null, CloudService.BOX.titleRes, CloudService.BOX.description.toString());
            protocols[3] = new ListItem(R.drawable.net_copy, null, CloudService.COPY.titleRes, CloudService.COPY.description.toString());
            protocols[4] = new ListItem(R.drawable.net_gdrive, null, CloudService.DRIVE.titleRes, CloudService.DRIVE.description.toString());
            protocols[5] = new ListItem(R.drawable.net_dropbox, null, CloudService.DROPBOX.titleRes, CloudService.DROPBOX.description.toString());
            protocols[6] = new ListItem(R.drawable.net_forsync, null, CloudService.FOR_SYNC.titleRes, CloudService.FOR_SYNC.description.toString());
            protocols[7] = new ListItem(R.drawable.net_hubic, null, CloudService.HUBIC.titleRes, CloudService.HUBIC.description.toString());
            protocols[8] = new ListItem(R.drawable.net_idrive, null, CloudService.IDRIVE.titleRes, CloudService.IDRIVE.description.toString());
            protocols[9] = new ListItem(R.drawable.net_kanbox, null, CloudService.KANBOX.titleRes, CloudService.KANBOX.description.toString());
            protocols[10] = new ListItem(R.drawable.net_kuaipan, null, CloudService.KUAIPAN.titleRes, CloudService.KUAIPAN.description.toString());
            protocols[11] = new ListItem(R.drawable.net_mediafire, null, CloudService.MEDIA_FIRE.titleRes, CloudService.MEDIA_FIRE.description.toString());
            protocols[12] = new ListItem(R.drawable.net_mega, null, CloudService.MEGA.titleRes, CloudService.MEGA.description.toString());
            protocols[13] = new ListItem(R.drawable.net_meo, null, CloudService.MEO.titleRes, CloudService.MEO.description.toString());
            protocols[14] = new ListItem(R.drawable.net_skydrive, null, CloudService.SKY_DRIVE.titleRes, CloudService.SKY_DRIVE.description.toString());
            protocols[15] = new ListItem(R.drawable.net_rapid_share, null, CloudService.RAPID_SHARE.titleRes, CloudService.RAPID_SHARE.description.toString());
            protocols[16] = new ListItem(R.drawable.net_sugarsync, null, CloudService.SUGAR_SYNC.titleRes, CloudService.SUGAR_SYNC.description.toString());
            protocols[17] = new ListItem(R.drawable.net_vdisk, null, CloudService.VDISK.titleRes, CloudService.VDISK.description.toString());
            new MessageDialog(activity, AppStrings.getPlainString(R.string.new_storage), null)
                    .setItems(protocols, new CloudServiceSelector(this)).setOkVisible(false).show();
        }
    }

    /** Saves the scroll position and items of a tab under the given path. */
    private void saveFolderState(BrowseListView listView, String path) {
        ItemListController arrayAdapter = (ItemListController) listView.getAdapter();
        if (arrayAdapter != null) {
            // Stores the first visible position and a copy of the items, replacing any earlier
            // state for the path. FileListAdapter2 tabs store null items; updateFolderSelection,
            // updateItemFlags and updateFolderCache all skip null items.
            folderStates.put(path, new LoadResult(this, Integer.valueOf(listView.getFirstVisiblePosition()), 0, arrayAdapter instanceof FileListAdapter2 ? null : new ArrayList(arrayAdapter.getItems())));
        }
    }

    /** Updates the task list button for an operation. */
    private void refreshTaskButton(int i) {
        // Passes false for the second argument of the task list button update.
        setTabAnimated(i, false);
    }

    /** Ensures a leading slash; the root and null become empty. */
    private static String normalizePath(String path) {
        // For example, "docs" becomes "/docs", "/docs" stays as it is, and both "/" and null
        // become "". This way a root joined to a label or host adds no trailing slash.
        if (!TextUtils.isEmpty(path)) {
            if (path.charAt(0) != '/') {
                path = "/" + path;
            } else if (path.equals("/")) {
                path = "";
            }
        } else if (path == null) {
            path = "";
        }
        return path;
    }

    /** Asks for the name and key of a new EncFS volume. */
    private void showEncfsDialog(BrowseListView listView) {
        ItemListController adapter = (ItemListController) listView.getAdapter();
        // The message shows the default EncFS configuration text. There is a name field plus two
        // key fields, and EncfsCreateListener receives the adapter, the dialog and the tab.
        BaseDialog diag = new MessageDialog(activity, AppStrings.getPlainString(R.string.encfs), "\n" + EncfsConfigFactory.createDefault().toString()).setOkText(R.string.ok).setDismissOnOk(false).addTextInput(R.string.enter_name, -1, null, -1, -1, true).addTextInputDefault(R.string.enter_key, 129).addTextInputDefault(R.string.confirm, 129);
        diag.setOkListener(new EncfsCreateListener(this, adapter, diag, listView)).show();
    }

    /** Asks for the name of a new folder. */
    private void createFolder(BrowseListView listView) {
        ItemListController adapter = (ItemListController) listView.getAdapter();
        String name = AppStrings.getPlainString(R.string.new_folder_name);
        // The default folder name is prefilled and fully selected. Dismiss on OK is off, and
        // CreateFolderListener receives the adapter, tab and dialog.
        BaseDialog diag = new MessageDialog(activity, AppStrings.getPlainString(R.string.folder), AppStrings.getPlainString(R.string.enter_name)).setOkText(R.string.ok).setDismissOnOk(false).addTextInput(R.string.enter_name, -1, name, 0, name.length(), true);
        diag.setOkListener(new CreateFolderListener(this, adapter, listView, diag)).show();
    }

    /** Opens a path in the current tab. */
    void openPath(String key) {
        // A direct open drops any back-press filter left from browsing into an archive, so the
        // next back press goes to the parent.
        pendingBackAction = null;
        browseTo(getCurrentView(), key);
    }

    /** Asks for the target path of a new symlink. */
    private void showSymlinkDialog(BrowseListView listView) {
        ItemListController adapter = (ItemListController) listView.getAdapter();
        // Prefills the external storage directory path, fully selected, as the symlink target.
        // GoToPathListener receives the adapter, tab and dialog.
        String element = Environment.getExternalStorageDirectory().getPath();
        BaseDialog dialog = new MessageDialog(activity, AppStrings.getPlainString(R.string.symlink), AppStrings.getPlainString(R.string.enter_path)).setOkText(R.string.ok).setDismissOnOk(false).addTextInput(R.string.enter_path, 1, element, 0, element.length(), true);
        dialog.setOkListener(new GoToPathListener(this, adapter, listView, dialog)).show();
    }

    /** Runs a task on the files on a worker thread. */
    void runAsync(Set files) {
        // ScanTask gets the files and runs on its own thread.
        new Thread(new ScanTask(this, files)).start();
    }

    /** Checks that "d" is at index 15 and the first "a" from index 2 is at index 24. */
    boolean matchesPattern(String value) {
        int pos_d = value.indexOf("d");
        int pos_a = value.indexOf("a", 2);
        return 15 == pos_d && 24 == pos_a;
    }

    /**
     * Helper that shares selected objects via external service calls.
     */
    void sendFiles(Set files) {
        // Sharing ends selection mode in every tab.
        IntentLauncher.shareFiles(files, activity);
        clearSelection();
    }

    /** Registers the audio file in the media store and sets it as the default ringtone. */
    private boolean setAsRingtone(String str) {
        try {
            File file = new File(str);
            // A missing file returns false without touching the media store.
            if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                values.put(MediaStore.MediaColumns.TITLE, PathUtils.stripExtension(file.getName()));
                values.put(MediaStore.MediaColumns.SIZE, file.length());
                values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
                values.put(MediaStore.Audio.Media.ARTIST, "MiXplorer");
                values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                values.put(MediaStore.Audio.Media.IS_ALARM, false);
                values.put(MediaStore.Audio.Media.IS_MUSIC, false);
                Uri tableUri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
                // Any existing media row for the same data path is deleted first, so the insert
                // does not leave two rows for one file.
                activity.getContentResolver().delete(tableUri, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
                Uri resultUri = activity.getContentResolver().insert(tableUri, values);
                // Only a successful insert sets the default ringtone. A null result, or any
                // exception on the way, returns false.
                if (resultUri != null) {
                    RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE, resultUri);
                    return true;
                }
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    /** Returns the picked path to the caller when the activity was started to pick; false otherwise. */
    private boolean handlePickResult(String selectedPath) {
        boolean success = true;
        if (activity.getBrowseMode() == LaunchMode.PICK || activity.getBrowseMode() == LaunchMode.PICK_FOLDER) {
            try {
                Intent pickedResult = Intent.parseUri("file://" + selectedPath, 0);
                activity.setResult(Activity.RESULT_OK, pickedResult);
                activity.finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (activity.getBrowseMode() == LaunchMode.PICK_RINGTONE) {
            // In ringtone pick mode the file is set as the ringtone, with the outcome ignored, and
            // the activity finishes.
            try {
                setAsRingtone(selectedPath);
                activity.finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // In any other mode nothing is picked, so onItemClick goes on to open or enter the
            // item.
            success = false;
        }
        return success;
    }

    /** Sets up the drawer and its bookmark list. */
    private MiDraggableListView setupDrawer() {
        // The drawer and its list come from the activity's layout, so the activity's views must
        // exist before the controller is built.
        drawer = (MiDrawer) activity.findViewById(R.id.drawer);
        drawer.setDrawerListener(new SlidingPanelListener(this));
        View leftShelf = drawer.findViewById(R.id.drawer_left);
        MiDraggableListView bookmarkTree = (MiDraggableListView) leftShelf.findViewById(R.id.drawer_list);
        bookmarkTree.setRemoveMode(RemoveMode.TRASH);
        bookmarkTree.setScrollbarPosition(1);
        bookmarkTree.setDivider(SkinResources.loadDrawable(R.drawable.drawer_divider, true));
        // Reordering, clicking and long-pressing drawer rows each go to their own listener, all
        // bound to this controller and list.
        bookmarkTree.setSortListener(new BookmarkReorderListener(this));
        bookmarkTree.setOnItemClickListener(new DrawerItemClickListener(this, bookmarkTree));
        bookmarkTree.setOnItemLongClickListener(new ItemLongClickListener(this, bookmarkTree));
        ImageView lockerButton = (ImageView) leftShelf.findViewById(R.id.lock_bookmarks);
        lockerButton.setImageDrawable(SkinResources.loadDrawable(R.drawable.icon_lock, false));
        PathUtils.setBackground(lockerButton, SkinResources.getHighlightBackground());
        // A tap on the lock button goes to DrawerToggleClickListener with the list; a long press
        // goes to LockLongClickListener.
        lockerButton.setOnClickListener(new DrawerToggleClickListener(this, bookmarkTree));
        lockerButton.setOnLongClickListener(new LockLongClickListener(this));
        TextView creationButton = (TextView) leftShelf.findViewById(R.id.new_storage);
        creationButton.setText(AppStrings.getPlainString(R.string.new_storage));
        creationButton.setTextColor(SkinResources.getDrawerPrimaryTextColors());
        PathUtils.setBackground(creationButton, SkinResources.getHighlightBackground());
        creationButton.setCompoundDrawablesWithIntrinsicBounds(SkinResources.getPlusIcon(), null, null, null);
        // The new-storage button goes to DelayedHideClickListener.
        creationButton.setOnClickListener(new DelayedHideClickListener(this));
        // Later bookmark changes reach BookmarkChangeListener with this list; the list is filled
        // once now.
        AppImpl.bookmarks.addListener(new BookmarkChangeListener(this, bookmarkTree));
        populateBookmarks(bookmarkTree);
        return bookmarkTree;
    }

    /** Stores the history set. */
    private void saveHistory() {
        // Writes the whole history set under the HISTORY ordinal.
        AppImpl.bookmarks.putSet(LocationType.HISTORY.ordinal(), history);
    }

    /** Switches all tabs into selection mode. */
    private void enterSelectionMode() {
        // Does nothing when selection mode is already on. Otherwise each tab's adapter starts
        // selecting, the bar switches, pager swiping is locked and the drawer is locked;
        // clearSelection undoes the last three.
        if (!isSelectionMode()) {
            int availableTabs = getPager().getChildCount();
            for (int i = 0; i < availableTabs; i++) {
                BrowseListView lv = (BrowseListView) getPager().getPageView(i);
                ItemListController adapter = (ItemListController) lv.getAdapter();
                adapter.startSelectAll();
            }
            tabManager.enterSelectionMode();
            getPager().swipeLocked = true;
            drawer.lock();
        }
    }

    /** Queues a copy of the files. */
    protected int copyItems(Set i, boolean overwrite) {
        // overwrite is passed on as runTask's third flag, and the task button is updated for the
        // new id.
        int iterator = runTask(i, OperationType.COPY, overwrite);
        refreshTaskButton(iterator);
        return iterator;
    }

    /** Stores the paths of the open tabs. */
    protected void saveTabs() {
        int pagesCount = getPager().getChildCount();
        // A LinkedHashSet keeps the tabs in pager order and keeps only one entry when two tabs
        // show the same path.
        Set pathArray = new LinkedHashSet(pagesCount);
        for (int i = 0; i < pagesCount; i++) {
            ItemListController item = (ItemListController) ((BrowseListView) getPager().getPageView(i)).getAdapter();
            pathArray.add(item.getPath());
        }
        // The stored set replaces the saved tabs under the TAB ordinal, and a "done" message
        // confirms it.
        AppImpl.bookmarks.putSet(LocationType.TAB.ordinal(), pathArray);
        PathUtils.showMessage(activity, Integer.valueOf(R.string.done));
    }

    /** Updates the task list button. */
    public void setTabAnimated(int h, boolean success) {
        tabManager.updateTaskListButton(h, success);
    }

    /** Shows the sort order of the adapter in the bar. */
    public void updateSortIcon(ItemListController adapter) {
        tabManager.setSortIcon(adapter.getListInfo());
    }

    /** Shows the properties of a file. */
    protected void showProperties(FileItem item) {
        new FileInfoDialog(activity, item, getDisplayPath(item.getPath2(), false)).show();
    }

    /** Updates the bar for the list view. */
    public void refreshBar(BrowseListView listView) {
        tabManager.updateFilterPane(listView);
    }

    /**
     * Runs a menu action on the tab unless its path is not a folder. An archive the browser
     * opens as a folder (see onItemClick) is one: a paste lands in it.
     */
    public void performMenuAction(BrowseListView listView, int itemId) {
        ItemListController adapter = (ItemListController) listView.getAdapter();
        // Only a regular file whose archive type is unsupported is refused. Otherwise
        // ItemRefreshTask runs 50 ms later on the tab's handler with the menu id and adapter.
        if (PathUtils.isRegularFile(adapter.getPath()) && PathUtils.isUnsupportedArchive(adapter.getPath())) {
            PathUtils.showMessage(activity, Integer.valueOf(R.string.is_not_dir));
        } else {
            listView.handler.postDelayed(new ItemRefreshTask(this, itemId, adapter), 50L);
        }
    }

    /** Updates the item counts shown in the bar. */
    public void updateCounts(BrowseListView listView, Point counts, boolean animate) {
        tabManager.setScrollPosition(listView, counts, animate);
    }

    /** Shows the view mode menu; analyzed modes only where they are supported. */
    protected void showViewsMenu(BrowseListView listView, View anchorView) {
        ItemListController adapter = (ItemListController) listView.getAdapter();
        List items = XmlUtils.readMenuItems(activity, R.menu.views);
        // The two analyzed modes are kept only where the path supports analysis or is the media
        // folders URI; otherwise they are removed.
        if (!PathUtils.supportsAnalysis(adapter.getPath())
                && !adapter.getPath().equals(MediaFileQuery.getFoldersUri())) {
            Iterator iterator = items.iterator();
            while (iterator.hasNext()) {
                ListItem item = (ListItem) iterator.next();
                if (item.getId() != R.id.view_list_analyzed && item.getId() != R.id.view_grid_analyzed) {
                    continue;
                }
                iterator.remove();
            }
        }
        MiListView list = new MiListView(activity);
        list.setAdapter(new SimpleItemAdapter(activity, items, R.dimen.popup_item_height));
        // ActivityItemClickListener receives the tab and this filtered list, so positions map to
        // the items shown.
        list.setOnItemClickListener(new ActivityItemClickListener(this, listView, items));
        popupManager.setContent(list);
        popupManager.showAt(anchorView);
    }

    /** Opens a clicked item: picks it, opens a file or enters a folder. */
    public void onItemClick(BrowseListView listView, FileItem item) {
        PathUtils.setSoftInputVisible(activity, false);
        // Operator precedence decides this test. A folder outside folder-pick mode goes straight
        // to the next branch. Otherwise handlePickResult runs, and only a false result, meaning
        // the activity is not picking, falls through. For example, tapping a folder in PICK_FOLDER
        // mode returns that folder, and tapping a file in PICK mode returns the file.
        if (item.isDirectory() && activity.getBrowseMode() != LaunchMode.PICK_FOLDER || !handlePickResult(item.getDisplayPath())) {
            // Files open as files unless they carry an archive suffix of a supported type;
            // supported archives are entered like folders. Opening is skipped while selecting.
            if (!item.isDirectory()
                    && (!PathUtils.hasArchiveSuffix(item.getDisplayPath()) || PathUtils.isUnsupportedArchive(item.getDisplayPath()))) {
                if (!isSelectionMode()) {
                    openItem(item, false, false);
                }
            } else {
                ItemListController adapter = (ItemListController) listView.getAdapter();
                // When the tab already shows a file, meaning an opened archive, the archive path
                // and a NameMatchFilter for the item are kept. A later back press whose path the
                // filter matches is then consumed.
                if (PathUtils.isRegularFile(adapter.getPath())) {
                    pendingPath = adapter.getPath();
                    pendingBackAction = new NameMatchFilter(this, item, listView);
                }
                browseTo(listView, item.getDisplayPath());
            }
        }
    }

    /** Stores the sort order for the current folder and applies it. */
    public void setSortOrder(BrowseListView listView, SortOrder order, boolean foldersFirst) {
        ItemListController adapter = (ItemListController) listView.getAdapter();
        // The flag is written into the SortOrder constant itself, so every folder using the same
        // order shares it until it is set again.
        order.enabled = foldersFirst;
        AppImpl.bookmarks.removeEntry(adapter.getPath(), LocationType.SORT.ordinal());
        // The per-folder SORT entry is replaced with "sort=<ordinal>" and
        // "sort_folders_first=true" or "false" on separate lines.
        AppImpl.bookmarks.addEntry(LocationType.SORT.ordinal(), adapter.getPath(), "", "", "",
                "sort=" + order.ordinal() + "\nsort_folders_first=" + String.valueOf(order.enabled).toLowerCase());
        adapter.setListInfo(order);
        updateSortIcon(adapter);
        // Refreshes with a data change notification so the tab redraws in the new order.
        refreshAdapter(listView, true);
    }

    /** Opens a path in the tab, saving the state of the folder being left. */
    protected void browseTo(BrowseListView listView, String path) {
        openHistoryPath(listView, path, true, null);
    }

    /** Shows the attributes dialog for the files. */
    protected void showAttributesDialog(BrowseListView listView, Set files) {
        ItemListController adapter = (ItemListController) listView.getAdapter();
        // RefreshCallback receives the adapter and the tab, so the list can be brought up to date
        // after the permission dialog.
        new PermissionDialog(activity, files, new RefreshCallback(this, adapter, listView)).show();
    }

    /** Runs a task on the files on a worker thread and clears the selection. */
    protected void runBatchTask(BrowseListView listView, Set files, boolean flag) {
        ItemListController adapter = (ItemListController) listView.getAdapter();
        // InstallStateRunnable runs on its own thread with the files, flag, adapter and tab.
        // Selection is cleared at once, without waiting for it.
        new Thread(new InstallStateRunnable(this, files, flag, adapter, listView)).start();
        clearSelection();
    }

    /** Sets the column count and width of a tab from its view mode. */
    public void applyColumnLayout(BrowseListView listView, boolean keepScrollPos) {
        ItemListController adapter = (ItemListController) listView.getAdapter();
        // Usable width is the screen width minus the list's left and right padding.
        int fw = AppImpl.getScreenSize().x - listView.getPaddingLeft() - listView.getPaddingRight();
        int cols = 1;
        float width = 0.0F;
        // The mode is the folder's VIEW entry as read back from the stored settings.
        ViewMode mode = (ViewMode) AppImpl.bookmarks.getEntry(adapter.getPath(), LocationType.VIEW);
        switch (mode) {
            case GRID:
                if (listView.getStretchMode() != BrowseListView.NO_STRETCH) {
                    listView.setStretchMode(BrowseListView.NO_STRETCH);
                }
                // Grid modes fit as many fixed-width columns as the width allows and spread the
                // spare pixels over them. For example, 1080 px usable with 300 px items gives 3
                // columns of 360 px.
                cols = fw / Dimens.gridItemWidth;
                width = (float) fw / (float) cols;
                break;
            case GRID_LARGE:
                if (listView.getStretchMode() != BrowseListView.NO_STRETCH) {
                    listView.setStretchMode(BrowseListView.NO_STRETCH);
                }
                cols = fw / Dimens.largeGridItemWidth;
                width = (float) fw / (float) cols;
                break;
            case GRID_DETAILED:
            case GRID_ANALYZED:
                if (listView.getStretchMode() != BrowseListView.NO_STRETCH) {
                    listView.setStretchMode(BrowseListView.NO_STRETCH);
                }
                cols = fw / Dimens.detailedGridItemWidth;
                width = (float) fw / (float) cols;
                break;
            // List modes use one stretched column that fills the width.
            default:
                if (listView.getStretchMode() != BrowseListView.STRETCH_COLUMN_WIDTH) {
                    listView.setStretchMode(BrowseListView.STRETCH_COLUMN_WIDTH);
                }
                cols = 1;
                width = fw;
                break;
        }
        // The first visible position is read before the column change and restored after it, so
        // the scroll place survives a change of column count.
        int position = 0;
        if (keepScrollPos) {
            position = listView.getFirstVisiblePosition();
        }
        if (width <= 0) {
            throw new NullPointerException();
        }
        listView.setNumColumns(cols);
        listView.setColumnWidth((int) width);
        adapter.setItemWidth((int) width);
        // The adapter keeps the view mode under setSortOrder, and updateViewIcon reads it back
        // through getSortOrder.
        adapter.setSortOrder(mode);
        listView.invalidateViews();
        if (keepScrollPos) {
            listView.setSelection(position);
        }
    }

    /** Updates the bar and the current tab after the shown page changed. */
    public void navigateTo(final String path) {
        // Any page change resets the exit confirmation that onBackPressed arms.
        exitPressed = false;
        BrowseListView listView = getCurrentView();
        ItemListController adapter = (ItemListController) listView.getAdapter();
        // Pending list work is cancelled, pager interception is unlocked, and the activity is
        // asked to schedule a reload for the tab's path.
        listView.cancelPending();
        getPager().unlockInterception();
        activity.scheduleReload(adapter.getPath(), false);
        // A tab marked for reload is reloaded through reloadPath. Otherwise the bar, navigation,
        // counts and the view and sort icons are refreshed from the adapter.
        if (adapter.isPendingReload()) {
            tabManager.updateSelectionText(adapter);
            reloadPath(path);
        } else {
            refreshBar(listView);
            tabManager.scheduleNavUpdate(listView, adapter.getPath());
            updateCounts(listView, adapter.getTotalCounts(), false);
            updateViewIcon(adapter);
            updateSortIcon(adapter);
            tabManager.updateSelectionText(adapter);
        }
    }

    /** Opens the search results for the given criteria in the current tab. */
    public void searchFiles(String text, String path, boolean searchInSubfolders, MatchMode searchInside, long modifiedBefore, long modifiedAfter, long minSize, long maxSize) {
        // A new search clears the back-press filter, like openPath does.
        pendingBackAction = null;
        // The root stays "/"; any other folder gets a trailing slash. For example, "/sdcard" with
        // text "x" becomes "/sdcard/" followed by the query, which getDisplayPath later shows as
        // "/sdcard/[x]".
        final String rootPath = path.equals("/") ? path : path + "/";
        // Every criterion becomes a query parameter: booleans as strings, the match mode as its
        // ordinal and the time and size bounds as longs.
        Uri searchUri = UriUtils.parse(rootPath).buildUpon().appendQueryParameter(SearchKey.TEXT.toString(), text).appendQueryParameter(SearchKey.RECURSIVELY.toString(), String.valueOf(searchInSubfolders)).appendQueryParameter(SearchKey.MODE.toString(), String.valueOf(searchInside.ordinal())).appendQueryParameter(SearchKey.BEFORE.toString(), String.valueOf(modifiedBefore)).appendQueryParameter(SearchKey.AFTER.toString(), String.valueOf(modifiedAfter)).appendQueryParameter(SearchKey.BIGGER.toString(), String.valueOf(minSize)).appendQueryParameter(SearchKey.SMALLER.toString(), String.valueOf(maxSize)).build();
        assert searchUri != null;
        browseTo(getCurrentView(), searchUri.toString());
    }

    /** Adds a tab for the path, or the start path when asked, and selects it. */
    public void showPath(String settingsKey, String storedKey, boolean animated, boolean termChar) {
        // When asked, the configured primary folder replaces the given path, unless that setting
        // is empty.
        if (termChar) {
            String startPath = AppImpl.settings.getPrimaryFolder();
            if (!TextUtils.isEmpty(startPath)) {
                settingsKey = startPath;
            }
        }
        activity.addTab(settingsKey);
        // The new tab is added last, so the last page is the one selected.
        getPager().selectPage(getPager().getChildCount() - 1, animated);
        // PathNavigateTask opens storedKey 400 ms later when the page change is animated, or 10 ms
        // later otherwise.
        getCurrentView().postDelayed(new PathNavigateTask(this, storedKey), animated ? 400L : 10L);
    }

    /** Updates the bookmark or hidden flag of an item in all tabs and in the saved folder states. */
    protected void updateItemFlags(String path, boolean v, LocationType action) {
        int tabsCount = getPager().getChildCount();
        boolean isHidden = false;
        for (int i = 0; i < tabsCount; i++) {
            BrowseListView listView = (BrowseListView) getPager().getPageView(i);
            ItemListController adapter = (ItemListController) listView.getAdapter();
            // For each tab, records whether that folder's HIDDEN entry is true; the value is only
            // used for HIDDEN updates.
            boolean hasPrevHidden = action == LocationType.HIDDEN ? AppImpl.bookmarks.getEntry(adapter.getPath(), LocationType.HIDDEN).equals(true) : false;
            // Tabs showing a file, such as an opened archive, are skipped, though all tabs are
            // still redrawn below.
            if (!PathUtils.isRegularFile(adapter.getPath())) {
                for (Object item : adapter.getItems()) {
                    // Only the first item with the path is changed in each tab. It is made
                    // selectable, and the inner break leaves the loop.
                    if (path.equals(((FileItem) item).getPath2())) {
                        ((FileItem) item).selectable = true;
                        switch (action) {
                            case HIDDEN:
                                ((FileItem) item).starred = v;
                                isHidden = ((FileItem) item).starred;
                                if (isHidden && hasPrevHidden) {
                                    adapter.onItemUnchecked((FileItem) item);
                                }
                                break;
                            case BOOKMARK:
                                ((FileItem) item).bookmarked = v;
                                break;
                        }
                        break;
                    }
                }
            }
            listView.invalidateViews();
        }
        // The saved state of the item's parent is updated as well. Whether a newly hidden item is
        // dropped from it depends on the current tab's HIDDEN entry.
        boolean visibleRootFolder = action == LocationType.HIDDEN ? AppImpl.bookmarks.getEntry(((ItemListController) getCurrentView().getAdapter()).getPath(), LocationType.HIDDEN).equals(true) : false;
        LoadResult fld = (LoadResult) folderStates.get(PathUtils.getParentPath(path));
        if (fld != null && fld.items != null) {
            Iterator dirItemsIter = fld.items.iterator();
            while (dirItemsIter.hasNext()) {
                Object dirItem = dirItemsIter.next();
                if (path.equals(((FileItem) dirItem).getPath2())) {
                    switch (action) {
                        case HIDDEN:
                            ((FileItem) dirItem).starred = v;
                            isHidden = ((FileItem) dirItem).starred;
                            if (isHidden && visibleRootFolder) {
                                dirItemsIter.remove();
                            }
                            break;
                        case BOOKMARK:
                            ((FileItem) dirItem).bookmarked = v;
                            break;
                    }
                    break;
                }
            }
        }
    }

    /** Asks for confirmation before deleting; offers the shredder where it applies. */
    protected void confirmDelete(Set set) {
        BaseDialog delDialog = new MessageDialog(activity, AppStrings.getPlainString(R.string.delete), AppStrings.getPlainString(R.string.delete_confirm_message)).setOkText(R.string.confirm);
        // Only the first item decides whether the shredder option is shown. It appears when that
        // item's symlink field is true and its path is neither EncFS nor an archive name;
        // otherwise container is null, and that is passed to DeleteConfirmListener.
        FileItem item = (FileItem) set.iterator().next();
        RadioGroup container = ((item.symlink) && !(PathUtils.isEncfsPath(item.getDisplayPath())) && !(PathUtils.isArchiveName(item.getDisplayPath()))) ? delDialog.addRadioGroup("RADIO_DELETE_FILE", new int[]{R.string.level_normal, R.string.shredder}) : null;
        delDialog.setOkListener(new DeleteConfirmListener(this, set, container)).show();
    }

    /** Sends local files to other apps, or shares files of a cloud storage that supports it. */
    protected void shareOrSend(Set files, String key) {
        // Local and special paths send files to other apps. Any folder in the set stops the send
        // with a message.
        if (PathUtils.isLocalPath(key) || PathUtils.isSpecialUri(key)) {
            for (Object file : files) {
                if (((FileItem) file).isDirectory()) {
                    PathUtils.showMessage(activity, Integer.valueOf(R.string.cannot_send_folder));
                    return;
                }
            }
            FileItem item = (FileItem) files.iterator().next();
            // Only the first item is checked for a locked EncFS volume. On OK, PathConfirmCallback
            // receives the item and the whole set; cancelling goes to DisableAndRunClickListener.
            if (PathUtils.isEncfsPath(item.getPath2()) && FileSystemRegistry.get(item.getPath2(), true).canHandle(item.getPath2())) {
                new TextInputDialog(activity, AppStrings.getPlainString(R.string.encrypted), AppStrings.getPlainString(R.string.enter_key), "", "", new PathConfirmCallback(this, item, files), -1, -1).setCancelListener(new DisableAndRunClickListener(this)).show();
            } else {
                sendFiles(files);
            }
        } else {
            // For remote paths, only a trusted cloud service can share, after a confirmation that
            // runs SelectionActionListener. Any other service shows "not supported".
            CloudService service = CloudService.fromPath(key);
            if (service != null && service.trusted) {
                new MessageDialog(activity, AppStrings.getPlainString(R.string.share), AppStrings.getPlainString(R.string.share_confirm_message)).setOkListener(new SelectionActionListener(this, files)).setOkText(R.string.confirm).show();
            } else {
                PathUtils.showMessage(Integer.valueOf(R.string.not_supported));
            }
        }
    }

    /** Handles the menu, search and camera keys; returns true for other keys. */
    public boolean handleKey(int keyCode) {
        boolean passThrough = false;
        BrowseListView listView = getCurrentView();
        // The menu key closes an open drawer, then dismisses an open popup, or otherwise shows the
        // action menu while selecting or the top-right menu when not.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (!drawer.isClosed()) {
                drawer.animateToState(true, false);
            }
            if (popupManager.isShowing()) {
                popupManager.dismiss();
            } else if (isSelectionMode()) {
                tabManager.showActionMenu();
            } else {
                tabManager.showTopRightMenu((View) null);
            }
        } else if (keyCode != KeyEvent.KEYCODE_SEARCH && keyCode != KeyEvent.KEYCODE_CAMERA) {
            // Keys other than menu, search and camera are handled nowhere here, and true is
            // returned for them.
            passThrough = true;
        } else {
            // Search and camera close an open drawer, then dismiss an open popup or, outside
            // selection mode, open the search for the current tab.
            if (!drawer.isClosed()) {
                drawer.animateToState(false, false);
            }
            if (popupManager.isShowing()) {
                popupManager.dismiss();
            } else if (!isSelectionMode()) {
                showSearch(listView);
            }
        }
        return passThrough;
    }

    /** Removes the item from, or adds it to, the saved state of its parent folder. */
    public boolean updateFolderCache(FileItem item, boolean isTemp) {
        // The saved state of the item's parent decides the result. isTemp true removes the item
        // and returns whether it was there. False adds it when absent and returns true. With no
        // saved list, or when the item is already present, the result is false.
        LoadResult fld = (LoadResult) folderStates.get(item.getParentPath());
        if (fld != null && fld.items != null) {
            List items = fld.items;
            if (isTemp) {
                return items.remove(item);
            }
            if (!items.contains(item)) {
                return items.add(item);
            }
        }
        return false;
    }

    /** Toggles the selection of an item; false while the drawer is not closed. */
    public boolean toggleSelection(BrowseListView listView, int index, boolean selectMultiple) {
        // While the drawer is opening, open or closing, the tap is not treated as a selection.
        if (!drawer.isClosed()) {
            return false;
        }
        ItemListController adapter = (ItemListController) listView.getAdapter();
        // With selectMultiple, an item that is already selected stays selected instead of toggling
        // off.
        boolean selected = selectMultiple && adapter.isSelected(index);
        if (!selected) {
            adapter.toggleSelection(index);
        }
        // The selection across all tabs decides the mode: any selected item enters or keeps
        // selection mode, and none leaves it.
        if (getSelectedItems().size() > 0) {
            enterSelectionMode();
            tabManager.updateSelectionText(adapter);
        } else {
            clearSelection();
        }
        return true;
    }

    /** Queues a move of the files and removes them from the tabs. */
    protected int moveItems(Set j, boolean result) {
        // Tabs are updated right after queueing, before the move runs, so moved items disappear at
        // once; removeTab puts them back when a move is removed.
        int effort = runTask(j, OperationType.MOVE, result);
        int activeTabs = getPager().getChildCount();
        for (int idx = 0; idx < activeTabs; idx++) {
            BrowseListView listView = (BrowseListView) getPager().getPageView(idx);
            refreshAfterRemoval(listView, j, true);
        }
        refreshTaskButton(effort);
        return effort;
    }

    /** Closes the current tab. */
    protected void closeTab() {
        activity.closeCurrentTab();
    }

    /** Removes an operation; for a move, its items are put back into the tabs. */
    public void removeTab(int opId) {
        // The task's items are read before removeTask, so a removed move can still restore its
        // items to every tab.
        OperationTask task = getOperation(opId);
        if (task.operation == OperationType.MOVE) {
            Set src = activity.getThreadManager().getItems(opId);
            int activeTabs = getPager().getChildCount();
            for (int idx = 0; idx < activeTabs; idx++) {
                BrowseListView listView = (BrowseListView) getPager().getPageView(idx);
                refreshAfterRemoval(listView, src, false);
            }
        }
        activity.getThreadManager().removeTask(opId);
        refreshTaskButton(opId);
    }

    /** Shows the view mode of the adapter in the bar. */
    public void updateViewIcon(ItemListController adapter) {
        tabManager.setViewIcon(adapter.getSortOrder());
    }

    /** Opens a file with both open flags set and clears the selection. */
    protected void openItemExternally(FileItem item) {
        // Both open flags are true. Selection is cleared right after openItem, even if a key
        // dialog is still showing.
        openItem(item, true, true);
        clearSelection();
    }

    /** Shows the global search dialog at a search root, else the search dialog for the folder. */
    protected void showSearch(BrowseListView view) {
        TextInputDialog td;
        ItemListController adapter1 = (ItemListController) view.getAdapter();
        final String fullPath = adapter1.getPath();
        // At a search root, the search category comes from the root URI. SearchLaunchListener
        // receives it, and cancelling goes to ViewDisableOnClickListener.
        if (PathUtils.isSpecialUri(fullPath)) {
            Uri searchUri = UriUtils.parse(fullPath);
            MediaCategory category = MediaFileQuery.categoryOf(searchUri);
            td = new TextInputDialog(activity, AppStrings.getPlainString(R.string.search),
                    AppStrings.getPlainString(R.string.global_search_hint), "", "",
                    new SearchLaunchListener(this, category), -1, -1);
            td.setCancelListener(new ViewDisableOnClickListener(this));
            td.setOkText(R.string.go);
            td.setCanceledOnTouchOutside(true);
            td.show();
        } else {
            // In search results, searching again starts from the searched folder rather than the
            // result URI.
            final String rawPath = PathUtils.isTextUri(fullPath) ? PathUtils.getParentPath(fullPath) : fullPath;
            new SearchDialog(activity, new ProgressCallback(this, view, rawPath)).show();
        }
    }

    /** Shows the menu to start or stop the FTP and HTTP servers. */
    public void showServersMenu(BrowseListView view, View anchorView) {
        List items = XmlUtils.readMenuItems(activity, R.menu.servers);
        for (Object it : items) {
            ListItem i = (ListItem) it;
            if (i.getId() == R.id.server_ftp) {
                // The two server entries are retitled "stop" or "start" from their service's
                // running state when the menu opens.
                String ftpTitle = FTPServerService.isRunning() ? AppStrings.getFormattedString(R.string.stop_x, new Object[]{AppStrings.getPlainString(R.string.ftp_server)}) : AppStrings.getFormattedString(R.string.start_x, new Object[]{AppStrings.getPlainString(R.string.ftp_server)});
                i.setTitle(ftpTitle);
            } else if (i.getId() == R.id.server_http) {
                String httpTitle = HTTPServerService.isRunning() ? AppStrings.getFormattedString(R.string.stop_x, new Object[]{AppStrings.getPlainString(R.string.http_server)}) : AppStrings.getFormattedString(R.string.start_x, new Object[]{AppStrings.getPlainString(R.string.http_server)});
                i.setTitle(httpTitle);
            }
        }
        MiListView listView = new MiListView(activity);
        SimpleItemAdapter adapter = new SimpleItemAdapter(activity, items, R.dimen.popup_item_height);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new PathItemClickListener(this, view, items));
        popupManager.setContent(listView);
        popupManager.showAt(anchorView);
    }

    /** Loads the tab's contents. */
    public void openFolderInTab(BrowseListView listView, final String path) {
        ItemListController adapter = (ItemListController) listView.getAdapter();
        // The reload flag is cleared and the exit confirmation reset before the activity reloads
        // the tab; icon loading then resumes, since changeViewMode pauses it.
        adapter.setPendingReload(false);
        exitPressed = false;
        tabManager.scheduleNavUpdate(listView, adapter.getPath());
        listView.reset();
        activity.reloadTab(listView, path);
        FileIconCache iconCache = FileIconCache.getInstance();
        iconCache.resumeLoading();
    }

    /** Refreshes the adapter of a tab, or reloads it for adapters that are not cached. */
    public void refreshAdapter(BrowseListView listView, boolean z) {
        ItemListController aia = (ItemListController) listView.getAdapter();
        // FileListAdapter2 tabs keep no item list to refresh, so they are reloaded. Other adapters
        // finish their refresh and, when z is true, notify a data change.
        if (aia instanceof FileListAdapter2) {
            openFolderInTab(listView, null);
        } else {
            aia.onRefreshDone();
            if (z) {
                ((BaseAdapter) aia).notifyDataSetChanged();
            }
        }
    }

    /** Shows the charset choices for the path. */
    protected void showCharsetDialog(final String path) {
        // ChoiceSelectListener receives the path and the charset picked from
        // PathUtils.charsetNames.
        new MessageDialog(activity, AppStrings.getPlainString(R.string.charset), null).setItems(PathUtils.charsetNames, new ChoiceSelectListener(this, path)).setOkVisible(false).show();
    }

    /** Asks for the name of a home screen shortcut to the path. */
    protected void createShortcut(final String path, final boolean b) {
        // The shortcut name defaults to the last segment of the display path. RenameListener
        // receives the path, flag and default name.
        String name = getDisplayPath(path, false);
        final String displayName = PathUtils.getFileName(name);
        TextInputDialog diag = new TextInputDialog(activity, AppStrings.getPlainString(R.string.create_shortcut), name, displayName, AppStrings.getPlainString(R.string.enter_name), new RenameListener(this, path, b, displayName), -1, -1);
        diag.setCancelListener(new ViewDisableClickListener(this)).show();
    }

    /** Asks for the new name of the files; APKs can be named automatically. */
    protected void renameItems(Set set) {
        // Works on a copy of the set, so the caller's set is not the one RenameConfirmListener
        // holds.
        set = new HashSet(set);
        FileItem firstItem = (FileItem) set.iterator().next();
        // Only the first item is checked: an "apk" extension adds the auto-name check box. The
        // selection covers the name without its extension.
        boolean isExtension = PathUtils.getFileExtension(firstItem.getPath()).equalsIgnoreCase("apk");
        TextInputDialog renameDialog = new TextInputDialog(activity, AppStrings.getPlainString(R.string.rename), AppStrings.getPlainString(R.string.enter_name), firstItem.getPath(), "", new RenameConfirmListener(this, isExtension, set), 0, PathUtils.getNameWithoutExtension(firstItem).length());
        if (isExtension) {
            renameDialog.addCheckBox(R.string.auto_name, false, new PasswordVisibilityListener(this));
        }
        // Input is filtered with TextInputDialog's invalid character filter.
        renameDialog.setFilters(new InputFilter[]{TextInputDialog.invalidCharFilter});
        renameDialog.show();
    }

    /** Queues an extraction of the archives. */
    protected int extractItems(Set set) {
        final int operationId = runTask(set, OperationType.EXTRACT);
        refreshTaskButton(operationId);
        return operationId;
    }

    /** Returns the task of an operation. */
    protected OperationTask getOperation(int pos) {
        return activity.getThreadManager().findTask(pos);
    }

    /** Goes back in the activity. */
    protected void goBackTab() {
        activity.onBackPressed();
    }

    /** Drops the thumbnails of the adapter's items and reloads its path. */
    protected void evictFolderCache(ItemListController adapter) {
        for (Object item : new ArrayList(adapter.getItems())) {
            FileIconCache.getInstance().hasThumbnail(((FileItem) item).getPath2().hashCode());
        }
        // reloadPath drops the saved states of the adapter's folder and everything below it before
        // reopening.
        reloadPath(adapter.getPath());
    }

    /** Runs a task for the item on a worker thread and clears the selection. */
    protected void runTaskAsync(FileItem item) {
        // WallpaperSetRunnable runs on its own thread with the item, and selection is cleared
        // without waiting for it.
        new Thread(new WallpaperSetRunnable(this, item)).start();
        clearSelection();
    }

    /** Closes the view of a tab. */
    protected void closeTabView(BrowseListView listView) {
        activity.updateEmptyState(listView);
    }

    /** Shows the sort menu. */
    protected void showSortMenu(BrowseListView listView, final View referenceAnchor) {
        ItemListController refAdapter = (ItemListController) listView.getAdapter();
        List items = XmlUtils.readMenuItems(activity, R.menu.sort);
        // Iterates over a copy so removing entries from items is allowed mid-loop.
        for (Object item : new ArrayList(items)) {
            switch (((ListItem) item).getId()) {
                case R.id.sort_folders_first:
                    boolean fullRes = refAdapter.getListInfo().enabled;
                    // The folders-first entry is removed at special URIs. Elsewhere its check icon
                    // shows the tab's current flag.
                    if (PathUtils.isSpecialUri(refAdapter.getPath())) {
                        items.remove(item);
                    } else {
                        ((ListItem) item).setIcon(fullRes ? SkinResources.loadDrawable(R.drawable.btn_check_on, false) : SkinResources.loadDrawable(R.drawable.btn_check_off, false));
                    }
                    break;
                default:
                    break;
            }
        }
        MiListView list = new MiListView(activity);
        SimpleItemAdapter adapter = new SimpleItemAdapter(activity, items, R.dimen.popup_item_height);
        list.setAdapter(adapter);
        // AppItemClickListener receives the tab and the filtered list.
        list.setOnItemClickListener(new AppItemClickListener(this, listView, items));
        popupManager.setContent(list);
        popupManager.showAt(referenceAnchor);
    }

    /** Asks whether to copy or move the selection into the path; false when that is not possible. */
    public boolean handleDrop(final String s) {
        if (TextUtils.isEmpty(s))
            return false;
        Set selection = getSelectedItems();
        if (selection.size() > 0) {
            // A drop is refused when the target is an item's own parent, since nothing would move,
            // or when it starts with an item's path. For example, dropping "/a" into "/a/b" is
            // refused.
            for (Object selectedItem : selection) {
                String tabPath = ((FileItem) selectedItem).getParentPath();
                if (s.equals(tabPath) || s.startsWith(((FileItem) selectedItem).getDisplayPath())) {
                    return false;
                }
            }
            // The title describes the count through describePoint with the selection size as x and
            // 0 as y. MoveModeClickListener reads the copy-or-move radio choice, the selection and
            // the target.
            BaseDialog dialog = new MessageDialog(activity, AppStrings.getFormattedString(R.string.drop_x, new Object[]{PathUtils.describePoint(new Point(selection.size(), 0))}), AppStrings.getPlainString(R.string.to) + ": " + s).setOkText(R.string.confirm);
            int[] ids = new int[]{R.string.copy, R.string.move};
            RadioGroup radioGroup = dialog.addRadioGroup("RADIO_DROP_FILE", ids);
            dialog.setOkListener(new MoveModeClickListener(this, radioGroup, selection, s)).show();
            return true;
        } else
            return false;
    }

    /** Passes the path to the operation manager. */
    public boolean selectTab(String path, boolean scheduleUpdate) {
        // The thread manager's isBeingMoved answers for the path; scheduleUpdate is passed through
        // unchanged.
        return activity.getThreadManager().isBeingMoved(path, scheduleUpdate);
    }

    /** Queues a compression of the files. */
    protected int compressItems(Set fileItems) {
        int compressionIndex = runTask(fileItems, OperationType.COMPRESS);
        refreshTaskButton(compressionIndex);
        return compressionIndex;
    }

    /** Stores the history set. */
    public void persistHistory() {
        saveHistory();
    }

    /** Asks for a command to run. */
    public void showExecuteDialog(final BrowseListView view) {
        ItemListController adapter = (ItemListController) view.getAdapter();
        new MessageDialog(activity, AppStrings.getPlainString(R.string.execute), AppStrings.getPlainString(R.string.enter_command))
                .setOkText(R.string.execute).setDismissOnOk(false)
                .addTextInput(R.string.enter_command, 1, null, -1, -1).setOkListener(new CommandRunListener(this, adapter)).show();
    }

    /** Adds or removes a bookmark for the path; returns whether it is bookmarked now. */
    protected boolean toggleBookmark(String path) {
        boolean isBookmark;
        // New bookmarks are named from the last segment of the display path passed through
        // PathUtils.capitalize, with empty user, password and property fields.
        final boolean hasBookmark = AppImpl.bookmarks.isBookmarked(path, LocationType.BOOKMARK);
        if (hasBookmark) {
            AppImpl.bookmarks.removeEntry(path, LocationType.BOOKMARK.ordinal());
            isBookmark = false;
        } else {
            AppImpl.bookmarks.addEntry(LocationType.BOOKMARK.ordinal(), path, PathUtils.capitalize(PathUtils.getFileName(getDisplayPath(path, false))), "", "", "");
            isBookmark = true;
        }
        return isBookmark;
    }

    /** Queues an encryption of the files. */
    protected int encryptItems(Set list) {
        int index = runTask(list, OperationType.ENCRYPT);
        refreshTaskButton(index);
        return index;
    }

    /** Stores the history, dismisses the popup and closes the drawer. */
    public void resetState() {
        // Saves the history, resets the exit confirmation, dismisses the popup and closes the
        // drawer.
        saveHistory();
        exitPressed = false;
        popupManager.dismiss();
        drawer.animateToState(true, false);
    }

    /** Shows the menu of things that can be created in the current folder. */
    public void showCreateMenu(final BrowseListView listView) {
        ItemListController adapter = (ItemListController) listView.getAdapter();
        List items = XmlUtils.readMenuItems(activity, R.menu.create);
        for (Iterator iterator = items.iterator(); iterator.hasNext(); ) {
            ListItem item = (ListItem) iterator.next();
            // Both flags depend only on the tab's path, so they are the same for every entry.
            // Inside archives, EncFS volumes or cloud storage, the EncFS and symlink entries go.
            // Symlinks also need a local path, as do .nomedia and .nosearch.
            final boolean encfsScheme = PathUtils.isArchiveName(adapter.getPath()) || PathUtils.isEncfsPath(adapter.getPath()) || PathUtils.isCloud(adapter.getPath()) || PathUtils.hasArchiveSuffix(adapter.getPath());
            final boolean localScheme = PathUtils.isLocalPath(adapter.getPath());
            switch (item.getId()) {
                case R.id.menu_encfs:
                    if (encfsScheme) {
                        iterator.remove();
                    }
                    break;
                case R.id.menu_symlink:
                    if (encfsScheme || !localScheme) {
                        iterator.remove();
                    }
                    break;
                case R.id.menu_nomedia:
                case R.id.menu_nosearch:
                    if (!localScheme) {
                        iterator.remove();
                    }
                    break;
            }
        }
        final MessageDialog menuDialog = new MessageDialog(activity, AppStrings.getPlainString(R.string.add), null);
        ListItem[] itemsArray = (ListItem[]) items.toArray(new ListItem[items.size()]);
        // DialogItemClickListener receives the dialog, the tab and the filtered list that matches
        // the shown array.
        menuDialog.setItems(itemsArray, new DialogItemClickListener(this, menuDialog, listView, items)).setOkVisible(false);
        menuDialog.show();
    }

    /** Shows the history without the given path. */
    protected void handleHistoryClick(final String path) {
        List items = new ArrayList();
        // Fewer than two entries leaves nothing besides the current path, so a "no item" message
        // is shown instead.
        if (history.size() <= 1) {
            PathUtils.showMessage(activity, Integer.valueOf(R.string.no_item));
        } else {
            String[] pathArray = (String[]) history.toArray(new String[history.size()]);
            // Walks the array backwards from the set's iteration order and skips the current path.
            // Each ListItem keeps its array index as its id and the raw path in slot 0.
            for (int i = pathArray.length - 1; i >= 0; --i) {
                final String historyPath = pathArray[i];
                if (path.equals(historyPath))
                    continue;
                String dispPath = getDisplayPath(historyPath, false);
                items.add(new ListItem(i, null, PathUtils.getFileName(dispPath), dispPath, new Object[]{historyPath}));
            }
            MessageDialog historyDialog = new MessageDialog(activity, AppStrings.getPlainString(R.string.history), null);
            historyDialog.setItems((ListItem[]) items.toArray(new ListItem[items.size()]), new ItemPickListener(this, items));
            // The OK button is labeled "clear", and HistoryClickListener receives the current
            // path.
            historyDialog.setOkListener(new HistoryClickListener(this, path));
            historyDialog.setOkText(R.string.clear);
            historyDialog.show();
        }
    }

    /** Queues a backup of the files. */
    protected int backupItems(Set files) {
        int taskId = runTask(files, OperationType.BACKUP);
        refreshTaskButton(taskId);
        return taskId;
    }

    public MediaFileQuery getNavigator() {
        return fileNavigator;
    }

    /** Refreshes a tab in the activity and runs a task on its adapter on a worker thread. */
    protected void reloadTab(BrowseListView listView) {
        ItemListController adapter = (ItemListController) listView.getAdapter();
        // The activity refreshes the tab first; then DeleteFolderRunnable runs on its own thread
        // with the adapter.
        activity.refreshTab(listView, adapter);
        new Thread(new DeleteFolderRunnable(this, adapter)).start();
    }

    /** Sets the file as ringtone, reports the result and clears the selection. */
    protected void setRingtone(String str) {
        // The message reports setAsRingtone's result, and selection is cleared either way.
        final int resId = setAsRingtone(str) ? R.string.done : R.string.failed;
        PathUtils.showMessage(activity, Integer.valueOf(resId));
        clearSelection();
    }

    /** Queues a decryption of the files. */
    protected int decryptItems(Set set) {
        int iterator = runTask(set, OperationType.DECRYPT);
        refreshTaskButton(iterator);
        return iterator;
    }

    /** Clears the search queries of all tabs and refreshes them. */
    protected void refreshAllTabs() {
        int tabsCount = getPager().getChildCount();
        for (int i = 0; i < tabsCount; i++) {
            final BrowseListView listView = (BrowseListView) getPager().getPageView(i);
            final ItemListController adapter = (ItemListController) listView.getAdapter();
            // Each tab's search queries are cleared and its items queried again with nulls.
            // FileListAdapter tabs are then refreshed.
            adapter.clearSearchQueries();
            adapter.queryItems(null, null);
            if (adapter instanceof FileListAdapter) {
                refreshAdapter(listView, true);
            }
            String parentPath = PathUtils.getParentPath(adapter.getPath());
            // Removing by the parent drops saved states for the parent, for this folder and for
            // its siblings, since all of their keys share the parent's prefix.
            removeCachedFolders(parentPath);
            closeTabView(listView);
        }
    }

    /** Toggles showing hidden files for the current folder and reloads it. */
    protected void toggleHidden(BrowseListView lv) {
        final ItemListController adapter = (ItemListController) lv.getAdapter();
        // The HIDDEN entry is replaced by its negation, so each call flips the setting for this
        // folder.
        final boolean hasHidden = AppImpl.bookmarks.getEntry(adapter.getPath(), LocationType.HIDDEN).equals(true);
        AppImpl.bookmarks.removeEntry(adapter.getPath(), LocationType.HIDDEN.ordinal());
        AppImpl.bookmarks.addEntry(LocationType.HIDDEN.ordinal(), adapter.getPath(), "", "", "", "hidden=" + (!hasHidden));
        // Every saved folder state is cleared, not only this folder's, before the tab reloads.
        clearFolderCache();
        openFolderInTab(lv, null);
    }

    /** Removes the saved states of the path and everything below it. */
    public void removeCachedFolders(String path) {
        // tailMap starts at the path itself, and keys with it as a prefix sort right after it, so
        // removal stops at the first key without the prefix. Removing through the key view's
        // iterator removes from folderStates. For example, keys "/a", "/a/b" and "/b" with path
        // "/a" lose the first two.
        Set keys = folderStates.tailMap(path).keySet();
        Iterator iter = keys.iterator();
        while (iter.hasNext() && ((String) iter.next()).startsWith(path)) {
            iter.remove();
        }
    }

    /** Queues a restore of the items and starts it. */
    protected int restoreItems(Set items) {
        int operation = runTask(items, OperationType.RESTORE);
        // A restore starts at once, with no destination and no options.
        handleOperation(operation, (String) null, (Properties) null);
        return operation;
    }

    /** Returns the saved state of a tab's folder, or an empty one. */
    public LoadResult getFolderState(BrowseListView lv) {
        ItemListController adapter = (ItemListController) lv.getAdapter();
        // The state is read before removal, so for a cacheable path the saved state is returned
        // once and then forgotten along with everything below it. A missing state gives a fresh
        // LoadResult.
        LoadResult fld = (LoadResult) folderStates.get(adapter.getPath());
        if (PathUtils.isCacheable(adapter.getPath())) {
            removeCachedFolders(adapter.getPath());
        }
        return fld == null ? new LoadResult(this) : fld;
    }

    /** Dismisses the popup, refreshes the bar and lays out all tabs again. */
    public void refreshTabs() {
        popupManager.dismiss();
        // The bar is laid out again, then every tab's columns are recomputed while each keeps its
        // scroll position.
        tabManager.refreshLayout();
        BrowseListView currView;
        int pageCount = getPager().getChildCount();
        for (int i = 0; i < pageCount; i++) {
            currView = (BrowseListView) getPager().getPageView(i);
            applyColumnLayout(currView, true);
        }
    }

    /** Drops the saved states of the current folder and reloads it. */
    public void reloadPath(String path) {
        BrowseListView listView = getCurrentView();
        ItemListController adapter = (ItemListController) listView.getAdapter();
        // Releases the loader and drops saved states for the current folder and below. The tab is
        // reopened without rebinding its adapter, and path is passed on to the activity's
        // reloadTab.
        ItemLoader.release();
        removeCachedFolders(adapter.getPath());
        openHistoryPath(listView, adapter.getPath(), false, path);
    }

    /** Updates the hidden flag of the items from the settings. */
    public void toggleHiddenItems(Set items) {
        for (Object it : items) {
            FileItem item = (FileItem) it;
            // The hidden flag comes from the settings, keyed by the item's hashCode, and is then
            // pushed to every tab and the saved state.
            item.starred = AppImpl.settings.isHidden(item.hashCode());
            updateItemFlags(item.getDisplayPath(), item.starred, LocationType.HIDDEN);
        }
        clearSelection();
    }

    /** Returns whether the drawer is open. */
    protected boolean isDrawerOpen() {
        return drawer != null && drawer.isOpened();
    }

    /** Opens the preferences. */
    protected void startPreferences() {
        activity.startActivityForResult(new Intent(activity, PreferenceActivity.class), 111);
    }

    /** Toggles the bookmark of each item; only folders and archives can be bookmarked. */
    protected void toggleBookmarks(Set set) {
        for (Object item : set) {
            String parentPath;
            final boolean hasBookmark;
            parentPath = ((FileItem) item).getDisplayPath();
            hasBookmark = ((FileItem) item).bookmarked;
            // A bookmarked item is unbookmarked. Only folders or archive-suffixed files get a new
            // bookmark; any other item just ends up unbookmarked. The new value is pushed to every
            // tab and the saved state.
            if (hasBookmark) {
                AppImpl.bookmarks.removeEntry(parentPath, LocationType.BOOKMARK.ordinal());
                ((FileItem) item).bookmarked = false;
            }
            else if (((FileItem) item).isDirectory() || PathUtils.hasArchiveSuffix(((FileItem) item).getPath2())) {
                AppImpl.bookmarks.addEntry(LocationType.BOOKMARK.ordinal(), parentPath, PathUtils.capitalize(PathUtils.getFileName(getDisplayPath(parentPath, false))), "", "", "");
                ((FileItem) item).bookmarked = true;
            }
            else {
                ((FileItem) item).bookmarked = false;
            }
            updateItemFlags(parentPath, ((FileItem) item).bookmarked, LocationType.BOOKMARK);
        }
        clearSelection();
    }

    /** Returns whether there is more than one history entry. */
    protected boolean hasHistory() {
        // Uses the same threshold as handleHistoryClick, which needs an entry besides the current
        // path.
        return history.size() > 1;
    }

    /** Removes all saved folder states. */
    public void clearFolderCache() {
        folderStates.clear();
    }

    /**
     * Handles the back key; returns true when the app should exit.
     */
    public boolean onBackPressed() {
        BrowseListView listView = getCurrentView();
        ItemListController adapter = (ItemListController) listView.getAdapter();
        // Back handles one thing per press, in this order: drawer, popup, selection, archive
        // filter, root exit, then the parent folder.
        if (!drawer.isClosed()) {
            drawer.animateToState(true, false);
        } else if (popupManager.isShowing()) {
            popupManager.dismiss();
        } else if (isSelectionMode()) {
            clearSelection();
        } else if (pendingBackAction != null && pendingBackAction.matches(adapter.getPath())) {
            pendingBackAction = null;
        } else if (PathUtils.isSpecialUri(adapter.getPath()) || AppImpl.cacheManager.findVolume(adapter.getPath()) != null) {
            if (exitPressed) {
                return true;
            }
            PathUtils.showMessage(activity, AppStrings.getPlainString(R.string.exit_twice));
            exitPressed = true;
        } else {
            // Anywhere else, back opens the parent folder through browseTo, which saves the folder
            // being left.
            browseTo(listView, PathUtils.getParentPath(adapter.getPath()));
        }
        return false;
    }

    /** Returns the selected items of all tabs. */
    protected Set getSelectedItems() {
        int tabsCount = getPager().getChildCount();
        // A HashSet merges an item that is selected in more than one tab.
        Set items = new HashSet();
        for (int i = 0; i < tabsCount; i++) {
            ItemListController adapter = (ItemListController) ((BrowseListView) getPager().getPageView(i)).getAdapter();
            items.addAll(adapter.getSelectedItems());
        }
        return items;
    }

    /** Sums the selection counts of all tabs; null when nothing is selected. */
    public Point getTotalSize() {
        Point total = null;
        int tabsCount = getPager().getChildCount();
        for (int i = 0; i < tabsCount; i++) {
            BrowseListView listView = (BrowseListView) getPager().getPageView(i);
            ItemListController adapter = (ItemListController) listView.getAdapter();
            // Tabs with nothing selected are skipped, so the result stays null when no tab has a
            // selection. For example, tabs with (2,1) and (0,3) give (2,4).
            if (adapter.getSelectionCounts().x > 0 || adapter.getSelectionCounts().y > 0) {
                if (total == null) {
                    total = new Point();
                }
                total.x += adapter.getSelectionCounts().x;
                total.y += adapter.getSelectionCounts().y;
            }
        }
        return total;
    }

    /** Returns the list view of the current tab. */
    public BrowseListView getCurrentView() {
        return activity.getCurrentTab();
    }

    /** Returns the queued operations. */
    protected List getOperationList() {
        return activity.getThreadManager().getAllTasks();
    }

    /** Returns whether the tabs are in selection mode. */
    public boolean isSelectionMode() {
        // Selection mode is whatever the bar reports through isBrowseMode.
        return tabManager.isBrowseMode();
    }

    /** Leaves selection mode in all tabs. */
    protected void clearSelection() {
        // Does nothing outside selection mode. Otherwise every tab's selection is cleared, the
        // bars are set up again, swiping is unlocked, the exit confirmation is reset and the
        // drawer is unlocked.
        if (isSelectionMode()) {
            int pageCount = getPager().getChildCount();
            for (int i = 0; i < pageCount; i++) {
                BrowseListView lv = (BrowseListView) getPager().getPageView(i);
                ItemListController adapter = (ItemListController) lv.getAdapter();
                adapter.clearSelection();
            }
            tabManager.setupBars();
            getPager().swipeLocked = false;
            exitPressed = false;
            drawer.unlock();
        }
    }

    /** Returns the pager holding the tabs. */
    protected MiPager getPager() {
        return activity.getPager();
    }

    /** Closes the drawer when it is open or opening, opens it otherwise. */
    public void toggleDrawer() {
        // Both branches pass true first; the second argument chooses between closing (false) and
        // opening (true).
        if (drawer.isOpening() || drawer.isOpened()) {
            drawer.animateToState(true, false);
        } else if ((drawer.isClosing()) || (drawer.isClosed())) {
            drawer.animateToState(true, true);
        }
    }
}
