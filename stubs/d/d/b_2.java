package d.d;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the OBEX client session of the renamed BlueCove library (javax.obex.ClientSession),
 * connected to the stand-in device opened by d.c.a.c_2: a(h) is connect, d() createHeaderSet,
 * d(h) put, b(h) disconnect, b() close. Each put stores one file, named by its NAME header, in the
 * device's folder.
 */
public class b_2 {
    static final int OK = 0xA0;

    private final File folder;
    private boolean connected;
    private boolean closed;

    public b_2(File folder) {
        this.folder = folder;
    }

    public c_2 a(c_2 headers) throws IOException {
        if (closed)
            throw new IOException("session closed");
        if (connected)
            throw new IOException("already connected");
        connected = true;
        return new c_2(OK);
    }

    public c_2 d() {
        return new c_2(-1);
    }

    public d_2 d(c_2 headers) throws IOException {
        if (!connected)
            throw new IOException("not connected");
        Object name = headers.headers.get(Integer.valueOf(0x01));
        if (!(name instanceof String) || ((String) name).length() == 0)
            throw new IOException("no NAME header");
        return new d_2(new File(folder, new File((String) name).getName()));
    }

    public c_2 b(c_2 headers) throws IOException {
        if (!connected)
            throw new IOException("not connected");
        connected = false;
        return new c_2(OK);
    }

    public void b() throws IOException {
        connected = false;
        closed = true;
    }
}
