package com.android.mifileexplorer.archive;

import android.net.Uri;

import com.android.util.UriUtils;

/**
 * The kinds of network storage, one per uri scheme; toString() gives the scheme. Cloud services
 * have a fixed server (serverUri) and sign in through their own dialog; the other protocols take
 * any server and the credentials of the bookmark.
 */
public enum CloudService {
	FTP("ftp", "FTP", null, false, false, true),
	FTPS("ftps", "FTPS", null, false, false, true),
	FTPES("ftpes", "FTPES", null, false, false, true),
	SFTP("sftp", "SFTP", null, false, false, true),
	DAV("dav", "WebDAV", null, false, false, true),
	DAVS("davs", "WebDAV (SSL)", null, false, false, true),
	WEBDAV("webdav", "WebDAV", null, false, false, true),
	WEBDAVS("webdavs", "WebDAV (SSL)", null, false, false, true),
	HTTP("http", "HTTP", null, false, false, true),
	HTTPS("https", "HTTPS", null, false, false, true),
	SMB("smb", "SMB", null, false, false, false),
	NFS("nfs", "NFS", null, false, false, false),
	BLUETOOTH("btgoep", "Bluetooth", null, false, false, false),
	BAIDU("baidu", "Baidu", "pan.baidu.com", false, false, false),
	BOX("box", "Box", "box.com", false, false, false),
	COPY("copy", "Copy", "copy.com", false, false, false),
	DRIVE("drive", "Google Drive", "drive.google.com", false, false, false),
	DROPBOX("dropbox", "Dropbox", "dropbox.com", false, false, false),
	FOR_SYNC("forsync", "4shared", "4shared.com", false, false, false),
	HUBIC("hubic", "hubiC", "hubic.com", false, false, false),
	IDRIVE("idrive", "IDrive", "idrive.com", true, false, false),
	KANBOX("kanbox", "Kanbox", "kanbox.com", false, false, false),
	KUAIPAN("kuaipan", "Kuaipan", "kuaipan.cn", false, false, false),
	MEDIA_FIRE("mediafire", "MediaFire", "mediafire.com", true, false, false),
	MEGA("mega", "MEGA", "mega.co.nz", true, false, false),
	MEO("meo", "MEO Cloud", "meocloud.pt", false, false, false),
	SKY_DRIVE("skydrive", "SkyDrive", "skydrive.live.com", false, false, false),
	RAPID_SHARE("rapidshare", "RapidShare", "rapidshare.com", true, false, false),
	SUGAR_SYNC("sugarsync", "SugarSync", "sugarsync.com", true, false, false),
	VDISK("vdisk", "VDisk", "vdisk.weibo.com", false, false, false);

	private final String scheme;
	/** Title shown in the storage list. */
	public final String titleRes;
	/** Subtitle shown in the storage list: the service's host, or the scheme for protocols. */
	public final String description;
	/** The fixed server of a cloud service (scheme://host); null for the other protocols. */
	public final Uri serverUri;
	/** A cloud service: the server is fixed and its links may be shared. */
	public final boolean trusted;
	/** Signs in through the storage's own dialog (AuthDialog, WebAuthDialog or the browser). */
	public final boolean canLogin;
	/** Signs in with user name and password (AuthDialog) rather than a web page. */
	public final boolean requiresLogin;
	/** Signs in by opening the storage's address in the browser. */
	public final boolean useUriThread;
	/** Has no thumbnails of its own: a thumbnail is made from a copy of the file. */
	public final boolean requiresCopy;

	CloudService(String scheme, String title, String host, boolean requiresLogin, boolean useUriThread,
			boolean requiresCopy) {
		this.scheme = scheme;
		this.titleRes = title;
		this.description = host != null ? host : scheme + "://";
		this.serverUri = host != null ? Uri.parse(scheme + "://" + host) : null;
		this.trusted = host != null;
		this.canLogin = host != null;
		this.requiresLogin = requiresLogin;
		this.useUriThread = useUriThread;
		this.requiresCopy = requiresCopy;
	}

	@Override
	public String toString() {
		return scheme;
	}

	/** The storage of the uri's scheme, or null when no storage has that scheme. */
	public static CloudService fromUri(Uri uri) {
		String scheme = uri != null ? uri.getScheme() : null;
		if (scheme != null) {
			for (CloudService service : values()) {
				if (service.scheme.equalsIgnoreCase(scheme))
					return service;
			}
		}
		return null;
	}

	/** The storage of a path (a uri string), or null for local paths and unknown schemes. */
	public static CloudService fromPath(String path) {
		return fromUri(UriUtils.parse(path));
	}
}
