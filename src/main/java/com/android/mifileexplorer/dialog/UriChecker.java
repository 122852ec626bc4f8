/*
 * Checks whether a Uri can be accessed; the second form also takes message strings.
 */
package com.android.mifileexplorer.dialog;

import android.net.Uri;

public interface UriChecker {
    boolean canAccess(Uri uri);
    boolean canAccessWith(Uri uri, String error, String errorKey, String headline, String exampleTemplate);
}
