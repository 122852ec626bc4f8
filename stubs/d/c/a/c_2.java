package d.c.a;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.android.remote.Cache;

import java.io.File;
import java.io.IOException;
import java.util.Set;

/**
 * Stand-in for the connection factory of the renamed BlueCove library
 * (javax.microedition.io.Connector.open) together with the remote device, which can't be reached
 * here. It opens "btgoep://ADDRESS:UUID;params" URLs to the OBEX Object Push service (UUID 0x1105)
 * of a paired device (one of BluetoothAdapter.getBondedDevices(), on Robolectric the shadow's
 * bonded devices). The device stores what is pushed to it in its folder
 * {stubs.dir}/bluetooth/ADDRESS (stubs.dir: see com.android.remote.Cache.getStubsDir()), the same
 * folder the stand-in OBEX file-transfer client com.android.net.remote.bluetooth.ProtocolClient
 * browses for that device.
 */
public class c_2 {
    private static final String OBJECT_PUSH = new d.a.g_2(0x1105L).toString();

    public static Object a(String url) throws IOException {
        if (!url.startsWith("btgoep://"))
            throw new IOException("protocol not supported: " + url);
        String target = url.substring("btgoep://".length());
        int end = target.indexOf(';');
        if (end >= 0)
            target = target.substring(0, end);
        int colon = target.indexOf(':');
        if (colon < 0)
            throw new IOException("no service in " + url);
        String address = target.substring(0, colon);
        if (!OBJECT_PUSH.equalsIgnoreCase(target.substring(colon + 1)))
            throw new IOException("service not found: " + target.substring(colon + 1));

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> devices = adapter == null ? null : adapter.getBondedDevices();
        boolean paired = false;
        if (devices != null) {
            for (BluetoothDevice device : devices) {
                if (device.getAddress().replace(":", "").equalsIgnoreCase(address))
                    paired = true;
            }
        }
        if (!paired)
            throw new IOException("device not reachable: " + address);

        File folder = new File(new File(Cache.getStubsDir(), "bluetooth"), address);
        if (!folder.isDirectory() && !folder.mkdirs())
            throw new IOException("cannot create " + folder);
        return new d.d.b_2(folder);
    }
}
