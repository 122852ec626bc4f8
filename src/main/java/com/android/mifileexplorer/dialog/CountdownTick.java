/*
 * Runs one countdown step on the dialog's Handler thread: it shows the seconds left as a subtitle,
 * such as "(29s)", or at zero fakes a row click and cancels the TimerTask.
 */
package com.android.mifileexplorer.dialog;

import android.view.View;

class CountdownTick implements Runnable {

    final CountdownTask task;

    CountdownTick(CountdownTask countdowntask) {
        this.task = countdowntask;
    }

    public void run() {
        task.dialog.countdown--;
        if (task.dialog.countdown > 0) {
            task.dialog.setTitleAndSubtitle(com.android.mifileexplorer.fileops.AppStrings.getPlainString(com.android.mifileexplorer.R.string.file_exists), "(" + task.dialog.countdown + "s)");
        } else {
            View view = new View(task.dialog.getContext());
            // A bare View carrying a row id is enough, since onClick reads only the id: keep both
            // when that row is visible, skip otherwise.
            view.setId(task.dialog.keepBothRow.getVisibility() == View.VISIBLE ? com.android.mifileexplorer.R.id.keep_both : com.android.mifileexplorer.R.id.skip);
            task.dialog.onClick(view);
            task.cancel();
        }
    }

}
