/*
 * Keeps file-operation tasks (OperationTask) on a thread pool and mirrors each task in its own
 * status-bar notification. submitTask hands a task to an OperationExecutor, creating a new pool
 * when the old one has shut down, and records the task's Future. updateProgress builds the
 * progress notification on first use and reposts it as the percentage changes. Before Honeycomb,
 * that notification carries pause and stop buttons whose service intents come back through
 * onStartCommand to toggleTask and stopTask. File-exists and message notifications replace the
 * progress one under the task id, or under an offset id before Honeycomb.
 */
package com.android.mifileexplorer.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.android.util.UriUtils;
import com.android.mifileexplorer.AppImpl;
import com.android.mifileexplorer.FileItem;
import com.android.mifileexplorer.R;
import com.android.mifileexplorer.activities.BrowseActivity;
import com.android.mifileexplorer.dialog.OperationProgressDialog;
import com.android.mifileexplorer.fileops.AppStrings;
import com.android.mifileexplorer.fileops.OperationTask;
import com.android.mifileexplorer.fileops.SkinResources;
import com.android.mifileexplorer.settings.PathUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs file-operation tasks on a thread pool. A task's id is also its
 * notification id and PendingIntent request code.
 */
public class OperationService extends WakeLockService{
	
	static final String TAG2 = OperationService.class.getSimpleName();
	
	/**
	 * A ThreadLocal<Integer> whose starting value per thread comes from IdGenerator.
	 */
	public static final ThreadLocal<Integer> threadIdLocal = new IdGenerator();
    /**
     * Set in onCreate to three quarters of the processor count, rounded down, with a minimum of 2.
     */
    public int maxThreads;
    public boolean browserClosed;
    /**
     * Synchronized list searched by findTask when notification intents name a task id.
     */
    public final List tasks = Collections.synchronizedList(new ArrayList());
    private ThreadPoolExecutor executor;
    
    /**
     * Futures of submitted tasks; it is cleared whenever a new pool replaces the old one and
     * shrinks when stopTask removes a task.
     */
    final Set pendingFutures = Collections.synchronizedSet(new HashSet());
    public OperationProgressDialog listener;
    private IBinder binder;
    
    static final AtomicInteger threadCounter = new AtomicInteger(0);
    
    /**
     * Linear search that returns the first task whose id matches, or null when none does, for
     * example for the default id -1.
     */
    private OperationTask findTask(int threadId) {
        OperationTask task = null;
        for (Iterator it = tasks.iterator(); it.hasNext(); ) {
            OperationTask t = (OperationTask) it.next();
            if (t.id == threadId) {
                task = t;
                break;
            }
        }
        return task;
    }
    
    /**
     * Before Honeycomb, the pause/resume and stop buttons get service PendingIntents that use the
     * task id as request code, so each task has its own pair. FLAG_UPDATE_CURRENT refreshes the
     * thread_id extra. On later systems the pause button is hidden. The content intent opens
     * BrowseActivity once and then expires.
     */
    private void buildNotification(OperationTask task) {
        final  String contentText = task.resultMessage;
        task.notification =new Notification(R.drawable.icon,contentText,System.currentTimeMillis());
        task.notification.flags |=Notification.FLAG_ONGOING_EVENT;
         //noinspection deprecation
        task.notification.contentView = new RemoteViews(AppImpl.appContext.getPackageName(), R.layout.notification_progress);
        task.notification.contentView.setTextViewText(R.id.notification_title,contentText);
        if(!PathUtils.isHoneycombOrLater()) {
        	task.notification.contentView.setViewVisibility(R.id.notification_pause, View.VISIBLE);
        	task.notification.contentView.setImageViewBitmap(R.id.notification_pause, 
        			task.paused ? SkinResources.getBitmap(R.drawable.ntf_resume) 
        					: SkinResources.getBitmap(R.drawable.ntf_pause));
        	Intent resumeIntent = new Intent(AppImpl.appContext,OperationService.class);
        	resumeIntent.setAction("action_thread_pause_resume");
        	resumeIntent.putExtra("thread_id", task.id);
        	
        	task.notification.contentView.setOnClickPendingIntent(
        			R.id.notification_pause, PendingIntent.getService(AppImpl.appContext, 
        					task.id, resumeIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        	
        	task.notification.contentView.setImageViewBitmap(R.id.notification_stop, SkinResources.getBitmap(R.drawable.ntf_stop));
			Intent stopIntent = new Intent(AppImpl.appContext,OperationService.class);
			stopIntent.setAction("action_thread_stop");
			stopIntent.putExtra("thread_id", task.id);
			task.notification.contentView.setOnClickPendingIntent(
					R.id.notification_stop, PendingIntent.getService(AppImpl.appContext, 
							task.id, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT));
			
        }else{
        	task.notification.contentView.setViewVisibility(R.id.notification_pause, View.GONE);
        	task.notification.contentView.setImageViewBitmap(R.id.notification_stop, SkinResources.getBitmap(R.drawable.icon));
        }
        
        Intent showFileExistsIntent =new Intent(AppImpl.appContext, BrowseActivity.class);
        showFileExistsIntent.setAction("thread_file_exists");
        showFileExistsIntent.putExtra("thread_id", task.id);
        task.notification.contentIntent = PendingIntent.getActivity(AppImpl.appContext,
        		task.id, showFileExistsIntent, PendingIntent.FLAG_ONE_SHOT);
        task.notification.contentView.setProgressBar(R.id.notification_progress, 100, 0, false);
        task.notification.contentView.setTextViewText(R.id.notification_percent, "0 %");
    }
    
    /**
     * Called by toggleTask before the pause state flips, so a running task gets the resume icon
     * and a paused one gets the pause icon, matching the state after the toggle.
     */
    private void refreshNotification(OperationTask task) {
    	  assert (task.notification.contentView !=null);
    	  if(!task.paused)
          {
              task.notification.contentView.setImageViewBitmap(R.id.notification_pause, SkinResources.getBitmap(R.drawable.ntf_resume));
          }else{
              task.notification.contentView.setImageViewBitmap(R.id.notification_pause, SkinResources.getBitmap(R.drawable.ntf_pause));
          }
          AppImpl.postNotification(task.id,task.notification);
    }
    
    /**
     * The Future leaves the pending set before the task is cancelled; an unknown id does nothing.
     */
    public synchronized void stopTask(int threadId) {
        OperationTask task = findTask(threadId);
        if (task != null) {
            pendingFutures.remove(task.future);
            task.cancel();
        }
    }
    /**
     * Stopped tasks and unknown ids are ignored.
     */
    public synchronized void toggleTask(int threadId, boolean notify) {
        OperationTask task = findTask(threadId);
        if (task != null && !task.isStopped()) {
            if (notify) {
                refreshNotification(task);
            }
            if (task.paused) {
                task.resume();
            } else {
                task.pause();
            }
        }
    }
    /**
     * shutdownNow interrupts running tasks and returns the queued ones that never started; returns
     * null when no pool exists yet.
     */
    public List cancelAll() {
        return executor != null ? executor.shutdownNow() : null;
    }
    /**
     * Queued plus currently active tasks, for example 2 waiting and 1 running gives 3; 0 when
     * there is no pool.
     */
    public synchronized int getPendingCount() {
    	return executor != null ? executor.getQueue().size()+executor.getActiveCount() : 0;
    }
    public Set getPendingFutures() {
        return pendingFutures;
    }
    
    
    public void showFileExistsNotification(FileItem checkedEntry, FileItem entry, OperationTask task)
	{
		// Does nothing when no work is pending or the task never got a progress notification.
		if(getPendingCount()<=0 || task.notification ==null) return;
		AppImpl.cancelNotification( task.id);
		final String contentText = AppStrings.getPlainString(checkedEntry.isDirectory()?R.string.folder_exists:R.string.file_exists);
		Notification notification= new Notification(R.drawable.icon,contentText,System.currentTimeMillis());
		notification.defaults|=Notification.DEFAULT_VIBRATE;
		if(!PathUtils.isHoneycombOrLater()) notification.flags|=Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONGOING_EVENT;
		else notification.flags = 536870912;
		Intent intent =new Intent(AppImpl.appContext, BrowseActivity.class);
		intent.setAction("thread_file_exists");
		// The intent carries the parent folder as its data and both paths and the directory flag
		// as extras, so the activity can offer its options for this conflict.
		intent.setData(UriUtils.toUri(checkedEntry.getParentPath()));
		intent.putExtra("thread_id", task.id);
		intent.putExtra("thread_dir", checkedEntry.isDirectory());
		intent.putExtra("thread_src",  checkedEntry.getPath2());
		intent.putExtra("thread_dst", entry.getPath2());
		notification.setLatestEventInfo(AppImpl.appContext,
				AppStrings.getPlainString(R.string.file_exists), 
				AppStrings.getPlainString(R.string.click_to_see_options_dialog), 
				PendingIntent.getActivity(AppImpl.appContext, task.id, intent, PendingIntent.FLAG_ONE_SHOT));
		// On Honeycomb and later the alert reuses the task id and replaces the progress
		// notification; older systems post it under task.id + 101.
		if(PathUtils.isHoneycombOrLater())  AppImpl.postNotification(task.id, notification);
		else AppImpl.postNotification(task.id + 101, notification);
	}
    
    /**
     * If the pool is still terminating, this waits up to 10 seconds. If that wait is interrupted,
     * the executor is dropped so that a new one is built below.
     */
    public void submitTask(OperationTask task) {
        if (executor != null && executor.isTerminating()) {
            Log.d(TAG2,"Thread pool is terminating, why?!!");
            try {
            	executor.awaitTermination(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
            	executor = null;
            }
        }
        // A fresh pool starts with an empty pending set, because futures from the old pool no
        // longer belong to it.
        if (executor == null || executor.isShutdown() || executor.isTerminated()) {
            pendingFutures.clear();
           	executor = new OperationExecutor(this);
        }
        task.future = executor.submit(task);
        pendingFutures.add(task.future);
    }

    public void updateProgress(OperationTask task, boolean force) 
    {
    	// Stopped tasks get no further progress updates.
    	if(task == null|| task.isStopped()) return;
    	 // The notification is built and posted on the first progress call, so a task never
    	 // reported on has none.
    	 if (task.notification == null) 
    	 {
             buildNotification(task);
             AppImpl.postNotification(task.id, task.notification);
         }
		// A total of zero or less skips the percentage step, which also avoids dividing by zero.
		if(task.totalSize > 0)
		{
			// E.g. 512 done of 2048 gives 25. The notification is reposted only when forced or
			// when the percent has changed.
			int oldPercent = (int) (task.lastDoneSize*100/task.totalSize);
			int newPercent =(int) (task.doneSize*100/task.totalSize);
			if (force || newPercent != oldPercent) 
			{
				if (task.notification.contentView != null) 
				{
					// The pause button stays visible only when both the target and the source are
					// SMB or NFS paths.
					if(!PathUtils.isSmbOrNfs(task.targetPath) || !PathUtils.isSmbOrNfs(task.sourceName))
					{
						task.notification.contentView.setViewVisibility(R.id.notification_pause, View.GONE);
					}
					task.notification.contentView.setProgressBar(R.id.notification_progress, 100, newPercent, false);
					// The text never shows less than 1 %, while the progress bar itself can still
					// be at 0.
					task.notification.contentView.setTextViewText(R.id.notification_percent, (Math.max(1, newPercent)) + " %");
				}else{
					Log.d(TAG2,"contentView is null, why?!!");
				}
				AppImpl.postNotification(task.id, task.notification);
			}
		}
    	
	}
    
	/**
	 * Replaces the task's progress notification. Before Honeycomb it is posted under task.id +
	 * 100. Tapping it opens BrowseActivity through a PendingIntent with request code 0.
	 */
	public void showMessageNotification(String title, String message, OperationTask task, boolean vibrate)
	{
		AppImpl.cancelNotification(task.id);
		Notification builder = new Notification(R.drawable.icon, "",System.currentTimeMillis());
		if(vibrate)
		{
			builder.defaults |= Notification.DEFAULT_VIBRATE; 
		}
		if(!PathUtils.isHoneycombOrLater()) builder.flags = Notification.FLAG_AUTO_CANCEL;
		else builder.flags = 536870912;
		builder.setLatestEventInfo(AppImpl.appContext, title , message, PendingIntent.getActivity(AppImpl.appContext,
				0, new Intent(AppImpl.appContext, BrowseActivity.class),0));
		if(PathUtils.isHoneycombOrLater()) 	  AppImpl.postNotification(task.id, builder);
		else AppImpl.postNotification(task.id+100, builder);
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// Returns the LocalBinder created in onCreate, built around this service.
		return binder;
	}
	 @Override
	    public void onCreate() {
	        super.onCreate();
	        binder = new LocalBinder(this);
	        // For example 4 processors give 3, 8 give 6, and 2 give 1, which is raised to 2.
	        maxThreads= (int) (0.75* Runtime.getRuntime().availableProcessors());
	        maxThreads = maxThreads < 2 ? 2 : maxThreads;
	    }

	    @Override
	    public int onStartCommand(Intent intent, int flags, int startId) {
	        // Only the two notification-button actions are handled. A missing thread_id becomes
	        // -1, which findTask does not match unless a task has that id.
	        if(intent!=null && "action_thread_pause_resume".equals(intent.getAction()))
	        {
	            assert(intent.getExtras()!=null);
	            int threadId = intent.getIntExtra("thread_id", -1);
	            toggleTask(threadId, true);
	        }else  if(intent!=null && "action_thread_stop".equals(intent.getAction()))
	        {
	        	assert(intent.getExtras()!=null);
	            int threadId = intent.getIntExtra("thread_id", -1);
	            stopTask(threadId);
	        }else{
	          // Any other start, including a null intent, is not redelivered or restarted by the
	          // system; the two button actions return START_STICKY.
	          return START_NOT_STICKY;
	        }
	        return START_STICKY;
	    }
}
