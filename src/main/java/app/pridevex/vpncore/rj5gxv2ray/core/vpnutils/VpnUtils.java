/*
 * Static helpers for setting up the tunnel. They pick a free private /24 for the tun interface,
 * read the DNS servers of the device's non-VPN networks, find a bindable local port, and kill
 * leftover processes of a bundled binary. Each method stands on its own and shares no state with
 * the others.
 */
package app.pridevex.vpncore.rj5gxv2ray.core.vpnutils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class VpnUtils {

    /** The tun interface's own address, its /24 network and the address of the router behind it. */
    public static class PrivateAddress {
        public final String mIpAddress;
        public final String mSubnet;
        public final int mPrefixLength;
        public final String mRouter;

        public PrivateAddress(String ipAddress, String subnet, int prefixLength, String router) {
            mIpAddress = ipAddress;
            mSubnet = subnet;
            mPrefixLength = prefixLength;
            mRouter = router;
        }
    }

    // The first private /24 network that no interface of the device uses.
    public static PrivateAddress selectPrivateAddress() {
        Set<String> used = new HashSet<>();
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces()))
                for (InetAddress a : Collections.list(ni.getInetAddresses()))
                    if (a instanceof Inet4Address) used.add(a.getHostAddress().substring(0, a.getHostAddress().lastIndexOf('.')));
        } catch (Exception ignored) {
        }
        String[] candidates = {"10.0.0", "172.16.0", "192.168.0", "169.254.1"};
        // If every candidate is in use, the last one is returned anyway.
        String net = candidates[candidates.length - 1];
        for (String candidate : candidates) {
            if (!used.contains(candidate)) {
                net = candidate;
                break;
            }
        }
        return new PrivateAddress(net + ".1", net + ".0", 24, net + ".2");
    }

    // DNS servers of the device's networks other than VPNs.
    public static List<String> getNetworkDnsServer(Context context) {
        List<String> servers = new ArrayList<>();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (Network network : cm.getAllNetworks()) {
            NetworkCapabilities caps = cm.getNetworkCapabilities(network);
            LinkProperties props = cm.getLinkProperties(network);
            // Networks without link properties are skipped, and so are VPN networks, so the app's
            // own tunnel adds no servers; duplicates across networks are kept, and the list can be
            // empty.
            if (props == null || (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN))) continue;
            for (InetAddress dns : props.getDnsServers()) servers.add(dns.getHostAddress());
        }
        return servers;
    }

    // The first port from start on, within the given number of tries, that can be bound.
    public static int findAvailablePort(int start, int tries) {
        for (int port = start; port < start + tries; port++) {
            // The socket is closed as soon as it binds, so the port is only known to have been
            // free at that moment. Start 1080 with 3 tries checks 1080 to 1082, and 0 tries throws
            // at once.
            try (ServerSocket socket = new ServerSocket(port)) {
                return port;
            } catch (IOException ignored) {
            }
        }
        throw new IllegalStateException("no free port from " + start);
    }

    // Kills the processes that still run the given executable.
    public static void killProcess(File executable) {
        File[] processes = new File("/proc").listFiles();
        if (processes == null) return;
        for (File process : processes) {
            if (!process.getName().matches("\\d+")) continue;
            try (BufferedReader reader = new BufferedReader(new FileReader(new File(process, "cmdline")))) {
                String cmdline = reader.readLine();
                // cmdline holds the arguments separated by NUL bytes, so the first field is the
                // program path; entries that vanish or cannot be read are skipped.
                if (cmdline != null && cmdline.split("\0")[0].equals(executable.getAbsolutePath()))
                    android.os.Process.killProcess(Integer.parseInt(process.getName()));
            } catch (IOException ignored) {
            }
        }
    }
}
