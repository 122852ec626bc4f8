package com.android.mifileexplorer;

/**
 * Reloads the current path after package changes.
 */
class ReloadRunnable implements Runnable {
    final InstallStateRunnable task;

    ReloadRunnable(InstallStateRunnable installStateRunnable) {
        this.task = installStateRunnable;
    }

    @Override
    public void run() {
        this.task.owner.reloadPath((String) null);
    }
}
