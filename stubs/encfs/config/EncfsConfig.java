package encfs.config;

import android.util.Base64;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Stand-in for the EncFS library's volume configuration (the library is not available here): how
 * a volume's key is made from the password and kept, and how names and contents are encrypted.
 * A volume keeps it in the file CONFIG_NAME at its root, as an XML properties file.
 */
public class EncfsConfig {
    public static final String CONFIG_NAME = ".encfs6.xml";

    /** AES key size in bits. */
    public int keySize;
    /** Bytes of the initialisation vector derived with the user key. */
    public int ivLength;
    public int iterations;
    public byte[] salt;
    /** The volume key, encrypted with the key derived from the password. */
    public byte[] encodedKey;
    /** The start of an HMAC-SHA1 of the volume key, to tell a wrong password. */
    public byte[] keyChecksum;

    /** Reads a configuration written by write(); the stream is closed. */
    public static EncfsConfig read(InputStream in) throws IOException {
        Properties properties = new Properties();
        try {
            properties.loadFromXML(in);
        } finally {
            in.close();
        }
        EncfsConfig config = new EncfsConfig();
        try {
            config.keySize = Integer.parseInt(properties.getProperty("keySize"));
            config.ivLength = Integer.parseInt(properties.getProperty("ivLength"));
            config.iterations = Integer.parseInt(properties.getProperty("iterations"));
            config.salt = Base64.decode(properties.getProperty("salt"), Base64.DEFAULT);
            config.encodedKey = Base64.decode(properties.getProperty("encodedKey"), Base64.DEFAULT);
            config.keyChecksum = Base64.decode(properties.getProperty("keyChecksum"), Base64.DEFAULT);
        } catch (RuntimeException e) {
            throw new IOException("Invalid volume configuration", e);
        }
        return config;
    }

    /** Writes the configuration; the stream is closed. */
    public void write(OutputStream out) throws IOException {
        Properties properties = new Properties();
        properties.setProperty("keySize", String.valueOf(keySize));
        properties.setProperty("ivLength", String.valueOf(ivLength));
        properties.setProperty("iterations", String.valueOf(iterations));
        properties.setProperty("salt", Base64.encodeToString(salt, Base64.NO_WRAP));
        properties.setProperty("encodedKey", Base64.encodeToString(encodedKey, Base64.NO_WRAP));
        properties.setProperty("keyChecksum", Base64.encodeToString(keyChecksum, Base64.NO_WRAP));
        try {
            properties.storeToXML(out, "EncFS volume");
        } finally {
            out.close();
        }
    }

    @Override
    public String toString() {
        return "Cipher: AES, " + keySize + " bit key\n"
                + "File names: AES-CTR, synthetic IV\n"
                + "File contents: AES-CTR, per-file IV\n"
                + "Key derivation: PBKDF2-HmacSHA1, " + iterations + " iterations, " + salt.length + " byte salt";
    }
}
