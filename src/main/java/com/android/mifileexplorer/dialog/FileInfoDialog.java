/*
 * Shows a property table for one item and fills in the slow values in the background. The
 * constructor writes the item's own values or hides rows that don't apply, then starts worker
 * threads: FolderSizeTask for folders, and Md5Task and Sha1Task for files whose hashes aren't
 * already stored on the item. The hash workers post their results back through handler to showMd5
 * and showSha1, and the SHA-1 worker waits on lock until the MD5 worker is done.
 * InfoDismissListener interrupts any worker still running when the dialog closes.
 */
package com.android.mifileexplorer.dialog;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.mifileexplorer.FileItem;
import com.android.mifileexplorer.R;
import com.android.mifileexplorer.fileops.AppStrings;
import com.android.mifileexplorer.fileops.SkinResources;
import com.android.mifileexplorer.settings.PathUtils;

public class FileInfoDialog extends BaseDialog
        implements View.OnClickListener {

    /**
     * Created on the constructing thread, so worker posts run there; the dialog must be built on a
     * Looper thread, normally the UI thread.
     */
    final Handler handler = new Handler();
    /**
     * Shared by all instances: show() is ignored while another info dialog is open.
     */
    private static boolean showing;

    Point screenSize;
    /**
     * The worker threads are package-visible so InfoDismissListener and Sha1Task can reach them;
     * Sha1Task treats a null md5Thread as no MD5 worker to wait for.
     */
    Thread sizeThread;
    Thread md5Thread;
    Thread sha1Thread;
    long startTime;
    FileItem file;
    /**
     * The MD5 task sets md5Done and notifies on this lock when it finishes. The SHA-1 task waits on
     * it and reads the file afterwards rather than at the same time.
     */
    final Object lock = new Object();
    /**
     * Guarded by lock; Md5Task sets it once and nothing resets it.
     */
    boolean md5Done;
    private TextView md5View;
    private TextView sha1View;
    /**
     * These are the targets for the folder-size worker. containsView is assigned only for real
     * folders and stays null otherwise.
     */
    TextView sizeView;
    TextView containsView;

    public FileInfoDialog(Context context, FileItem file2, String text) {
        super(context, true);
        setContentView(R.layout.dialog_info);
        setTitleWithIcon(file2.getPath(), 0);
        setTitleAndTimestamp(file2);
        file = file2;

        String computing = AppStrings.getPlainString(R.string.computing);
        int color = SkinResources.getColorProperty("dialog_secondary_text");

        TableLayout table = (TableLayout) findViewById(R.id.info_table);
        int size = table.getChildCount();
        // Only the second cell of each TableRow, the value, gets the secondary color; other
        // children and rows with a single cell are skipped.
        for (int i = 0; i < size; i++) {
            View row = table.getChildAt(i);
            if ((row instanceof TableRow)) {
                TextView value = (TextView) ((TableRow) row).getChildAt(1);
                if (value != null)
                    value.setTextColor(color);
            }
        }

        // size
        sizeView = (TextView) findViewById(R.id.info_size);
        // A folder with a non-empty alias gets no size rows and no size thread.
        if (file.isDirectory() && file.getAlias().length() > 0) {
            // shortcut to dir
            findViewById(R.id.info_sizeRow).setVisibility(View.GONE);
            findViewById(R.id.info_containsRow).setVisibility(View.GONE);
        } else if (file.isDirectory()) {
            containsView = (TextView) findViewById(R.id.info_contains);
            // The placeholder stays until the size worker reports.
            sizeView.setText(computing);
            startSizeComputation(file);
        } else {
            // A file shows its value at once through formatSize below.
            sizeView.setText(formatSize(file.getModified()));
            findViewById(R.id.info_containsRow).setVisibility(View.GONE);
        }

        TextView locationText = ((TextView) findViewById(R.id.info_location));
        locationText.setTextColor(SkinResources.getLinkTextColors());
        locationText.setText(text);
        locationText.setOnClickListener(new CopyTextClickListener(this, locationText));

        TextView modifiedText = (TextView) findViewById(R.id.info_modified);
        modifiedText.setText(PathUtils.formatDateTime(file.getSize(), true));

        // An empty display name means there is no permission string, so the read and write flags
        // are shown instead. Otherwise characters 1 to 9 of the display name are shown, dropping
        // the first, so the name must hold at least 10 characters.
        if (TextUtils.isEmpty(file.getDisplayName())) {
            ((TextView) findViewById(R.id.info_canread))
                    .setText(AppStrings.getPlainString(file.isReadable() ? R.string.yes : R.string.no));
            ((TextView) findViewById(R.id.info_can_write))
                    .setText(AppStrings.getPlainString(file.isWritable() ? R.string.yes : R.string.no));
            // no permission string -> hide the permission row
            findViewById(R.id.info_permRow).setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(R.id.info_permission))
                    .setText(file.getDisplayName().substring(1, 10));
            // permission string available -> hide the single flag rows
            findViewById(R.id.info_canreadRow).setVisibility(View.GONE);
            findViewById(R.id.info_can_writeRow).setVisibility(View.GONE);
            findViewById(R.id.info_ishiddenRow).setVisibility(View.GONE);
        }

        // These length checks mean getAlias, getSubtitle and getDescription must not return null
        // here.
        if (file.getAlias().length() <= 0)
            findViewById(R.id.info_linkToRow).setVisibility(View.GONE);
        else
            ((TextView) findViewById(R.id.info_linkTo)).setText(file.getAlias());

        if (file.getSubtitle().length() <= 0)
            findViewById(R.id.info_ownerRow).setVisibility(View.GONE);
        else
            ((TextView) findViewById(R.id.info_owner)).setText(file.getSubtitle());

        if (file.getDescription().length() <= 0)
            findViewById(R.id.info_groupRow).setVisibility(View.GONE);
        else
            ((TextView) findViewById(R.id.info_group)).setText(file.getDescription());

        ((TextView) findViewById(R.id.info_ishidden))
                .setText(AppStrings.getPlainString(file.isHidden() ? R.string.yes : R.string.no));

        // Hashes apply only to non-folders; for folders both hash rows are hidden.
        if (!file.isDirectory()) {
            md5View = (TextView) findViewById(R.id.info_md5);
            md5View.setTextColor(SkinResources.getLinkTextColors());
            // A value already on the item, from getPermissions, is shown as it is and no worker
            // starts; md5View then gets no copy or compare listeners, since only showMd5 adds
            // them.
            if (!TextUtils.isEmpty(file.getPermissions()))
                md5View.setText(file.getPermissions());
            else {
                md5View.setText(computing);
                // MD5 starts before SHA-1, so md5Thread is already set when Sha1Task checks it.
                startMd5Computation();
            }
            sha1View = (TextView) findViewById(R.id.info_sha1);
            sha1View.setTextColor(SkinResources.getLinkTextColors());
            // SHA-1 follows the same rule, using getMimeType.
            if (!TextUtils.isEmpty(file.getMimeType()))
                sha1View.setText(file.getMimeType());
            else {
                sha1View.setText(computing);
                startSha1Computation();
            }
        } else {
            findViewById(R.id.info_md5Row).setVisibility(View.GONE);
            findViewById(R.id.info_sha1Row).setVisibility(View.GONE);
        }

        findViewById(R.id.info_extra_row).setVisibility(View.GONE);

        setViewText(R.id.file_info_location,
                AppStrings.getPlainString(R.string.path) + ":");
        setViewText(R.id.file_info_size,
                AppStrings.getPlainString(R.string.size) + ":");
        setViewText(R.id.file_info_contains,
                AppStrings.getPlainString(R.string.contains) + ":");
        setViewText(R.id.file_info_modified,
                AppStrings.getPlainString(R.string.modified) + ":");
        setViewText(R.id.file_info_hidden,
                AppStrings.getPlainString(R.string.hidden) + ":");
        setViewText(R.id.file_info_can_read,
                AppStrings.getPlainString(R.string.can_read) + ":");
        setViewText(R.id.file_info_can_write,
                AppStrings.getPlainString(R.string.can_write) + ":");
        setViewText(R.id.file_info_owner,
                AppStrings.getPlainString(R.string.owner) + ":");
        setViewText(R.id.file_info_group,
                AppStrings.getPlainString(R.string.group) + ":");
        setViewText(R.id.file_info_permission,
                AppStrings.getPlainString(R.string.permission) + ":");
        setViewText(R.id.file_info_linkTo,
                AppStrings.getPlainString(R.string.linkTo) + ":");
        setViewText(R.id.file_info_md5,
                AppStrings.getPlainString(R.string.md5) + ":");
        setViewText(R.id.file_info_sha1,
                AppStrings.getPlainString(R.string.sha1) + ":");
        setCancelVisible(false);

        // Closing the dialog by any route that dismisses it interrupts the workers.
        setOnDismissListener(new InfoDismissListener(this));
    }

    /**
     * The exact byte count is always shown, and from 1024 up it goes in brackets after
     * PathUtils.formatSize. Example: 500 gives "500 B", and 2048 gives formatSize(2048) + " (2048
     * B)".
     */
    String formatSize(long size) {
        String sizeB = size + " B";
        if (size >= 1024)
            sizeB = PathUtils.formatSize(size) + " (" + sizeB + ")";
        return sizeB;
    }

    /**
     * Runs on the handler thread: a tap copies the hash, and a long tap compares it with the
     * clipboard.
     */
    void showMd5(String content) {
        md5View.setText(content);
        md5View.setOnClickListener(new Md5CopyClickListener(this, content));
        md5View.setOnLongClickListener(new HashCompareLongClickListener(this, content));
    }

    private void startSizeComputation(FileItem file) {
        // Interrupts and drops any earlier worker before starting a fresh one; the constructor
        // calls this once, while the field is still null.
        if (sizeThread != null) {
            if (!sizeThread.isInterrupted())
                sizeThread.interrupt();
            sizeThread = null;
        }

        sizeThread = new Thread(new FolderSizeTask(this, file));
        sizeThread.start();
    }

    private void startMd5Computation() {

        // Same restart pattern as startSizeComputation.
        if (md5Thread != null) {
            if (!md5Thread.isInterrupted())
                md5Thread.interrupt();
            md5Thread = null;
        }

        md5Thread = new Thread(new Md5Task(this));
        md5Thread.start();
    }

    /**
     * The long tap here uses HashLongClickListener, not the compare listener used for MD5.
     */
    void showSha1(String sha1) {
        sha1View.setText(sha1);
        sha1View.setOnClickListener(new Sha1CopyClickListener(this, sha1));
        sha1View.setOnLongClickListener(new HashLongClickListener(this, sha1));
    }

    private void startSha1Computation() {
        // Same restart pattern as startSizeComputation.
        if (sha1Thread != null) {
            if (!sha1Thread.isInterrupted())
                sha1Thread.interrupt();
            sha1Thread = null;
        }

        sha1Thread = new Thread(new Sha1Task(this));
        sha1Thread.start();
    }

    @Override
    public void dismiss() {
        // Clears the shared flag so the next info dialog can show.
        showing = false;
        super.dismiss();
    }

    @Override
    public void show() {
        if (!showing) {
            showing = true;
            super.show();
        }
    }

}
