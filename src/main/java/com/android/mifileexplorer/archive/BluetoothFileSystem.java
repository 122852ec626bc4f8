/*
 * Exposes a remote folder tree reached over Bluetooth through a pool of ProtocolClient
 * connections, each set up from a bookmark. Operations that touch the device call updateEntry,
 * which reuses an idle connected client or opens a new one from the bookmark's host and
 * properties, marks it busy and changes its directory to the operation's parent path. Most
 * operations then run their request, drop and disconnect the client through removeClient if
 * anything throws, and clear busy in a finally block so the client can be reused. The clients set
 * and the bufferSize field are shared by all operations on the instance.
 */
package com.android.mifileexplorer.archive;

import android.bluetooth.BluetoothAdapter;
import android.text.TextUtils;
import android.util.Log;

import com.android.mifileexplorer.AppImpl;
import com.android.mifileexplorer.Bookmark;
import com.android.mifileexplorer.FileInfo;
import com.android.mifileexplorer.FileItem;
import com.android.mifileexplorer.R;
import com.android.mifileexplorer.fileops.LocationType;
import com.android.mifileexplorer.settings.DeleteMode;
import com.android.mifileexplorer.settings.PathUtils;
import com.android.progress.ProgressInputStream;
import com.android.progress.ProgressListener;
import com.android.transfer.ConnectionException;
import com.android.net.remote.bluetooth.ProtocolClient;
import com.android.util.IoUtils;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

public class BluetoothFileSystem extends CachedStorage {
	private static final String LOG_TAG = BluetoothFileSystem.class.getSimpleName();
	
	/**
	 * Live clients; a client with busy set is reserved by an operation in progress, and the rest
	 * are idle and may be disconnected by removeIdleClients.
	 */
	private Set clients = new HashSet();
	/**
	 * Write chunk size in bytes, taken from the bookmark's "buffer" property when a new client
	 * connects; it is 0 until then, and writeStream falls back to 8192 for any value of 0 or less.
	 */
	private int bufferSize;
	
	protected BluetoothFileSystem(Charset charset) {
	}
	
	/**
	 * Matches by identity; if client is not in the set, nothing is disconnected or removed.
	 * Disconnect failures are ignored so a matching client is still dropped.
	 */
	private void removeClient(ProtocolClient client) {
		Iterator iterator = this.clients.iterator();
		while (true) {
			if (!iterator.hasNext())
				break;
			if (((ProtocolClient) iterator.next()) != client)
				continue;
			try {
				client.disconnect();
			} catch (Exception e) {
			}
			iterator.remove();
			Log.d(LOG_TAG, "BluetoothClient removed. count: " + this.clients.size());
			break;
		}
	}

	private void selectPath(ProtocolClient client, String path)
    {
		try {
			// A failing directory change drops and disconnects the client before the exception
			// propagates, so the pool doesn't keep a client whose current directory is unknown.
			client.changeDirectory(PathUtils.getFullPath(path));
		} catch (Exception e) {
			removeClient(client);
			throw e;
		}
	}

	/**
	 * Deletes depth first: each call first selects the parent of path, a file is deleted directly,
	 * and a directory has each child removed recursively before the directory itself. For /a
	 * holding file b: select /, list /a, recurse to select /a and delete /a/b, then delete /a.
	 */
	private void deleteTree(ProtocolClient client, String path, boolean isDirectory)
    {
		selectPath(client, PathUtils.getParentPath(path));
		if (!isDirectory) {
			client.delete(path);
			return;
		}
		List children = client.listFiles(path);
		for (int i = 0;; i++) {
			if (i >= children.size()) {
				client.delete(path);
				break;
			}
			FileInfo fileInfo = (FileInfo) children.get(i);
			deleteTree(client, PathUtils.joinPath(path, fileInfo.getName()), fileInfo.isDirectory());
		}
	}

	/**
	 * Disconnects and removes each non-null client not marked busy; null entries stay in the set.
	 */
	private void removeIdleClients()
    {
		Iterator iterator = this.clients.iterator();
		while (true) {
			if (!iterator.hasNext())
				return;
			ProtocolClient client = (ProtocolClient) iterator.next();
			if (client == null)
				continue;
			if (client.busy)
				continue;
			try {
				client.disconnect();
			} catch (Exception e) {
			}
			iterator.remove();
			Log.d(LOG_TAG, "BluetoothClient removed. count: " + this.clients.size());
		}
	}

	/**
	 * Returns a client that is marked busy and already in path's directory; the caller must clear
	 * busy when done. Throws ConnectionException if no client could be connected.
	 */
	private ProtocolClient updateEntry(String path)
    {
		// Reuse an idle, still connected client if there is one.
		Iterator iterator = this.clients.iterator();
		
		while (true) {

			if (!iterator.hasNext())
				break;
			ProtocolClient client = (ProtocolClient) iterator
					.next();
			if ((client == null)
					|| (!client.isConnected())) {
				iterator.remove();
				continue;
			}
			if (client.busy)
				continue;
			// busy is set before removeIdleClients runs, so the chosen client is not disconnected
			// along with the other idle ones.
			client.busy = true;
			removeIdleClients();
			try {
				selectPath(client, path);
				return client;
			} catch (Exception e) {
				// selectPath has already removed this client, so the scan stops and a fresh
				// connection is made below.
				break;
			}

		}

		// The bookmark for the path's remote root supplies the host, the connect URI and the
		// optional properties.
		Bookmark bookmark = AppImpl.bookmarks.findBookmark(PathUtils.toRemoteRoot(path), LocationType.BOOKMARK);

		try {

			ProtocolClient client = new ProtocolClient();
			
			String value = bookmark.getProperties().getProperty("connect_timeout");
			if (!TextUtils.isEmpty(value))
				try {
					Integer.parseInt(value.trim());

				} catch (Exception e) {
					
				}
			
			value = bookmark.getProperties().getProperty("read_timeout");
			if (!TextUtils.isEmpty(value))
				try {
					Integer.parseInt(value.trim());

				} catch (Exception e) {
				
				}

			value = bookmark.getProperties().getProperty("read_data_timeout");
			if (!TextUtils.isEmpty(value))
				try {
					Integer.parseInt(value.trim());

				} catch (Exception e) {
					
				}
			client.setAddress(bookmark.getHost());
			
			value = bookmark.getProperties().getProperty("buffer");
			if (!TextUtils.isEmpty(value))
				try {
					// The property is in KiB and may be fractional: "1.5" gives 1536 bytes. An
					// unparsable value leaves the previous size.
					bufferSize = (int) (1024.0D * Double.parseDouble(value
							.trim())); 
				} catch (Exception e) {
				}

			client.connect(bookmark.getUri());
			client.busy = true;
			this.clients.add(client);
			Log.d(LOG_TAG, "BluetoothClient added. count: " + this.clients.size());

			selectPath(client, path);
			return client;

		} catch (Exception e) {
			
			Log.d(LOG_TAG, "Error for: " + bookmark.getUri().toString());
			e.printStackTrace();
		}

		// Reached when the new connection or its directory change failed; the original exception
		// is only logged.
		throw rethrow(new ConnectionException());
	}
	
	@Override
	public int getBufferSize() {
		return 8192;
	}	

	@Override
	public FileItem renameItem(FileItem fileItem, String newName) {
        String oldPath = PathUtils.getFullPath(fileItem.getPath2());
        // The new name stays in the same parent directory on the device.
        String newPath = PathUtils.joinPath(PathUtils.getParentPath(oldPath), newName);

        ProtocolClient client = updateEntry(fileItem.getParentPath());

        try {
	        client.move(oldPath, newPath, fileItem.isDirectory());

	        FileItem newFileItem = fileItem.copy();
	        // The returned copy uses the item's own parent path form rather than the full device
	        // path.
	        newFileItem.setPath(PathUtils.joinPath(fileItem.getParentPath(), newName));
	
	        return newFileItem;
        } catch (Exception e) {
            removeClient(client);
            throw e;
        } finally {
	        if (client != null)
	        	client.busy = false;
        }		
	}
	
	@Override
	public FileItem moveItem(FileItem fileItem, String pasteLocation, ProgressListener progressListener) {
        String oldPath = PathUtils.getFullPath(fileItem.getPath2());
	    // pasteLocation is the item's complete new path, not a destination folder.
	    String newPath = PathUtils.getFullPath(pasteLocation);
        
	    ProtocolClient client = updateEntry(fileItem.getParentPath());

	    try {
	        client.move(oldPath, newPath, fileItem.isDirectory());

	        FileItem newFileItem = fileItem.copy();
	    	newFileItem.setPath(pasteLocation);
	        
	        return newFileItem;
        } catch (Exception e) {
            removeClient(client);
            throw e;
        } finally {
	        if (client != null)
	        	client.busy = false;
        }
	}

	@Override
	public FileItem copyItemWithOptions(FileItem fileItem, String path, ProgressListener listener, Properties options) {
        // Reads the item through this same storage from offset 0 and writes it to path with the
        // item's length.
        InputStream inputStream = openStream(fileItem, 0L);
        // The stream from openStream keeps its client reserved, so writeStream takes another idle
        // client or opens a new one for the destination.
        return writeStream(inputStream, fileItem.getModified(), path, listener, options);
	}
	
	@Override
	public FileItem writeStream(InputStream inputStream, long length, String destinationPath, ProgressListener progressListener,	Properties props)
    {
        String path = PathUtils.getFullPath(destinationPath);

        ProtocolClient client = updateEntry(PathUtils.getParentPath(destinationPath));

        try {
           // Bytes pass through ProgressInputStream so progressListener follows the read side; the
           // chunk size is bufferSize when the bookmark set one, else 8192.
           long size = IoUtils.copy(new ProgressInputStream(inputStream, progressListener), 
        		   client.openOutputStream(path, length), 
        		   bufferSize > 0 ? bufferSize : 8192, 
        		   props);
        
	        FileItem newFileItem = FileItem.create(false);
	        newFileItem.setPath(destinationPath);
	        newFileItem.setSize(System.currentTimeMillis());
	        newFileItem.setDate(size);
	        
	        return newFileItem;
        } catch (Exception e) {
            removeClient(client);
            throw rethrow(e);
        } finally {
	        if (client != null)
	        	client.busy = false;
        }
	}
	
	@Override
	public InputStream openStream(FileItem fileItem, long PathType) {
        String path = PathUtils.getFullPath(fileItem.getPath2());
        
        InputStream inputStream = null;
        ProtocolClient client = null;
        
		try {
			client = updateEntry(fileItem.getParentPath());
			inputStream = client.openInputStream(path, PathType, fileItem.getModified());
		} catch (Exception e) {
			e.printStackTrace();
			if (client != null)
				removeClient(client);
			throw rethrow(e);
		}
		
        return inputStream;		
	}
	
	@Override
	public String getCachePath(FileItem fileItem) {
		return PathUtils.getFullPath(fileItem.getPath2());
	}
	
	@Override
	public List addRecent(String recentPath) {
		List newRecents = new ArrayList();
		// With Bluetooth off, a toast is shown and an empty list is returned without touching any
		// client.
		if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
			PathUtils.showToast(Integer.valueOf(R.string.check_connection));
		} else {
		    ProtocolClient client = updateEntry(PathUtils.getParentPath(recentPath));
		    String listPath = PathUtils.getFullPath(recentPath);
	
		    try {
	            // updateEntry left the client in the parent directory, so the listing is requested
	            // by the bare folder name.
	            List fileInfos =  client.listFiles(PathUtils.getFileName(listPath));
	            for (int i = 0; i < fileInfos.size(); i++) {
	                FileInfo fileInfo = (FileInfo) fileInfos.get(i);
	                // Each child gets its path under recentPath in the caller's form, not the full
	                // device path.
	                newRecents.add(resolveEntry(PathUtils.joinPath(recentPath, fileInfo.getName()), fileInfo));
	            }
            } catch (Exception e) {
                removeClient(client);
                throw e;
            } finally {
    	        if (client != null)
    	        	client.busy = false;
            }
		}

		return newRecents;
	}
	
    @Override
    public void runTask(String searchText, String searchPath,
			boolean recursive, MatchMode matchMode,
			List results, boolean includeHidden, long minSize,
			long maxSize, long minDate, long maxDate,
			SearchListener taskListener) {
		throw rethrow(createNotSupportedException());
	}
	
    @Override
	public boolean deleteItem(FileItem fileItem, DeleteMode deleteMode, ProgressListener progressListener) {
	    String targetPath = PathUtils.getFullPath(fileItem.getPath2());
	
	    ProtocolClient client = updateEntry(fileItem.getParentPath());

	    try {
	    	// Returns true once deleteTree finishes; failures surface as exceptions instead.
	    	deleteTree(client, targetPath, fileItem.isDirectory());
	    } catch (Exception e) {
	        removeClient(client);
	        throw e;
	    } finally {
	        if (client != null)
	        	client.busy = false;
	    }
	    
	    return true;
	}
    
	@Override
	public String getCacheKey(FileItem fileItem) {
		return PathUtils.getFullPath(fileItem.getPath2());
	}
	
	@Override
	public void disconnect() {
		Iterator iterator = this.clients.iterator();
		while (true) {
			if (!iterator.hasNext())
				return;
			final ProtocolClient client = (ProtocolClient) iterator.next();
			if (client == null)
				continue;
			// Each client is disconnected on its own thread; entries stay in the set, and
			// updateEntry drops any that report not connected when it next scans.
			new Thread(new ClientCloser(this, client)).start();
		}
	}

    @Override
	public FileItem createFolder(String destinationPath) {
        String targetPath = PathUtils.getFullPath(destinationPath);

        ProtocolClient client = updateEntry(PathUtils.getParentPath(destinationPath));

        try {
	        client.createDirectory(targetPath);

	        FileItem fileItem = FileItem.create(true);
	        fileItem.setPath(destinationPath);
	        fileItem.setSize(System.currentTimeMillis());
	        return fileItem;
	        
        } catch (Exception e) {
            removeClient(client);
            throw e;
        } finally {
	        if (client != null)
	        	client.busy = false;
        }
        
	}
	
	  @Override
	  public String resolveCachePath(String path) {
		  return PathUtils.getFullPath(path);
	  }

	// Throws a checked exception without declaring it.
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast is erased at runtime, so the original throwable is thrown unchanged; the
		// RuntimeException return type only lets callers write throw rethrow(...) so the compiler
		// sees the branch end.
		throw (T) thrown;
	}
}
