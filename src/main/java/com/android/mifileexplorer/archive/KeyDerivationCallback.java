package com.android.mifileexplorer.archive;

class KeyDerivationCallback extends b.g_2 {
    final FtpSessionProvider owner;

    KeyDerivationCallback(FtpSessionProvider provider) {
        owner = provider;
    }

    @Override
    public byte[] a(String password, int keyLength, byte[] salt, int iterationCount, int offset) {
        i.a.a.c_2 prf = new i.a.a.c_2("HmacSHA1", "ISO-8859-1", salt, iterationCount);
        // Asks for offset + keyLength bytes, e.g. 16 + 32 = 48, so the key can be cut after the
        // offset.
        return new i.a.a.b_2(prf).a(password.toCharArray(), offset + keyLength);
    }
}
