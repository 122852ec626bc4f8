package com.android.util;

/**
 * A worker thread whose cancel sticks: once interrupt() was called, isInterrupted() stays true
 * even after the thread's interrupted flag was cleared (for example by a caught
 * InterruptedException), so the job can check it at every step.
 */
public class CancellableTask extends Thread {
	private volatile boolean cancelled;

	public CancellableTask(Runnable runnable) {
		super(runnable);
	}

	public CancellableTask(ThreadGroup group, Runnable runnable, String name) {
		super(group, runnable, name);
	}

	/** The running CancellableTask, or null when the current thread is not one. */
	public static CancellableTask currentTask() {
		Thread thread = Thread.currentThread();
		return thread instanceof CancellableTask ? (CancellableTask) thread : null;
	}

	@Override
	public void interrupt() {
		cancelled = true;
		super.interrupt();
	}

	@Override
	public boolean isInterrupted() {
		return cancelled || super.isInterrupted();
	}
}
