package unnamed;

import android.content.Context;
import android.content.Intent;

import app.pridevex.vpncore.rj5gxv2ray.service.PrideVexService;
import app.pridevex.vpncore.rj5gxv2ray.service.OpenVPNService;

public class VpnStatusMonitor extends NetworkCallbackMonitor implements DialogHost {
    public VpnState lastState;

    public VpnStatusMonitor(Context context) {
        super(context);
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
        VpnState currentState = fetchState();
        if (lastState.differsFrom(currentState)) {
            applyStateChange(currentState);
        }
        lastState = currentState;
    }

    public final VpnState fetchState() {
        return VpnState.fromConnectivity(getConnectivityManager());
    }

    public final void applyStateChange(VpnState newState) {
        VpnSettings vpn = VpnSettings.getInstance(context);

        boolean mode1 = vpn.getHostAlias().equals(StringDecoder.decode("", ""));
        boolean mode2 = vpn.getHostAlias().equals(StringDecoder.decode("", ""));
        boolean mode3 = vpn.getHostAlias().equals(StringDecoder.decode("", ""));

        if (mode2 || mode3) return;

        if (lastState.isDisconnected() && newState.isConnected()) {
            if (Logger.isActive()) {
                Logger.showNotification(StringDecoder.decode("", ""), context.getResources().getString(R.string.connectedText));
                if (mode1) {
                    context.startService(new Intent(context, OpenVPNService.class)
                            .setAction(StringDecoder.decode("", "")));
                } else {
                    context.startService(new Intent(context, PrideVexService.class)
                            .setAction(StringDecoder.decode("", ""))
                            .putExtra(StringDecoder.decode("", ""), context.getResources().getString(R.string.connectedText)));
                }
            }
        } else if (lastState.isConnected() && newState.isDisconnected()) {
            if (Logger.isActive()) {
                Logger.dismissNotification();
                Logger.showNotification(StringDecoder.decode("", ""), context.getResources().getString(R.string.disconnectedText));
                if (mode1) {
                    context.startService(new Intent(context, OpenVPNService.class)
                            .setAction(StringDecoder.decode("", "")));
                } else {
                    context.startService(new Intent(context, PrideVexService.class)
                            .setAction(StringDecoder.decode("", ""))
                            .putExtra(StringDecoder.decode("", ""), context.getResources().getString(R.string.disconnectedText)));
                }
            }
        } else if (Logger.isActive() && DeviceHelper.isNetworkAvailable(context)) {
            Logger.dismissNotification();
            Logger.showNotification(StringDecoder.decode("", ""), context.getResources().getString(R.string.reconnectingText));
            if (mode1) {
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
