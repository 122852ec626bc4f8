package com.android.mifileexplorer.fileops;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.mifileexplorer.AppImpl;
import com.android.mifileexplorer.Bookmark;
import com.android.mifileexplorer.settings.SortOrder;
import com.android.mifileexplorer.settings.ViewMode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Store of the bookmarks, the history, the open tabs and the per-folder view, sort and hidden
 * settings, all rows of the "locations" table told apart by their LocationType ordinal, and of the
 * default app per file extension (the "packages" table).
 */
public class Uuid extends SQLiteOpenHelper {
	private static final String LOCATIONS = "locations";
	private static final String PACKAGES = "packages";
	private static final String[] LOCATION_COLUMNS = {"_id", "type", "path", "name", "user", "pass", "props", "ord"};
	private static final String[] PACKAGE_COLUMNS = {"ext", "package", "class"};

	private final List<BookmarkListener> listeners = new CopyOnWriteArrayList<BookmarkListener>();

	public Uuid() {
		super(AppImpl.appContext, "bookmarks.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE locations (_id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER NOT NULL, "
				+ "path TEXT NOT NULL, name TEXT, user TEXT, pass TEXT, props TEXT, ord INTEGER NOT NULL DEFAULT 0)");
		db.execSQL("CREATE INDEX locations_path ON locations (path, type)");
		db.execSQL("CREATE TABLE packages (ext TEXT PRIMARY KEY, package TEXT NOT NULL, class TEXT NOT NULL)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only version 1 exists.
	}

	public void addListener(BookmarkListener listener) {
		listeners.add(listener);
	}

	private void fireChanged(int type) {
		LocationType category = LocationType.values()[type];
		for (BookmarkListener listener : listeners)
			listener.onBookmarksChanged(category);
	}

	/**
	 * Adds an entry after the others of its type and returns its id. Values of VIEW, SORT and
	 * HIDDEN entries are kept in props ("view=N", "sort=N\nsort_folders_first=b", "hidden=b").
	 */
	public synchronized int addEntry(int type, String path, String name, String user, String pass, String props) {
		SQLiteDatabase db = getWritableDatabase();
		int id = (int) db.insert(LOCATIONS, null, toValues(type, path, name, user, pass, props, nextOrder(db, type)));
		fireChanged(type);
		return id;
	}

	private static ContentValues toValues(int type, String path, String name, String user, String pass, String props, int order) {
		ContentValues values = new ContentValues();
		values.put("type", type);
		values.put("path", path);
		values.put("name", name);
		values.put("user", user);
		values.put("pass", pass);
		values.put("props", props);
		values.put("ord", order);
		return values;
	}

	private static int nextOrder(SQLiteDatabase db, int type) {
		Cursor c = db.rawQuery("SELECT MAX(ord) FROM locations WHERE type = ?", new String[]{String.valueOf(type)});
		try {
			// MAX of no rows is NULL, read as 0, so the first entry gets 1.
			return c.moveToFirst() ? c.getInt(0) + 1 : 1;
		} finally {
			c.close();
		}
	}

	/**
	 * Removes the entries of this type at this path; returns whether there was one.
	 */
	public synchronized boolean removeEntry(String path, int type) {
		int count = getWritableDatabase().delete(LOCATIONS, "path = ? AND type = ?",
				new String[]{path, String.valueOf(type)});
		if (count > 0)
			fireChanged(type);
		return count > 0;
	}

	/**
	 * Updates the bookmark's row, or inserts it when its id is 0 (not stored yet); returns its id.
	 */
	public synchronized int saveBookmark(Bookmark bookmark) {
		if (bookmark.getId() == 0)
			return addEntry(bookmark.getType(), bookmark.getUri().toString(), bookmark.getName(),
					bookmark.getUsername(), bookmark.getPassword(), bookmark.getRawProperties());
		ContentValues values = toValues(bookmark.getType(), bookmark.getUri().toString(), bookmark.getName(),
				bookmark.getUsername(), bookmark.getPassword(), bookmark.getRawProperties(), 0);
		// The place is changed only by swapBookmarkOrder.
		values.remove("ord");
		getWritableDatabase().update(LOCATIONS, values, "_id = ?", new String[]{String.valueOf(bookmark.getId())});
		fireChanged(bookmark.getType());
		return bookmark.getId();
	}

	/**
	 * Returns the newest entry of this type at this path, or null.
	 */
	public Bookmark findBookmark(String path, LocationType type) {
		if (path == null)
			return null;
		List<Bookmark> found = query("path = ? AND type = ?",
				new String[]{path, String.valueOf(type.ordinal())}, "_id DESC", "1");
		return found.isEmpty() ? null : found.get(0);
	}

	public boolean isBookmarked(String path, LocationType type) {
		return findBookmark(path, type) != null;
	}

	/**
	 * Returns the setting stored for the path: a ViewMode for VIEW, a SortOrder for SORT (its
	 * folders-first flag set from the entry) and a Boolean for HIDDEN. Without an entry it is the
	 * default view mode and sort order of the settings, and false.
	 */
	public Object getEntry(String path, LocationType type) {
		Bookmark entry = findBookmark(path, type);
		Properties props = entry != null ? entry.getProperties() : new Properties();
		switch (type) {
		case VIEW:
			String view = props.getProperty("view");
			return view != null ? ViewMode.values()[Integer.parseInt(view.trim())] : AppImpl.settings.getViewMode();
		case SORT:
			String sort = props.getProperty("sort");
			if (sort == null)
				return AppImpl.settings.getSortOrder();
			SortOrder order = SortOrder.values()[Integer.parseInt(sort.trim())];
			order.enabled = Boolean.parseBoolean(props.getProperty("sort_folders_first", "true").trim());
			return order;
		case HIDDEN:
			return Boolean.valueOf(Boolean.parseBoolean(props.getProperty("hidden", "false").trim()));
		default:
			return entry;
		}
	}

	/**
	 * Returns the bookmarks in their stored order.
	 */
	public Collection<Bookmark> getBookmarks() {
		return query("type = ?", new String[]{String.valueOf(LocationType.BOOKMARK.ordinal())}, "ord, _id", null);
	}

	/**
	 * Returns the stored history paths, oldest first.
	 */
	public Collection<String> getHistory() {
		return getPaths(LocationType.HISTORY);
	}

	/**
	 * Returns the stored tab paths in tab order.
	 */
	public Collection<String> getTabs() {
		return getPaths(LocationType.TAB);
	}

	private List<String> getPaths(LocationType type) {
		List<String> paths = new ArrayList<String>();
		Cursor c = getReadableDatabase().query(LOCATIONS, new String[]{"path"}, "type = ?",
				new String[]{String.valueOf(type.ordinal())}, null, null, "ord, _id");
		try {
			while (c.moveToNext())
				paths.add(c.getString(0));
		} finally {
			c.close();
		}
		return paths;
	}

	private List<Bookmark> query(String selection, String[] args, String orderBy, String limit) {
		List<Bookmark> result = new ArrayList<Bookmark>();
		Cursor c = getReadableDatabase().query(LOCATIONS, LOCATION_COLUMNS, selection, args, null, null, orderBy, limit);
		try {
			while (c.moveToNext())
				result.add(new Bookmark(c.getInt(0), c.getInt(1), c.getString(2), c.getString(3),
						c.getString(4), c.getString(5), c.getString(6), c.getInt(7)));
		} finally {
			c.close();
		}
		return result;
	}

	/**
	 * Replaces the entries of this type by the set's strings, in the set's order.
	 */
	public synchronized void putSet(int type, Set set) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			db.delete(LOCATIONS, "type = ?", new String[]{String.valueOf(type)});
			int order = 1;
			for (Object path : set)
				db.insert(LOCATIONS, null, toValues(type, (String) path, "", "", "", "", order++));
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		fireChanged(type);
	}

	public synchronized void clearLocation(int type) {
		getWritableDatabase().delete(LOCATIONS, "type = ?", new String[]{String.valueOf(type)});
		fireChanged(type);
	}

	/**
	 * Swaps the places of the bookmarks with these two orders.
	 */
	public synchronized void swapBookmarkOrder(int first, int second) {
		getWritableDatabase().execSQL("UPDATE locations SET ord = CASE ord WHEN ? THEN ? ELSE ? END WHERE type = ? AND ord IN (?, ?)",
				new Object[]{first, second, first, LocationType.BOOKMARK.ordinal(), first, second});
		fireChanged(LocationType.BOOKMARK.ordinal());
	}

	/**
	 * Removes every entry of a path that no longer exists, and of the paths below it.
	 */
	public synchronized void removePath(String path) {
		String below = path.endsWith("/") ? path : path + "/";
		int count = getWritableDatabase().delete(LOCATIONS, "path = ? OR substr(path, 1, ?) = ?",
				new String[]{path, String.valueOf(below.length()), below});
		if (count > 0)
			fireChanged(LocationType.BOOKMARK.ordinal());
	}

	/**
	 * Removes the bookmarks, or with all every entry of the store. A null db is this store's own.
	 */
	public synchronized void resetBookmarks(SQLiteDatabase db, boolean all) {
		if (db == null)
			db = getWritableDatabase();
		if (all)
			db.delete(LOCATIONS, null, null);
		else
			db.delete(LOCATIONS, "type = ?", new String[]{String.valueOf(LocationType.BOOKMARK.ordinal())});
		fireChanged(LocationType.BOOKMARK.ordinal());
	}

	public synchronized int delete(String table, String whereClause, String[] whereArgs) {
		return getWritableDatabase().delete(table, whereClause, whereArgs);
	}

	/**
	 * Returns {package, activity class} of the app chosen for the extension, or null.
	 */
	public String[] getDefaultApp(String extension) {
		Cursor c = getReadableDatabase().query(PACKAGES, PACKAGE_COLUMNS, "ext = ?", new String[]{extension},
				null, null, null);
		try {
			return c.moveToFirst() ? new String[]{c.getString(1), c.getString(2)} : null;
		} finally {
			c.close();
		}
	}

	public synchronized void saveDefaultApp(String extension, String packageName, String className) {
		ContentValues values = new ContentValues();
		values.put("ext", extension);
		values.put("package", packageName);
		values.put("class", className);
		getWritableDatabase().insertWithOnConflict(PACKAGES, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Returns both tables as {"locations": [rows], "packages": [rows]}, each row an object keyed
	 * by column name; importDb reads the same form.
	 */
	public JSONObject exportDb() throws JSONException {
		JSONObject json = new JSONObject();
		json.put(LOCATIONS, exportTable(LOCATIONS, LOCATION_COLUMNS));
		json.put(PACKAGES, exportTable(PACKAGES, PACKAGE_COLUMNS));
		return json;
	}

	private JSONArray exportTable(String table, String[] columns) throws JSONException {
		JSONArray rows = new JSONArray();
		Cursor c = getReadableDatabase().query(table, columns, null, null, null, null, null);
		try {
			while (c.moveToNext()) {
				JSONObject row = new JSONObject();
				for (int i = 0; i < columns.length; i++)
					row.put(columns[i], c.getString(i));
				rows.put(row);
			}
		} finally {
			c.close();
		}
		return rows;
	}

	/**
	 * Replaces the contents of the store by an export of exportDb. A null export changes nothing.
	 */
	public synchronized void importDb(JSONObject json) throws JSONException {
		if (json == null)
			return;
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			importTable(db, LOCATIONS, LOCATION_COLUMNS, json.optJSONArray(LOCATIONS));
			importTable(db, PACKAGES, PACKAGE_COLUMNS, json.optJSONArray(PACKAGES));
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		for (LocationType type : LocationType.values())
			fireChanged(type.ordinal());
	}

	private static void importTable(SQLiteDatabase db, String table, String[] columns, JSONArray rows) throws JSONException {
		db.delete(table, null, null);
		if (rows == null)
			return;
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.getJSONObject(i);
			ContentValues values = new ContentValues();
			for (String column : columns) {
				if (row.has(column))
					values.put(column, row.get(column).toString());
			}
			db.insert(table, null, values);
		}
	}
}
