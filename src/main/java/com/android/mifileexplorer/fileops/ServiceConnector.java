/*
 * Connects OperationManager to the bound operations service. When the service connects, the
 * manager takes the service object from the binder, marks the browser as open and gives the
 * service a new progress dialog for the activity.
 */
package com.android.mifileexplorer.fileops;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.mifileexplorer.activities.BrowseActivity;
import com.android.mifileexplorer.dialog.OperationProgressDialog;
import com.android.mifileexplorer.services.LocalBinder;

class ServiceConnector implements ServiceConnection {
    final OperationManager holder;

    final BrowseActivity activity;

    ServiceConnector(OperationManager operationManager, BrowseActivity activity) {
        this.holder = operationManager;
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The binder must be a LocalBinder; a different binder type throws ClassCastException
        // here.
        this.holder.service = ((LocalBinder) iBinder).getService();
        this.holder.service.browserClosed = false;
        // Each new connection replaces the service's listener with a new dialog bound to the
        // current activity.
        this.holder.service.listener = new OperationProgressDialog(this.activity);
    }

    /**
     * Leaves holder.service and its fields as they are.
     */
    @Override
    public void onServiceDisconnected(ComponentName componentName) {
    }
}
