/*
 * Wraps an OperationService in a Binder, so a client holding this binder can reach the service
 * instance through getService().
 */
package com.android.mifileexplorer.services;

import android.os.Binder;

public class LocalBinder extends Binder {
    final OperationService service;

    public LocalBinder(OperationService service) {
        super();
        this.service = service;
    }

    public OperationService getService() {
        return this.service;
    }
}
