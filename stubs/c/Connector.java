package c;

/**
 * Stand-in for the connector of the ftp4j-like FTP client the code imports as c.* (not served by
 * any registry): it only holds the timeouts, in seconds, that c_2 hands to commons-net when it
 * connects. A value below 0 leaves the commons-net default.
 */
public class Connector {
    int connectionTimeout = -1;
    int readTimeout = -1;
    int dataTimeout = -1;
    int closeTimeout = -1;

    /** Timeout for opening the control connection. */
    public void a(int seconds) {
        connectionTimeout = seconds;
    }

    /** Timeout for reading replies on the control connection. */
    public void b(int seconds) {
        readTimeout = seconds;
    }

    /** Timeout for reading from a data connection. */
    public void c(int seconds) {
        dataTimeout = seconds;
    }

    /** Timeout for the QUIT exchange when the connection is closed. */
    public void d(int seconds) {
        closeTimeout = seconds;
    }
}
