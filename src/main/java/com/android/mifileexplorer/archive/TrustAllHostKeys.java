package com.android.mifileexplorer.archive;

import com.android.mifileexplorer.settings.HostKeyVerifier;

// Accepts every server host key without checking it.
class TrustAllHostKeys implements HostKeyVerifier {
    final SftpProvider provider;

    TrustAllHostKeys(SftpProvider provider) {
        this.provider = provider;
    }

    @Override
    public boolean verifyHostKey(String hostname, int port, String keyAlgorithm, byte[] hostKey) {
        return true;
    }
}
