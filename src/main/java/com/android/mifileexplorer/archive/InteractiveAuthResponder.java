/*
 * Supplies credentials for SSH keyboard-interactive login; SftpProvider passes one to
 * authenticateInteractive when the server offers that method and the bookmark has a username and a
 * password.
 */
package com.android.mifileexplorer.archive;

import com.android.mifileexplorer.Bookmark;
import ch.ethz.ssh2.InteractiveCallback;

// Answers every keyboard-interactive prompt with the bookmark's password.
class InteractiveAuthResponder implements InteractiveCallback {
    final Bookmark bookmark;
    final SftpProvider provider;

    InteractiveAuthResponder(SftpProvider provider, Bookmark bookmark) {
        this.provider = provider;
        this.bookmark = bookmark;
    }

    @Override
    public String[] replyToChallenge(String name, String instruction, int num, String[] prompt, boolean[] echo) {
        // One answer per prompt: num sizes the array, so zero prompts give an empty reply.
        String[] answers = new String[num];
        for (int i = 0; i < answers.length; i++) {
            answers[i] = this.bookmark.getPassword();
        }
        return answers;
    }
}
