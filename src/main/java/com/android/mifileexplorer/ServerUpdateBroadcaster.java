/*
 * Sends SERVER_UPDATED broadcasts through the application context, with the affected path as a
 * file URI. An added path carries add=true; a removed path carries remove=true and a flag for
 * whether it was a directory. Both methods are static, so the single INSTANCE constant holds no
 * state.
 */
package com.android.mifileexplorer;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

public enum ServerUpdateBroadcaster {
    INSTANCE ();


    public static void broadcastAdded(String path) {
        Intent intent = new Intent();
        intent.setAction("SERVER_UPDATED");
        intent.setData(Uri.fromFile(new File(path)));
        intent.putExtra("add", true);
        AppImpl.appContext.sendBroadcast(intent);
    }

    public static void broadcastRemoved(String path, boolean isDir) {
        Intent intent = new Intent();
        intent.setAction("SERVER_UPDATED");
        intent.setData(Uri.fromFile(new File(path)));
        intent.putExtra("remove", true);
        intent.putExtra("dir", isDir);
        AppImpl.appContext.sendBroadcast(intent);
    }
}
