package encfs.config;

import java.security.SecureRandom;

/**
 * Stand-in for the EncFS library's configuration factory (the library is not available here):
 * the settings a new volume gets.
 */
public class EncfsConfigFactory {
    public static EncfsConfig createDefault() {
        EncfsConfig config = new EncfsConfig();
        config.keySize = 192;
        config.ivLength = 16;
        config.iterations = 5000;
        config.salt = new byte[20];
        new SecureRandom().nextBytes(config.salt);
        return config;
    }
}
