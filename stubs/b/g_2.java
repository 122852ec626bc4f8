package b;

/**
 * Stand-in for the EncFS library's PBKDF2 provider (the library is not available here): the
 * volume asks it for the key made from the password; archive/KeyDerivationCallback gives it.
 */
public abstract class g_2 {
    /** keyLength + ivLength bytes derived from the password with the salt and iteration count. */
    public abstract byte[] a(String password, int keyLength, byte[] salt, int iterationCount, int ivLength);
}
