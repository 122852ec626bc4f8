/*
 * A horizontal pager lays out its child containers side by side with a separator gap between them,
 * where each container's first child is a BrowseListView page. Touch events are sorted into one of
 * three gestures: a page swipe, a pull-down at the top of a list, or a drag across the optional
 * category bar. A Scroller animates each move, and computeScroll makes the target page current
 * once the animation ends. onDraw paints a tab indicator, the page separator and, while a Timer
 * runs, a bar that shows free and total space split into per-entry segments. During an item drag
 * started by setDragContains, the pager highlights directory rows under the finger, flips pages
 * near the screen edges and reports the drop path to dropListener.
 */
package com.android.miwidgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.android.mifileexplorer.AppImpl;
import com.android.mifileexplorer.FileItem;
import com.android.mifileexplorer.R;
import com.android.mifileexplorer.a.ItemListController;
import com.android.mifileexplorer.fileops.AppStrings;
import com.android.mifileexplorer.fileops.Dimens;
import com.android.mifileexplorer.fileops.SkinResources;
import com.android.mifileexplorer.settings.PathUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;

/**
 * Page i sits at x = i*(width+pageGap), so scrollX equal to page*(width+pageGap) shows that page
 * exactly; for example, a width of 1080 with a 4 px gap puts page 2 at 2168.
 */
public final class MiPager extends ViewGroup {
	/**
	 * The current page's list, set by selectPage and computeScroll; isAtTop fetches it again if it
	 * is null.
	 */
	private BrowseListView currentList;
	private String dragLabel;
	private float dragLabelWidth;
	private boolean dragLabelShown;
	private long dragStartTime;
	/**
	 * Non-null only while items are being dragged; finishDrag clears it and reports the drop.
	 */
	private Point dragPoint;
	private StringFilter dropListener;
	private int categoryPadding;
	private int categoryValueSize;
	private int categoryTitleSize;
	private Drawable categoryBackground;
	private Context context;
	/**
	 * While true, a downward fling does not call onRefresh; every finished gesture resets it to
	 * false.
	 */
	boolean verticalLocked;
	private int maxFlingVelocity;
	private int minFlingVelocity;
	private boolean edgeScrollPending;
	private int pageGap;
	/**
	 * The page that the running scroll is heading for, or -1 when there is none; computeScroll
	 * makes it current once the Scroller has finished.
	 */
	private int pendingPage = -1;
	private int lastWidth;
	private Drawable separatorDrawable;
	private int indicatorHeight;
	private int indicatorTop;
	private Drawable indicatorDrawable;
	private float dragOffsetX;
	/**
	 * The list row currently highlighted as a drop target, or -1 for none.
	 */
	private int highlightedPosition;
	PagerTouchCallbacks stateListener;
	/**
	 * Cleared when an edge flip starts a page change so rows stop being highlighted mid-move; set
	 * again whenever a page becomes current.
	 */
	private boolean dragEnabled;
	private Timer animationTimer;
	private final Handler handler = new Handler();
	/**
	 * PagerState entries for the category bar, kept in insertion order; cancelAnimation swaps in a
	 * new empty set.
	 */
	private Set entries;
	private int tagPath;
	private ListEdgeScroller pageHelper;
	/**
	 * While set, onInterceptTouchEvent returns false and onTouchEvent consumes events without
	 * acting on them.
	 */
	private boolean interceptDisabled;
	public boolean swipeLocked;

	private boolean laidOut;
	private final Paint paint;
	private ScrollDirection dragState;
	private VelocityTracker velocityTracker;
	private Scroller scroller;
	private int touchSlop;
	private int currentPage;
	private boolean categoryBarVisible;
	private int contentTopOffset;
	private int primaryTextColor;
	private int highlightColor;
	private float downX;
	private float downY;
	private float totalDy;
	private float totalDx;
	private long lastEdgeCheckTime;
	private PageChangeListener pageSwipeListener;
	/**
	 * The pointer count of the last move seen by onInterceptTouchEvent outside an item drag;
	 * swipes move this many pages at once, so two fingers skip two pages.
	 */
	private int pageStep;
	private String totalLabel;
	private String freeLabel;
	private long totalSpace;
	private long freeSpace;
	private float touchX;
	private float touchY;
	/**
	 * One sixth of the measured width, for example 180 px for a width of 1080; it is how far a
	 * drag may overshoot the last page or the list top while swipes are not locked.
	 */
	private static int overscrollLimit;

	public MiPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.entries = new LinkedHashSet();
		this.dragEnabled = true;
		this.highlightedPosition = -1;
		this.pageStep = 1;
		// -1000 is a sentinel that the first onDraw replaces with the current scrollY.
		this.indicatorTop = -1000;
		this.paint = new Paint();
		this.dragState = ScrollDirection.IDLE;
		this.lastWidth = -1;
		this.context = context;
		this.initialize();
	}

	// Shortens the text two characters at a time until it fits the given width.
	private String truncateToWidth(final String s, final int n, final Paint paint) {
		String substring = s;
		// The loop stops once only two or three characters remain, and it returns that prefix even
		// if it still does not fit; for example, a 9-character label is tried at 9, 7, 5 and 3
		// characters.
		while (substring.length() - 2 > 1) {
			if (paint.measureText(substring) <= n) {
				break;
			}
			substring = substring.substring(0, substring.length() - 2);
		}
		return substring;
	}

	/**
	 * The target is clamped to the range 0 to childCount-1 and stored as pendingPage, and the
	 * scroll covers the distance from the current scrollX. A negative duration means 500 ms per
	 * page width, so 540 px on a 1080 px page takes 250 ms.
	 */
	private void scrollToPage(int n, final int n2) {
		this.pendingPage = Math.max(0, Math.min(n, this.getChildCount() - 1));
		n = this.pendingPage * (this.getWidth() + this.pageGap) - this.getScrollX();
		if (n2 < 0) {
			this.scroller.startScroll(this.getScrollX(), 0, n, 0, (int) (Math.abs(n) / (float) this.getWidth() * 500.0f));
		} else {
			this.scroller.startScroll(this.getScrollX(), 0, n, 0, n2);
		}
		this.invalidate();
	}

	/**
	 * Passing true also stops pageHelper. The adapter is only touched when a row is actually
	 * highlighted.
	 */
	private void clearHighlight(final boolean b) {
		if (b) {
			this.pageHelper.stop();
		}
		if (this.highlightedPosition != -1) {
			this.highlightedPosition = -1;
			((ItemListController) this.currentList.getAdapter()).setHighlightPosition(-1);
			this.currentList.invalidateViews();
		}
	}

	private void goToPage(final int n) {
		this.scrollToPage(n, -1);
	}

	/**
	 * n is a raw screen x. The check runs at most once every 500 ms. A point within 50 px of the
	 * right edge moves forward pageStep pages, and one within 50 px of the left edge moves back,
	 * but only during a drop-enabled drag and only when the target page's adapter is not waiting
	 * on a reload.
	 */
	private void autoScrollAtEdge(int n) {
		final long currentTimeMillis = System.currentTimeMillis();
		if (this.lastEdgeCheckTime < currentTimeMillis - 500L) {
			this.lastEdgeCheckTime = currentTimeMillis;
			if (n > this.getWidth() - 50) {
				if (this.dropListener != null && this.currentPage < this.getChildCount() - 1) {
					n = (int) Math.max(0, Math.min(this.currentPage + this.pageStep, this.getChildCount() - 1));
					if (!((ItemListController) ((BrowseListView) this.getPageView(n)).getAdapter()).isPendingReload()) {
						this.dragEnabled = false;
						this.clearHighlight(true);
						this.goToPage(n);
					}
				}
			} else if (n < 50 && this.dropListener != null && this.currentPage > 0) {
				n = (int) Math.max(0, Math.min(this.currentPage - this.pageStep, this.getChildCount() - 1));
				if (!((ItemListController) ((BrowseListView) this.getPageView(n)).getAdapter()).isPendingReload()) {
					this.dragEnabled = false;
					this.clearHighlight(true);
					this.goToPage(n);
				}
			}
		}
	}

	/**
	 * The separator's intrinsic width becomes pageGap and the indicator's height becomes the top
	 * offset, so page geometry depends on these skin drawables; both must be BitmapDrawables for
	 * the casts to work.
	 */
	private void initialize() {
		this.pageHelper = new ListEdgeScroller();
		this.highlightColor = SkinResources.getColorProperty("highlight");
		this.primaryTextColor = SkinResources.getColorProperty("primary_text");
		this.categoryBackground = SkinResources.loadDrawable(R.drawable.category_bg, true);
		this.totalLabel = AppStrings.getPlainString(R.string.total);
		this.freeLabel = AppStrings.getPlainString(R.string.free);
		this.categoryTitleSize = this.context.getResources().getDimensionPixelSize(R.dimen.category_title_size);
		this.categoryValueSize = this.context.getResources().getDimensionPixelSize(R.dimen.category_value_size);
		this.categoryPadding = this.context.getResources().getDimensionPixelSize(R.dimen.size_5);
		this.paint.setAntiAlias(true);
		this.indicatorDrawable = SkinResources.loadDrawable(R.drawable.tab_indicator_selected, false);
		((BitmapDrawable) this.indicatorDrawable).setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
		this.indicatorHeight = this.indicatorDrawable.getIntrinsicHeight();
		this.separatorDrawable = SkinResources.loadDrawable(R.drawable.tab_page_separator, true);
		((BitmapDrawable) this.separatorDrawable).setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		this.pageGap = this.separatorDrawable.getIntrinsicWidth();
		this.setPersistentDrawingCache(2);
		this.setChildrenDrawingCacheEnabled(true);
		this.setAlwaysDrawnWithCacheEnabled(true);
		this.contentTopOffset = this.indicatorHeight;
		this.scroller = new Scroller(this.context, (Interpolator) SkinResources.loadAnimation(R.anim.pager_interpolator, false));
		final DisplayMetrics displayMetrics = new DisplayMetrics();
		((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
		// The minimum fling speed is 100 dp per second, which is 200 px/s at a density of 2.0.
		this.minFlingVelocity =  (int)(displayMetrics.density * 100);
		final ViewConfiguration value = ViewConfiguration.get(this.context);
		this.touchSlop = value.getScaledTouchSlop();
		this.maxFlingVelocity = value.getScaledMaximumFlingVelocity();
		this.setVerticalFadingEdgeEnabled(false);
		this.setVerticalScrollBarEnabled(false);
	}

	/**
	 * Returns true only when the first item is visible and the first row's top sits at the list's
	 * top padding, meaning the list cannot scroll any further up.
	 */
	private boolean isAtTop() {
		if (this.currentList == null) {
			this.currentList = (BrowseListView) this.getPageView(this.currentPage);
			this.dragEnabled = true;
		}
		final View childAt = this.currentList.getChildAt(0);
		assert childAt != null;
		return this.currentList.getFirstVisiblePosition() == 0 && (this.currentList.getChildCount() == 0 || childAt.getTop() == this.currentList.getPaddingTop());

	}

	/**
	 * The touch point is mapped to a list row. A new directory row is highlighted while
	 * dragEnabled is set, any other valid row clears the highlight, and points outside the rows
	 * leave it unchanged.
	 */
	private void updateHighlight() {
		final int pointToPosition = this.currentList.pointToPosition((int) this.touchX, (int) this.touchY);
		if (this.highlightedPosition != pointToPosition && pointToPosition >= 0 && pointToPosition < this.currentList.getCount()) {
			if (this.dragEnabled) {
				final FileItem item = ((ItemListController) this.currentList.getAdapter()).getItemAt(pointToPosition);
				if (item != null && item.isDirectory()) {
					this.highlightedPosition = pointToPosition;
					((ItemListController) this.currentList.getAdapter()).setHighlightPosition(this.highlightedPosition);
					this.currentList.invalidateViews();
					return;
				}
			}
			this.clearHighlight(false);
		}
	}

	@SuppressWarnings("unchecked")
	final synchronized void advanceAnimation() {
		if (this.animationTimer != null) {
			int n = 0;
			for (final PagerState pagerState : (Set<PagerState>) this.entries) {
				pagerState.endTime += pagerState.duration;
				pagerState.scrollDistance += pagerState.velocity;
				if (pagerState.endTime < pagerState.startTime) {
					continue;
				}
				pagerState.endTime = pagerState.startTime;
				pagerState.scrollDistance = pagerState.offset;
				++n;
				if (n < this.entries.size()) {
					continue;
				}
				this.animationTimer.cancel();
				this.animationTimer.purge();
			}
			this.postInvalidate();
		}
	}

	/**
	 * A single match_parent LayoutParams with a top margin of contentTopOffset is shared by every
	 * page's inner view, so the lists start below the indicator and the bar; it must be reapplied
	 * whenever contentTopOffset changes.
	 */
	private void applyChildLayoutParams() {
		final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1);
		layoutParams.gravity = 0;
		layoutParams.setMargins(0, this.contentTopOffset, 0, 0);
		for (int childCount = this.getChildCount(), i = 0; i < childCount; ++i) {
			final View pageView = this.getPageView(i);
			pageView.setLayoutParams(layoutParams);
		}
	}

	/**
	 * The drop target is the directory row under the finger if there is one; otherwise it is the
	 * current list's own path, unless PathUtils reports that path as restricted, in which case
	 * nothing is reported. dragPoint is cleared first so dispatchDraw stops drawing the badge.
	 */
	private void finishDrag() {
		this.clearHighlight(true);
		if (this.dragPoint != null) {
			this.dragPoint = null;
			if (this.dropListener != null) {
				final ItemListController itemListController = (ItemListController) this.currentList.getAdapter();
				final int pointToPosition = this.currentList.pointToPosition((int) this.touchX, (int) this.touchY);
				FileItem fileItem = null;
				if (pointToPosition >= 0 && pointToPosition < this.currentList.getCount()) {
					fileItem = itemListController.getItemAt(pointToPosition);
				}
				if (fileItem != null && fileItem.isDirectory()) {
					this.dropListener.onFilter(fileItem.getDisplayPath());
				} else if (!PathUtils.isRestrictedPath(itemListController.getPath())) {
					this.dropListener.onFilter(itemListController.getPath());
				}
			}
			this.invalidate();
		}
	}

	/**
	 * Each pager child is a wrapper ViewGroup whose first child is the page content; callers cast
	 * the result to BrowseListView.
	 */
	public View getPageView(final int n) {
		final ViewGroup viewGroup = (ViewGroup) this.getChildAt(n);
		assert viewGroup != null;
		return viewGroup.getChildAt(0);
	}

	@SuppressWarnings("unchecked")
	public synchronized void cancelAnimation() {
		if (this.animationTimer != null) {
			this.animationTimer.cancel();
			this.animationTimer.purge();
		}
		this.entries = new LinkedHashSet();
	}

	@SuppressWarnings("unchecked")
	public synchronized void startAnimation(final int tagPath, final long totalSpace, final long freeSpace, final Thread thread) {
		this.tagPath = tagPath;
		this.totalSpace = totalSpace;
		this.freeSpace = freeSpace;
		for (final PagerState pagerState : (Set<PagerState>) this.entries) {
			if (thread.isInterrupted()) {
				return;
			}
			pagerState.endTime = 0L;
			pagerState.duration = Math.max(1L, pagerState.startTime / 30L);
			pagerState.scrollDistance = 0L;
			// Integer division makes velocity 0 when offset is below 30, but the snap in
			// advanceAnimation still brings scrollDistance to offset once endTime arrives.
			pagerState.velocity = pagerState.offset / 30L;
		}
		if (this.animationTimer != null) {
			this.animationTimer.cancel();
			this.animationTimer.purge();
		}
		(this.animationTimer = new Timer()).scheduleAtFixedRate(new AutoScrollTask(this), 0L, 40L);
	}

	@SuppressWarnings("unchecked")
	public synchronized void addEntry(final Drawable icon, final String label, final long startTime, final long offset) {
		final PagerState pagerState = new PagerState(this);
		pagerState.icon = icon;
		pagerState.label = label;
		pagerState.startTime = startTime;
		pagerState.offset = offset;
		this.entries.add(pagerState);
	}

	/**
	 * Unlike a swipe, this makes the page current at once and does not call pageSwipeListener.
	 * Before the first measure it only stores the page and returns false; onMeasure then scrolls
	 * to it. Passing b animates the move over 500 ms, otherwise the pager jumps.
	 */
	public boolean selectPage(final int n, final boolean b) {
		this.currentPage =  (int)( Math.max(0, Math.min(n, this.getChildCount() - 1)));
		this.currentList = (BrowseListView) this.getPageView(this.currentPage);
		this.dragEnabled = true;
		if (!this.laidOut) {
			return false;
		}
		if (b) {
			this.scrollToPage(this.currentPage, 500);
		} else {
			this.scrollTo((this.getWidth() + this.pageGap) * this.currentPage, 0);
		}
		this.invalidate();
		return true;
	}

	@Override
	public void addView(final View view) {
		super.addView(view);
		this.applyChildLayoutParams();
	}

	public boolean isCategoryBarVisible() {
		return this.categoryBarVisible;
	}

	/**
	 * The offset is recomputed as the indicator height plus the bar height when the bar is shown.
	 * Hiding the bar also cancels its animation and empties its entries.
	 */
	public boolean toggleCategoryBar() {
		this.categoryBarVisible = !this.categoryBarVisible;
		this.contentTopOffset = this.indicatorHeight;
		if (this.categoryBarVisible) {
			this.contentTopOffset += this.context.getResources().getDimensionPixelSize(R.dimen.category_bar_height);
		} else {
			this.cancelAnimation();
		}
		this.applyChildLayoutParams();
		return this.categoryBarVisible;
	}

	@Override
	public void computeScroll() {
		if (this.scroller.computeScrollOffset()) {
			this.scrollTo(this.scroller.getCurrX(), this.scroller.getCurrY());
			this.postInvalidate();
		} else if (this.pendingPage != -1) {
			final int max = Math.max(0, Math.min(this.pendingPage, this.getChildCount() - 1));
			final boolean b = this.currentPage != max;
			this.currentPage = max;
			this.currentList = (BrowseListView) this.getPageView(this.currentPage);
			this.dragEnabled = true;
			if (this.pageSwipeListener != null && b) {
				this.pageSwipeListener.onPageChanged(max);
			}
			this.pendingPage = -1;
		}
	}

	/**
	 * A pull-down may reload the list only while no items are dragged and the list shows its top.
	 */
	public boolean canRefresh() {
		return this.dragPoint == null && this.isAtTop();
	}

	/**
	 * Stops both touch handlers from acting until unlockInterception is called.
	 */
	public void lockInterception() {
		this.interceptDisabled = true;
	}

	@Override
	protected void dispatchDraw(final Canvas canvas) {
		super.dispatchDraw(canvas);
		if (this.dragPoint != null && (this.dragLabelShown || System.currentTimeMillis() > this.dragStartTime + 700L)) {
			this.dragLabelShown = true;
			final int badgeSize = Dimens.badgeSize;
			final int n = (int) this.touchX + this.getScrollX() - badgeSize / 2;
			final int n2 = (int) this.touchY - badgeSize * 2;
			this.paint.setColor(this.highlightColor);
			this.paint.setAlpha(235);
			canvas.drawRect((float) n, (float) n2, (float) (n + badgeSize), (float) (n2 + badgeSize), this.paint);
			this.paint.setColor(this.primaryTextColor);
			this.paint.setAlpha(255);
			this.paint.setTextSize((float) Dimens.badgeTextSize);
			canvas.drawText(this.dragLabel, n + (badgeSize - this.dragLabelWidth) / 2.0f, (float) (n2 + badgeSize / 2), this.paint);
		}
	}

	public void unlockInterception() {
		this.interceptDisabled = false;
	}

	public int getCurrentPage() {
		return this.currentPage;
	}

	/**
	 * Returns each page adapter's path, in page order.
	 */
	public List getTabUris() {
		final ArrayList<String> list = new ArrayList<String>();
		for (int childCount = this.getChildCount(), i = 0; i < childCount; ++i) {
			list.add(((ItemListController) ((BrowseListView) this.getPageView(i)).getAdapter()).getPath());
		}
		return list;
	}

	public int getTagPath() {
		return this.tagPath;
	}

	public int getTopPadding() {
		return this.contentTopOffset;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		final int scrollX = this.getScrollX();
		if (this.indicatorTop == -1000) {
			this.indicatorTop = this.getScrollY();
		}
		final int width = this.getWidth();
		final int childCount = this.getChildCount();
		if (childCount > 1 && this.indicatorHeight > 0) {
			final int n = (int) ((float) (scrollX * width) / ((width + this.pageGap) * childCount)) + scrollX;
			this.indicatorDrawable.setBounds(n, this.indicatorTop, n + width / childCount, this.indicatorTop + this.indicatorHeight);
			this.indicatorDrawable.draw(canvas);
		}
		if (childCount > 1 && this.pageGap > 0) {
			// A nonzero remainder means the view sits between two pages. The separator is then
			// drawn at the right edge of the left page; for example, scrollX 500 puts it at 1080.
			final int n2 = scrollX % (width + this.pageGap);
			if (n2 != 0 && scrollX < (childCount - 1) * (width + this.pageGap)) {
				final int n3 = scrollX + width - n2;
				this.separatorDrawable.setBounds(n3, this.contentTopOffset, n3 + this.pageGap, this.getBottom());
				this.separatorDrawable.draw(canvas);
			}
		}
		// The bar is drawn only after startAnimation has created a timer and while the bar is
		// visible. It fills the strip between the indicator and contentTopOffset, and the
		// free/total text is right-aligned in white.
		if (this.animationTimer == null || !this.categoryBarVisible) {
			return;
		}
		final Rect bounds = new Rect(scrollX, this.indicatorTop + this.indicatorHeight, scrollX + width, this.indicatorTop + this.contentTopOffset);
		this.categoryBackground.setBounds(bounds);
		this.categoryBackground.draw(canvas);
		if (this.totalSpace <= 0L) {
			return;
		}
		this.paint.setColor(-1);
		this.paint.setTextSize((float) this.categoryTitleSize);
		final String string = this.freeLabel + "/" + this.totalLabel;
		canvas.drawText(string, (float) (bounds.right - this.paint.measureText(string) - this.categoryPadding), (float) (bounds.top + this.categoryTitleSize), this.paint);
		this.paint.setTextSize((float) this.categoryValueSize);
		final String s = PathUtils.formatSize(this.freeSpace) + "/" + PathUtils.formatSize(this.totalSpace);
		canvas.drawText(s, (float) (bounds.right - this.paint.measureText(s) - this.categoryPadding), (float) (bounds.top + this.categoryTitleSize + this.categoryValueSize), this.paint);
		int n4 = scrollX;
		// Each entry takes a share of the bar proportional to its size.
		for (final PagerState pagerState : (Set<PagerState>) this.entries) {
			// Animated values are capped at their targets. Each segment's width is
			// width*size/totalSpace, so 2 GB out of 8 GB on a 1080 px width gives 270 px, and
			// zero-width segments are skipped.
			final long n5 = (pagerState.endTime < pagerState.startTime) ? pagerState.endTime : pagerState.startTime;
			final long n6 = (pagerState.scrollDistance < pagerState.offset) ? pagerState.scrollDistance : pagerState.offset;
			if (this.totalSpace <= 0L) {
				break;
			}
			final int n7 = (int) (width * n5 / this.totalSpace);
			if (n7 <= 0) {
				continue;
			}
			bounds.left = n4;
			bounds.right = n4 + n7;
			// During a header drag, segment edges on the side the finger moves toward shift by
			// dragOffsetX, so the segment under the down point stretches; the result is then
			// clamped to the screen. n4 still advances by the unshifted width.
			if (this.dragState == ScrollDirection.HEADER) {
				if ((this.dragOffsetX > 0.0f && bounds.left > scrollX + this.downX) || (this.dragOffsetX <= 0.0f && bounds.left < scrollX + this.downX)) {
					bounds.left += (int) this.dragOffsetX;
				}
				if ((this.dragOffsetX > 0.0f && bounds.right > scrollX + this.downX) || (this.dragOffsetX <= 0.0f && bounds.right < scrollX + this.downX)) {
					bounds.right += (int) this.dragOffsetX;
				}
				bounds.left = Math.max(scrollX, bounds.left);
				bounds.right = Math.min(this.getWidth() + scrollX, bounds.right);
			}
			// Only segments whose right edge is on screen are painted, with their label and size
			// text cut to fit the segment width.
			if (bounds.right > scrollX) {
				pagerState.icon.setBounds(bounds);
				pagerState.icon.draw(canvas);
				this.paint.setTextSize((float) this.categoryTitleSize);
				canvas.drawText(this.truncateToWidth(pagerState.label, bounds.right - bounds.left, this.paint), (float) (bounds.left + this.categoryPadding), (float) (bounds.top + this.categoryTitleSize), this.paint);
				this.paint.setTextSize((float) this.categoryValueSize);
				String s2 = PathUtils.formatSize(n5);
				if (pagerState.offset >= 0L) {
					s2 = s2 + " (" + n6 + ")";
				}
				canvas.drawText(this.truncateToWidth(s2, bounds.right - bounds.left, this.paint), (float) (bounds.left + this.categoryPadding), (float) (bounds.top + this.categoryTitleSize + this.categoryValueSize), this.paint);
			}
			n4 += n7;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(final MotionEvent motionEvent) {
		final boolean b = false;
		boolean b2 = b;
		if (!this.interceptDisabled) {
			final int n = (int) motionEvent.getX();
			final int n2 = (int) motionEvent.getY();
			this.touchX = n;
			this.touchY = n2;
			b2 = b;
			switch (motionEvent.getAction()) {
			case 0:
				this.downX = motionEvent.getX();
				this.downY = motionEvent.getY();
				this.totalDy = 0.0f;
				this.totalDx = 0.0f;
				return false;
			case 1:
			case 3:
				this.finishDrag();
				this.dragState = ScrollDirection.IDLE;
				return false;
			case 2:
				// During an item drag, or once a gesture type is set, every move is intercepted.
				if (this.dragPoint == null) {
					this.pageStep = motionEvent.getPointerCount();
					if (this.dragState != ScrollDirection.IDLE) {
						b2 = true;
					} else {
						final int n3 = (int) Math.abs(n - this.downX);
						final int n4 = (int) (n2 - this.downY);
						this.totalDx += n3;
						this.totalDy += Math.abs(n4);
						// Touches above contentTopOffset on the visible bar become header drags. A
						// move is horizontal once it passes the slop and two thirds of the summed
						// horizontal distance exceeds the summed vertical distance; for example,
						// 30 against 15 gives 20 > 15. A downward pull past the slop counts only
						// when the list is at its top.
						if (this.categoryBarVisible && n2 < this.contentTopOffset) {
							this.dragState = ScrollDirection.HEADER;
							b2 = true;
						} else if (n3 > this.touchSlop && this.totalDx * 0.6666667f > this.totalDy) {
							this.dragState = ScrollDirection.HORIZONTAL;
							// The start point is reset so that onTouchEvent measures movement from
							// the moment the gesture was taken over.
							this.downX = n;
							b2 = true;
						} else if (n4 > this.touchSlop && this.isAtTop()) {
							this.dragState = ScrollDirection.VERTICAL;
							this.downY = n2;
							b2 = true;
						} else {
							b2 = b;
						}
					}
				} else {
					b2 = true;
				}
			}
		}
		return b2;
	}

	@Override
	protected void onLayout(final boolean b, final int n, final int n2, final int n3, final int n4) {
		int n5 = 0;
		for (int childCount = this.getChildCount(), i = 0; i < childCount; ++i) {
			final View child = this.getChildAt(i);
			assert child != null;
			if (child.getVisibility() != 8) {
				final int measuredWidth = child.getMeasuredWidth();
				child.layout(n5, 0, n5 + measuredWidth, child.getMeasuredHeight());
				n5 += this.pageGap + measuredWidth;
			}
		}
	}

	@Override
	protected void onMeasure(final int n, final int n2) {
		super.onMeasure(n, n2);
		final int size = View.MeasureSpec.getSize(n);
		// Set before the mode checks, so a failed measure still updates the overscroll limit.
		this.overscrollLimit =  (int)(size / 6);
		// Each child is measured with the pager's own specs, so
		// every page fills the pager.
		if (View.MeasureSpec.getMode(n) != View.MeasureSpec.EXACTLY) {
			throw new IllegalStateException("Can only be used in EXACTLY mode.");
		}
		if (View.MeasureSpec.getMode(n2) != View.MeasureSpec.EXACTLY) {
			throw new IllegalStateException("Can only be used in EXACTLY mode.");
		}
		for (int childCount = this.getChildCount(), i = 0; i < childCount; ++i) {
			final View child = this.getChildAt(i);
			assert child != null;
			child.measure(n, n2);
		}
		// The first measure jumps straight to currentPage. A later width change snaps back to the
		// current page using the measured width and a zero-length scroll.
		if (!this.laidOut) {
			this.scrollTo(this.currentPage * (this.pageGap + size), 0);
			this.laidOut = true;
		} else if (size != this.lastWidth) {
			final int x = size;
			this.pendingPage = Math.max(0, Math.min(this.getCurrentPage(), this.getChildCount() - 1));
			final int n3 = this.pendingPage * (x + this.pageGap) - this.getScrollX();
			this.scroller.startScroll(this.getScrollX(), 0, n3, 0, 0);
		}
		// The width is kept for the next comparison, and the top offset is recomputed on every
		// measure from the indicator height and, when shown, the bar height.
		this.lastWidth = size;
		this.contentTopOffset = this.indicatorHeight;
		if (this.categoryBarVisible) {
			this.contentTopOffset += this.context.getResources().getDimensionPixelSize(R.dimen.category_bar_height);
		}
	}

	@Override
	protected void onSizeChanged(final int n, final int n2, final int n3, final int n4) {
		super.onSizeChanged(n, n2, n3, n4);
		this.pageHelper.updateBounds(n2, this.getPaddingTop(), this.getPaddingBottom());
	}

	@Override
	public boolean onTouchEvent(final MotionEvent motionEvent) {
		if (!this.interceptDisabled) {
			// A tracker is obtained lazily for each gesture and recycled when the finger lifts.
			if (this.velocityTracker == null) {
				this.velocityTracker = VelocityTracker.obtain();
				assert this.velocityTracker != null;
			}
			this.velocityTracker.addMovement(motionEvent);
			final float touchX = motionEvent.getX();
			this.touchX = touchX;
			final float touchY = motionEvent.getY();
			this.touchY = touchY;
			switch (motionEvent.getAction()) {
			case 0:
				this.downX = touchX;
				this.downY = touchY;
				this.dragState = ScrollDirection.IDLE;
				this.dragOffsetX = 0.0f;
				// Aborting a running scroll lets the finger catch a page in mid-animation;
				// returning true claims the rest of the gesture.
				if (!this.scroller.isFinished()) {
					this.scroller.abortAnimation();
				}
				return true;
			case 1:
				this.finishDrag();
				final VelocityTracker velocityTracker = this.velocityTracker;
				// Velocity is measured in pixels per second, capped at the system maximum fling
				// speed.
				velocityTracker.computeCurrentVelocity(1000, this.maxFlingVelocity);
				if (this.dragState == ScrollDirection.HORIZONTAL) {
					final int n = (int) velocityTracker.getXVelocity();
					final int childCount = this.getChildCount();
					// A rightward fling goes back pageStep pages. On page 0 the target clamps to
					// 0, so the fling only reports onTouchStart.
					if (n > this.minFlingVelocity && (this.currentPage >= this.pageStep || this.currentPage == 0)) {
						if (!this.swipeLocked && this.getScrollX() <= 0 && this.stateListener != null) {
							this.stateListener.onTouchStart();
						}
						this.goToPage(this.currentPage - this.pageStep);
					} else if (n < -this.minFlingVelocity && this.currentPage + this.pageStep < childCount) {
						this.goToPage(this.currentPage + this.pageStep);
					} else if (n < -this.minFlingVelocity && this.currentPage == childCount - 1 && this.stateListener != null) {
						// onHome is not asked when swipes are locked. If it returns false,
						// the clamped goToPage snaps back onto the last page.
						if (this.swipeLocked || !this.stateListener.onHome()) {
							this.goToPage(this.currentPage + this.pageStep);
						}
					} else {
						// Without a fling, the pager snaps by position. n2 is the offset from the
						// current page's resting x, and the pager moves pageStep pages once that
						// offset passes half a page. For example, with width 1080 and gap 4 on
						// page 1 (rest 1084), a scrollX of 1700 gives 616 > 542, so the pager
						// moves to page 2.
						final int width = this.getWidth();
						final int pageGap = this.pageGap;
						final int scrollX = this.getScrollX();
						int currentPage = this.currentPage;
						final int n2 = scrollX - this.currentPage * (width + pageGap);
						if (n2 < -((width + pageGap) / 2) && this.currentPage >= this.pageStep && this.pageStep * (width + pageGap) / 100 < -n2) {
							currentPage -= this.pageStep;
						} else if (n2 > (width + pageGap) / 2 && this.currentPage + this.pageStep < childCount && this.pageStep * (width + pageGap) / 100 < n2) {
							currentPage += this.pageStep;
						}
						this.goToPage(currentPage);
					}
				} else if (this.dragState == ScrollDirection.VERTICAL) {
					final int n3 = -this.getScrollY();
					// A fast downward fling at the top reports onRefresh. The content then
					// springs back to scrollY 0, taking 500 ms per full height.
					if ((int) velocityTracker.getYVelocity() > this.minFlingVelocity && !this.swipeLocked && !this.verticalLocked && this.isAtTop() && this.stateListener != null) {
						this.stateListener.onRefresh();
					}
					this.scroller.startScroll(this.getScrollX(), this.getScrollY(), 0, n3, (int) (Math.abs(n3) / (float) this.getHeight() * 500.0f));
					this.invalidate();
				} else if (this.dragState == ScrollDirection.HEADER) {
					this.invalidate();
				}
				if (this.velocityTracker != null) {
					this.velocityTracker.recycle();
					this.velocityTracker = null;
					break;
				}
				break;
			case 2:
				// During an item drag, the finger position drives pageHelper, the row highlight
				// and the edge page flips, and the badge is redrawn.
				if (this.dragPoint != null) {
					this.pageHelper.onScroll((int) this.touchY, this.currentList);
					this.updateHighlight();
					this.autoScrollAtEdge((int) motionEvent.getRawX());
					this.invalidate();
					return true;
				}
				// Gestures not classified during interception are classified here using the slop
				// tests only, without the ratio test or the list-top check.
				if (this.dragState == ScrollDirection.IDLE) {
					final int n4 = (int) Math.abs(this.touchX - this.downX);
					final int n5 = (int) (this.touchY - this.downY);
					if (this.categoryBarVisible && this.touchY < this.contentTopOffset) {
						this.dragState = ScrollDirection.HEADER;
					} else if (n4 > this.touchSlop) {
						this.dragState = ScrollDirection.HORIZONTAL;
					} else if (n5 > this.touchSlop) {
						this.dragState = ScrollDirection.VERTICAL;
					}
				}
				// For header drags, downX stays at the down point, so this is the total horizontal
				// drag that onDraw uses.
				this.dragOffsetX = this.touchX - this.downX;
				if (this.dragState == ScrollDirection.HEADER) {
					this.invalidate();
					return true;
				}
				if (this.dragState == ScrollDirection.HORIZONTAL) {
					// n6 is the leftward movement since the last event, multiplied by pageStep.
					// Forward scrolling is capped at the last page's right edge plus
					// overscrollLimit. For example, with 3 pages, width 1080 and scrollX 2168,
					// there are 0 + 180 px left. Backward scrolling stops at scrollX 0.
					final int n6 = (int) (this.downX - this.touchX);
					this.downX = this.touchX;
					if (n6 > 0) {
						final View lastChild = this.getChildAt(this.getChildCount() - 1);
						assert lastChild != null;
						final int remaining = lastChild.getRight() - this.getScrollX() - this.getWidth() + (this.swipeLocked ? 0 : this.overscrollLimit);
						if (remaining > 0) {
							this.scrollBy( (int)(Math.min(remaining, n6 * this.pageStep)), 0);
							return true;
						}
						return true;
					} else {
						if (n6 >= 0) {
							return true;
						}
						this.scrollBy( (int)(Math.max(-this.getScrollX(), n6 * this.pageStep)), 0);
						return true;
					}
				} else {
					if (this.dragState != ScrollDirection.VERTICAL) {
						return true;
					}
					// n7 is the upward movement since the last event, and it only acts while the
					// list is at its top.
					final int n7 = (int) (this.downY - this.touchY);
					this.downY = this.touchY;
					if (!this.isAtTop()) {
						return true;
					}
					// One delayed runnable is posted per gesture; the end of the gesture removes
					// it, so it runs only if the pull lasts 500 ms.
					if (!this.swipeLocked && !this.edgeScrollPending) {
						this.handler.postDelayed((Runnable) new LongPressRunnable(this), 500L);
						this.edgeScrollPending = true;
					}
					// An upward push moves the content back toward scrollY 0 and never past it.
					if (n7 > 0 && this.getScrollY() < 0) {
						this.scrollBy(0, (int) Math.min(-this.getScrollY(), n7));
						return true;
					}
					if (n7 >= 0) {
						return true;
					}
					// A pull-down can reach -overscrollLimit at most. For example, from scrollY
					// -100 with a limit of 180, it can move at most 80 more.
					this.scrollBy(0, Math.max(-(this.getScrollY() + (this.swipeLocked ? 0 : this.overscrollLimit)), n7));
					return true;
				}
			// Cancel and outside events fall through to the reset below; other actions, such as
			// extra pointers, return without resetting.
			case 3:
			case 4:
				break;
			default:
				return true;
			}
			// Clearing every pending callback on the handler cancels the delayed pull runnable.
			this.dragState = ScrollDirection.IDLE;
			this.dragOffsetX = 0.0f;
			this.handler.removeCallbacksAndMessages((Object) null);
			this.edgeScrollPending = false;
			this.verticalLocked = false;
		}
		return true;
	}

	/**
	 * null ends the drag display and redraws. A point restarts the 700 ms badge delay and caches
	 * the label and its width, measured at the badge text size, for dispatchDraw.
	 */
	public void setDragContains(final Point dragPoint) {
		if ((this.dragPoint = dragPoint) == null) {
			this.invalidate();
		} else {
			this.dragStartTime = System.currentTimeMillis();
			this.dragLabelShown = false;
			this.dragLabel = "" + (dragPoint.x + dragPoint.y);
			this.paint.setTextSize((float) Dimens.badgeTextSize);
			this.dragLabelWidth = this.paint.measureText(this.dragLabel);
		}
	}

	/**
	 * Receives the drop path from finishDrag; while it is null, edge flips and drop reports are
	 * turned off.
	 */
	public void setDropListener(final StringFilter dropListener) {
		this.dropListener = dropListener;
	}

	/**
	 * Receives onTouchStart, onHome and onRefresh from completed swipes.
	 */
	public void setOnChangeStateListener(final PagerTouchCallbacks stateListener) {
		this.stateListener = stateListener;
	}

	/**
	 * Told by computeScroll when an animated scroll lands on a different page.
	 */
	public void setOnPageSwipeListener(final PageChangeListener pageSwipeListener) {
		this.pageSwipeListener = pageSwipeListener;
	}
}
