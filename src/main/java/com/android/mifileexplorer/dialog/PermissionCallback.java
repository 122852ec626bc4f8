/*
 * Callback told of each changed file, then once when all are done.
 */
package com.android.mifileexplorer.dialog;

import com.android.mifileexplorer.FileItem;

/**
 * 权限修改回调方法
 * 
 */
public interface PermissionCallback
{
    void onFileChanged(FileItem fileitem);
    void onFinished();
}
