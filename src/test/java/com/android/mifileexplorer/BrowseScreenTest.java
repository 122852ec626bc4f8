/*
 * Checks the browse screen at two levels: inflating page_browse and bar_top alone to assert the
 * ids and view types that code looks up, and starting the browser to open the drawer with an edge
 * swipe and tap a bookmark in it. swipe sends one gesture as a timed series of touch events to the
 * decor view. frames() draws the decor view into an offscreen bitmap every 50 ms between looper
 * runs so drawing-driven animation moves on, and the assertions on the drawer, toggle and title
 * follow those frames.
 */
package com.android.mifileexplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.mifileexplorer.activities.BrowseActivity;
import com.android.mifileexplorer.fileops.LocationType;
import com.android.miwidgets.MiDraggableListView;
import com.android.miwidgets.MiDrawer;
import com.android.miwidgets.MiDrawerToggle;
import com.android.miwidgets.MiPager;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The browser's screen: its layout and its drawer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-mdpi")
public class BrowseScreenTest {
	@Test
	public void browseLayoutHoldsTheViewsTheControllersLookUp() {
		LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());
		// Inflated without a parent, so no activity is needed for the layout checks.
		View page = inflater.inflate(R.layout.page_browse, null);
		ViewGroup topBar = (ViewGroup) page.findViewById(R.id.top_bar);
		assertTrue(page.findViewById(R.id.bottom_bar) instanceof ViewGroup);
		assertTrue(page.findViewById(R.id.pager) instanceof MiPager);
		View left = ((MiDrawer) page.findViewById(R.id.drawer)).findViewById(R.id.drawer_left);
		assertTrue(left.findViewById(R.id.drawer_list) instanceof MiDraggableListView);
		assertTrue(left.findViewById(R.id.lock_bookmarks) instanceof ImageView);
		assertTrue(left.findViewById(R.id.new_storage) instanceof TextView);
		// BarController.inflateTopBar; onDrawerSlide takes the toggle as the bar's first child.
		inflater.inflate(R.layout.bar_top, topBar);
		// Identity, not just type: the bar's first child must be the very view with id bookmarks.
		assertTrue(topBar.getChildAt(0) == topBar.findViewById(R.id.bookmarks) && topBar.getChildAt(0) instanceof MiDrawerToggle);
		assertTrue(topBar.findViewById(R.id.navigation).findViewById(R.id.nav_path) instanceof TextView);
		assertTrue(topBar.findViewById(R.id.buttons) instanceof ViewGroup);
	}

	private static BrowseActivity startBrowser() throws Exception {
		return Host.startBrowser();
	}

	/** A finger's way through these x, 40 ms apart. */
	private static void swipe(Activity activity, float y, float... xs) {
		View window = activity.getWindow().getDecorView();
		// Every event shares this down time; event i is stamped 40·i ms after it, so seven x
		// values give DOWN at x 5, MOVEs through 280 and UP at 300 over 240 ms.
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i < xs.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Each event goes back to the pool after dispatch, as obtain takes it from there.
			MotionEvent event = MotionEvent.obtain(down, down + 40 * i, action, xs[i], y, 0);
			window.dispatchTouchEvent(event);
			event.recycle();
		}
	}

	/** Draws frames of the window, as the display does, running the looper between them. */
	private static void frames(Activity activity, long millis) throws InterruptedException {
		View window = activity.getWindow().getDecorView();
		// The bitmap matches the window's size; an unlaid window of width or height 0 makes
		// createBitmap throw.
		Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
		// 800 ms gives 16 drawn frames.
		for (long t = 0; t < millis; t += 50) {
			Host.settle(50);
			window.draw(canvas);
		}
	}

	@Test
	public void edgeSwipeOpensTheDrawerAndABookmarkTappedThereIsOpened() throws Exception {
		File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
		dcim.mkdirs();
		BrowseActivity activity = startBrowser();
		MiDrawer drawer = (MiDrawer) activity.findViewById(R.id.drawer);
		MiDrawerToggle toggle = (MiDrawerToggle) activity.findViewById(R.id.bookmarks);
		TextView title = (TextView) activity.findViewById(R.id.nav_path);
		String volume = title.getText().toString();
		// Added before the drawer opens; the tap later goes to row 0, which must be this bookmark.
		AppImpl.bookmarks.addEntry(LocationType.BOOKMARK.ordinal(), dcim.getPath(), "Camera", "", "", "");
		int[] at = new int[2];
		drawer.getLocationInWindow(at);
		// y is the vertical middle of the drawer in window coordinates; x runs from 5 px at the
		// left edge to 300.
		swipe(activity, at[1] + drawer.getHeight() / 2, 5, 20, 60, 120, 200, 280, 300);
		frames(activity, 800);
		assertTrue(drawer.isOpened());
		assertEquals(activity.getString(R.string.bookmarks), title.getText().toString());
		// Toggle position 1 means fully open.
		assertEquals(1f, toggle.getPosition(), 0f);
		ListView bookmarks = (ListView) activity.findViewById(R.id.drawer_list);
		// getChildAt needs laid-out rows, which the drawn frames provide.
		bookmarks.performItemClick(bookmarks.getChildAt(0), 0, 0);
		frames(activity, 1500);
		assertTrue(drawer.isClosed());
		// The title names the root by the volume text read at start, so DCIM shows as that text
		// plus "/DCIM".
		assertEquals(volume + "/DCIM", title.getText().toString());
		// The tab takes input again once the drawer is closed.
		assertTrue(activity.getCurrentTab().isEnabled());
	}
}
