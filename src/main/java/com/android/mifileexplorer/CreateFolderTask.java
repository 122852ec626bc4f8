/*
 * Worker-thread step of folder creation. It creates a folder named by the field's current text
 * inside the listener's folder and reports the resulting item to the controller.
 */
package com.android.mifileexplorer;

import android.widget.EditText;

final class CreateFolderTask implements Runnable {
    final CreateFolderListener listener;
    final EditText nameField;
    
    CreateFolderTask(CreateFolderListener folderListener, EditText text) {
        listener = folderListener;
        nameField = text;
    }
    
    @Override
    public void run() {
        assert(nameField.getText() != null);
        // The final argument is false; EncfsCreateTask calls createFolder the same way.
        final FileItem i = listener.browser.activity.getThreadManager().createFolder(listener.folder.getPath(),
            nameField.getText().toString(), false);
        // Receives the item even when createFolder returned null.
        listener.browser.updateItemDelayed(listener.listView, i, listener.dialog);
    }
}
