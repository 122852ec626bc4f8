package d.d;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for an OBEX PUT operation of the renamed BlueCove library (javax.obex.Operation):
 * g() is openOutputStream, whose bytes the stand-in device writes to its file; b() is close.
 */
public class d_2 {
    private final File file;
    private OutputStream out;

    d_2(File file) {
        this.file = file;
    }

    public OutputStream g() throws IOException {
        if (out != null)
            throw new IOException("stream already open");
        out = new FileOutputStream(file);
        return out;
    }

    public void b() throws IOException {
        if (out != null)
            out.close();
    }
}
