package c;

import org.apache.commons.net.ProtocolCommandListener;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPClientConfig;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPSClient;

import java.io.Closeable;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the FTP client (FTPClient) of the ftp4j-like library the code imports as c.*,
 * which no registry serves. It has only the members FtpFileProvider calls and hands the protocol
 * to commons-net's FTPClient (FTPSClient for FTPS / FTPES). As in that library, a refused command
 * fails with an exception; the methods declare none (FtpFileProvider rethrows them undeclared),
 * so the IOException of commons-net, or one carrying the server's reply, passes through unchanged.
 */
public class c_2 {
    /** Busy flag of FtpFileProvider's client pool. */
    public boolean a;

    private final Connector connector = new Connector();
    private final List<ProtocolCommandListener> listeners = new ArrayList<ProtocolCommandListener>();
    private FTPClient client;
    private boolean showHidden;
    private boolean secure;
    private boolean explicit;
    private boolean authenticated;
    private String charset = "UTF-8";
    private int type = 2;
    private String systemType;
    /** The data connection's stream of the running transfer, closed by f(). */
    private volatile Closeable transfer;

    /** Lists hidden files too (LIST -a). */
    public void a(boolean showHidden) {
        this.showHidden = showHidden;
        if (client != null)
            client.setListHiddenFiles(showHidden);
    }

    public Connector a() {
        return connector;
    }

    /** The charset of the control connection, names included. Takes effect at connect. */
    public void a(String charset) {
        this.charset = charset;
    }

    /** Secure connection: implicit FTPS unless d(true) asks for explicit TLS (FTPES). */
    public void c(boolean secure) {
        this.secure = secure;
    }

    /** Explicit TLS (AUTH TLS on the plain port). */
    public void d(boolean explicit) {
        this.explicit = explicit;
    }

    public void a(ProtocolCommandListener listener) {
        listeners.add(listener);
        if (client != null)
            client.addProtocolCommandListener(listener);
    }

    /** Transfer type: 1 text, otherwise binary. Sent after login. */
    public void a(int type) {
        this.type = type;
    }

    /** Connects; a port below 1 means the default port of the protocol. */
    public void a(String host, int port) {
        try {
            FTPClient ftp = explicit ? new FTPSClient(false) : secure ? new FTPSClient(true) : new FTPClient();
            ftp.setControlEncoding(charset);
            ftp.setListHiddenFiles(showHidden);
            if (connector.connectionTimeout >= 0)
                ftp.setConnectTimeout(connector.connectionTimeout * 1000);
            if (connector.readTimeout >= 0)
                ftp.setDefaultTimeout(connector.readTimeout * 1000);
            if (connector.dataTimeout >= 0)
                ftp.setDataTimeout(Duration.ofSeconds(connector.dataTimeout));
            if (systemType != null)
                ftp.configure(new FTPClientConfig(systemType));
            for (ProtocolCommandListener listener : listeners)
                ftp.addProtocolCommandListener(listener);
            ftp.connect(host, port > 0 ? port : ftp.getDefaultPort());
            client = ftp;
            authenticated = false;
            if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
                String reply = ftp.getReplyString();
                ftp.disconnect();
                throw new IOException(reply);
            }
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    public void a(String user, String password) {
        a(user, password, null);
    }

    /** Logs in (with an account when not null), then protects the data channel of a secure connection. */
    public void a(String user, String password, String account) {
        try {
            boolean done = account == null ? client.login(user, password) : client.login(user, password, account);
            check(done);
            if (client instanceof FTPSClient) {
                ((FTPSClient) client).execPBSZ(0);
                ((FTPSClient) client).execPROT("P");
            }
            check(client.setFileType(type == 1 ? FTP.ASCII_FILE_TYPE : FTP.BINARY_FILE_TYPE));
            authenticated = true;
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    public void b(boolean passive) {
        if (passive)
            client.enterLocalPassiveMode();
        else
            client.enterLocalActiveMode();
    }

    /** The server's system type (SYST), or null when it gives none. */
    public String h() {
        try {
            return client.getSystemType();
        } catch (IOException e) {
            return null;
        }
    }

    /** Takes the system type another client found, so this one parses listings without asking (SYST). */
    public void i(String systemType) {
        this.systemType = systemType;
        if (client != null && systemType != null)
            client.configure(new FTPClientConfig(systemType));
    }

    public boolean c() {
        return client != null && client.isConnected();
    }

    public boolean b() {
        return authenticated && c();
    }

    /** True when the control connection has dropped. */
    public boolean d() {
        return client == null || !client.isAvailable();
    }

    public void c(String path) {
        try {
            check(client.changeWorkingDirectory(path));
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    /** Lists a folder; an empty path lists the current one. */
    public q[] g(String path) {
        try {
            FTPFile[] files = client.listFiles(path == null || path.length() == 0 ? null : path);
            if (files == null)
                return null;
            q[] entries = new q[files.length];
            for (int i = 0; i < files.length; i++)
                entries[i] = new q(files[i]);
            return entries;
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    public void d(String path) {
        try {
            check(client.deleteFile(path));
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    public void e(String path) {
        try {
            check(client.removeDirectory(path));
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    public void f(String path) {
        try {
            check(client.makeDirectory(path));
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    public void b(String from, String to) {
        try {
            check(client.rename(from, to));
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    /** Sends a raw command and returns the reply, whatever its code. */
    public w b(String command) {
        try {
            int code = client.sendCommand(command);
            return new w(code, client.getReplyStrings());
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    /** Opens a file for reading from the given offset (REST). */
    public s a(String path, long offset) {
        try {
            if (offset > 0)
                client.setRestartOffset(offset);
            InputStream in = client.retrieveFileStream(path);
            if (in == null)
                throw new IOException(client.getReplyString());
            transfer = in;
            return new s(this, in);
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    /** Opens a file for writing, replacing it; closing the stream fails when the server refuses the upload. */
    public OutputStream h(String path) {
        try {
            OutputStream out = client.storeFileStream(path);
            if (out == null)
                throw new IOException(client.getReplyString());
            transfer = out;
            return new UploadStream(out);
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    /** Reads the reply that ends the transfer, whose data stream is closed. */
    boolean completeTransfer() throws IOException {
        transfer = null;
        return client.completePendingCommand();
    }

    /** Aborts the running transfer, if any, by closing its data connection. */
    public void f() {
        Closeable stream = transfer;
        transfer = null;
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Closes the connection, sending QUIT first when asked. */
    public void e(boolean sendQuit) {
        try {
            if (client == null)
                return;
            try {
                if (sendQuit && client.isAvailable()) {
                    if (connector.closeTimeout >= 0)
                        client.setSoTimeout(connector.closeTimeout * 1000);
                    client.logout();
                }
            } finally {
                authenticated = false;
                client.disconnect();
            }
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    /** Closes the connection and ignores any error. */
    public void e() {
        try {
            e(true);
        } catch (Exception ignored) {
        }
    }

    private void check(boolean done) throws IOException {
        if (!done)
            throw new IOException(client.getReplyString());
    }

    private class UploadStream extends FilterOutputStream {
        private boolean closed;

        UploadStream(OutputStream out) {
            super(out);
        }

        @Override
        public void write(byte[] buffer, int offset, int length) throws IOException {
            out.write(buffer, offset, length);
        }

        @Override
        public void close() throws IOException {
            if (closed)
                return;
            closed = true;
            super.close();
            check(completeTransfer());
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
