/*
 * Forwards the system's default-network callbacks to the subclass's onNetworkAvailable and
 * onNetworkLost. register and unregister both pass the same callback object. Each register should
 * be matched by one unregister.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

// Watches the device's default network and reports when one becomes available or is lost
public abstract class NetworkCallbackMonitor {
    public final Context context;
    /**
     * One callback instance lives as long as the monitor. unregister needs this same instance to
     * find the registration.
     */
    private final ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            onNetworkAvailable(network);
        }

        @Override
        public void onLost(Network network) {
            onNetworkLost(network);
        }
    };

    public NetworkCallbackMonitor(Context context) {
        this.context = context;
    }

    public final ConnectivityManager getConnectivityManager() {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public final void register() {
        getConnectivityManager().registerDefaultNetworkCallback(callback);
    }

    public final void unregister() {
        getConnectivityManager().unregisterNetworkCallback(callback);
    }

    public abstract void onNetworkAvailable(Object network);

    public abstract void onNetworkLost(Object network);
}
