/*
 * Records the active network as connected or not plus one transport, so two records can be
 * compared to detect a change.
 */
package unnamed;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

// The device's connectivity at one moment: connected or not, and over which transport
public final class NetworkState {
    /**
     * When several transports apply, the first match in this order is reported, so a network with
     * both Wi-Fi and cellular reports Wi-Fi.
     */
    private static final int[] TRANSPORTS = {NetworkCapabilities.TRANSPORT_WIFI,
            NetworkCapabilities.TRANSPORT_CELLULAR, NetworkCapabilities.TRANSPORT_ETHERNET};
    public final boolean connected;
    public final int transport;

    public NetworkState(boolean connected, int transport) {
        this.connected = connected;
        this.transport = transport;
    }

    public static NetworkState fromConnectivity(ConnectivityManager manager) {
        NetworkCapabilities caps = manager.getNetworkCapabilities(manager.getActiveNetwork());
        // No active network, or one without internet capability, counts as disconnected with
        // transport -1.
        if (caps == null || !caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET))
            return new NetworkState(false, -1);
        for (int transport : TRANSPORTS) {
            if (caps.hasTransport(transport)) return new NetworkState(true, transport);
        }
        // An internet-capable network on none of the listed transports is connected with transport
        // -1.
        return new NetworkState(true, -1);
    }

    public boolean differsFrom(NetworkState other) {
        // A change in either field counts, so moving from Wi-Fi to cellular is a difference even
        // while staying connected.
        return connected != other.connected || transport != other.transport;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isDisconnected() {
        return !connected;
    }
}
