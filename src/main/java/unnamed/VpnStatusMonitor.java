/*
 * Watches connectivity through NetworkCallbackMonitor's callbacks and reacts when the derived
 * NetworkState changes. Each available or lost callback fetches a fresh state and compares it with
 * the previous one. When they differ, it shows a status notification and starts the service chosen
 * by the host alias, passing an action.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import app.pridevex.vpncore.rj5gxv2ray.service.PrideVexService;
import app.pridevex.vpncore.rj5gxv2ray.service.OpenVPNService;

public class VpnStatusMonitor extends NetworkCallbackMonitor {
    public NetworkState lastState;

    public VpnStatusMonitor(Context context) {
        super(context);
        // Seeding lastState here means the first callback compares against the state at
        // construction time, so refreshState never sees a null previous state.
        this.lastState = fetchState();
    }

    @Override
    public void onNetworkAvailable(Object network) {
        refreshState();
    }

    @Override
    public void onNetworkLost(Object network) {
        refreshState();
    }

    public final void refreshState() {
        NetworkState currentState = fetchState();
        if (lastState.differsFrom(currentState)) {
            applyStateChange(currentState);
        }
        // Assigned only after applyStateChange, because that method reads lastState as the
        // previous state to tell a connect from a disconnect.
        lastState = currentState;
    }

    public final NetworkState fetchState() {
        return NetworkState.fromConnectivity(getConnectivityManager());
    }

    public final void applyStateChange(NetworkState newState) {
        VpnSettings settings = VpnSettings.getInstance(context);

        // The host alias picks the target: one value routes to OpenVPNService, and two other
        // values make the method return before any notification or service start.
        boolean useOpenVpn = settings.getHostAlias().equals(StringDecoder.decode("", ""));
        boolean mode2 = settings.getHostAlias().equals(StringDecoder.decode("", ""));
        boolean mode3 = settings.getHostAlias().equals(StringDecoder.decode("", ""));

        if (mode2 || mode3) return;

        // Disconnected to connected: while Logger reports active, shows the connected text and
        // starts the chosen service; the non-OpenVPN path also passes that text as an extra.
        if (lastState.isDisconnected() && newState.isConnected()) {
            if (Logger.isActive()) {
                Logger.showNotification(StringDecoder.decode("", ""), context.getResources().getString(R.string.connectedText));
                if (useOpenVpn) {
                    context.startService(new Intent(context, OpenVPNService.class)
                            .setAction(StringDecoder.decode("", "")));
                } else {
                    context.startService(new Intent(context, PrideVexService.class)
                            .setAction(StringDecoder.decode("", ""))
                            .putExtra(StringDecoder.decode("", ""), context.getResources().getString(R.string.connectedText)));
                }
            }
        } else if (lastState.isConnected() && newState.isDisconnected()) {
            // Connected to disconnected: the current notification is dismissed before the
            // disconnected text is shown.
            if (Logger.isActive()) {
                Logger.dismissNotification();
                Logger.showNotification(StringDecoder.decode("", ""), context.getResources().getString(R.string.disconnectedText));
                if (useOpenVpn) {
                    context.startService(new Intent(context, OpenVPNService.class)
                            .setAction(StringDecoder.decode("", "")));
                } else {
                    context.startService(new Intent(context, PrideVexService.class)
                            .setAction(StringDecoder.decode("", ""))
                            .putExtra(StringDecoder.decode("", ""), context.getResources().getString(R.string.disconnectedText)));
                }
            }
        } else if (Logger.isActive() && DeviceHelper.isNetworkAvailable(context)) {
            // Any other differing pair of states, neither of the two transitions above, re-shows a
            // reconnecting notice, but only while the device reports a network available.
            Logger.dismissNotification();
            Logger.showNotification(StringDecoder.decode("", ""), context.getResources().getString(R.string.reconnectingText));
            if (useOpenVpn) {
                context.startService(new Intent(context, OpenVPNService.class)
                        .setAction(StringDecoder.decode("", "")));
            } else {
                context.startService(new Intent(context, PrideVexService.class)
                        .setAction(StringDecoder.decode("", ""))
                        .putExtra(StringDecoder.decode("", ""), context.getResources().getString(R.string.reconnectingText)));
            }
        }
    }
}
