/*
 * Host key verifier passed to the session's connect call each time SftpProvider builds a new SSH
 * session.
 */
package com.android.mifileexplorer.archive;

import ch.ethz.ssh2.ServerHostKeyVerifier;

// Accepts every server host key without checking it.
class TrustAllHostKeys implements ServerHostKeyVerifier {
    final SftpProvider provider;

    TrustAllHostKeys(SftpProvider provider) {
        this.provider = provider;
    }

    @Override
    public boolean verifyServerHostKey(String hostname, int port, String keyAlgorithm, byte[] hostKey) {
        return true;
    }
}
