package b;

import com.android.mifileexplorer.FileItem;
import com.android.mifileexplorer.archive.FileSystem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import encfs.config.EncfsConfig;

/**
 * Stand-in for the EncFS library's file provider (the library is not available here): the
 * folder a volume lives in, on the storage (FileSystem) that holds it. Volumes made from one
 * another share it.
 */
public class VolumeFiles {
    final String root;
    FileSystem storage;

    VolumeFiles(String root) {
        this.root = root;
    }

    /** Buffer size for the volume's streams: the storage's. */
    public int a() {
        return storage != null ? storage.getBufferSize() : 8192;
    }

    FileSystem getStorage() throws IOException {
        if (storage == null)
            throw new IOException("No storage for " + root);
        return storage;
    }

    /** The volume's configuration, or null when the folder holds none. */
    EncfsConfig readConfig() throws IOException {
        FileItem item = getStorage().findItem(root + "/" + EncfsConfig.CONFIG_NAME);
        if (item == null || item.isDirectory())
            return null;
        InputStream in = storage.openStream(item, 0);
        if (in == null)
            throw new IOException("Cannot read " + EncfsConfig.CONFIG_NAME);
        return EncfsConfig.read(in);
    }

    void writeConfig(EncfsConfig config) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        config.write(out);
        byte[] data = out.toByteArray();
        getStorage().writeStream(new ByteArrayInputStream(data), data.length, root + "/" + EncfsConfig.CONFIG_NAME,
                null, null);
    }
}
