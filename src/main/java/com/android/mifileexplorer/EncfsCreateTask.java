/*
 * Worker-thread step of encfs creation. It makes a folder named after the entered name plus
 * ".encfs", then gets the provider registered for that folder's display path and reconnects it
 * with the entered key. Finally it reports the item to the controller.
 */
package com.android.mifileexplorer;

import android.widget.EditText;

import com.android.mifileexplorer.archive.FileSystemRegistry;
import com.android.mifileexplorer.archive.FtpSessionProvider;
import com.android.mifileexplorer.settings.PathUtils;

import java.io.IOException;

final class EncfsCreateTask implements Runnable {
    final EncfsCreateListener listener;
    final EditText nameField, keyField;
    
    EncfsCreateTask(EncfsCreateListener enclst, EditText edNm, EditText edKey) {
        listener = enclst;
        nameField = edNm;
        keyField = edKey;
    }
    
    @Override
    public void run() {
        // For example, a name of "vault" produces the folder "vault.encfs".
        FileItem i = listener.browser.activity.getThreadManager().createFolder(listener.folder.getPath(),
            new StringBuilder().append(nameField.getText()).append(".encfs").toString(), false);
        
        if (i != null) {
            try {
                // The provider is fetched with the second argument set to true and then
                // reconnected using the key field's text.
                FtpSessionProvider fsp = (FtpSessionProvider) FileSystemRegistry.get(
                    i.getDisplayPath(), true);
                
                fsp.reconnect(keyField.getText().toString());
            } catch (IOException e) {
                // On IOException the list is still updated before the method returns.
                PathUtils.showMessage(listener.browser.activity, Integer.valueOf(R.string.failed));
                listener.browser.updateItemDelayed(listener.listView, i, listener.dialog);
                return;
            }
            
            // Dismiss-on-ok is set only after a successful reconnect. A null item skips the whole
            // block and goes straight to the update below.
            listener.dialog.setDismissOnOk(true);
        }
        
        listener.browser.updateItemDelayed(listener.listView, i, listener.dialog);
    }
}
