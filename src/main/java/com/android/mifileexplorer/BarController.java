/*
 * Builds the browser's top bar and its button row, switches them between a navigation layout and a
 * selection layout, and opens the popup menus that hang off them. The constructor calls setupBars.
 * setupBars inflates the navigation top bar, then updateBars fills either the top-bar button
 * container (landscape) or the bottom bar (portrait) with buttons or the filter field.
 * enterSelectionMode swaps in the selection bar, and its buttons dispatch through onActionClicked
 * to the BrowseController host, which owns the current pane, the selection and the shared
 * popupManager. The methods share state through browseMode, filterActive, scrollPosition and
 * currentPane, and each layout method expects the views made by the matching inflate method.
 */
package com.android.mifileexplorer;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.miwidgets.BrowseListView;
import com.android.miwidgets.MiDrawerToggle;
import com.android.miwidgets.MiEditText;
import com.android.miwidgets.MiListView;

import com.android.mifileexplorer.a.ItemListController;
import com.android.mifileexplorer.a.SimpleItemAdapter;
import com.android.mifileexplorer.archive.MatchMode;
import com.android.mifileexplorer.dialog.ListItem;
import com.android.mifileexplorer.fileops.AppStrings;
import com.android.mifileexplorer.fileops.Dimens;
import com.android.mifileexplorer.fileops.LocationType;
import com.android.mifileexplorer.fileops.MediaCategory;
import com.android.mifileexplorer.fileops.MediaFileQuery;
import com.android.mifileexplorer.fileops.OperationTask;
import com.android.mifileexplorer.fileops.OperationType;
import com.android.mifileexplorer.fileops.PackageUtils;
import com.android.mifileexplorer.fileops.SkinResources;
import com.android.mifileexplorer.settings.PathUtils;
import com.android.mifileexplorer.settings.SortOrder;
import com.android.mifileexplorer.settings.ViewMode;
import com.android.util.UriUtils;
import com.android.util.XmlUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Manages the top and bottom bars of the browser: navigation, filter and selection modes.
 */
public class BarController {
    /**
     * Controller that every action is delegated to. It also supplies the current pane, the running
     * operations, the tab pager and the single popupManager that all menus here are shown through.
     */
    final BrowseController host;
    /**
     * Assigned by inflateTopBar and set to null by inflateSelectBar, so it is only usable while
     * the navigation bar is shown.
     */
    ImageView taskListButton;
    private final ViewGroup topBar;
    /**
     * The "buttons" group inside whichever top-bar layout was last inflated. It receives the bar
     * buttons in landscape and is hidden in portrait.
     */
    private ViewGroup buttonContainer;
    /**
     * Captured by styleButton when a button with id button_sort is styled. It stays null until
     * then, which setSortIcon checks before using it.
     */
    private ImageView sortModeButton;
    /**
     * Created by showFilterBar, so it stays null until the filter bar has been shown once.
     * updateFilterPane guards on that; updateFilterHint does not.
     */
    MiEditText searchBox;
    private TextView navPath;
    /**
     * Secondary header text. Its text being non-empty is what enables task entries in
     * showTaskListPopup, and setPathIcon places the bookmark icon on it.
     */
    TextView navCount;
    private TextView selectText;
    private TextView selectCount;
    private final ViewGroup bottomBar;

    /**
     * Loaded on the first startButtonAnimation call and reused by every later bar build. clearBar
     * only detaches it from buttons once it exists.
     */
    private Animation buttonAnimation;
    /**
     * True while the filter field replaces the button row. Set by the filter button in onBarClick,
     * cleared by hideFilterBar, and read by updateBars to choose filter or buttons.
     */
    private boolean filterActive;
    private View.OnLongClickListener longClickListener = new ItemLongClickListener2(this);
    /**
     * Debounces header path updates. scheduleNavUpdate clears everything pending before posting,
     * so only the last request within 100 ms runs.
     */
    private final Handler navHandler = new Handler();
    /**
     * Debounces LocationUpdater posts from setScrollPosition in the same way: each new position
     * cancels the previous pending one.
     */
    private final Handler delayedHandler = new Handler();
    /**
     * These status labels are read once at construction, uppercased and given a trailing space.
     * showTaskListPopup appends them after the task number.
     */
    private final String queuedLabel = AppStrings.getPlainString(R.string.queued).toUpperCase() + " ";
    private final String runningLabel = AppStrings.getPlainString(R.string.running).toUpperCase() + " ";
    private final String pausedLabel = AppStrings.getPlainString(R.string.paused).toUpperCase() + " ";
    private final String clearLabel = AppStrings.getPlainString(R.string.clear);
    /**
     * Starts true so that the constructor's call to setupBars passes its guard and builds the
     * navigation bar. After that it is false while the navigation bar is shown and true while the
     * selection bar from enterSelectionMode is shown.
     */
    private boolean browseMode = true;
    /**
     * Host activity; layouts are inflated and views are looked up through it, and the orientation
     * check reads its configuration.
     */
    final Activity activity;
    final Animation fadeInAnimation;

    /**
     * The pane whose search query the filter field belongs to. Set by showFilterBar and
     * updateFilterPane; cleared by hideFilterBar or when a pane has no adapter.
     */
    BrowseListView currentPane;
    /**
     * Last non-null position handed to setScrollPosition, starting at (-1, -1). inflateTopBar
     * replays it onto a freshly inflated header so the header does not start blank.
     */
    Point scrollPosition = new Point(-1, -1);
    /**
     * Click handler for navigation-bar buttons; styleButton installs it whenever browseMode is
     * false.
     */
    private View.OnClickListener navClickListener = new ViewClickListener(this);
    /**
     * Click handler for selection-bar buttons; styleButton installs it whenever browseMode is
     * true, and the select combo uses it directly.
     */
    private View.OnClickListener selectClickListener = new IdClickListener(this);

    /**
     * Cached View visibility for the task-list button. updateTaskListButton recomputes it from the
     * operation count, and inflateTopBar reapplies it each time the button is found again.
     */
    int taskListVisibility = View.GONE;
    /**
     * Receives the delayed messages posted by updateTaskListButton, keyed by the caller's message
     * code.
     */
    final Handler messageHandler = new MessageHandler(this);
    private ImageView viewModeButton;

    /**
     * Both bar containers must already exist in the activity layout. setupBars runs last because
     * it inflates into topBar and fills bottomBar or the button container. Because browseMode
     * starts true, construction always ends with the navigation bar shown.
     */
    public BarController(Activity activity, BrowseController host) {
        this.activity = activity;
        this.host = host;
        this.topBar = (ViewGroup) this.activity.findViewById(R.id.top_bar);
        this.bottomBar = (ViewGroup) this.activity.findViewById(R.id.bottom_bar);
        // Fade from 10% to full opacity over 150 ms with an accelerating curve; it is only created
        // here and exposed as a field.
        fadeInAnimation = new AlphaAnimation(0.1f, 1.0f);
        fadeInAnimation.setInterpolator(new AccelerateInterpolator(1.5f));
        fadeInAnimation.setDuration(150L);
        setupBars();
    }

    /**
     * Handles ids from the selection-mode bar and its popups. Back, menu and the select combo
     * return early, so any open popup stays up while the new one replaces it. Every select_* case
     * changes the adapter's selection, then refreshes the selection counter. Those cases and all
     * ids forwarded to onSelectionMenuClicked fall through to the final dismiss.
     */
    void onActionClicked(int id) {
        // The pane's adapter is cast to ItemListController; the selection operations below depend
        // on that type.
        final BrowseListView pane = this.host.getCurrentView();
        final ItemListController adapter = (ItemListController) pane.getAdapter();
        switch (id) {
            // Any id not listed below is a file operation chosen from the action buttons or the
            // action menu; case order does not affect matching.
            default:
                onSelectionMenuClicked(id, pane, adapter);
                break;
            case R.id.action_back:
                this.host.onBackPressed();
                return;
            case R.id.menu:
                showActionMenu();
                return;
            case R.id.select_combo:
                showSelectMenu(adapter);
                return;
            case R.id.select_all:
                adapter.selectEverything();
                updateSelectionText(adapter);
                break;
            case R.id.select_none:
                adapter.clearSelection();
                updateSelectionText(adapter);
                break;
            case R.id.select_inverse:
                adapter.invertSelection();
                updateSelectionText(adapter);
                break;
            case R.id.select_between:
                adapter.selectRange();
                updateSelectionText(adapter);
                break;
            case R.id.select_alternate:
                adapter.selectEvenPositions();
                updateSelectionText(adapter);
                break;
            case R.id.select_next:
                adapter.shiftForward();
                updateSelectionText(adapter);
                break;
            case R.id.select_prev:
                adapter.shiftBack();
                updateSelectionText(adapter);
                break;
            case R.id.select_only_files:
                adapter.selectFilesOnly();
                updateSelectionText(adapter);
                break;
        }
        // Reached by every case that ends with break, including operations that have just opened
        // their own dialog.
        this.host.popupManager.dismiss();
    }

    /**
     * Runs a file operation on the host's selected set. With nothing selected it only shows the
     * "files selected" toast, formatted with a zero-count Point, and returns. Operations that act
     * on many items take the whole set. The remaining ids act on one item and are resolved in the
     * nested switch.
     */
    private void onSelectionMenuClicked(int id, BrowseListView pane, ItemListController adapter) {
        final Set<FileItem> selectedSet = this.host.getSelectedItems();
        // size() is never negative, so this branch means the set is empty.
        if (selectedSet.size() <= 0) {
            PathUtils.showToast(AppStrings.getFormattedString(R.string.files_selected,
                    new Object[]{PathUtils.describePoint(new Point())}));
            return;
        }
        switch (id) {
            case R.id.menu_copy:
                this.host.copyItems(selectedSet, true);
                break;
            case R.id.menu_move:
                this.host.moveItems(selectedSet, true);
                break;
            case R.id.menu_delete:
                this.host.confirmDelete(selectedSet);
                break;
            case R.id.menu_rename:
                this.host.renameItems(selectedSet);
                break;
            case R.id.menu_toggle_hidden:
                this.host.toggleHiddenItems(selectedSet);
                break;
            case R.id.menu_toggle_bookmark:
                this.host.toggleBookmarks(selectedSet);
                break;
            case R.id.menu_extract:
                this.host.extractItems(selectedSet);
                break;
            case R.id.menu_archive:
                this.host.compressItems(selectedSet);
                break;
            case R.id.menu_encrypt:
                this.host.encryptItems(selectedSet);
                break;
            case R.id.menu_decrypt:
                this.host.decryptItems(selectedSet);
                break;
            case R.id.menu_install:
                // Install and uninstall share runBatchTask; the boolean picks which one, true for
                // install.
                this.host.runBatchTask(pane, selectedSet, true);
                break;
            case R.id.menu_uninstall:
                this.host.runBatchTask(pane, selectedSet, false);
                break;
            case R.id.menu_backup:
                this.host.backupItems(selectedSet);
                break;
            case R.id.menu_restore:
                this.host.restoreItems(selectedSet);
                break;
            case R.id.menu_share:
                // Sharing also passes the pane's current folder path along with the items.
                this.host.shareOrSend(selectedSet, adapter.getPath());
                break;
            case R.id.menu_permission:
                this.host.showAttributesDialog(pane, selectedSet);
                break;
            default:
                // Single-item actions take the first entry of the current pane's own selected
                // list, even when several items are selected. An empty list gets the same toast as
                // above.
                List<FileItem> singleSelectedSet = adapter.getSelectedItems();
                if (singleSelectedSet.size() <= 0) {
                    PathUtils.showToast(AppStrings.getFormattedString(R.string.files_selected,
                            new Object[]{PathUtils.describePoint(new Point())}));
                    return;
                }
                FileItem selectedItem = singleSelectedSet.get(0);
                switch (id) {
                    case R.id.menu_go_to_location:
                        this.host.clearSelection();
                        // The selection is cleared first. The parent folder is then shown with the
                        // item's own path as the second argument, in the current tab; the last
                        // argument false is what menu_add_tab sets to true.
                        this.host.showPath(selectedItem.getParentPath(), selectedItem.getPath2(), false, false);
                        break;
                    case R.id.menu_open_in_new_tab:
                        this.host.clearSelection();
                        // Opens the selected item's display path with no second path. It is the
                        // same showPath call as above, so the final false flag applies here too.
                        this.host.showPath(selectedItem.getDisplayPath(), null, false, false);
                        break;
                    default:
                        break;
                    case R.id.menu_properties:
                        this.host.showProperties(selectedItem);
                        break;
                    case R.id.menu_create_shortcut:
                        this.host.createShortcut(selectedItem.getDisplayPath(), selectedItem.isDirectory());
                        break;
                    case R.id.menu_open_as:
                        this.host.openItemExternally(selectedItem);
                        break;
                    case R.id.menu_set_as_wallpaper:
                        // Wallpaper is set through the host's asynchronous task runner with the
                        // whole item, unlike ringtone, which only passes the display path.
                        this.host.runTaskAsync(selectedItem);
                        break;
                    case R.id.menu_set_as_ringtone:
                        this.host.setRingtone(selectedItem.getDisplayPath());
                        break;
                }
        }
    }

    /**
     * Empties the generated button rows before a rebuild. Both buttonContainer and bottomBar are
     * emptied whenever they have children; the bar argument only chooses whose children have the
     * shared animation detached. Running animations are detached before the views are removed.
     */
    private void clearBar(ViewGroup bar) {
        if (this.buttonAnimation != null) {
            setButtonAnimation(bar, false);
        }
        if (this.buttonContainer.getChildAt(0) != null) {
            this.buttonContainer.removeAllViews();
            assert this.buttonContainer.getLayoutParams() != null;
            // -2 is WRAP_CONTENT, so the container shrinks back to fit the next set of buttons
            // instead of keeping a width set earlier.
            this.buttonContainer.getLayoutParams().width = -2;
        }
        if (this.bottomBar.getChildAt(0) != null) {
            this.bottomBar.removeAllViews();
            PathUtils.setBackground(this.bottomBar, null);
        }
    }

    /**
     * Attaches or detaches the shared button animation on the bar's children. Only children with a
     * positive id are touched, so dividers, which are created with id 0, never animate.
     */
    private void setButtonAnimation(ViewGroup bar, boolean forward) {
        for (int i = 0, size = bar.getChildCount(); i < size; i++) {
            View view = bar.getChildAt(i);
            if (view != null && view.getId() > 0) {
                if (forward) {
                    view.setAnimation(this.buttonAnimation);
                } else {
                    view.clearAnimation();
                    // Clearing and then setting null drops both a running animation and the
                    // reference to it, so the shared instance is no longer tied to this view.
                    view.setAnimation(null);
                }
            }
        }
    }

    /**
     * Builds the selection-mode button row. The first four entries of the action_buttons menu
     * become direct buttons, and a fifth "menu" button opens the rest of the menu through
     * showActionMenu, which reads the same resource from index 4. The resource therefore must hold
     * at least four entries. Buttons placed in the bottom bar get equal weight and share its
     * width.
     */
    private void populateActionButtons(BrowseListView pane, ViewGroup bar) {
        List<ListItem> buttons = XmlUtils.readMenuItems(this.activity, R.menu.action_buttons);
        for (int i = 0; i < 4; i++) {
            ListItem item = buttons.get(i);
            ImageView button = new ImageView(this.activity);
            button.setId(item.getId());
            button.setTag(item.getTitle());
            styleButton(pane, button, item.getIcon(), bar == this.bottomBar);
            bar.addView(button);
        }
        ImageView button = new ImageView(this.activity);
        // Using the id R.id.menu makes onActionClicked route this button's clicks to
        // showActionMenu.
        button.setId(R.id.menu);
        button.setTag(AppStrings.getPlainString(R.string.menu));
        styleButton(pane, button, SkinResources.getPressableDrawable(R.drawable.button_menu),
                bar == this.bottomBar);
        bar.addView(button);
        // Animation starts only after every button is added, so all five share one start time.
        startButtonAnimation(bar);
    }

    /**
     * Shows the display form of the path in the header. The header is made clickable when the
     * normalized title still contains a '/', meaning it has levels the navigation popup can list.
     * Otherwise it is clickable only when the host has history. Example: a title with no slash and
     * no history leaves the header inert.
     */
    void updatePath(String path) {
        String title = BrowseController.getDisplayPath(path, true);
        setPathClickable(PathUtils.normalizeRootPath(title).contains("/"), false);
        this.navPath.setText(title);
    }

    /**
     * Landscape gets the landscape height from Dimens; only the layout params are changed, so the
     * new height applies on the next layout pass.
     */
    private void setTopBarHeight(boolean isTitle) {
        assert this.topBar.getLayoutParams() != null;
        this.topBar.getLayoutParams().height = isTitle ? Dimens.topBarHeightLandscape : Dimens.topBarHeight;
    }

    /**
     * Turns the header into a pressable spinner-like control or a plain label. It is enabled when
     * isPath is true, or when needsHome is false and the host has history. Background, click and
     * long-click are set together on navPath's parent, so the header must currently be the
     * navigation layout.
     */
    private void setPathClickable(boolean isPath, boolean needsHome) {
        boolean enabled = isPath || (!needsHome && this.host.hasHistory());
        ViewGroup parent = (ViewGroup) this.navPath.getParent();
        if (parent != null) {
            PathUtils.setBackground(parent, enabled ? SkinResources.getSpinnerBackground() : null);
            parent.setClickable(enabled);
            parent.setLongClickable(enabled);
        }
    }

    /**
     * Handles items chosen from the header and overflow popups. All branches end by dismissing the
     * popup. Folder-level actions use the current adapter's path rather than any selection.
     */
    void onTopMenuItemClicked(int id) {
        BrowseListView pane = this.host.getCurrentView();
        ItemListController adapter = (ItemListController) pane.getAdapter();
        switch (id) {
            case R.id.menu_set_as_default:
                AppImpl.settings.setPrimaryFolder(adapter.getPath());
                PathUtils.showToast(this.activity, Integer.valueOf(R.string.done));
                break;
            case R.id.menu_toggle_bookmark_top: {
                // The toggle result drives both the header icon and the per-item bookmark flag
                // pushed to the lists.
                boolean bookmarked = this.host.toggleBookmark(adapter.getPath());
                setPathIcon(bookmarked);
                this.host.updateItemFlags(adapter.getPath(), bookmarked, LocationType.BOOKMARK);
                break;
            }
            case R.id.menu_copy_path:
                PathUtils.copyToClipboard(BrowseController.getDisplayPath(adapter.getPath(), false));
                PathUtils.showToast(this.activity, Integer.valueOf(R.string.done));
                break;
            case R.id.menu_copy_name:
                PathUtils.copyToClipboard(PathUtils.getFileName(adapter.getPath()));
                PathUtils.showToast(this.activity, Integer.valueOf(R.string.done));
                break;
            case R.id.menu_create_shortcut_top:
                this.host.createShortcut(adapter.getPath(), true);
                break;
            case R.id.menu_clear_cache:
                this.host.evictFolderCache(adapter);
                break;
            case R.id.menu_add_tab:
                this.host.showPath(adapter.getPath(), null, false, true);
                break;
            case R.id.menu_close_tab:
                this.host.closeTab();
                break;
            case R.id.menu_close_other_tabs:
                // Closing other tabs goes through the host's activity rather than the host itself.
                this.host.activity.closeOtherTabs();
                break;
            case R.id.menu_save_tabs:
                this.host.saveTabs();
                break;
            case R.id.menu_log_out:
                this.host.reloadTab(pane);
                break;
            case R.id.menu_show_hidden:
                this.host.toggleHidden(pane);
                break;
            case R.id.menu_add:
                this.host.showCreateMenu(pane);
                break;
            case R.id.menu_search:
                this.host.showSearch(pane);
                break;
            case R.id.menu_charset:
                this.host.showCharsetDialog(adapter.getPath());
                break;
            case R.id.menu_execute:
                this.host.showExecuteDialog(pane);
                break;
            case R.id.menu_settings:
                this.host.startPreferences();
                break;
            case R.id.menu_exit:
                this.activity.finish();
                break;
            default:
                break;
        }
        this.host.popupManager.dismiss();
    }

    /**
     * Switches the header between folder view and bookmarks view. When isBookmarks is true it
     * shows the pane's path, the count and the buttons, and collapses the drawer toggle. When
     * false it shows the "bookmarks" title, hides the count and buttons, and expands the toggle.
     * The toggle's selected state is the inverse of isBookmarks. navPath must be the navigation
     * layout's, which inflateSelectBar clears.
     */
    public void setBookmarkMode(boolean isBookmarks, BrowseListView pane) {
        MiDrawerToggle button = (MiDrawerToggle) this.topBar.findViewById(R.id.bookmarks);
        assert button != null;
        button.setSelected(!isBookmarks);
        if (isBookmarks) {
            ItemListController adapter = (ItemListController) pane.getAdapter();
            String path = adapter.getPath();
            updatePath(path);
            this.navCount.setVisibility(View.VISIBLE);
            this.buttonContainer.setVisibility(View.VISIBLE);
            button.collapse();
        } else {
            // The bookmarks title is never treated as a path, and needsHome true also ignores
            // history, so the header is not clickable here.
            setPathClickable(false, true);
            this.navPath.setText(AppStrings.getPlainString(R.string.bookmarks));
            this.navCount.setVisibility(View.GONE);
            this.buttonContainer.setVisibility(View.GONE);
            button.expand();
        }
        // The header container is enabled only in folder view, on top of the clickability set by
        // setPathClickable.
        ViewGroup parent = (ViewGroup) this.navPath.getParent();
        if (parent != null) {
            parent.setEnabled(isBookmarks);
        }
    }

    /**
     * No-op until a sort button has been styled; otherwise shows the pressable form of the order's
     * icon.
     */
    public void setSortIcon(SortOrder mode) {
        if (this.sortModeButton != null) {
            this.sortModeButton.setImageDrawable(
                    SkinResources.getPressableDrawable(mode.getIcon()));
        }
    }

    /**
     * Same pattern as setSortIcon, for the view-mode button captured by styleButton.
     */
    public void setViewIcon(ViewMode mode) {
        if (this.viewModeButton != null) {
            this.viewModeButton.setImageDrawable(
                    SkinResources.getPressableDrawable(mode.getIcon()));
        }
    }

    /**
     * Forwards the drawer's slide offset to the toggle. It expects the top bar's first child to be
     * a MiDrawerToggle, as in the navigation layout, and skips the call if the bar is empty.
     */
    public void onDrawerSlide(float offset) {
        MiDrawerToggle toggle = (MiDrawerToggle) this.topBar.getChildAt(0);
        if (toggle != null) {
            toggle.setSlideOffset(offset);
        }
    }

    /**
     * Recomputes whether the task-list button should show from the host's operation count. It
     * applies the result only in navigation mode, where the button exists. When tasks remain,
     * update is true and cancelWhat is non-negative, any pending message with that code is
     * replaced by one due in 15 seconds. A negative cancelWhat only refreshes visibility.
     */
    public void updateTaskListButton(int cancelWhat, boolean update) {
        this.taskListVisibility = this.host.getOperationList().size() > 0 ? View.VISIBLE : View.GONE;
        if (!this.browseMode) {
            this.taskListButton.setVisibility(this.taskListVisibility);
        }
        if (this.taskListVisibility == View.VISIBLE && update && cancelWhat >= 0) {
            this.messageHandler.removeMessages(cancelWhat);
            // The new message carries only the what code; removing first guarantees at most one
            // pending message per code.
            Message msg = new Message();
            msg.what = cancelWhat;
            this.messageHandler.sendMessageDelayed(msg, 15000L);
        }
    }

    /**
     * Popup for the header's nav_bar menu. The bookmark toggle is kept only for local or
     * text/special paths, and the shortcut entry gets a trailing "..." in its title. Removal uses
     * the iterator, so the list handed to the adapter is already filtered.
     */
    public void showNavMenu(View parent) {
        ItemListController adapter = (ItemListController) this.host.getCurrentView().getAdapter();
        List<ListItem> items = XmlUtils.readMenuItems(this.activity, R.menu.nav_bar);
        boolean shortcuts = PathUtils.isLocalPath(adapter.getPath());
        boolean ftp = PathUtils.isTextOrSpecial(adapter.getPath());
        Iterator<ListItem> iter = items.iterator();
        while (iter.hasNext()) {
            ListItem item = iter.next();
            switch (item.getId()) {
                case R.id.menu_toggle_bookmark_top:
                    if (!shortcuts && !ftp) {
                        iter.remove();
                    }
                    break;
                case R.id.menu_create_shortcut_top:
                    item.setTitle(item.getTitle() + "...");
                    break;
                default:
            }
        }
        MiListView list = new MiListView(this.activity);
        list.setAdapter(new SimpleItemAdapter(this.activity, items, R.dimen.popup_item_height));
        list.setOnItemClickListener(new ListItemClickListener(this, items));
        this.host.popupManager.setContent(list);
        this.host.popupManager.showAt(parent);
    }

    /**
     * Builds the overflow popup for the current folder and filters it by path kind: local
     * (bookmarks), archive, and text/special (ftp and ftps, both from the same test). With a null
     * anchor it falls back to the top bar's menu button, which only exists in the navigation
     * layout.
     */
    public void showTopRightMenu(View view) {
        ItemListController adapter = (ItemListController) this.host.getCurrentView().getAdapter();
        List<ListItem> items = XmlUtils.readMenuItems(this.activity, R.menu.top_right);
        boolean bookmarks = PathUtils.isLocalPath(adapter.getPath());
        boolean archive = PathUtils.hasArchiveSuffix(adapter.getPath()) || PathUtils.isArchiveName(
                adapter.getPath());
        boolean ftp = PathUtils.isTextOrSpecial(adapter.getPath());
        boolean ftps = PathUtils.isTextOrSpecial(adapter.getPath());
        Iterator<ListItem> iter = items.iterator();
        while (iter.hasNext()) {
            ListItem item = iter.next();
            switch (item.getId()) {
                case R.id.menu_close_tab:
                case R.id.menu_close_other_tabs:
                    // Both tab-closing entries disappear when the pager holds one tab or none.
                    if (this.host.getPager().getChildCount() <= 1) {
                        iter.remove();
                        break;
                    }
                    break;
                case R.id.menu_show_hidden:
                    if (ftps) {
                        iter.remove();
                        break;
                    }
                    // The title depends on whether the folder's HIDDEN entry in the bookmarks
                    // store equals Boolean true: show_hidden when it does, not_show_hidden
                    // otherwise.
                    item.setTitle(AppImpl.bookmarks
                            .getEntry(adapter.getPath(), LocationType.HIDDEN).equals(Boolean.valueOf(true))
                            ? AppStrings.getPlainString(R.string.show_hidden) : AppStrings.getPlainString(R.string.not_show_hidden));
                    break;
                case R.id.menu_add:
                    // The title is still changed when the item was just removed; the change has no
                    // effect because the item is no longer in the list.
                    if (ftp || archive) {
                        iter.remove();
                    }
                    item.setTitle(item.getTitle() + "...");
                    break;
                case R.id.menu_log_out:
                    // Log-out stays only for paths that are neither local nor text/special; every
                    // other case falls through to the removal.
                    if (!bookmarks && !ftps) {
                        break;
                    }
                    iter.remove();
                    break;
                case R.id.menu_search:
                    item.setTitle(item.getTitle() + "...");
                    break;
                case R.id.menu_charset:
                    // The charset entry is kept only for archive paths.
                    if (!archive) {
                        iter.remove();
                    }
                    item.setTitle(item.getTitle() + "...");
                    break;
                case R.id.menu_execute:
                    // For sftp, ftp, ftps and ftpes URLs the execute entry is always kept. Other
                    // paths keep it only when they are not text/special, are local, and the cache
                    // manager reports the path as executable.
                    if (!adapter.getPath().startsWith("sftp://")
                            && !adapter.getPath().startsWith("ftp://")
                            && !adapter.getPath().startsWith("ftps://")
                            && !adapter.getPath().startsWith("ftpes://")) {
                        if (ftps || !bookmarks || !AppImpl.cacheManager.canExecute(
                                adapter.getPath())) {
                            iter.remove();
                            break;
                        }
                    }
                    item.setTitle(item.getTitle() + "...");
                    break;
                default:
                    break;
            }
        }
        MiListView list = new MiListView(this.activity);
        list.setAdapter(new SimpleItemAdapter(this.activity, items, R.dimen.popup_item_height));
        list.setOnItemClickListener(new ListItemClickListener2(this, items));
        if (view == null) {
            view = this.topBar.findViewById(R.id.menu);
        }
        this.host.popupManager.setContent(list);
        this.host.popupManager.showAt(view);
    }

    /**
     * Shows the selection-combo popup, filtered by total count and selected count. Example: 10
     * items with 3 selected keeps every entry. With all 10 selected, only select_none and
     * select_alternate remain. With 0 selected, prev/next, none, inverse and between are dropped.
     * The anchor is select_combo, which only the selection layout has.
     */
    protected void showSelectMenu(ItemListController adapter) {
        List<ListItem> items = XmlUtils.readMenuItems(this.activity, R.menu.select_buttons);
        int count = adapter.getCount();
        int selectedCount = adapter.getSelectedCount();
        // "all" needs a non-empty list, so an empty list never counts as fully selected.
        boolean all = count > 0 && count == selectedCount;
        Iterator<ListItem> iter = items.iterator();
        while (iter.hasNext()) {
            ListItem item = iter.next();
            switch (item.getId()) {
                case R.id.select_prev:
                case R.id.select_next:
                    // Shifting the selection needs a partial selection in a list of at least two
                    // items.
                    if (selectedCount == 0 || all || count <= 1) {
                        iter.remove();
                    }
                    break;
                case R.id.select_none:
                    if (selectedCount == 0) {
                        iter.remove();
                    }
                    break;
                case R.id.select_only_files:
                    if (all) {
                        iter.remove();
                    }
                    break;
                case R.id.select_all:
                    if (all) {
                        iter.remove();
                    }
                    break;
                case R.id.select_inverse:
                    if (selectedCount == 0 || all) {
                        iter.remove();
                    }
                    break;
                case R.id.select_between:
                    // Selecting a range needs at least two selected endpoints and at least one
                    // unselected item between the ends of the list.
                    if (!all && selectedCount >= 2 && count > selectedCount) {
                        break;
                    }
                    iter.remove();
                    break;
                case R.id.select_alternate:
                    if (count <= 1) {
                        iter.remove();
                    }
                    break;
                default:
            }
        }
        MiListView list = new MiListView(this.activity);
        list.setAdapter(new SimpleItemAdapter(this.activity, items, R.dimen.popup_item_height));
        list.setOnItemClickListener(new FavoriteItemClickListener(this, items));
        this.host.popupManager.setContent(list);
        this.host.popupManager.showAt(topBar.findViewById(R.id.select_combo));
    }

    /**
     * Leaves filter mode. It does nothing unless the filter is active. It hides the keyboard,
     * refreshes every tab, and republishes the pane's total counts to the header. The filter state
     * is cleared before updateBars so the rebuild adds buttons instead of the filter field again.
     */
    protected void hideFilterBar(BrowseListView pane) {
        if (this.filterActive) {
            ItemListController adapter = (ItemListController) pane.getAdapter();
            PathUtils.setSoftInputVisible(this.activity, false);
            BrowseController host = this.host;
            host.refreshAllTabs();
            // The counts go through setScrollPosition, so they only reach the header when this
            // pane is current and debounced by 100 ms like any other update.
            setScrollPosition(pane, adapter.getTotalCounts(), false);
            this.filterActive = false;
            this.currentPane = null;
            updateBars();
        }
    }

    /**
     * Inflates the filter layout into the given bar and wires its cancel, match and clear controls
     * to the search field. The field takes the pane's current query before the text watcher is
     * added, so that initial setText does not reach the new watcher. The bar then slides up from
     * its own height over 200 ms, and setFillAfter keeps it at its final position.
     */
    private void showFilterBar(ViewGroup bar) {
        LayoutInflater inflater = LayoutInflater.from(this.activity);
        inflater.inflate(R.layout.bar_filter, bar);

        ImageView cancel = (ImageView) bar.findViewById(R.id.filter_cancel);
        cancel.setTag(AppStrings.getPlainString(R.string.cancel));
        // Passing no pane means the cancel button's icon is set directly and not derived from an
        // adapter mode.
        styleButton((BrowseListView) null, cancel,
                SkinResources.getPressableDrawable(R.drawable.button_cancel), false);

        ImageView match = (ImageView) bar.findViewById(R.id.search_match);
        match.setImageDrawable(SkinResources.loadDrawable(R.drawable.search_match, false));
        match.setOnClickListener(new ViewClickDelegate(this));

        ImageView clear = (ImageView) bar.findViewById(R.id.search_clear);
        clear.setImageDrawable(SkinResources.loadDrawable(R.drawable.search_clear, false));
        clear.setOnClickListener(new ClearTextClickListener(this, clear));

        this.searchBox = (MiEditText) bar.findViewById(R.id.search_box);
        PathUtils.setBackground(this.searchBox, SkinResources.loadDrawable(R.drawable.search_bg, true));
        this.searchBox.setTextColor(SkinResources.getColorProperty("filter_box_foreground"));
        this.searchBox.setHintTextColor(SkinResources.getColorProperty("filter_box_hint_foreground"));
        updateFilterHint();

        BrowseListView pane = this.host.getCurrentView();
        ItemListController adapter = (ItemListController) pane.getAdapter();
        // The field is tied to this pane so later edits and updateFilterPane know which list the
        // query belongs to.
        this.currentPane = pane;
        this.searchBox.setText(adapter.getSearchQuery());
        this.searchBox.addTextChangedListener(new SearchTextWatcher(this, clear));
        this.searchBox.requestFocus();
        TranslateAnimation anim = new TranslateAnimation(0.0f, 0.0f, bar.getHeight(), 0.0f);
        anim.setFillAfter(true);
        anim.setDuration(200L);
        bar.startAnimation(anim);
    }

    /**
     * Shows or clears the bookmark icon at the start of the count text. newDrawable from the
     * constant state gives this view its own drawable instance instead of the shared icon object.
     */
    void setPathIcon(boolean enabled) {
        this.navCount.setCompoundDrawablesWithIntrinsicBounds(
                enabled ? SkinResources.getBookmarkIcon().getConstantState().newDrawable()
                        : null, null, null, null);
    }

    /**
     * Builds the navigation-mode button row from the bottom_buttons menu, with a one-pixel divider
     * after the buttons. In the top container a divider follows every button; in the bottom bar
     * every button except the last. Example: three buttons give b|b|b| in the container and b|b|b
     * in the bottom bar.
     */
    private void populateBottomButtons(ViewGroup bar) {
        BrowseListView pane = this.host.getCurrentView();
        List<ListItem> buttons = XmlUtils.readMenuItems(this.activity, R.menu.bottom_buttons);
        int size = buttons.size();
        int i = 0;
        for (ListItem item : buttons) {
            ImageView button = new ImageView(this.activity);
            button.setId(item.getId());
            button.setTag(item.getTitle());
            styleButton(pane, button, item.getIcon(), bar == this.bottomBar);
            bar.addView(button);
            if (bar == this.buttonContainer || i < (size - 1)) {
                ImageView divider = new ImageView(this.activity);
                // Id 0 keeps the divider out of setButtonAnimation and makes it ignorable by the
                // id-based click handlers.
                divider.setId(0);
                PathUtils.setBackground(divider, SkinResources.loadDrawable(
                        R.drawable.btn_action_divider, true));
                // 1 px wide, WRAP_CONTENT (-2) high.
                divider.setLayoutParams(new ViewGroup.LayoutParams(1, -2));
                bar.addView(divider);
            }
            i++;
        }
        startButtonAnimation(bar);
    }

    /**
     * Builds a radio-style list of every MatchMode value, with the icon "on" for the mode stored
     * in settings. Each entry's id is the mode's ordinal, which the click listener receives. On
     * text/special paths the REGEX entry is titled "glob" instead of the mode's own name.
     */
    void showSortPopup(View parent) {
        List<ListItem> modes = new ArrayList<>();
        ItemListController adapter = (ItemListController) this.host.getCurrentView().getAdapter();
        boolean ftps = PathUtils.isTextOrSpecial(adapter.getPath());
        MatchMode currentMode = AppImpl.settings.getSearchAlign();
        for (MatchMode mode : MatchMode.values()) {
            modes.add(new ListItem(mode.ordinal(), SkinResources.loadDrawable(
                    currentMode == mode ? R.drawable.btn_radio_on : R.drawable.btn_radio_off,
                    false), ftps && mode == MatchMode.REGEX ? AppStrings.getPlainString(R.string.glob)
                    : mode.toString(), "", null, 0));
        }
        MiListView list = new MiListView(this.activity);
        list.setAdapter(new SimpleItemAdapter(this.activity, modes, R.dimen.popup_item_height));
        list.setOnItemClickListener(new SortModeItemClickListener(this));
        this.host.popupManager.setContent(list);
        this.host.popupManager.showAt(parent);
    }

    /**
     * Loads the shared animation on first use, attaches it to the bar's buttons, then restarts it
     * from the current time so the whole row animates together.
     */
    private void startButtonAnimation(ViewGroup bar) {
        if (this.buttonAnimation == null) {
            this.buttonAnimation = (Animation) SkinResources.loadAnimation(R.anim.buttons, true);
        }
        setButtonAnimation(bar, true);
        this.buttonAnimation.startNow();
    }

    /**
     * Click dispatcher for navigation-bar views. Most ids open a popup or pass the current pane to
     * the host. The filter button only sets filterActive and rebuilds, and updateBars then shows
     * the filter field.
     */
    final void onBarClick(View v) {
        BrowseListView pane = this.host.getCurrentView();
        ItemListController adapter = (ItemListController) pane.getAdapter();
        switch (v.getId()) {
            case R.id.filter_cancel:
                hideFilterBar(pane);
                break;
            case R.id.navigation:
                showNavigationPopup(v);
                break;
            case R.id.bookmarks:
                this.host.toggleDrawer();
                break;
            case R.id.task_list:
                showTaskListPopup(v);
                break;
            case R.id.menu:
                showTopRightMenu(v);
                break;
            case R.id.button_filter:
                this.filterActive = true;
                updateBars();
                break;
            case R.id.button_refresh:
                // Passing null as the path leaves the choice of folder to the host.
                this.host.reloadPath((String) null);
                break;
            case R.id.button_view:
                this.host.showViewsMenu(pane, v);
                break;
            case R.id.button_servers:
                this.host.showServersMenu(pane, v);
                break;
            case R.id.button_sort:
                this.host.showSortMenu(pane, v);
                break;
            default:
                break;
        }
    }

    /**
     * Lists the host's operations newest first, plus a final clear entry, and shows them anchored
     * at the task button. Each task needs at least one selected item and at least one path, or
     * building its label or details fails. Entries are enabled only when the header count has
     * text. Move tasks are also disabled when host.selectTab for the current path returns true.
     */
    private void showTaskListPopup(View v) {
        final BrowseListView pane = this.host.getCurrentView();
        final ItemListController adapter = (ItemListController) pane.getAdapter();
        boolean enabled = this.navCount.getText() != null && this.navCount.getText().length() > 0;
        MiListView list = new MiListView(this.activity);
        List<OperationTask> tasks = new ArrayList<>(this.host.getOperationList());
        // The host list is copied before reversing so its own order is left unchanged.
        Collections.reverse(tasks);
        Drawable pauseDot = SkinResources.getBookmarkIcon().getConstantState().newDrawable();
        // Text width for ellipsizing paths: screen width minus five list paddings and one icon.
        // Example: 1080 − 5×16 − 48 = 952 px.
        int width = AppImpl.getScreenSize().x - (5 * Dimens.listPadding) - Dimens.listIconSize;
        List<ListItem> entries = new ArrayList<>(tasks.size());
        for (OperationTask task : tasks) {
            Set<FileItem> items = task.selectedItems;
            int i = 0;
            String label = items.iterator().next().getPath();
            if (items.size() > 1) {
                // list at most the first six file names
                for (FileItem fileItem : items) {
                    // Index 0 is skipped because its path already started the label; indexes 1 to
                    // 5 are appended and index 6 stops the loop, and ", ..." is added whenever
                    // there was more than one item.
                    if (i != 0) {
                        if (i > 5) {
                            break;
                        }
                        label = label + ", " + fileItem.getPath();
                    }
                    i++;
                }
                label = label + ", ...";
            }
            String taskNumber = "" + task.id;
            boolean scheduled = task.isScheduled();
            // Status tag order: paused wins, then running if not stopped, then queued if
            // scheduled, otherwise no tag.
            boolean stopped = task.isStopped();
            boolean paused = task.paused;
            String details = "";
            for (Object path : task.paths) {
                details = details
                        + PathUtils.ellipsize(BrowseController.getDisplayPath((String) path, false),
                        Dimens.listTextSize, width) + "\n";
            }
            // Drops the newline added after the last path.
            details = details.substring(0, details.length() - 1);
            ListItem item = new ListItem(task.id, null,
                    PathUtils.boldPrefix(
                            AppStrings.getOperationLabel(task.operation).toUpperCase(), label),
                    PathUtils.boldPrefix("#" + taskNumber + (paused ? " " + this.pausedLabel
                            : !stopped ? " " + this.runningLabel : scheduled ? " " + this
                                    .queuedLabel : ""), " " + PathUtils.describePoint(task.progress) + "\n" + details),
                    null, 0);
            // The dot icon marks tasks that are running, paused or scheduled; a stopped task with
            // nothing scheduled gets no icon.
            item.setIconOverride(stopped && !scheduled ? null : pauseDot);
            item.setEnabled(enabled);
            if (task.operation == OperationType.MOVE) {
                item.setEnabled(enabled && !this.host.selectTab(adapter.getPath(), true));
            }
            entries.add(item);
        }
        // A final "clear" entry is always appended after the tasks. Task entries use the task id as
        // their id.
        entries.add(
                new ListItem(13657, null, PathUtils.boldPrefix(this.clearLabel, ""), "", null, 0));
        SimpleItemAdapter itemAdapter = new SimpleItemAdapter(this.activity, entries, 0);
        // Each row gets a remove action using the search_clear icon, handled by a listener that
        // holds this adapter.
        itemAdapter.setActionListener(new DeleteButtonClickListener(this, itemAdapter),
                R.drawable.search_clear,
                R.string.remove);
        list.setAdapter(itemAdapter);
        // The click listener gets the reversed task list, so row positions match tasks; the clear
        // row sits one past the last task.
        list.setOnItemClickListener(new MultiSelectItemClickListener(this, tasks, pane));
        this.host.popupManager.setContent(list);
        this.host.popupManager.showAt(v);
    }

    /**
     * Replaces the top bar with the navigation layout and rewires its header, drawer toggle, task
     * button and menu button to the current skin. setupBars sets browseMode to false before
     * calling this, so the header path update and the replayed scrollPosition are not skipped by
     * their selection-mode guards.
     */
    private void inflateTopBar() {
        // The selection views belong to the layout being removed; clearing them marks them
        // unavailable.
        this.selectText = null;
        this.selectCount = null;
        BrowseListView pane = this.host.getCurrentView();
        ItemListController adapter = (ItemListController) pane.getAdapter();
        this.topBar.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this.activity);
        inflater.inflate(R.layout.bar_top, this.topBar);
        PathUtils.setBackground(this.topBar, !SkinResources.customColors
                ? SkinResources.loadDrawable(R.drawable.bar_top, true) : null);
        this.buttonContainer = (ViewGroup) this.topBar.findViewById(R.id.buttons);
        MiDrawerToggle bookmark = (MiDrawerToggle) this.topBar.findViewById(R.id.bookmarks);
        bookmark.setTag(AppStrings.getPlainString(R.string.bookmarks));
        styleButton(pane, bookmark, SkinResources.getPressableDrawable(R.drawable.button_bookmarks),
                false);
        View navigation = this.topBar.findViewById(R.id.navigation);
        PathUtils.setBackground(navigation, SkinResources.getSpinnerBackground());
        navigation.setOnClickListener(this.navClickListener);
        navigation.setOnLongClickListener(new ViewLongClickListener(this));
        this.navPath = (TextView) navigation.findViewById(R.id.nav_path);
        this.navPath.setTextColor(SkinResources.getNavPrimaryTextColors());
        this.navPath.setCompoundDrawablePadding(Dimens.drawablePadding);
        if (adapter != null) {
            // The header text is filled through the debounced nav update, not set directly here.
            scheduleNavUpdate(pane, adapter.getPath());
        }
        this.navCount = (TextView) navigation.findViewById(R.id.nav_count);
        this.navCount.setTextColor(SkinResources.getNavSecondaryTextColors());
        this.navCount.setCompoundDrawablePadding(Dimens.drawablePadding);
        setScrollPosition(pane, this.scrollPosition, false);
        // The task button is looked up through the activity rather than topBar.
        this.taskListButton = (ImageView) this.activity.findViewById(R.id.task_list);
        this.taskListButton.setVisibility(this.taskListVisibility);
        this.taskListButton.setTag(AppStrings.getPlainString(R.string.task_list));
        styleButton(pane, this.taskListButton,
                SkinResources.getPressableDrawable(R.drawable.button_confirm), false);
        ImageView menu = (ImageView) this.topBar.findViewById(R.id.menu);
        // Resets the id the inflated view already carries; onBarClick and the popup-anchor lookups
        // rely on R.id.menu.
        menu.setId(R.id.menu);
        menu.setTag(AppStrings.getPlainString(R.string.menu));
        styleButton(pane, menu, SkinResources.getPressableDrawable(R.drawable.button_more), false);
    }

    /**
     * Requires searchBox, so it may only run after showFilterBar has created it.
     */
    final void updateFilterHint() {
        this.searchBox.setHint(AppStrings.getPlainString(R.string.type_to_filter));
    }

    /**
     * Replaces the top bar with the selection layout: a back button that slides in from 70 px to
     * the left over 200 ms, a button container, and the select combo with its text and count. The
     * navigation views are set to null because they no longer exist in the bar.
     */
    private void inflateSelectBar() {
        this.navPath = null;
        this.navCount = null;
        this.taskListButton = null;
        BrowseListView pane = this.host.getCurrentView();
        this.topBar.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this.activity);
        inflater.inflate(R.layout.bar_action, this.topBar);
        PathUtils.setBackground(this.topBar, SkinResources.loadDrawable(R.drawable.bar_top_actions, true));
        this.buttonContainer = (ViewGroup) this.topBar.findViewById(R.id.buttons);
        ImageView cancel = (ImageView) this.topBar.findViewById(R.id.action_back);
        cancel.setTag(AppStrings.getPlainString(R.string.cancel));
        styleButton(pane, cancel, SkinResources.getPressableDrawable(R.drawable.button_back),
                false);
        TranslateAnimation anim = new TranslateAnimation(-70.0f, 0.0f, 0.0f, 0.0f);
        anim.setDuration(200L);
        cancel.startAnimation(anim);
        View select = this.topBar.findViewById(R.id.select_combo);
        PathUtils.setBackground(select, SkinResources.getSpinnerBackground());
        select.setOnClickListener(this.selectClickListener);
        this.selectText = (TextView) select.findViewById(R.id.select_text);
        this.selectText.setTextColor(SkinResources.getNavPrimaryTextColors());
        this.selectCount = (TextView) select.findViewById(R.id.select_count);
        this.selectCount.setTextColor(SkinResources.getNavPrimaryTextColors());
    }

    /**
     * Selection-mode counterpart of updateBars. It clears the old row, sizes the top bar for the
     * orientation, and applies the action-bar backgrounds. It then fills the container (landscape,
     * hidden while the drawer is open) or the bottom bar (portrait) with action buttons.
     */
    private void updateOrientationLayout() {
        BrowseListView pane = this.host.getCurrentView();
        boolean isTitle = this.activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        clearBar(isTitle ? this.buttonContainer : this.bottomBar);
        setTopBarHeight(isTitle);
        PathUtils.setBackground(this.topBar, SkinResources.loadDrawable(R.drawable.bar_top_actions, true));
        if (isTitle) {
            this.buttonContainer
                    .setVisibility((this.host.isDrawerOpen()) ? View.GONE : View.VISIBLE);
            this.bottomBar.setVisibility(View.GONE);
        } else {
            this.buttonContainer.setVisibility(View.GONE);
            this.bottomBar.setVisibility(View.VISIBLE);
            PathUtils.setBackground(this.bottomBar, SkinResources.loadDrawable(R.drawable.bar_bottom_actions, true));
        }
        populateActionButtons(pane, isTitle ? this.buttonContainer : this.bottomBar);
    }

    /**
     * Returns to the navigation bar. It does nothing when the navigation bar is already shown.
     */
    public void setupBars() {
        if (this.browseMode) {
            this.browseMode = false;
            inflateTopBar();
            updateBars();
        }
    }

    /**
     * Rebuilds the navigation-mode row for the current orientation. It dismisses any open popup,
     * clears the old row, sets the top bar height and skin backgrounds, then shows the filter
     * field or the buttons depending on filterActive. With custom colours the bars get no
     * background drawable.
     */
    public void updateBars() {
        this.host.popupManager.dismiss();
        boolean isTitle = this.activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        clearBar(isTitle ? this.buttonContainer : this.bottomBar);
        setTopBarHeight(isTitle);
        PathUtils.setBackground(this.topBar, SkinResources.customColors
                ? null : SkinResources.loadDrawable(R.drawable.bar_top, true));
        if (isTitle) {
            // In landscape the container is hidden while the drawer is open and the bottom bar is
            // always hidden.
            this.buttonContainer
                    .setVisibility((this.host.isDrawerOpen()) ? View.GONE : View.VISIBLE);
            this.bottomBar.setVisibility(View.GONE);
        } else {
            this.buttonContainer.setVisibility(View.GONE);
            this.bottomBar.setVisibility(View.VISIBLE);
            PathUtils.setBackground(this.bottomBar, SkinResources.customColors
                    ? null : SkinResources.loadDrawable(R.drawable.bar_bottom, true));
        }
        if (this.filterActive) {
            showFilterBar(isTitle ? this.buttonContainer : this.bottomBar);
        } else {
            populateBottomButtons(isTitle ? this.buttonContainer : this.bottomBar);
        }
    }

    /**
     * Refreshes the selection header; it only acts in selection mode, where selectText and
     * selectCount exist. The first line shows the adapter's selection counts. When x is positive,
     * the second line shows x + y and the formatted selected size. Example: (3, 2) gives "Total: 5
     * (…)". Otherwise the second line is hidden.
     */
    public void updateSelectionText(ItemListController adapter) {
        if (this.browseMode) {
            Point selectionCounts = adapter.getSelectionCounts();
            this.selectText.setText(AppStrings.getFormattedString(R.string.files_selected,
                    new Object[]{PathUtils.describePoint(selectionCounts)}));
            if (selectionCounts.x > 0) {
                TextView selectView = this.selectCount;
                String plainString = AppStrings.getPlainString(R.string.total);
                int i = selectionCounts.x;
                selectView.setText(plainString + ": " + (selectionCounts.y + i)
                        + "  (" + PathUtils.formatSize(adapter.getSelectedSize()) + ")");
                // 8 and 0 are View.GONE and View.VISIBLE; visibility is only changed when it
                // actually differs.
                if (this.selectCount.getVisibility() == 8) {
                    this.selectCount.setVisibility(View.VISIBLE);
                }
            } else if (this.selectCount.getVisibility() == 0) {
                this.selectCount.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Points the filter field at another pane, for instance after a tab change, showing that
     * pane's query or an empty string for null. It does nothing before the filter bar has been
     * created. A pane without an adapter leaves the text as it was and clears currentPane.
     */
    public void updateFilterPane(BrowseListView pane) {
        if (this.searchBox != null) {
            ItemListController adapter = (ItemListController) pane.getAdapter();
            if (adapter != null) {
                this.currentPane = pane;
                String query = adapter.getSearchQuery();
                this.searchBox.setText(query == null ? "" : query);
            } else {
                this.currentPane = null;
            }
        }
    }

    /**
     * Queues a header path update 100 ms ahead. It is skipped in selection mode or when the pane
     * is not the current one. removeCallbacksAndMessages(null) drops every pending navHandler
     * task, so rapid calls collapse into the last one.
     */
    protected void scheduleNavUpdate(BrowseListView pane, String path) {
        if (this.browseMode || this.host.getCurrentView().getId() != pane.getId()) {
            return;
        }
        this.navHandler.removeCallbacksAndMessages(null);
        this.navHandler.postDelayed(new PathNavigateTask2(this, path), 100L);
    }

    protected boolean isBrowseMode() {
        return this.browseMode;
    }

    /**
     * Rebuilds the button row for the current mode, for example after the orientation changes:
     * action buttons in selection mode, navigation buttons or the filter otherwise.
     */
    public void refreshLayout() {
        if (this.browseMode) {
            updateOrientationLayout();
        } else {
            updateBars();
        }
    }

    /**
     * Switches to the selection bar and action buttons; a second call while already in selection
     * mode does nothing.
     */
    public void enterSelectionMode() {
        if (!this.browseMode) {
            this.browseMode = true;
            inflateSelectBar();
            updateOrientationLayout();
        }
    }

    /**
     * Shows the action menu entries beyond the first four bar buttons. If the pane has no
     * selection it shows the empty-selection toast. Each entry is kept or removed based on flags
     * read from the first selected item only, plus whether the selection has exactly one item. The
     * items list is a subList view, so removals also drop the entries from the freshly read
     * buttons list.
     */
    public void showActionMenu() {
        ItemListController adapter = (ItemListController) this.host.getCurrentView().getAdapter();
        List<ListItem> buttons = XmlUtils.readMenuItems(this.activity, R.menu.action_buttons);
        List<ListItem> items = buttons.subList(4, buttons.size());
        List<FileItem> selectedSet = adapter.getSelectedItems();
        if (selectedSet.size() <= 0) {
            PathUtils.showToast(AppStrings.getFormattedString(R.string.files_selected,
                    new Object[]{PathUtils.describePoint(new Point())}));
            return;
        }
        boolean singleSelection = selectedSet.size() == 1;
        FileItem selectedItems = selectedSet.get(0);
        String path2 = selectedItems.getPath2();
        boolean directorySelection = selectedItems.isDirectory();
        boolean linkSelection = selectedItems.symlink;
        // The flags below all come from the item's path2, except the text/special flag, which uses
        // the folder path, and the extension, which uses getPath.
        boolean packageSelection = PathUtils.isApk(path2);
        boolean appSelection = packageSelection && PackageUtils.isInstalled(path2);
        boolean itemSelection = selectedItems.getDisplayName().length() > 0;
        boolean archiveSelection = PathUtils.hasArchiveSuffix(path2);
        boolean localSelection = PathUtils.isArchiveName(path2);
        boolean ftpSelection = PathUtils.isTextOrSpecial(adapter.getPath());
        String extension = PathUtils.getFileExtension(selectedItems.getPath());
        MediaCategory category = MediaFileQuery.categoryOfName(extension);
        Iterator<ListItem> iter = items.iterator();
        while (iter.hasNext()) {
            ListItem item = iter.next();
            switch (item.getId()) {
                case R.id.menu_decrypt:
                    // Decrypt stays when the archive-name test fails and the item is a directory
                    // or has extension "aes". Example: "notes.aes" keeps decrypt and loses
                    // encrypt; a folder keeps both.
                    if (localSelection || (!directorySelection && !"aes"
                            .equals(extension))) {
                        iter.remove();
                        break;
                    }
                    break;
                case R.id.menu_encrypt:
                    if (localSelection || (!directorySelection && "aes"
                            .equals(extension))) {
                        iter.remove();
                        break;
                    }
                    break;
                case R.id.menu_open_in_new_tab:
                    // Opening in a new tab needs exactly one selected directory or archive.
                    if (singleSelection && (directorySelection || archiveSelection)) {
                        break;
                    }
                    iter.remove();
                    break;
                case R.id.menu_go_to_location:
                    if (singleSelection && ftpSelection) {
                        break;
                    }
                    iter.remove();
                    break;
                case R.id.menu_extract:
                    if (archiveSelection) {
                        break;
                    }
                    iter.remove();
                    break;
                case R.id.menu_archive:
                    if (!localSelection && linkSelection) {
                        break;
                    }
                    iter.remove();
                    break;
                case R.id.menu_create_shortcut:
                    if (singleSelection) {
                        item.setTitle(item.getTitle() + "...");
                        break;
                    }
                    iter.remove();
                    break;
                case R.id.menu_open_as:
                    if (directorySelection || !singleSelection) {
                        iter.remove();
                        break;
                    }
                    item.setTitle(item.getTitle() + "...");
                    break;
                case R.id.menu_set_as_wallpaper:
                    if (linkSelection && singleSelection && category == MediaCategory.IMAGE) {
                        break;
                    }
                    iter.remove();
                    break;
                case R.id.menu_set_as_ringtone:
                    if (linkSelection && singleSelection && category == MediaCategory.AUDIO) {
                        break;
                    }
                    iter.remove();
                    break;
                case R.id.menu_toggle_bookmark:
                    if ((!packageSelection && archiveSelection) || directorySelection) {
                        break;
                    }
                    iter.remove();
                    break;
                case R.id.menu_permission:
                    // Permissions stay only when the item has a non-empty display name and the
                    // symlink flag is set; the title then gets "...".
                    if (!itemSelection || !linkSelection) {
                        iter.remove();
                        break;
                    }
                    item.setTitle(item.getTitle() + "...");
                    break;
                case R.id.menu_install:
                    // Install needs an APK that is not installed, does not pass the archive-name
                    // test, and has the symlink flag; uninstall needs the same flags but an
                    // installed package.
                    if (!appSelection && packageSelection && !localSelection && linkSelection) {
                        break;
                    }
                    iter.remove();
                    break;
                case R.id.menu_uninstall:
                    if (!appSelection || !packageSelection || localSelection || !linkSelection) {
                        iter.remove();
                        break;
                    }
                    break;
                case R.id.menu_backup:
                    if (appSelection) {
                        break;
                    }
                    iter.remove();
                    break;
                case R.id.menu_restore:
                    // Restore appears only for "mib" files and only when root access is reported
                    // available.
                    if (!"mib".equals(extension) || !AppImpl.fileOps.isRootAvailable()) {
                        iter.remove();
                        break;
                    }
                    break;
                case R.id.menu_move:
                    if (localSelection) {
                        iter.remove();
                        break;
                    }
                    break;
                case R.id.menu_share:
                    if (!linkSelection || !directorySelection) {
                        item.setTitle(item.getTitle() + "...");
                        break;
                    }
                    iter.remove();
                    break;
                case R.id.menu_properties:
                    if (singleSelection) {
                        break;
                    }
                    iter.remove();
                    break;
                default:
            }
        }
        MiListView list = new MiListView(this.activity);
        list.setAdapter(new SimpleItemAdapter(this.activity, items, R.dimen.popup_item_height));
        list.setOnItemClickListener(
                new PathItemClickListener2(this, items));
        // The popup anchors to the menu button of whichever row holds the action buttons for the
        // current orientation.
        View menu = this.activity.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE
                ? this.topBar.findViewById(R.id.menu) : this.bottomBar.findViewById(R.id.menu);
        this.host.popupManager.setContent(list);
        this.host.popupManager.showAt(menu);
    }

    protected void showNavigationPopup(View view) {
        BrowseListView pane = this.host.getCurrentView();
        ItemListController adapter = (ItemListController) pane.getAdapter();
        String path = adapter.getPath();
        String root = BrowseController.getDisplayPath(path, true);
        String rootName;
        if (root.contains("://")) {
            Uri uri = UriUtils.parse(root);
            rootName = uri.getScheme() + "://" + uri
                    .getAuthority();
        } else if (root.contains("/")) {
            rootName = root.substring(0, root.indexOf("/"));
            if (rootName.equals("")) {
                rootName = "/";
            }
        } else {
            rootName = root;
        }
        List<ListItem> items = new ArrayList<>();
        if (!root.equals(rootName)) {
            List<String> segments;
            if (path.contains("://")) {
                Uri uri = UriUtils.parse(path);
                String authority = uri.getAuthority();
                String prefix = uri.getScheme() + "://"
                        + authority;
                segments = PathUtils.splitString(path, '/', prefix.length(), 0);
                segments.add(0, prefix);
            } else {
                segments = Arrays.asList(PathUtils.splitWithCache(path, "/"));
            }
            String parentName = "";
            // indentation of the next entry; each shown level is indented further
            int i = 0;
            // Compared with the real path's segment count, this lets a local display path that is
            // shorter than the real path list only its own trailing levels.
            int segmentCount = PathUtils.splitWithCache(root, "/").length;
            int segmentSize = segments.size();
            // The last segment is the current folder and is excluded; every earlier level adds to
            // parentName, the path stored in its entry, with "/" standing in for an empty string.
            for (int x = 0; x < segmentSize - 1; x++) {
                String title = segments.get(x);
                parentName = parentName + ((x > 0) ? "/" : "") + title;
                // A local level x is listed only when x ≥ segmentSize − segmentCount; URL levels
                // are always listed. The first listed entry shows rootName instead of its raw
                // segment.
                if (segmentSize - segmentCount <= x || path.contains("://")) {
                    items.add(new ListItem(x, null, i == 0 ? rootName : title,
                            new Object[]{parentName.equals("") ? "/" : parentName},
                            i + 15));
                    i += 15;
                }
            }
        }
        if (this.host.hasHistory()) {
            // The history entry uses the same fixed id as the task list's clear entry; its click
            // listener tells it apart from breadcrumb ids.
            items.add(new ListItem(13657, null, PathUtils
                    .boldPrefix(AppStrings.getPlainString(R.string.history), ""),
                    "", null, 0));
        }
        MiListView list = new MiListView(this.activity);
        list.setAdapter(new SimpleItemAdapter(this.activity, items, R.dimen.popup_item_height));
        list.setOnItemClickListener(new ActionItemClickListener(this, adapter, pane));
        this.host.popupManager.setContent(list);
        this.host.popupManager.showAt(view);
    }

    /**
     * Sizes, skins and wires one bar button. Action buttons get weight 1 and share the row, while
     * others use the fixed Dimens width; both are capped at 1.5× that width. The view and sort
     * buttons are remembered and take their icon from the pane's adapter, or from defaults when
     * there is none, instead of the icon given.
     */
    public void styleButton(BrowseListView pane, ImageView button, Drawable icon,
                                        boolean action) {
        ItemListController adapter = pane != null ? (ItemListController) pane.getAdapter() : null;
        button.setLayoutParams(action ? new LinearLayout.LayoutParams(0, -1, 1.0f)
                : new LinearLayout.LayoutParams(Dimens.buttonWidth, -1));
        button.setMaxWidth((int) (1.5f * Dimens.buttonWidth));
        // StateListDrawable icons get no background here; every other icon gets the skin's
        // action-button background behind it.
        if (!(icon instanceof StateListDrawable)) {
            PathUtils.setBackground(button, SkinResources.getActionButtonBackground());
        }
        if (button.getId() == R.id.button_view) {
            this.viewModeButton = button;
            setViewIcon(adapter != null ? adapter.getSortOrder() : ViewMode.defaultMode);
        } else if (button.getId() == R.id.button_sort) {
            this.sortModeButton = button;
            setSortIcon(adapter != null ? adapter.getListInfo() : SortOrder.NAME_ASC);
        } else {
            button.setImageDrawable(icon);
        }
        button.setPadding(0, 0, 0, 0);
        button.setScaleType(ImageView.ScaleType.CENTER);
        // The listener is chosen by browseMode when the button is styled, so a button keeps it
        // until the row is rebuilt after a mode change.
        button.setOnClickListener(this.browseMode ? this.selectClickListener : this.navClickListener);
        button.setOnLongClickListener(this.longClickListener);
    }

    /**
     * Publishes a position to the header for the current pane only. In selection mode a non-null
     * position is just stored for the next inflateTopBar. In navigation mode it is stored and a
     * LocationUpdater is posted 100 ms later, replacing any pending one. A null position in
     * navigation mode clears the count text at once.
     */
    public void setScrollPosition(BrowseListView pane, Point position, boolean desktop) {
        BrowseListView currentPane = this.host.getCurrentView();
        if (currentPane.getId() != pane.getId()) {
            return;
        }
        if (this.browseMode) {
            if (position != null) {
                this.scrollPosition = position;
            }
            return;
        }
        if (position != null) {
            this.scrollPosition = position;
            this.delayedHandler.removeCallbacksAndMessages(null);
            this.delayedHandler
                    .postDelayed(new LocationUpdater(this, currentPane, position, desktop), 100L);
            return;
        }
        // Clearing the text does not cancel an updater posted earlier, which may still set the
        // count afterwards.
        this.navCount.setText("");
    }
}
