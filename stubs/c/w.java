package c;

/**
 * Stand-in for the reply (FTPReply) of the ftp4j-like FTP client the code imports as c.* (not
 * served by any registry): the code and text lines of a reply to a command c_2.b(String) sent.
 */
public class w {
    private final int code;
    private final String[] messages;

    /** Takes the reply lines as commons-net gives them and keeps their text without the code. */
    w(int code, String[] lines) {
        this.code = code;
        this.messages = lines == null ? new String[0] : new String[lines.length];
        for (int i = 0; i < messages.length; i++) {
            String line = lines[i];
            boolean coded = line.length() >= 4 && line.startsWith(String.valueOf(code))
                    && (line.charAt(3) == ' ' || line.charAt(3) == '-');
            messages[i] = coded ? line.substring(4) : line;
        }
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
