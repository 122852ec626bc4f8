/*
 * Hosts the file browser's tabbed pager, where each tab is a FrameLayout holding a list, a
 * progress spinner and an empty-state view, in that order. An incoming Intent is turned by
 * resolveIntent into a start path, a launch mode and optional extension filters; onPathSelected
 * then rebuilds the layout and tabs. Folder contents load on named background threads in
 * browseThreadGroup, found again by name when a tab is refreshed, reloaded or closed.
 * BrowseController handles navigation, counts and back/key logic, while OperationManager runs file
 * tasks and owns the progress dialog.
 */
package com.android.mifileexplorer.activities;

import android.app.SearchManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.auth.ResultCallback;
import com.android.miwidgets.BrowseListView;
import com.android.miwidgets.MiPager;
import com.android.miwidgets.MiSpinner;
import com.android.mifileexplorer.AppImpl;
import com.android.mifileexplorer.Bookmark;
import com.android.mifileexplorer.BrowseController;
import com.android.mifileexplorer.FileItem;
import com.android.mifileexplorer.FolderLoader;
import com.android.mifileexplorer.IntentLauncher;
import com.android.mifileexplorer.R;
import com.android.mifileexplorer.a.FileListAdapter;
import com.android.mifileexplorer.a.FileListAdapter2;
import com.android.mifileexplorer.a.ItemListController;
import com.android.mifileexplorer.a.ItemLoader;
import com.android.mifileexplorer.archive.CloudService;
import com.android.mifileexplorer.archive.FileSystem;
import com.android.mifileexplorer.archive.FileSystemRegistry;
import com.android.mifileexplorer.archive.FtpSessionProvider;
import com.android.mifileexplorer.archive.BaseFileProvider;
import com.android.mifileexplorer.archive.MatchMode;
import com.android.mifileexplorer.archive.SearchKey;
import com.android.mifileexplorer.dialog.AuthDialog;
import com.android.mifileexplorer.dialog.MessageDialog;
import com.android.mifileexplorer.dialog.TextInputDialog;
import com.android.mifileexplorer.dialog.WebAuthDialog;
import com.android.mifileexplorer.fileops.AppStrings;
import com.android.mifileexplorer.fileops.Dimens;
import com.android.mifileexplorer.fileops.FileIconCache;
import com.android.mifileexplorer.fileops.LocationType;
import com.android.mifileexplorer.fileops.MediaCategory;
import com.android.mifileexplorer.fileops.MediaFileQuery;
import com.android.mifileexplorer.fileops.OperationManager;
import com.android.mifileexplorer.fileops.SkinResources;
import com.android.mifileexplorer.fileops.StorageLocation;
import com.android.mifileexplorer.fileops.UpdateChecker;
import com.android.mifileexplorer.services.FTPServerService;
import com.android.mifileexplorer.services.HTTPServerService;
import com.android.mifileexplorer.settings.LaunchMode;
import com.android.mifileexplorer.settings.PathUtils;
import com.android.util.CancellableTask;
import com.android.util.UriUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class BrowseActivity extends BaseActivity {
	/**
	 * Holds the folder-loading threads started by reloadTab, so onDestroy can interrupt them all
	 * with one call.
	 */
	public static final ThreadGroup browseThreadGroup = new ThreadGroup(
			"MiBrowseGroup"); // used to hold all storage browse threads
	MiPager pager;
	BrowseController browseController;
	private LaunchMode browseMode;
	private Set extFilters;
	/**
	 * Set by resolveIntent when the Intent points at a file: the tab opens the parent folder, and
	 * this path is handed to navigateTo in onNewIntent, then cleared.
	 */
	String pendingPath = null; // saved state to navigate to a path
	/**
	 * Storage-stats task started by scheduleReload; a running one is interrupted before a new one
	 * replaces it.
	 */
	private CancellableTask listThread;
	// used to generate IDs for pager views on creation
	private static final AtomicInteger viewIdCounter = new AtomicInteger(1111);
	private OperationManager threadManager;

	/**
	 * Resets browseMode to NORMAL, then derives the path to show and the launch mode from the
	 * action and data. Returns null when the Intent carries no search query and no usable data, or
	 * when the data is a settings file.
	 */
	private String resolveIntent(final Intent intent) {
		String path = null; // initialization is not redundant
		browseMode = LaunchMode.NORMAL;
		String action = intent.getAction();
		final Uri data = intent.getData();
		if (Intent.ACTION_SEARCH.equals(action)
				|| Intent.ACTION_SEARCH_LONG_PRESS.equals(action)) {
			Bundle appData = intent.getBundleExtra(SearchManager.APP_DATA);
			final MediaCategory category;
			if (appData != null) {
				// The "fc" extra is an ordinal into MediaCategory; with no app-data bundle the
				// search covers every category.
				category = MediaCategory.values()[appData.getInt("fc")];
			} else
				category = MediaCategory.ALL;
			path = this.buildSearchUrl(intent.getStringExtra(SearchManager.QUERY), category);
		} else if (data != null) {
			final String dataPath = PathUtils.uriToPath(data);
			// A .micfg file is imported as settings rather than browsed, so path stays null.
			if (dataPath.endsWith(".micfg"))
				PreferenceActivity.importSettings(dataPath);
			else {
				boolean isFile;
				// Only a plain local path is checked against the disk; text, virtual and special
				// paths count as folders, so they open directly.
				if (PathUtils.isLocalPath(dataPath) && !PathUtils.isTextOrSpecial(dataPath)
						&& !PathUtils.isVirtualPath(dataPath)
						&& !PathUtils.isSpecialUri(dataPath)) {
					final File f = new File(dataPath);
					// A readable file is wrapped directly, and an unreadable one is resolved
					// through AppImpl.fileOps instead; either way only isDirectory is used here.
					isFile = !(f.canRead() ? BaseFileProvider.fromFile(f)
							: AppImpl.fileOps.getFileItem(f)).isDirectory();
				} else
					isFile = false;
				// a file is shown in its parent folder
				path = isFile ? PathUtils.getParentPath(dataPath) : dataPath;
				// to open after loading
				pendingPath = isFile ? dataPath : null;
				// The file is launched right away unless the sender set cancel_view_file;
				// pendingPath is set either way.
				if (!intent.getBooleanExtra("cancel_view_file", false)
						&& isFile)
					IntentLauncher.openFile(this, FileSystemRegistry
							.getRaw(dataPath).toItem(dataPath), false, false);
			}
		}
		// Without a thread_src extra the task with this id runs directly; with one, it is started
		// asynchronously with the given source and destination. A missing id reads as -1.
		if ("thread_file_exists".equals(action) && !intent.hasExtra("thread_src")) {
			assert intent.getExtras() != null;
			threadManager
					.executeTask(intent.getIntExtra("thread_id", -1));
		} else if ("thread_file_exists".equals(action)) {
			assert intent.getExtras() != null;
			threadManager.startTaskAsync(
					intent.getIntExtra("thread_id", -1),
					intent.getStringExtra("thread_src"),
					intent.getStringExtra("thread_dst"));
		} else if (Intent.ACTION_PICK.equals(action)
				|| Intent.ACTION_GET_CONTENT.equals(action)) {
			// Folder picking uses an empty filter set, so filterItem hides every file and shows
			// only folders.
			if (intent.getBooleanExtra("pick_folder", false)) {
				browseMode = LaunchMode.PICK_FOLDER;
				extFilters = new HashSet();
			} else {
				browseMode = LaunchMode.PICK;
				String[] extArr = intent.getStringArrayExtra("ext_filter");
				// A null or empty ext_filter array leaves extFilters as it was, so the file filter
				// in filterItem does not apply unless an earlier assignment set it.
				if (extArr != null && extArr.length > 0)
					extFilters = new HashSet(Arrays.asList(extArr));
			}
		} else if (RingtoneManager.ACTION_RINGTONE_PICKER.equals(action)
				|| "android.intent.action.HTC_RINGTONE_PICKER".equals(action)) {
			browseMode = LaunchMode.PICK_RINGTONE;
			// Ringtone picking limits files to the audio extensions.
			extFilters = MediaFileQuery.audioExtensions;
		}
		return path;
	}

	/**
	 * Build search URL
	 */
	private String buildSearchUrl(final String criteria, MediaCategory category) {
		String url = null;
		// Returns null for a null or empty query, and resolveIntent then yields no path.
		if (!TextUtils.isEmpty(criteria)) {
			// Here the URL is the category's external-storage base URI plus a text parameter.
			// Otherwise a query URI is built on the primary volume root: recursive, CONTAINS
			// matching, and date and size bounds all 0.
			if (PathUtils.isOtherFileSupported() || PathUtils.isHoneycombOrLater()) {
				url = MediaFileQuery.buildBaseUri(category,
						StorageLocation.EXTERNAL)
						+ "?" + SearchKey.TEXT + "=" + Uri.encode(criteria);
			} else {
				final Uri uri = UriUtils
						.parse(AppImpl.cacheManager.getPrimaryVolume().path + '/')
						.buildUpon()
						.appendQueryParameter(SearchKey.TEXT.toString(),
								criteria)
						.appendQueryParameter(SearchKey.RECURSIVELY.toString(),
								String.valueOf(true))
						.appendQueryParameter(SearchKey.MODE.toString(),
								String.valueOf(MatchMode.CONTAINS.ordinal()))
						.appendQueryParameter(SearchKey.BEFORE.toString(),
								String.valueOf(0))
						.appendQueryParameter(SearchKey.AFTER.toString(),
								String.valueOf(0))
						.appendQueryParameter(SearchKey.BIGGER.toString(),
								String.valueOf(0))
						.appendQueryParameter(SearchKey.SMALLER.toString(),
								String.valueOf(0)).build();
				if (uri != null)
					url = uri.toString();
			}
		}
		return url;
	}

	/**
	 * Interrupt a thread associated with a tab with a specific id
	 * 
	 * @param id
	 *            - tab id
	 */
	private void interruptTabThread(final int id) {
		// The name matches the one reloadTab gives its loader thread, so tab id 1112 maps to
		// "browse_thread_1112".
		final String name = "browse_thread_" + id;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (name.equals(t.getName())) {
				// Only the first matching thread not already interrupted is interrupted; the loop
				// then stops.
				if (!t.isInterrupted()) {
					t.interrupt();
					break;
				}
			}
		}
	}
	/**
	 * The cast holds because bindAdapter calls this only right after creating a FileListAdapter2.
	 */
	private void attachSearchFilter(ItemListController adapter) {
		((FileListAdapter2) adapter)
				.setFilterQueryProvider(new FolderFilterQuery(this, adapter));
	}

	/**
	 * Chooses the connection UI by service flags: a login dialog (OK logs in, cancel signs up)
	 * when login is required, a UriOpenThread when the service opens by URI, otherwise a web
	 * sign-in dialog.
	 */
	void showConnectDialog(final CloudService cs, final String uri,
			final ResultCallback resultCallback) {
		FileSystem pm = FileSystemRegistry.get(uri, true);
		if (cs.requiresLogin) {
			new AuthDialog(BrowseActivity.this, pm.getConnectionInfo(),
					resultCallback).setOkText(R.string.login)
					.setCancelText(R.string.signup)
					.show();
		} else if (cs.useUriThread) {
			new UriOpenThread(BrowseActivity.this, pm).start();
		} else
			new WebAuthDialog(BrowseActivity.this, pm.getConnectionInfo(),
					resultCallback).show();
	}

	/**
	 * Adds newPath first if given, then each saved location except newPath; with no saved
	 * locations and no newPath, one tab for the start folder is created. The start folder is the
	 * configured primary folder, or the primary volume root when that is empty.
	 */
	private void restoreTabs(final String newPath, final List loc,
			int index) {
		if (newPath != null)
			this.addTab(newPath);
		String startLoc = AppImpl.settings.getPrimaryFolder();
		if (TextUtils.isEmpty(startLoc))
			startLoc = AppImpl.cacheManager.getPrimaryVolume().path;
		if (loc.size() > 0) {
			int i = 0;
			for (String mLoc : (List<String>) loc) {
				if (!mLoc.equals(newPath))
					addTab(mLoc);
				// With no explicit path and no saved selection, index becomes the list position of
				// a saved location equal to the start folder.
				if (index == 0 && newPath == null && mLoc.equals(startLoc)) {
					index = i;
				}
				i++;
			}
		} else {
			if (newPath == null)
				addTab(startLoc);
		}
		pager.selectPage(index, false); 
	}
	/**
	 * Relies on addTab's child order: index 1 is the spinner, index 2 the empty view. A visible
	 * spinner forces the empty view hidden, so both never show together.
	 */
	private void setEmptyViewVisible(final BrowseListView listView,
			boolean visible) {
		if (listView.getParent() != null) {
			View progress = ((ViewGroup) listView.getParent()).getChildAt(1); // get
																				// the
																				// progress
																				// view
			if (progress != null && progress.getVisibility() == View.VISIBLE)
				visible = false;
			View ev = ((ViewGroup) listView.getParent()).getChildAt(2);
			if (ev != null) {
				if (visible && ev.getVisibility() != View.VISIBLE) {
					ev.setVisibility(View.VISIBLE);
				} else if (!visible && ev.getVisibility() != View.GONE)
					ev.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Compares each tab adapter's path with newPath and selects the first exact match; returns
	 * false when none matches, so the caller adds a tab.
	 */
	private boolean selectTabByPath(final String newPath) {
		int i = 0;
		int count = pager.getChildCount();
		for (; i < count; i++) {
			BrowseListView listView = (BrowseListView) pager
					.getPageView(i);
			ItemListController adapter = (ItemListController) listView
					.getAdapter();
			if (adapter.getPath().equals(newPath)) {
				pager.selectPage(i, false);
				return true;
			} 
		}
		return false;
	}

	private void setupPager() {
		pager = (MiPager) findViewById(R.id.pager);
		if (!SkinResources.customColors)
			PathUtils.setBackground(pager,
					SkinResources.loadDrawable(R.drawable.container_bg, true));
		pager.setPadding(0, 0, 0, 0);
		// The pager forwards swipe, state-change and drop events to the handlers created here.
		pager.setOnPageSwipeListener(new RefreshListener(this));
		pager.setOnChangeStateListener(new BrowseGestureListener(this));
		pager.setDropListener(new PathFilterCallback(this));
	}

	private int paddingStart;
	private int paddingEnd;

	@SuppressWarnings("deprecation")
	private BrowseListView createTabView() {
		BrowseListView listView = new BrowseListView(BrowseActivity.this);
		if (!SkinResources.customColors)
			PathUtils.setBackground(listView,
					SkinResources.getGridBackgroundDrawable());
		listView.setVisibility(View.INVISIBLE);
		listView.setId(viewIdCounter.incrementAndGet());
		final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		lp.gravity = Gravity.NO_GRAVITY;
		lp.setMargins(0, pager.getTopPadding(), 0, 0);
		listView.setLayoutParams(lp);
		// apply a horizontal padding
		if (paddingStart <= 0) {
			paddingStart = Dimens.listPaddingStart;
			paddingEnd = Dimens.listPaddingEnd;
		}
		listView.setPadding(paddingStart, 0,
				paddingEnd, 0);
		listView.setOnItemLongClickListener(new ItemLongClickListener(this,
				listView));
		listView.setOnItemClickListener(new ItemClickListener(this, listView));
		return listView;
	}

	/**
	 * The spinner sits at child index 1 of each tab; it starts hidden, and tapping it runs
	 * CancelClickListener.
	 */
	private View createSpinner() {
		final MiSpinner mProgress = new MiSpinner(BrowseActivity.this);
		final int size = this.getResources().getDimensionPixelSize(
				R.dimen.progress_circle_height);
		final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size,
				size, Gravity.CENTER);
		mProgress.setLayoutParams(lp);
		mProgress.setVisibility(View.GONE);
		mProgress.setOnClickListener(new CancelClickListener(this));
		return mProgress;
	}

	/**
	 * The empty-state view sits at child index 2, starts hidden, and a tap on it runs
	 * SearchClickListener.
	 */
	private View createEmptyView() {
		final TextView emptyView = new TextView(BrowseActivity.this);
		emptyView.setVisibility(View.GONE);
		emptyView.setGravity(Gravity.CENTER);
		final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		emptyView.setLayoutParams(lp);
		emptyView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources()
				.getDimensionPixelSize(R.dimen.no_file_text_size));
		emptyView.setText(AppStrings.getPlainString(R.string.no_item));
		emptyView.setTextColor(SkinResources
				.getColorProperty("secondary_text"));
		emptyView.setCompoundDrawablesWithIntrinsicBounds(null,
				SkinResources.loadDrawable(R.drawable.empty_icon, false),
				null, null);
		emptyView.setOnClickListener(new SearchClickListener(this));
		return emptyView;
	}

	public MiPager getPager() {
		return pager;
	}

	/**
	 * Shows the empty view when the adapter has no rows, unless the spinner is visible.
	 */
	public void updateEmptyState(BrowseListView listView) {
		setEmptyViewVisible(listView, listView.getAdapter().getCount() == 0);
	}

	/**
	 * Called when a tab's content is ready: stops its loader thread, hides the spinner, updates
	 * the empty view and pushes the adapter's totals to the controller.
	 */
	public void refreshTab(BrowseListView listView,
			ItemListController adapter) {
		this.interruptTabThread(listView.getId()); // cancel any pending threads
		setProgressVisible(listView, false); // always remove the spinner
		updateEmptyState(listView);
		// scroll back to saved position
		browseController.updateCounts(listView, adapter.getTotalCounts(), false); 

	}

	/**
	 * Asks for an encryption key of at most 32 characters in a masked field;
	 * ThreadedRenameCallback handles the entry and ActionClickListener the cancel.
	 */
	public void showEncfsDialog(final BrowseListView listView,
			final FtpSessionProvider session) {
		new TextInputDialog(this, AppStrings.getPlainString(R.string.encrypted), AppStrings.getPlainString(R.string.encfs),
				"", AppStrings.getPlainString(R.string.enter_key),
				new ThreadedRenameCallback(this, session, listView), -1, -1)
				.setFilters(new InputFilter[] { new InputFilter.LengthFilter(32) })
				.updateIcon(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD)
				.setCancelListener(
						new ActionClickListener(this, listView)).show();
	}

	/**
	 * Search paths need a FileListAdapter2 with a filter provider; other paths use
	 * FileListAdapter. An adapter of the right kind is kept, a wrong kind is replaced, and the new
	 * path is set either way.
	 */
	public void bindAdapter(BrowseListView listView, String path) {
		final boolean search = PathUtils.isSearchPath(path);
		ItemListController adapter = (ItemListController) listView.getAdapter();
		if (adapter == null) {
			if (search) {
				adapter = new FileListAdapter2();
				this.attachSearchFilter(adapter);
			} else
				adapter = new FileListAdapter();
			listView.setAdapter((BaseAdapter) adapter);
		} else if (search && adapter instanceof FileListAdapter) {
			adapter = new FileListAdapter2();
			this.attachSearchFilter(adapter);
			listView.setAdapter((BaseAdapter) adapter);
		} else if (!search && adapter instanceof FileListAdapter2) {
			adapter = new FileListAdapter();
			listView.setAdapter((BaseAdapter) adapter);
		}
		adapter.setPath(path);
	}

	/**
	 * Acts only when visibility actually changes, so startSpinning and reset run once per
	 * transition, not on every call.
	 */
	public void setProgressVisible(final BrowseListView listView, boolean visible) {
		assert listView.getParent() != null;
		final View spinner = ((FrameLayout) listView.getParent()).getChildAt(1);
		assert spinner != null;
		if (visible && spinner.getVisibility() != View.VISIBLE) {
			spinner.setVisibility(View.VISIBLE);
			((MiSpinner) spinner).startSpinning();
		} else if (!visible && spinner.getVisibility() != View.GONE) {
			spinner.setVisibility(View.GONE);
			((MiSpinner) spinner).reset();
		}
	}

	/**
	 * Saved bookmark tabs are used when the pager is absent or empty, as on first launch;
	 * otherwise the open tabs and current page are kept across the rebuild. The cache manager is
	 * invalidated before the new layout is built.
	 */
	@Override
	public synchronized void onPathSelected(String newPath) {
		// make sure cache manager will re-initialize
		AppImpl.cacheManager.invalidate();
		if (threadManager.getProgressDialog() != null)
			threadManager.getProgressDialog().updateFooterVisibility();
		List tabUris;
		int index = 0;
		if (pager == null || pager.getChildCount() <= 0) {
			tabUris = new ArrayList(
					AppImpl.bookmarks.getTabs());
		} else {
			tabUris = pager.getTabUris();
			index = pager.getCurrentPage();
		}
		this.setContentView(R.layout.page_browse);
		this.setTitle("MiXplorer");
		this.setupPager();
		// Tabs must exist before BrowseController is created and before getCurrentTab is used for
		// the delayed pending action.
		this.restoreTabs(newPath, tabUris, index);
		// initialize the browse controller which performs tab manipulating tasks
		this.browseController = new BrowseController(this);
		// PendingActionRunnable is posted 50 ms later on the current tab's handler.
		getCurrentTab().handler.postDelayed(new PendingActionRunnable(this), 50);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void handleIntent(String action, Intent i) {
		// A server-side change refreshes each tab showing the changed item's parent folder. The
		// "dir" extra marks the item as a folder, "remove" unchecks it and "add" checks it; the
		// adapter is refreshed and the empty view updated either way.
		if ("SERVER_UPDATED".equals(action) && i != null) {
			final Uri uri = i.getData();
			if (uri != null) {
				final boolean isNew = i.getBooleanExtra("dir", false);
				final boolean isRemove = i.getBooleanExtra("remove", false);
				final boolean install = i.getBooleanExtra("add", false);
				final String path = PathUtils.uriToPath(uri);
				final String dir = PathUtils.getParentPath(path);
				final FileItem file=FileSystemRegistry.getRaw(path).toItem(path);
				if (isNew) {
					file.setDirectory(true);
				}
				for (int count = getPager().getChildCount(), index = 0; index < count; index++) {
					BrowseListView listView = (BrowseListView) getPager()
							.getPageView(index);
					final ItemListController adapter = (ItemListController) listView
							.getAdapter();
					if (dir.equals(adapter.getPath())) {
						if (isRemove) {
							adapter.onItemUnchecked(file);
						} else if (install) {
							adapter.onItemChecked(file, true);
						}
						browseController.refreshAdapter(listView, true);
						updateEmptyState(listView);
					}
				}
			}
		} else if (Intent.ACTION_MEDIA_UNMOUNTED.equals(action)
				|| Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
			for (int i1 = 0, count = getPager().getChildCount(); i1 < count; i1++) {
				BrowseListView listView = (BrowseListView) getPager()
						.getPageView(i1);
				final ItemListController adapter = (ItemListController) listView
						.getAdapter();
				// if showing storage, refresh it
				if (PathUtils.isLocalPath(adapter
						.getPath())) {
					// make sure cache manager will reinitialize
					AppImpl.cacheManager.invalidate();
					if (AppImpl.cacheManager.volumeContaining(adapter
							.getPath()) == null) {
						browseController.clearFolderCache();
						browseController.openFolderInTab(listView, null);
					}
				}
			}
		} else if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)) {

		} 
	}

	/**
	 * Runs only while the category bar is visible; an earlier stats task still running is
	 * interrupted first.
	 */
	public void scheduleReload(String path, boolean root) {
		if (pager.isCategoryBarVisible()) {
			if (listThread != null && !listThread.isInterrupted()) {
				listThread.interrupt();
			}
			this.listThread = new CancellableTask(new StorageStatsRunnable(this,
					path, root));
			listThread.start();
		}
	}

	/**
	 * For each file, the adapter's updater is set to the first file's type, and switches to MISC
	 * once a file of another type arrives. Example: a jpg sets IMAGE; a later mp3 changes it to
	 * MISC.
	 */
	public boolean filterItem(ItemListController adapter, FileItem info,
			boolean hideHidden) {
		boolean show=false;
		if (!info.isDirectory()) {
			// if the updater is null, this is the first file, set it
			if (adapter.getItemUpdater() == null)
				adapter.setItemUpdater(info.fileType);
			// if adding a media file of another type, use general updater
			else if (info.fileType != adapter.getItemUpdater())
				adapter.setItemUpdater(MediaCategory.MISC);
		}
		// Returns false whenever selectTab returns true for the item's path; otherwise the
		// extension filter and isAllowedItem decide.
		if (!browseController.selectTab(info.getPath2(), false)) {
			// show only folders and items with valid extensions
			show=(!info.isDirectory() && extFilters != null
			 && (TextUtils.isEmpty(info.extension) || !extFilters.contains(info.extension)) ?
			 false : true);
			if (show){
				if (PathUtils.isAllowedItem(info, hideHidden)) {
					return true;
				} else {
					return false;
				}
			}
		}
        return false;
	}

	public BrowseListView getCurrentTab() {
		return (BrowseListView) pager.getPageView(pager.getCurrentPage());
	}

	/** Makes the tab whose list has this view id the current one. */
	void setCurrentPanel(final int id) {
		for (int i = 0, count = pager.getChildCount(); i < count; i++) {
			if (pager.getPageView(i).getId() == id && i != pager.getCurrentPage()) {
				pager.selectPage(i, false);
				browseController.navigateTo(null);
			}
		}
	}

	/**
	 * Stops the tab's loader and pending callbacks before clearing the view, so an old load cannot
	 * post into the reset list. Counts are set to -1,-1 while loading, and ShowMenuRunnable is
	 * posted after 100 ms.
	 */
	public void reloadTab(BrowseListView view, String path) {
		this.interruptTabThread(view.getId());
		view.handler.removeCallbacksAndMessages(null);
		view.reset();
		this.setEmptyViewVisible(view, false);
		browseController.updateCounts(view, new Point(-1, -1), false);
		view.handler.postDelayed(new ShowMenuRunnable(this, view),
				100);
		((ItemListController) view.getAdapter()).clearItemUpdater();
		((BaseAdapter) view.getAdapter()).notifyDataSetChanged();
		// The thread name "browse_thread_" plus the view id lets interruptTabThread find this
		// loader later, and the group lets onDestroy stop all loaders.
		new CancellableTask(browseThreadGroup, new FolderLoader(
				this, view, path),
				"browse_thread_" + view.getId()).start();
	}

	/**
	 * The new tab is appended after the existing ones; the child indexes 0, 1, 2 are what
	 * setProgressVisible and setEmptyViewVisible read.
	 */
	public synchronized void addTab(String path) {
		FrameLayout container = new FrameLayout(BrowseActivity.this);
		// children order must same as children index!
		BrowseListView mListView = this.createTabView();
		this.bindAdapter(mListView, path);
		container.addView(mListView, 0);
		container.addView(this.createSpinner(), 1);
		container.addView(this.createEmptyView(), 2);
		pager.addView(container, pager.getChildCount());
	}

	/**
	 * Before the current tab is reached, removals happen at index 0; after it, startIndex is 1 so
	 * the current tab stays first. Example: tabs A,B,C,D with C current: A and B are removed at 0,
	 * then D at 1, leaving C.
	 */
	public synchronized void closeOtherTabs() {
		int startIndex = 0;
		int curr = pager.getCurrentPage();
		for (int i = 0, count = pager.getChildCount(); i < count; i++) {
			if (i == curr)
				startIndex = 1;
			else {
				this.interruptTabThread(((BrowseListView) pager
						.getPageView(startIndex)).getId());
				pager.removeViewAt(startIndex);
			}
		}
		pager.selectPage(0, false);
		browseController.navigateTo(null);
	}

	/**
	 * Prompts for a key to open an encrypted path; RenameCallbackListener receives it and
	 * DisableOnClickListener handles cancel.
	 */
	public void showPasswordDialog(final BrowseListView listView,
			final String path) {
		new TextInputDialog(this, AppStrings.getPlainString(R.string.encrypted), AppStrings.getPlainString(R.string.enter_key),
				"", "",
				new RenameCallbackListener(this, listView, path), -1, -1)
				.updateIcon(
						InputType.TYPE_CLASS_TEXT
								| InputType.TYPE_TEXT_VARIATION_PASSWORD)
						.setCancelListener(
								new DisableOnClickListener(this)).show();
	}

	/**
	 * Does nothing with one tab open. After removal, the previous tab is selected when the closed
	 * one was last, otherwise the one that moved into its slot. Example: three tabs, closing index
	 * 2 selects 1; closing index 0 selects 0.
	 */
	public synchronized void closeCurrentTab() {
		int cnt = pager.getChildCount();
		if (cnt > 1) {
			interruptTabThread(getCurrentTab().getId());
			int itemIndex = pager.getCurrentPage();
			pager.removeViewAt(itemIndex);
			if (itemIndex >= --cnt) {
				pager.selectPage(itemIndex - 1, false);
			} else {
				pager.selectPage(itemIndex, false);
			}
			browseController.navigateTo(null);

		}
	}

	/**
	 * With no startup password set, the dialog offers to set a lock (Yes/No); with one set, it
	 * asks for the key to unlock. Back and outside taps cannot dismiss it.
	 */
	public void showLockDialog(final BrowseListView listView, final String path) {
		new TextInputDialog(
				this,
				(AppImpl.settings.getStartupPass() == null ? AppStrings
						.getPlainString(R.string.lock) : AppStrings
						.getPlainString(R.string.unlock)),
				(AppImpl.settings.getStartupPass() == null ? AppStrings
						.getPlainString(R.string.startup_lock_msg)
						: (AppStrings.getPlainString(R.string.enter_key))),
				"",
				(AppImpl.settings.getStartupPass() == null ? AppStrings
						.getPlainString(R.string.enter_key)
						: ""),
				new ValidatedInputCallback(this, listView, path), -1, -1)
				.setFilters(
						new InputFilter[] { new InputFilter.LengthFilter(32) })
				.updateIcon(
						InputType.TYPE_CLASS_TEXT
								| InputType.TYPE_TEXT_VARIATION_PASSWORD)
				.setCancelListener(new DelayedClickListener(this, listView, path))
				.setOkText(
						(AppImpl.settings
								.getStartupPass() == null ? R.string.yes
								: R.string.ok)).setCancelText(R.string.no)
				.setBackDismissable(false)
				.setOutsideDismissable(false).show();
	}

	public void closeActivity() {
		finish();
	}

	/**
	 * A bookmark is needed for the remote root so the trust choice can be stored against it;
	 * without one, a failure toast is shown instead.
	 */
	public void showSslDialog(BrowseListView listView, final String path) {
		final Bookmark bm = AppImpl.bookmarks.findBookmark(
				PathUtils.toRemoteRoot(path),
				LocationType.BOOKMARK);

		if (bm == null) {
			PathUtils.showToast(BrowseActivity.this, Integer.valueOf(
					R.string.failed));
		} else {
			new MessageDialog(BrowseActivity.this, AppStrings.getPlainString(R.string.error), AppStrings.getPlainString(
					R.string.ssl_not_trusted))
					.addCheckBox(
							R.string.remember,
							false, null)
					.setOkListener(
							new TrustRememberClickListener(
									BrowseActivity.this,
									path, bm)).show();
		}

	}

	public LaunchMode getBrowseMode() {
		return browseMode;
	}

	/**
	 * Services that cannot log in get a failure toast; otherwise confirming runs
	 * ConnectionCheckClickListener with the tab, path and bookmark, which may be null here.
	 */
	public void showLoginDialog(BrowseListView listView, final String path) {
		final Bookmark bm = AppImpl.bookmarks.findBookmark(
				PathUtils.toRemoteRoot(path),
				LocationType.BOOKMARK);
		if (!CloudService.fromPath(path).canLogin) {
			PathUtils.showToast(BrowseActivity.this, Integer.valueOf(
					R.string.failed));
		} else {
			new MessageDialog(BrowseActivity.this, AppStrings.getPlainString(R.string.login), AppStrings.getPlainString(
					R.string.login_prompt)).setOkListener(
					new ConnectionCheckClickListener(
							BrowseActivity.this, bm, listView, path))
					.setOkText(R.string.confirm).show();
		}
	}

	public OperationManager getThreadManager() {
		return threadManager;
	}

	public BrowseController getBrowseController() {
		return browseController;
	}

	/**
	 * The controller returns true when it has nothing to undo, and only then does the default back
	 * action close the activity.
	 */
	@Override
	public void onBackPressed() {
		// handle back logic by the browse controller first
		if (this.browseController.onBackPressed())
			super.onBackPressed();
	}

	/**
	 * Tabs are refreshed through the controller after a configuration change so lists match the
	 * new size.
	 */
	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		browseController.refreshTabs();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The thread manager must exist before resolveIntent, whose "thread_file_exists" branches
		// call it.
		this.threadManager = new OperationManager(this);
		this.onPathSelected(resolveIntent(getIntent()));
		if (AppImpl.settings.isAutoUpdate()) {
			// With auto-update on, RefreshListRunnable runs on its own plain thread, outside
			// browseThreadGroup.
			new Thread(new RefreshListRunnable(this)).start();
		}
	}

	@Override
	public void onDestroy() {
		// All loaders stop first, then history is saved, servers stopped and caches released; the
		// whole app exits only if closeIfIdle returns true.
		browseThreadGroup.interrupt();
		browseController.persistHistory();
		// stop server services
		FTPServerService.stopServer();
		HTTPServerService.stopServer();
		FileIconCache.release();
		ItemLoader.release();
		super.onDestroy();
		if (threadManager.closeIfIdle())
			AppImpl.exitApp();
	}

	@Override
	public boolean onKeyDown(final int keyCode, KeyEvent event) {
		// The default key handling runs only when the controller's handleKey returns true.
		return this.browseController.handleKey(keyCode)
				&& super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// An empty or null path leaves tabs unchanged. Otherwise an existing tab for the path is
		// selected, or a new one is appended and selected; then any pending file is navigated to
		// and cleared.
		final String newPath = resolveIntent(intent);
		if (!TextUtils.isEmpty(newPath)) {
			if (!selectTabByPath(newPath)) {
				addTab(newPath);
				pager.selectPage(pager.getChildCount() - 1, false);
			}
			this.browseController.navigateTo(pendingPath);
			pendingPath = null;
		}
		if (AppImpl.settings.isAutoUpdate()) {
			UpdateChecker.handleAutoUpdate(this, intent.getExtras());
		}
		super.onNewIntent(intent);
	}

	@Override
	public void onPause() {
		// Thumbnail and skin caches are dropped on pause; the progress dialog is dismissed, not
		// just hidden, so it is not kept attached to the paused window.
		FileIconCache.getInstance().clearThumbnails(); // clear the thumbnails cache
		SkinResources.clearCaches(); 
		browseController.resetState(); 
		threadManager.refreshAll();
		if (threadManager.getProgressDialog() != null)
			threadManager.getProgressDialog().dismiss(); // dismiss dialog to avoid leak
		AppImpl.runGarbageCollection();
		System.runFinalization();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
