/*
 * Backs a CachedStorage with a QuaternaryApiClient built from fixed key and secret strings plus
 * the given charset and overwrite flag. The cache path, the cache key and a resolved path are all
 * the full path from PathUtils, so a single string both names and locates each entry.
 */
package com.android.mifileexplorer.archive;

import com.android.mifileexplorer.FileItem;
import com.android.mifileexplorer.settings.PathUtils;
import com.android.net.remote.quaternary.QuaternaryApiClient;

import java.nio.charset.Charset;

public class QuaternaryFileSystem extends CachedStorage  {
	  protected QuaternaryFileSystem(Charset charset, boolean overwrite) {
		  this.setCache(new QuaternaryApiClient("YOUR_APP_KEY", "YOUR_APP_SECRET", charset, overwrite));
	  }

	  @Override
	  public String getCachePath(FileItem fileItem) {
		  return PathUtils.getFullPath(fileItem.getPath2());
	  }
	  
	  @Override
	  public String getCacheKey(FileItem fileItem) {
		  return PathUtils.getFullPath(fileItem.getPath2());
	  }
	  
	  @Override
	  public String resolveCachePath(String path) {
		  return PathUtils.getFullPath(path);
	  }
}
