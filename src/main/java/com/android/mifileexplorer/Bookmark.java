/*
 * Holds one saved location: its id, type ordinal, URI, display name, credentials, sort order and a
 * properties text. The properties text is parsed lazily into java.util.Properties on first use and
 * cached until setRawProperties replaces it. getCharset, getRemotePath and isTrusted all read
 * their keys from that cache. Equality and ordering compare only the URI's string form, so two
 * bookmarks with the same URI but different names count as equal.
 */
package com.android.mifileexplorer;

import android.net.Uri;
import android.text.TextUtils;

import com.android.util.UriUtils;
import com.android.mifileexplorer.archive.CloudService;
import com.android.mifileexplorer.fileops.LocationType;

import java.io.ByteArrayInputStream;
import java.util.Locale;
import java.util.Properties;

public class Bookmark implements Comparable {
    private int id;
    private int type;
    private Uri uri;
    private String name;
    private String username;
    private String password;
    private String rawProperties;
    private Properties properties;
    private int order;

    public Bookmark() {
        // Default bookmark: id 0, the BOOKMARK location type, empty path, name, credentials and
        // properties, and order 0.
        this(0, LocationType.BOOKMARK.ordinal(), "", "", "", "", "", 0);
    }

    public Bookmark(int id, int type, String path, String name, String username, String password, String rawProperties, int order) {
        this.id = id;
        this.type = type;
        // Host, port and protocol are later read from this parsed URI, not from the path string.
        this.uri = UriUtils.parse(path);
        this.name = name;
        this.username = username;
        this.password = password;
        this.rawProperties = rawProperties;
        // null marks the properties as not yet parsed; getProperties fills this in on demand.
        this.properties = null;
        this.order = order;
    }

    public int getId() {
        return id;
    }

    public void setId(int id){
        this.id = id;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCredentials(String user, String passwd) {
        this.username = user;
        this.password = passwd;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setRawProperties(String properties) {
        this.rawProperties = properties;
        // Dropping the cached parse makes the next getProperties call reread the new text.
        this.properties = null;
    }

    public String getName() {
        return this.name;
    }

    public void setOrder(int order){
        this.order = order;
    }

    @Override
    public int compareTo(Object another) {
        // Ordering is lexicographic on the URI strings. A null or non-bookmark argument compares
        // as 0.
        if (another != null && another instanceof Bookmark) {
            return this.uri.toString().compareTo(((Bookmark)another).uri.toString());
        } else {
            return 0;
        }
    }

    public String getUsername() {
        return this.username;
    }

    public String getPassword() {
        return this.password;
    }

    @Override
    public boolean equals(Object another) {
        return another != null && another instanceof Bookmark && this.uri.toString().equals(((Bookmark)another).uri.toString());
    }

    public String getCharset() {
        String charset = this.getProperties().getProperty("charset");
        // An absent or empty charset property falls back to "UTF-8". A set value is trimmed and
        // upper-cased with the US locale, so " utf-8 " becomes "UTF-8".
        charset = !TextUtils.isEmpty(charset)?charset.trim().toUpperCase(Locale.US):"UTF-8";
        return charset;
    }

    public java.util.Properties getProperties() {
        if (this.properties == null) {
            this.properties = new java.util.Properties();
            // A load failure is swallowed and the Properties object stays cached, so later reads
            // see no keys from the text instead of an error.
            try {
                this.properties.load(new ByteArrayInputStream(this.rawProperties.getBytes("UTF-8")));
            } catch (Exception ignored) {
                ;
            }
        }

        return this.properties;
    }

    public String getRawProperties() {
        return this.rawProperties;
    }

    public int getOrder() {
        return this.order;
    }

    public String getRemotePath() {
        String remote = this.getProperties().getProperty("remote");
        if (remote != null) {
            // A missing key yields an empty string and an empty value yields "/". Otherwise "/" is
            // prepended when the first character is not code 47.
            if (remote.length() == 0 || remote.charAt(0) != 47) {
                remote = "/" + remote;
            }
        } else {
            remote = "";
        }
        return remote;
    }

    public Uri getUri() {
        return this.uri;
    }

    public String getHost() {
        return this.uri.getHost();
    }

    public CloudService getProtocol() {
        return CloudService.fromUri(this.uri);
    }

    public int getPort() {
        // android.net.Uri returns -1 here when the URI has no explicit port.
        return uri.getPort();
    }

    public boolean isTrusted() {
        String trust = this.getProperties().getProperty("trust");
        boolean b = false;
        // Only "true" in any case, or "1", after trimming, counts as trusted. A missing or empty
        // value, or anything else, gives false.
        if (!TextUtils.isEmpty(trust)) {
            try {
                b = trust.trim().equalsIgnoreCase("true") || trust.trim().equalsIgnoreCase("1");
            } catch (Exception ignored) {
                ;
            }
        }
        return b;
    }
}
