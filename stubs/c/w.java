package c;

/**
 * Stand-in for the reply (FTPReply) of the ftp4j-like FTP client the code imports as c.* (not
 * served by any registry): the code and text lines of a reply to a command c_2.b(String) sent.
 */
public class w {
    private final int code;
    private final String[] messages;

    w(int code, String[] messages) {
        this.code = code;
        this.messages = messages == null ? new String[0] : messages;
    }

    /** True for a 2xx reply. */
    public boolean b() {
        return code >= 200 && code < 300;
    }

    /** The reply text, one line per message line. */
    public String d() {
        StringBuilder text = new StringBuilder();
        for (String message : messages) {
            if (text.length() > 0)
                text.append('\n');
            text.append(message);
        }
        return text.toString();
    }

    @Override
    public String toString() {
        return code + " " + d();
    }
}
