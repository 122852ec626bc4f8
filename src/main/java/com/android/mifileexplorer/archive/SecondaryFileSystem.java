/*
 * Backs a CachedStorage with a SecondaryApiClient built from fixed key and secret strings, the
 * charset and the overwrite flag, keeping the inherited path mapping.
 */
package com.android.mifileexplorer.archive;

import com.android.net.remote.secondary.SecondaryApiClient;

import java.nio.charset.Charset;

public class SecondaryFileSystem extends CachedStorage {

	protected SecondaryFileSystem(Charset charset, boolean overwrite) {
		this.setCache(new SecondaryApiClient("YOUR_APP_KEY", "YOUR_APP_SECRET", charset, overwrite));
	}
}
