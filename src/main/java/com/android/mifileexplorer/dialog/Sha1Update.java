/*
 * Carries a SHA-1 result onto the handler thread and hands it to showSha1.
 */
package com.android.mifileexplorer.dialog;

class Sha1Update implements Runnable {

    final String sha1;
    final Sha1Task task;

    Sha1Update(Sha1Task sha1task, String s) {
        task = sha1task;
        sha1 = s;
    }

    public void run() {
        task.dialog.showSha1(sha1);
    }

}
