package c;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the download stream of the ftp4j-like FTP client the code imports as c.* (not
 * served by any registry). Closing it ends the transfer on the control connection and frees the
 * client (clears its busy flag c_2.a), which its opener leaves set while the stream is in use.
 */
public class s extends FilterInputStream {
    private final c_2 client;
    private boolean closed;

    s(c_2 client, InputStream in) {
        super(in);
        this.client = client;
    }

    @Override
    public void close() throws IOException {
        if (closed)
            return;
        closed = true;
        try {
            super.close();
            client.completeTransfer();
        } finally {
            client.a = false;
        }
    }
}
