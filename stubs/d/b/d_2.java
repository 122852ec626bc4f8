package d.b;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Bluetooth stack's configuration (BlueCove's setConfigObject), which
 * BluetoothActivity hands its context to; the stand-in OBEX push connection (d.c.a.c_2) and
 * file-transfer client (com.android.net.remote.bluetooth.ProtocolClient) need no Bluetooth stack.
 */
public class d_2 {
    private static final Map<String, Object> config = new HashMap<String, Object>();

    public static synchronized void a(String name, Object value) {
        config.put(name, value);
    }
}
