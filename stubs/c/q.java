package c;

import org.apache.commons.net.ftp.FTPFile;

import java.util.Calendar;

/**
 * Stand-in for the listing entry (FTPFile) of the ftp4j-like FTP client the code imports as c.*
 * (not served by any registry); wraps a commons-net FTPFile.
 */
public class q {
    private final FTPFile file;

    q(FTPFile file) {
        this.file = file;
    }

    /** The name. */
    public String c() {
        return file.getName();
    }

    /** True for a folder. */
    public boolean b() {
        return file.isDirectory();
    }

    /** The length in bytes, 0 when the listing gives none. */
    public long d() {
        return Math.max(0L, file.getSize());
    }

    /** The modification time in milliseconds, 0 when the listing gives none. */
    public long e() {
        Calendar timestamp = file.getTimestamp();
        return timestamp == null ? 0L : timestamp.getTimeInMillis();
    }
}
