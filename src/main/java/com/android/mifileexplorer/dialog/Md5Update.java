/*
 * Carries an MD5 result onto the handler thread and hands it to showMd5.
 */
package com.android.mifileexplorer.dialog;

class Md5Update implements Runnable {

    final String md5;
    final Md5Task task;

    Md5Update(Md5Task md5task, String s) {
        task = md5task;
        md5 = s;
    }

    public void run() {
        task.dialog.showMd5(md5);
    }

}
