package app.pridevex.vpncore.rj5gxv2ray.core;

import java.util.ArrayList;
import java.util.List;

/**
 * The IPv4 networks that go into the tunnel (included) or around it (excluded).
 */
public class NetworkSpace {

    public static class ipAddress {
        public final long netAddress;
        public final int networkMask;
        public final boolean included;

        public ipAddress(CIDRIP ip, boolean include) {
            this(ip.address, ip.len, include);
        }

        private ipAddress(long address, int mask, boolean include) {
            networkMask = mask;
            netAddress = address & maskBits(mask);
            included = include;
        }

        private static long maskBits(int mask) {
            return (0xffffffffL << (32 - mask)) & 0xffffffffL;
        }

        public boolean containsNet(ipAddress other) {
            return networkMask <= other.networkMask && (other.netAddress & maskBits(networkMask)) == netAddress;
        }

        public String getIPv4Address() {
            return (netAddress >> 24) + "." + ((netAddress >> 16) & 0xff) + "." + ((netAddress >> 8) & 0xff) + "." + (netAddress & 0xff);
        }

        @Override
        public String toString() {
            return getIPv4Address() + "/" + networkMask;
        }
    }

    private final List<ipAddress> networks = new ArrayList<>();

    public void addIP(CIDRIP ip, boolean include) {
        networks.add(new ipAddress(ip, include));
    }

    public void clear() {
        networks.clear();
    }

    public List<ipAddress> getNetworks(boolean included) {
        List<ipAddress> result = new ArrayList<>();
        for (ipAddress net : networks) if (net.included == included) result.add(net);
        return result;
    }

    // The included networks with the excluded ones cut out of them: the routes that the tunnel takes.
    // An included network inside a wider excluded one stays, as the more specific rule.
    public List<ipAddress> getPositiveIPList() {
        List<ipAddress> result = new ArrayList<>();
        for (ipAddress net : getNetworks(true)) cutExcluded(net, result);
        return result;
    }

    private void cutExcluded(ipAddress net, List<ipAddress> result) {
        for (ipAddress excluded : getNetworks(false)) {
            if (excluded.containsNet(net) && excluded.networkMask == net.networkMask) return;
            if (net.containsNet(excluded)) {
                int half = net.networkMask + 1;
                cutExcluded(new ipAddress(net.netAddress, half, true), result);
                cutExcluded(new ipAddress(net.netAddress | (1L << (32 - half)), half, true), result);
                return;
            }
        }
        result.add(net);
    }
}
