/*
 * When the dialog is dismissed, interrupts each FileInfoDialog worker still referenced and clears
 * its field. A Sha1Task waiting on the lock returns on interrupt without posting a result.
 */
package com.android.mifileexplorer.dialog;

import android.content.DialogInterface;

class InfoDismissListener implements DialogInterface.OnDismissListener {

    final FileInfoDialog dialog;

    InfoDismissListener(FileInfoDialog fileinfodialog) {
        dialog = fileinfodialog;
    }

    public void onDismiss(DialogInterface dialoginterface) {
        if (dialog.md5Thread != null) {
            dialog.md5Thread.interrupt();
            dialog.md5Thread = null;
        }
        if (dialog.sha1Thread != null) {
            dialog.sha1Thread.interrupt();
            dialog.sha1Thread = null;
        }
        if (dialog.sizeThread != null) {
            dialog.sizeThread.interrupt();
            dialog.sizeThread = null;
        }
    }

}
