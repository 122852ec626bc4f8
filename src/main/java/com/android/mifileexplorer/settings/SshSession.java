package com.android.mifileexplorer.settings;

import ch.ethz.ssh2.Connection;
import ch.ethz.ssh2.ConnectionMonitor;
import ch.ethz.ssh2.InteractiveCallback;
import ch.ethz.ssh2.ServerHostKeyVerifier;
import ch.ethz.ssh2.Session;

import java.io.File;
import java.io.IOException;

/**
 * An SSH connection as SftpProvider uses it, on Ganymed SSH-2's Connection: host and port can be
 * changed until connect(), the file name charset is handed to the SFTP clients it opens, and it
 * tells when the connection has been lost. Ganymed's exceptions pass through undeclared.
 */
public class SshSession {
    private final String host;
    private int port = 22;
    private String encoding;
    private boolean compression;
    private Connection connection;
    private volatile boolean closed;

    public SshSession(String host) {
        this.host = host;
    }

    public SshSession(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    /** Charset of remote file names. */
    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    String getEncoding() {
        return encoding;
    }

    /**
     * Records the wish for compression. Ganymed SSH-2 offers only "none" compression, so the
     * connection is made without it.
     */
    public void setCompression(boolean compression) {
        this.compression = compression;
    }

    /**
     * Connects and checks the host key with the verifier. Timeouts in seconds, 0 for none:
     * connecting the socket and the whole key exchange. Ganymed SSH-2 has no read timeout, so
     * readTimeout is not used.
     */
    public void connect(ServerHostKeyVerifier verifier, int connectTimeout, int readTimeout, int kexTimeout) {
        try {
            connection = new Connection(host, port);
            closed = false;
            connection.addConnectionMonitor(new ConnectionMonitor() {
                @Override
                public void connectionLost(Throwable reason) {
                    closed = true;
                }
            });
            connection.connect(verifier, connectTimeout * 1000, kexTimeout * 1000);
        } catch (IOException e) {
            closed = true;
            throw sneakyThrow(e);
        }
    }

    /** True before connect(), after disconnect() and once the connection is lost. */
    public boolean isClosed() {
        return connection == null || closed;
    }

    /** True when connected and logged in. */
    public boolean isConnected() {
        return !isClosed() && connection.isAuthenticationComplete();
    }

    /** Logs in with the private key in the key file (PEM), whose password may be null. */
    public boolean authenticateWithKey(String user, File keyFile, String password) {
        try {
            return connection.authenticateWithPublicKey(user, keyFile, password);
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    public boolean authenticateNone(String user) {
        try {
            return connection.authenticateWithNone(user);
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    /** The login methods the server still accepts for the user. */
    public String[] getAuthMethods(String user) {
        try {
            return connection.getRemainingAuthMethods(user);
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    public boolean authenticatePassword(String user, String password) {
        try {
            return connection.authenticateWithPassword(user, password);
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    public boolean authenticateInteractive(String user, InteractiveCallback callback) {
        try {
            return connection.authenticateWithKeyboardInteractive(user, callback);
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    /** Opens an SFTP client on this connection. */
    public SftpClient openSftp() {
        return new SftpClientImpl(this);
    }

    Connection getConnection() {
        return connection;
    }

    /** Opens a session for running one command. */
    public Session openExec() {
        try {
            return connection.openSession();
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    public void disconnect() {
        closed = true;
        if (connection != null)
            connection.close();
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
