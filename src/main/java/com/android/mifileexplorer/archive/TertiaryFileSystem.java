/*
 * Backs a CachedStorage with a TertiaryApiClient built from fixed key and secret strings plus the
 * given charset and overwrite flag. The cache path, the cache key and a resolved path are all the
 * full path from PathUtils, so one string both names and locates an entry.
 */
package com.android.mifileexplorer.archive;

import com.android.mifileexplorer.FileItem;
import com.android.mifileexplorer.settings.PathUtils;
import com.android.net.remote.tertiary.TertiaryApiClient;

import java.nio.charset.Charset;

public class TertiaryFileSystem extends CachedStorage  {
	  protected TertiaryFileSystem(Charset charset, boolean overwrite) {
		  this.setCache(new TertiaryApiClient("YOUR_APP_KEY", "YOUR_APP_SECRET", charset, overwrite));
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
