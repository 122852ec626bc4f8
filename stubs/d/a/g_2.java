package d.a;

/**
 * Stand-in for the Bluetooth UUID class of the renamed BlueCove library (javax.bluetooth.UUID):
 * a service id, here only made from a 16/32-bit short id such as 0x1105 (OBEX Object Push).
 * Its text form is the full 128-bit id on the Bluetooth base UUID, 32 upper-case hex digits,
 * as used in a connection URL.
 */
public class g_2 {
    private static final String BASE = "00001000800000805F9B34FB";

    private final long value;

    public g_2(long value) {
        if (value < 0 || value > 0xFFFFFFFFL)
            throw new IllegalArgumentException("not a short UUID: " + value);
        this.value = value;
    }

    @Override
    public String toString() {
        return String.format("%08X", value) + BASE;
    }
}
