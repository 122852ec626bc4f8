package com.android.mifileexplorer.services;

import android.util.Log;

import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A ThreadPoolExecutor for the operation service that drops each task from the service's
 * pending set as soon as it starts running.
 */
final class OperationExecutor extends ThreadPoolExecutor {
    final OperationService service;

    public OperationExecutor(OperationService service) {
        // Core and maximum size are both maxThreads and the queue is unbounded, so the pool never
        // grows and tasks queue instead of being rejected.
        super(service.maxThreads, service.maxThreads, 1, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadPoolExecutor.CallerRunsPolicy());
        this.service = service;
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);
    }

    /*
     * Remove the task from the pending set before it runs.
     */
    @Override
    protected void beforeExecute(Thread t, Runnable r) {
        super.beforeExecute(t, r);
        // Only tasks wrapped as Futures, as submit() does, can match entries in pendingFutures.
        if (r instanceof Future<?>) {
            this.service.pendingFutures.remove(r);
        } else
            Log.e(OperationService.TAG2, "Runnable is not instance of Future");
    }
}
