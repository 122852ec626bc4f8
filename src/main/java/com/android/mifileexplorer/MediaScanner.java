package com.android.mifileexplorer;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Asks the system media scanner to add one file to the media store.
 */
public class MediaScanner {
    public static void scan(String path) {
        AppImpl.appContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.fromFile(new File(path))));
    }
}
