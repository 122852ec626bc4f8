/*
 * Runs on the Timer's background thread once a second and only posts a CountdownTick, so view
 * updates happen on the Handler's thread.
 */
package com.android.mifileexplorer.dialog;

import android.os.Handler;

import java.util.TimerTask;

class CountdownTask extends TimerTask {

    final FileExistsDialog dialog;
    final Handler handler;

    CountdownTask(FileExistsDialog fedialog, Handler handler) {
        this.dialog = fedialog;
        this.handler = handler;
    }

    public void run() {
        handler.post(new CountdownTick(this));
    }

}
