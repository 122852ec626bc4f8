/*
 * Asks how to resolve a name clash between two items during a copy or move, offering overwrite,
 * resume, skip and keep-both rows plus a remember checkbox. The caller constructs it, calls
 * bindFiles to fill in both items and hide rows that don't apply, sets a ChoiceListener, then
 * shows it. A per-second Timer drives CountdownTask and CountdownTick, which update the title and,
 * when the count runs out, pick a choice through onClick as if a row were tapped. onClick reports
 * one ConflictAction to the listener, and dismiss stops the timer.
 */
package com.android.mifileexplorer.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.android.mifileexplorer.FileItem;
import com.android.mifileexplorer.R;
import com.android.mifileexplorer.fileops.AppStrings;
import com.android.mifileexplorer.fileops.ConflictAction;
import com.android.mifileexplorer.fileops.FileIconCache;
import com.android.mifileexplorer.fileops.OperationType;
import com.android.mifileexplorer.fileops.SkinResources;
import com.android.mifileexplorer.settings.PathUtils;
import com.android.miwidgets.MiImageView;

import java.util.Timer;

public class FileExistsDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Shared by every instance: while one dialog is on screen, show() on any other does nothing
     * until dismiss() clears the flag.
     */
    private static boolean showing;
    /**
     * Cleared after the first report, so later clicks or a late countdown tick can't deliver a
     * second choice.
     */
    private ChoiceListener listener;

    private LinearLayout overwriteRow;
    private LinearLayout resumeRow;
    /**
     * Package-visible so CountdownTick can check whether keep-both is offered when it picks the
     * timeout choice.
     */
    LinearLayout keepBothRow;
    private CheckBox rememberCheck;
    private OperationType mode;
    /**
     * Seconds left before an automatic choice; CountdownTick decrements it on the Handler thread.
     */
    int countdown = 30;
    private Timer timer;


    public FileExistsDialog(Context context, OperationType mode) {
        super(context, false);

        setContentView(R.layout.dialog_file_exists);
        setTitleResWithIcon(R.string.file_exists, 0);
        this.mode = mode;

        setOkVisible(false);

        Drawable drawable = SkinResources.loadDrawable(R.drawable.dialog_list_divider, true);

        // Each row's divider is a child tagged "line" and gets the same skinned drawable.
        PathUtils.setBackground(((LinearLayout) findViewById(R.id.founded)).findViewWithTag("line"), drawable);

        overwriteRow = (LinearLayout) findViewById(R.id.overwrite);
        PathUtils.setBackground(overwriteRow, SkinResources.getHighlightBackground());

        overwriteRow.setOnClickListener(this);
        PathUtils.setBackground(overwriteRow.findViewWithTag("line"), drawable);

        resumeRow = (LinearLayout) findViewById(R.id.resume);
        PathUtils.setBackground(resumeRow, SkinResources.getHighlightBackground());
        resumeRow.setOnClickListener(this);
        PathUtils.setBackground(resumeRow.findViewWithTag("line"), drawable);

        // Skip is kept in a local because the shown code never hides this row, so nothing needs to
        // reach it later.
        LinearLayout skipRow = (LinearLayout) findViewById(R.id.skip);
        PathUtils.setBackground(skipRow, SkinResources.getHighlightBackground());
        skipRow.setOnClickListener(this);
        PathUtils.setBackground(skipRow.findViewWithTag("line"), drawable);

        keepBothRow = (LinearLayout) findViewById(R.id.keep_both);
        PathUtils.setBackground(keepBothRow, SkinResources.getHighlightBackground());
        keepBothRow.setOnClickListener(this);
        PathUtils.setBackground(keepBothRow.findViewWithTag("line"), drawable);

        rememberCheck = (CheckBox) findViewById(R.id.remember);
        rememberCheck.setButtonDrawable(SkinResources.getCheckBackground());
        rememberCheck.setText(AppStrings.getPlainString(R.string.remember));

        setViewTextRes(R.id.skip_text, R.string.skip);
        setViewTextRes(R.id.skip_desc_text, R.string.skip_desc);
        setViewTextRes(R.id.keep_both_text, R.string.keep_both);
        setViewTextRes(R.id.keep_both_desc_text, R.string.keep_both_desc);

        // The countdown starts here in the constructor, not in show(), so it runs from the moment
        // the dialog is built.
        startCountdown();
    }

    /**
     * Loads a thumbnail for f into the MiImageView with the given id, keyed by the item's path,
     * directory flag and extension.
     */
    private void setFileIcon(FileItem f, int resId) {
        MiImageView iconview = (MiImageView) findViewById(resId);
        String path = f.getPath2();
        FileIconCache.getInstance().loadThumbnail(iconview, path, f.isDirectory(), f.extension);
    }

    private void fillNewFileInfo(FileItem f1, String location1) {

        setViewText(R.id.name_new2, f1.getPath());
        setViewText(R.id.path_new2, location1);
        // For a directory the size row is hidden instead of being filled.
        if (f1.isDirectory())
            findViewById(R.id.size_new2).setVisibility(View.GONE);
        else
            setViewText(R.id.size_new2, PathUtils.formatSize(f1.getModified()));
        setFileIcon(f1, R.id.icon_new2);
    }

    private void fillExistingFileInfo(FileItem file, String location1) {

        setViewText(R.id.path_new, PathUtils.joinPath(location1, file.getPath()));
        // As in fillNewFileInfo, a directory hides its size row.
        if (file.isDirectory())
            findViewById(R.id.size_new).setVisibility(View.GONE);
        else
            setViewText(R.id.size_new, PathUtils.formatSize(file.getModified()));
    }

    /**
     * f is the existing item at location1 and f2 the incoming one at location2. Call before
     * show(), since it hides the rows that don't apply to this pair.
     */
    public void bindFiles(FileItem f, FileItem f2, String location1, String location2) {
        // f fills the "new2" views with location1, and f2 fills the other set with location2.
        fillNewFileInfo(f, location1);
        fillExistingFileInfo(f2, location2);

        // Every visibility change happens before any text is set, so the descriptions below are
        // written only for rows still shown.
        boolean sameLocation = f.getPath2().equals(f2.getPath2());
        boolean sameType = f.isDirectory() == f2.isDirectory();

        // Overwrite and resume need two items of the same kind at different paths. For example, a
        // folder clashing with a file hides both rows.
        if (!sameType || sameLocation) {
            overwriteRow.setVisibility(View.GONE);
            resumeRow.setVisibility(View.GONE);
        }
        // Resume needs two files where f's getModified() is smaller: values 100 and 250 keep the
        // row, while 250 and 250 hide it.
        if (f.isDirectory() || f2.isDirectory() || f.getModified() >= f2.getModified()) {
            resumeRow.setVisibility(View.GONE);
        }
        // The same path in a MOVE leaves only skip, and the countdown then also ends on skip.
        if (sameLocation) {
            if (mode == OperationType.MOVE)
                keepBothRow.setVisibility(View.GONE);
        }
        setViewTextRes(R.id.dialog_title, f.isDirectory() ? R.string.folder_exists
                : R.string.file_exists);
        // Folders merge and files replace, so the description follows f's type.
        if (overwriteRow.getVisibility() == View.VISIBLE)
            setViewTextRes(R.id.overwrite_descr,
                    f.isDirectory() ? R.string.merge_with : R.string.replace_with);
        if (resumeRow.getVisibility() == View.VISIBLE) {
            setViewTextRes(R.id.resume_text, R.string.resume);
            setViewTextRes(R.id.resume_desc_text, R.string.resume_desc);
        }
    }

    public void setListener(ChoiceListener listener) {
        this.listener = listener;
    }

    @Override
    public void dismiss() {
        // Without this, the Timer keeps posting ticks until the count reaches zero, even after the
        // dialog is gone.
        timer.cancel();
        showing = false;
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Any id not matched below falls back to SKIP; the ok button also counts as skip, and
        // cancel maps to NONE.
        ConflictAction choice = ConflictAction.SKIP;
        if (id == R.id.overwrite)
            choice = ConflictAction.OVERWRITE;
        else if (id == R.id.resume)
            choice = ConflictAction.RESUME;
        else if (id == R.id.ok || id == R.id.skip)
            choice = ConflictAction.SKIP;
        else if (id == R.id.keep_both)
            choice = ConflictAction.KEEP_BOTH;
        else if (id == R.id.cancel)
            choice = ConflictAction.NONE;

        if (listener != null) {
            // The remember flag is read at the moment of the click, including an automatic click
            // from the countdown.
            listener.onChoice(choice, rememberCheck.isChecked());
            listener = null;
        }
        // The view is then passed to BaseDialog.onClick whatever the choice.
        super.onClick(v);
    }

    @Override
    public void show() {
        if (!showing) {
            showing = true;
            super.show();
        }
    }

    private void startCountdown() {
        // The Handler binds to the constructing thread's Looper, so ticks run there; the dialog
        // must be built on a thread with a Looper, normally the UI thread.
        Handler handler = new Handler();
        // This is not a daemon timer. It keeps firing until dismiss() cancels it.
        timer = new Timer(false);
        // With zero delay the first tick runs at once, taking the count from 30 to 29; the 30th
        // tick, about 29 seconds later, reaches zero and picks a choice automatically.
        timer.schedule(new CountdownTask(this, handler), 0L, 1000);
    }


}
