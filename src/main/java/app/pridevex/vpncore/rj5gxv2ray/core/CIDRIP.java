package app.pridevex.vpncore.rj5gxv2ray.core;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * An IPv4 address with a prefix length, as the tunnel's route rules give it.
 */
public class CIDRIP {
    public final long address;
    public final int len;

    // The address is read as InetAddress reads it (an empty string is the loopback address).
    public CIDRIP(String ip, int mask) {
        byte[] bytes;
        try {
            bytes = InetAddress.getByName(ip).getAddress();
        } catch (UnknownHostException e) {
            throw new IllegalArgumentException(ip, e);
        }
        if (bytes.length != 4 || mask < 0 || mask > 32) throw new IllegalArgumentException(ip + "/" + mask);
        long value = 0;
        for (byte b : bytes) value = (value << 8) | (b & 0xff);
        address = value;
        len = mask;
    }
}
