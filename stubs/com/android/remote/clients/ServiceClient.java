package com.android.remote.clients;

import com.android.remote.Cache;

import java.nio.charset.Charset;

/**
 * Stand-in for the API clients of the storage services whose back ends (archive/GoogleDriveProvider,
 * GenericCloudProvider, SecureStorageProvider, KeyedProvider, OAuthStorageProvider, WebDavProvider,
 * HubicProvider, SignedProvider, PlainProvider) the first commit lacks; the services can't be
 * reached here. The account's files are kept in the local folder
 * {stubs.dir}/cloud/{service}/{account} (see com.android.remote.Cache).
 */
public class ServiceClient extends Cache {
    public ServiceClient(String service, Charset charset, boolean trusted) {
        super(service, service, trusted);
    }
}
