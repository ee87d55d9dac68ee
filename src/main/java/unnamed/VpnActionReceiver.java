/*
 * Handles broadcast intents in two stages. First, when the action matches one of two StringDecoder
 * constants, it updates a stored stream flag. Then, only while Logger is active, the network is
 * available and the first-run flag is set, it sends a service intent. Debug mode selects the
 * branch that shows the vpnStarting text, and otherwise the vpnStopping branch runs. The host
 * alias setting chooses OpenVPNService or the other service class.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.pridevex.vpncore.rj5gxv2ray.service.PrideVexService;
import app.pridevex.vpncore.rj5gxv2ray.service.OpenVPNService;

public class VpnActionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        VpnSettings settings = VpnSettings.getInstance(context);
        // useOpenVpn is decided before either branch, so both branches send their intent to the
        // same service class.
        boolean useOpenVpn = settings.getHostAlias().equals(StringDecoder.decode("", ""));
        boolean firstRun = settings.isFirstRun();
        if (action != null) {
            // A null action skips the flag update but not the rest of the method.
            if (StringDecoder.decode("", "").equals(action)) {
                settings.setStreamFlag(true);
            } else if (StringDecoder.decode("", "").equals(action)) {
                settings.setStreamFlag(false);
            }
        }
        // The stream flag update above has already happened even when this guard returns early.
        if (!Logger.isActive() || !DeviceHelper.isNetworkAvailable(context) || !firstRun) {
            return;
        }

        if (settings.isDebugMode()) {
            Logger.setRunning(false);
            Logger.showNotice(StringDecoder.decode("", ""), context.getResources().getString(R.string.vpnStarting));
            // The notice is shown before the service intent is sent; each branch returns without
            // reaching the vpnStopping path.
            if (useOpenVpn) {
                context.startService(new Intent(context, OpenVPNService.class).setAction(StringDecoder.decode("", "")));
            } else {
                Intent serviceIntent = new Intent(context, PrideVexService.class)
                        .setAction(StringDecoder.decode("", ""))
                        .putExtra(StringDecoder.decode("", ""),
                                context.getResources().getString(R.string.vpnStarting));
                context.startService(serviceIntent);
            }
            return;
        }

        Logger.showNotice(StringDecoder.decode("", ""),
                context.getResources().getString(R.string.vpnStopping));
        // The same service choice as above receives the vpnStopping intent, with the text passed
        // as an extra to the non-OpenVPN service.
        if (useOpenVpn) {
            context.startService(new Intent(context, OpenVPNService.class).setAction(StringDecoder.decode("", "")));
        } else {
            Intent serviceIntent = new Intent(context, PrideVexService.class)
                    .setAction(StringDecoder.decode("", ""))
                    .putExtra(StringDecoder.decode("", ""),
                            context.getResources().getString(R.string.vpnStopping));
            context.startService(serviceIntent);
        }
    }
}
