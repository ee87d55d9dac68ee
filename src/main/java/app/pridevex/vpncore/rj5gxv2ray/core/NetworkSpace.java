/*
 * Stores IPv4 networks tagged as included or excluded and turns them into a route list for the
 * tunnel. getPositiveIPList halves each included network until no part strictly contains an
 * excluded one, and drops any part that equals an excluded network.
 */
package app.pridevex.vpncore.rj5gxv2ray.core;

import java.util.ArrayList;
import java.util.List;

/**
 * The IPv4 networks that go into the tunnel (included) or around it (excluded).
 */
public class NetworkSpace {

    public static class IpAddress {
        public final long netAddress;
        public final int networkMask;
        public final boolean included;

        public IpAddress(CIDRIP ip, boolean include) {
            this(ip.address, ip.len, include);
        }

        private IpAddress(long address, int mask, boolean include) {
            networkMask = mask;
            netAddress = address & maskBits(mask);
            included = include;
        }

        private static long maskBits(int mask) {
            // For mask 24 this is 0xffffff00; for mask 0 the shift leaves only bits above 32,
            // which the final AND clears, giving 0.
            return (0xffffffffL << (32 - mask)) & 0xffffffffL;
        }

        public boolean containsNet(IpAddress other) {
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

    private final List<IpAddress> networks = new ArrayList<>();

    public void addIP(CIDRIP ip, boolean include) {
        networks.add(new IpAddress(ip, include));
    }

    public void clear() {
        networks.clear();
    }

    public List<IpAddress> getNetworks(boolean included) {
        List<IpAddress> result = new ArrayList<>();
        for (IpAddress net : networks) if (net.included == included) result.add(net);
        return result;
    }

    // The included networks with the excluded ones cut out of them: the routes that the tunnel takes.
    // An included network inside a wider excluded one stays, as the more specific rule.
    public List<IpAddress> getPositiveIPList() {
        List<IpAddress> result = new ArrayList<>();
        for (IpAddress net : getNetworks(true)) cutExcluded(net, result);
        return result;
    }

    private void cutExcluded(IpAddress net, List<IpAddress> result) {
        for (IpAddress excluded : getNetworks(false)) {
            // Only an equal network is dropped; a wider excluded network also contains net but has
            // a different mask, so net falls through and is kept.
            if (excluded.containsNet(net) && excluded.networkMask == net.networkMask) return;
            if (net.containsNet(excluded)) {
                int half = net.networkMask + 1;
                cutExcluded(new IpAddress(net.netAddress, half, true), result);
                cutExcluded(new IpAddress(net.netAddress | (1L << (32 - half)), half, true), result);
                return;
            }
        }
        result.add(net);
    }
}
