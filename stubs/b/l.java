package b;

import encfs.config.EncfsConfig;

/**
 * Stand-in for the EncFS library's volume builder (the library is not available here): gathers
 * the folder, the configuration, the key derivation and the password of a volume.
 */
public class l {
    private VolumeFiles files;
    private EncfsConfig config;
    private g_2 keyDeriver;

    /** The folder, and its configuration (null: read it from the folder). */
    public l a(VolumeFiles files, EncfsConfig config) {
        this.files = files;
        this.config = config;
        return this;
    }

    /** The configuration of a new volume. */
    public l a(EncfsConfig config) {
        this.config = config;
        return this;
    }

    public l a(g_2 keyDeriver) {
        this.keyDeriver = keyDeriver;
        return this;
    }

    public o a(String password) {
        return new o(files, config, keyDeriver, password);
    }
}
