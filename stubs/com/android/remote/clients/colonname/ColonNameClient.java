package com.android.remote.clients.colonname;

import com.android.remote.Cache;
import com.android.remote.RemoteEntry;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Stand-in for the API client of the cloud service behind archive/ColonNameStorage; the service
 * can't be reached here. The account's files are kept in the local folder
 * {stubs.dir}/cloud/colonname/{account} (see com.android.remote.Cache).
 */
public class ColonNameClient extends Cache {
    public ColonNameClient(Charset charset, boolean trusted) {
        super("colonname", "ColonName", trusted);
    }

    /** This service downloads by "name:id"; a name holds no "/" and an id starts with one. */
    @Override
    public RemoteEntry download(String key, long skip, long length) throws IOException {
        int separator = key.indexOf(":/");
        return super.download(separator >= 0 ? key.substring(separator + 1) : key, skip, length);
    }
}
