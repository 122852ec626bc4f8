package d.d;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the OBEX header set of the renamed BlueCove library (javax.obex.HeaderSet):
 * a(id, value) is setHeader (ids: 0x01 NAME, 0x42 TYPE, 0xC3 LENGTH); b() is getResponseCode of
 * a reply (0xA0 = OK).
 */
public class c_2 {
    final Map<Integer, Object> headers = new HashMap<Integer, Object>();
    private final int responseCode;

    c_2(int responseCode) {
        this.responseCode = responseCode;
    }

    public void a(int id, Object value) {
        headers.put(Integer.valueOf(id), value);
    }

    public int b() throws IOException {
        if (responseCode < 0)
            throw new IOException("not a reply");
        return responseCode;
    }
}
