/*
 * Starts a search in BrowseActivity for the typed query. The media category's ordinal goes into
 * the search app-data bundle under the key "fc".
 */
package com.android.mifileexplorer;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.mifileexplorer.activities.BrowseActivity;
import com.android.mifileexplorer.fileops.MediaCategory;
import com.android.mifileexplorer.dialog.TextInputValidator;
import com.android.mifileexplorer.settings.PathUtils;

final class SearchLaunchListener implements TextInputValidator {
    final BrowseController browser;
    final MediaCategory mode;
    
    SearchLaunchListener(BrowseController bc, MediaCategory t) {
        browser = bc;
        mode = t;
    }
    
    @Override
    public boolean validate(View view, String query) {
        Intent intent = new Intent(browser.activity, BrowseActivity.class);
        intent.setAction(Intent.ACTION_SEARCH);
        Bundle extras = new Bundle();
        extras.putInt("fc", mode.ordinal());
        intent.putExtra(SearchManager.APP_DATA, extras);
        // The query is URL-encoded before it is sent; no check is made on it, so an empty query is
        // sent as is.
        intent.putExtra(SearchManager.QUERY, PathUtils.urlEncode(query));
        // SINGLE_TOP delivers the intent to an instance already at the top of the stack instead of
        // creating a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        browser.activity.startActivity(intent);
        // Always returns true, so the input is accepted once the activity has been started.
        return true;
    }
}
