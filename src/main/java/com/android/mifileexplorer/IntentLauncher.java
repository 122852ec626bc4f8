/*
 * Opens and shares files through Android intents. openFile opens straight away, on the calling
 * thread, a file whose symlink flag is set and whose path is neither virtual nor restricted, or an
 * audio/video file; other files go to an OpenFileTask thread that shows a progress dialog while
 * the file is downloaded. openFileInBackground turns the item into a Uri, then either posts an
 * open-as step or builds a VIEW intent. launchFile sends that intent to the remembered default
 * app, to the one matching app, or to a chooser dialog. The static dialog and cancelled fields are
 * shared with the progress runnables.
 */
package com.android.mifileexplorer;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;

import com.android.http.server.FileServer;
import com.android.mifileexplorer.archive.FileSystemRegistry;
import com.android.mifileexplorer.dialog.BaseDialog;
import com.android.mifileexplorer.dialog.ListItem;
import com.android.mifileexplorer.dialog.MessageDialog;
import com.android.mifileexplorer.dialog.OperationProgressDialog;
import com.android.mifileexplorer.fileops.AppStrings;
import com.android.mifileexplorer.fileops.MediaCategory;
import com.android.mifileexplorer.fileops.PackageUtils;
import com.android.mifileexplorer.settings.PathUtils;
import com.android.util.HashUtils;
import com.android.util.UriUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class IntentLauncher {
    /**
     * Progress dialog of the current open; while it is showing, openFile returns without doing
     * anything.
     */
    static OperationProgressDialog dialog;
    /**
     * OpenFileTask clears this before each background open. If it is true once the download
     * returns, openFileInBackground stops without opening.
     */
    static boolean cancelled;

    private static String mimeTypeOf(String ext) {
        if (!TextUtils.isEmpty(ext)) {
            String type = HashUtils.getMimeType(ext);
            if (!TextUtils.isEmpty(type)) {
                return type;
            }
        }
        return "*/*";
    }

    public static void openFile(Activity activity, FileItem file, boolean remember, boolean chooser) {
        if (dialog == null || !dialog.isShowing()) {
            // Uses the same test as openFileInBackground for files that need no download, so no
            // progress dialog or extra thread is needed.
            boolean local = (file.symlink && !PathUtils.isVirtualPath(file.getPath2()) && !PathUtils.isRestrictedPath(file.getPath2())) || isMediaType(file.fileType);
            if (local) {
                openFileInBackground(activity, file, remember, chooser);
            } else {
                new Thread(new OpenFileTask(activity, file, remember, chooser)).start();
            }
        }
    }

    /**
     * Builds one SEND intent, or SEND_MULTIPLE when there are several Uris. Local directories are
     * skipped, local paths become file Uris, and other paths are parsed. Every Uri is also listed
     * in EXTRA_TEXT, one per line. Any exception, including an empty result, ends in a failed
     * toast.
     */
    public static void shareFiles(Set files, Activity activity) {
        try {
            ArrayList arrayList = new ArrayList();
            String content = "";
            FileItem last = null;
            for (Object file : files) {
                FileItem item = (FileItem) file;
                boolean local = PathUtils.isLocalPath(item.getDisplayPath());
                if (!local || !item.isDirectory()) {
                    Uri uri = local ? Uri.fromFile(new File(item.getDisplayPath())) : UriUtils.parse(item.getDisplayPath());
                    content = content + uri.toString() + "\n";
                    arrayList.add(uri);
                    last = item;
                }
            }
            // Nothing shareable, e.g. a set holding only local folders, so this throws to reach
            // the failed toast.
            if (arrayList.size() <= 0) {
                throw new Exception();
            }
            assert last != null;
            boolean multiple = arrayList.size() > 1;
            Intent intent = new Intent(multiple ? "android.intent.action.SEND_MULTIPLE" : "android.intent.action.SEND");
            intent.putExtra("android.intent.extra.TEXT", content);
            if (multiple) {
                intent.setType("*/*");
                intent.putParcelableArrayListExtra("android.intent.extra.STREAM", arrayList);
            } else {
                if (last.symlink) {
                    intent.setType(mimeTypeOf(last.extension));
                } else {
                    intent.setType("*/*");
                }
                intent.putExtra("android.intent.extra.STREAM", (Parcelable) arrayList.get(0));
            }
            // The Bluetooth share activity is looked up directly and offered as a fallback entry,
            // so it can be listed even if the query doesn't return it. If the lookup fails, it is
            // simply left out.
            ResolveInfo resolveInfo = null;
            try {
                ActivityInfo activityInfo = AppImpl.getPkgManager().getActivityInfo(new ComponentName("com.android.bluetooth", "com.android.bluetooth.opp.BluetoothOppLauncherActivity"), 0);
                if (activityInfo != null) {
                    resolveInfo = new ResolveInfo();
                    resolveInfo.activityInfo = activityInfo;
                }
            } catch (Exception e) {
            }
            showChooser(activity, intent, null, null, null, resolveInfo, R.string.share);
        } catch (Exception e2) {
            PathUtils.showToast(activity, Integer.valueOf(R.string.failed));
        }
    }

    private static boolean isMediaType(MediaCategory category) {
        return category == MediaCategory.AUDIO || category == MediaCategory.VIDEO;
    }

    static void showToast(Activity activity, long duration) {
        activity.runOnUiThread(new ProgressUpdateRunnable(duration));
    }

    /**
     * Starts the given intent, showing an error toast if no activity is found.
     */
    static void startIntent(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            PathUtils.showToast((Object) AppStrings.getPlainString(R.string.failed));
        }
    }

    /**
     * Lists every activity that matches the intent, each ListItem carrying its ResolveInfo. The
     * fallback goes to the top only if no listed entry is the Bluetooth activity. With a file, the
     * dialog also gets a remember checkbox and an open-as button; without one, the OK button is
     * hidden.
     */
    static void showChooser(Activity activity, Intent intent, FileItem file, Uri fileUri, String realPath, ResolveInfo fallback, int titleResId) {
        ArrayList<ListItem> entries = new ArrayList<>();
        boolean foundBluetooth = false;

        for (ResolveInfo resolveInfo : (List<ResolveInfo>) PackageUtils.queryActivities(intent, 0)) {
            if (!foundBluetooth && resolveInfo.activityInfo != null && "com.android.bluetooth.opp.BluetoothOppLauncherActivity".equals(resolveInfo.activityInfo.name)) {
                foundBluetooth = true;
            }
            entries.add(new ListItem(0, null, null, null, new Object[]{resolveInfo}, 0));
        }

        if (!foundBluetooth && fallback != null) {
            entries.add(0, new ListItem(0, null, null, null, new Object[]{fallback}, 0));
        }

        // The no-item message shows only when the list is empty.
        String emptyText = entries.size() > 0 ? "" : AppStrings.getPlainString(R.string.no_item);
        BaseDialog dialog = new MessageDialog(activity, AppStrings.getPlainString(titleResId), emptyText)
                .setItems(entries.toArray(new ListItem[entries.size()]), new AppChooserListener(entries, activity, file, intent));

        if (file != null) {
            dialog.addCheckBox(R.string.remember, false, null);
            dialog.setOkListener(new DialogDismissClickListener(dialog, activity, fileUri, realPath))
                    .setOkText(AppStrings.getPlainString(R.string.open_as) + "...");
        } else {
            dialog.setOkVisible(false);
        }
        dialog.show();
    }

    /**
     * Unless chooser is set, a remembered default app for the extension is targeted by package and
     * class and started if it still resolves. With no remembered app, the intent starts directly
     * only when exactly one activity matches. Every other case, e.g. two matching viewers, falls
     * through to the chooser.
     */
    static void launchFile(Activity activity, Intent intent, FileItem file, boolean chooser, Uri fileUri, String realPath) {
        boolean resolved = false;
        if (!chooser) {
            String[] bookmark = AppImpl.bookmarks.getDefaultApp(file.extension);
            if (bookmark == null) {
                List activities = PackageUtils.queryActivities(intent, 65536);
                if (activities.size() == 1) {
                    resolved = true;
                }
            } else {
                intent.setClassName(bookmark[0], bookmark[1]);
                List activities = PackageUtils.queryActivities(intent, 0);
                if (activities.size() > 0) {
                    resolved = true;
                }
            }
        }
        if (resolved) {
            startIntent(activity, intent);
        } else {
            showChooser(activity, intent, file, fileUri, realPath, null, R.string.open_with);
        }
    }

    /**
     * Offers six open-as choices with ids 0 to 5, the last being choose app. OpenWithListener
     * receives the picked row along with the Uri, the real path and this dialog.
     */
    static void showOpenAsDialog(Activity activity, Uri fileUri, String realPath) {
        ArrayList<ListItem> entries = new ArrayList<>();
        entries.add(new ListItem(0, null, AppStrings.getPlainString(R.string.text)));
        entries.add(new ListItem(1, null, AppStrings.getPlainString(R.string.audio)));
        entries.add(new ListItem(2, null, AppStrings.getPlainString(R.string.video)));
        entries.add(new ListItem(3, null, AppStrings.getPlainString(R.string.image)));
        entries.add(new ListItem(4, null, AppStrings.getPlainString(R.string.archive)));
        entries.add(new ListItem(5, null, AppStrings.getPlainString(R.string.choose_app) + "..."));

        MessageDialog dialog = new MessageDialog(activity, AppStrings.getPlainString(R.string.open_as), null);
        dialog.setItems(entries.toArray(new ListItem[entries.size()]), new OpenWithListener(fileUri, realPath, dialog, activity)).setOkVisible(false);
        dialog.show();
    }

    /**
     * May run off the UI thread: every UI step, including each error, is posted with
     * runOnUiThread.
     */
    public static void openFileInBackground(Activity activity, FileItem file, boolean remember, boolean chooser) {
        Uri fileUri;
        String realPath = file.getPath2();
        try {
            if (file.symlink && !PathUtils.isVirtualPath(file.getPath2()) && !PathUtils.isRestrictedPath(file.getPath2())) {
                String path = realPath;
                if (realPath.startsWith("/")) {
                    path = "file://" + realPath;
                }
                fileUri = UriUtils.parse(PathUtils.encodeUri(path));
            } else if (isMediaType(file.fileType)) {
                // Media is opened through a loopback HTTP URL built from the file path.
                // FileServer.getInstance is called with the file first.
                FileServer.getInstance(file);
                fileUri = UriUtils.parse(PathUtils.encodeUri("http://127.0.0.1:8082/" + file.getPath()));
            } else {
                // Other files are first downloaded to a local copy, with progress reported through
                // ProgressCallback3; a null result means the download failed.
                File raw = FileSystemRegistry.getRaw(realPath).downloadToFile(file, new ProgressCallback3(activity));
                if (cancelled) {
                    return;
                }
                if (raw == null) {
                    activity.runOnUiThread(new ShowOperationFailedRunnable(activity));
                    return;
                }
                fileUri = Uri.fromFile(raw);
            }
            if (chooser) {
                activity.runOnUiThread(new OpenFileRunnable(activity, fileUri, realPath));
                return;
            }
            String mimeType = mimeTypeOf(file.extension);
            // An unknown type can't target a viewer, so it goes down the same open-as path as a
            // forced chooser.
            boolean openResolvable = !mimeType.equals("*/*");
            if (!openResolvable) {
                activity.runOnUiThread(new OpenFileRunnable(activity, fileUri, realPath));
                return;
            }
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setDataAndType(fileUri, mimeType);
            intent.putExtra("realPath", realPath);
            // APK files get a different flag set from all other files.
            if (realPath.endsWith(".apk")) {
                intent.setFlags(603979776);
            } else {
                intent.setFlags(268435456);
            }
            // Starting happens on the UI thread, where remember, the Uri and the real path are
            // passed on for the launch.
            activity.runOnUiThread(new StartOperationRunnable(activity, intent, file, remember, fileUri, realPath));
        } catch (Exception e2) {
            // Interruption (thrown undeclared by downloadToFile) shows a cancel message, not an error.
            activity.runOnUiThread(e2 instanceof InterruptedException ? new ShowOperationCanceledRunnable(activity)
                    : new ShowErrorRunnable(activity, e2));
        }
    }
}
