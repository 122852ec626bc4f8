package b;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import encfs.config.EncfsConfig;

/**
 * Stand-in for the last step of the EncFS library's volume builder (the library is not available
 * here): opens a volume with the password, or makes a new one. The volume key is random; it is
 * kept in the configuration encrypted (AES-CBC) with the key and IV derived from the password by
 * PBKDF2, with a checksum that tells a wrong password.
 */
public class o {
    private final VolumeFiles files;
    private EncfsConfig config;
    private final g_2 keyDeriver;
    private final String password;
    private byte[] keyData;

    o(VolumeFiles files, EncfsConfig config, g_2 keyDeriver, String password) {
        this.files = files;
        this.config = config;
        this.keyDeriver = keyDeriver;
        this.password = password;
    }

    /** Opens the volume: IOException when the folder holds none or the password is wrong. */
    public j a() throws IOException {
        if (config == null)
            config = files.readConfig();
        if (config == null)
            throw new IOException("No EncFS volume in " + files.root);
        try {
            Cipher cipher = userCipher(Cipher.DECRYPT_MODE);
            byte[] volumeKey = cipher.doFinal(config.encodedKey);
            if (!MessageDigest.isEqual(checksum(volumeKey), config.keyChecksum))
                throw new IOException("Wrong key");
            return new j(files, config, volumeKey);
        } catch (GeneralSecurityException e) {
            // a wrong key mostly shows as bad padding
            throw new IOException("Wrong key", e);
        }
    }

    /** Makes a new volume in the folder with the configuration given and returns it opened. */
    public j b() throws IOException {
        try {
            byte[] volumeKey = new byte[config.keySize / 8];
            new SecureRandom().nextBytes(volumeKey);
            config.encodedKey = userCipher(Cipher.ENCRYPT_MODE).doFinal(volumeKey);
            config.keyChecksum = checksum(volumeKey);
            files.writeConfig(config);
            return new j(files, config, volumeKey);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private byte[] userKeyData() throws IOException {
        if (keyData != null)
            return keyData;
        if (password == null || password.length() == 0)
            throw new IOException("No key");
        int keyLength = config.keySize / 8;
        byte[] data = keyDeriver.a(password, keyLength, config.salt, config.iterations, config.ivLength);
        if (data == null || data.length < keyLength + config.ivLength)
            throw new IOException("Key derivation failed");
        keyData = data;
        return data;
    }

    private Cipher userCipher(int mode) throws IOException, GeneralSecurityException {
        byte[] data = userKeyData();
        int keyLength = config.keySize / 8;
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(data, 0, keyLength, "AES"),
                new IvParameterSpec(data, keyLength, config.ivLength));
        return cipher;
    }

    private byte[] checksum(byte[] volumeKey) throws IOException, GeneralSecurityException {
        byte[] data = userKeyData();
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(data, 0, config.keySize / 8, "HmacSHA1"));
        return Arrays.copyOf(mac.doFinal(volumeKey), 4);
    }
}
