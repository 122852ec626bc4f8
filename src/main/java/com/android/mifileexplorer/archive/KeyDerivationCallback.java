/*
 * Derives key bytes with PBKDF2 and HMAC-SHA1 for delegates that FtpSessionProvider rebuilds.
 */
package com.android.mifileexplorer.archive;

import de.rtner.security.auth.spi.PBKDF2Engine;
import de.rtner.security.auth.spi.PBKDF2Parameters;

class KeyDerivationCallback extends b.g_2 {
    final FtpSessionProvider owner;

    KeyDerivationCallback(FtpSessionProvider provider) {
        owner = provider;
    }

    @Override
    public byte[] a(String password, int keyLength, byte[] salt, int iterationCount, int offset) {
        PBKDF2Parameters prf = new PBKDF2Parameters("HmacSHA1", "ISO-8859-1", salt, iterationCount);
        // Returns offset plus keyLength bytes; for example, 16 and 32 give 48.
        return new PBKDF2Engine(prf).deriveKey(password, offset + keyLength);
    }
}
