/*
 * A started, unbound service that brings the connection up and down. The start action stops any
 * old core, starts VPNTunnelService and the core for the profile selected in ProfileStore, and
 * registers a network monitor. The stop action, the core's stop callback and onDestroy all go
 * through stopAll. It stops the core and drops the monitor, and while Logger reports the
 * connection as active, it sends the stop action to VPNTunnelService.
 */
package app.pridevex.vpncore.rj5gxv2ray.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.belvetec.ang.dto.EConfigType;
import com.belvetec.ang.dto.ProfileItem;

import unnamed.ConfigSerializer;
import unnamed.CoreProcessThread;
import unnamed.HttpProfileConverter;
import unnamed.Hysteria2Launcher;
import unnamed.Logger;
import unnamed.ProfileStore;
import unnamed.R;
import unnamed.StringDecoder;
import unnamed.TrojanUriParser;
import unnamed.VlessParser;
import unnamed.VmessParser;
import unnamed.VpnSettings;
import unnamed.VpnStatusMonitor;

// Runs the connection: on the start action it starts the tunnel and the core for the selected
// profile; on the stop action (or when the core asks) it stops them all. A message in the intent is logged.
public class PrideVexService extends Service implements CoreProcessThread.StopCallback {
	public static final String ACTION_START = StringDecoder.decode("", "");
	public static final String ACTION_STOP = StringDecoder.decode("", "");
	public static final String EXTRA_MESSAGE = StringDecoder.decode("", "");

	/**
	 * Set by startCore for every type except HYSTERIA2, whose process is held in
	 * Hysteria2Launcher.coreController instead; stopCore clears both.
	 */
	public CoreProcessThread coreThread;
	public VpnStatusMonitor networkMonitor;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent has no action and no message, so the call only returns START_NOT_STICKY.
		String action = intent == null ? null : intent.getAction();
		String message = intent == null ? null : intent.getStringExtra(EXTRA_MESSAGE);
		if (ACTION_START.equals(action)) {
			// The old core is stopped first, so a second start replaces a running core with one
			// for the currently selected profile.
			stopCore();
			startConnection();
		} else if (ACTION_STOP.equals(action)) {
			onStopRequested();
		}
		if (message != null) Logger.log(message);
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		stopAll();
		super.onDestroy();
	}

	public void startConnection() {
		String guid = ProfileStore.INSTANCE.getSelectedId();
		ProfileItem profile = guid == null ? null : ProfileStore.INSTANCE.getProfile(guid);
		// No selection, or a guid with no stored profile, logs the failure and ends the service
		// before anything is started.
		if (profile == null) {
			Logger.error(getString(R.string.failure_message));
			stopSelf();
			return;
		}
		// The tunnel is started before the core, with coreUp false, so no connected notification
		// is shown yet; the monitor below is made only once, until stopAll clears it.
		startTunnel(false);
		startCore(guid, profile);
		if (networkMonitor == null) {
			networkMonitor = new VpnStatusMonitor(this);
			networkMonitor.register();
		}
	}

	// The core for the profile: Hysteria2's own program, else the core process with the profile's outbound
	protected void startCore(String guid, ProfileItem profile) {
		try {
			if (profile.getConfigType() == EConfigType.HYSTERIA2) {
				Hysteria2Launcher.INSTANCE.startCore(this, profile, String.valueOf(VpnSettings.getInstance(this).getLocalPort()));
				return;
			}
			// The config is stored in VpnSettings before the thread is made. If building it fails,
			// the failure is logged and no core starts, while the tunnel started earlier stays up.
			VpnSettings.getInstance(this).setOvpnConfig(buildCoreConfig(guid, profile));
			coreThread = new CoreProcessThread(this, this);
			coreThread.start();
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	public static String buildCoreConfig(String guid, ProfileItem profile) {
		switch (profile.getConfigType()) {
			case VMESS: return ConfigSerializer.INSTANCE.toJson(VmessParser.INSTANCE.toOutbound(profile));
			case VLESS: return ConfigSerializer.INSTANCE.toJson(VlessParser.INSTANCE.toOutbound(profile));
			case TROJAN: return ConfigSerializer.INSTANCE.toJson(TrojanUriParser.instance.buildOutbound(profile));
			case HTTP: return ConfigSerializer.INSTANCE.toJson(HttpProfileConverter.INSTANCE.toOutboundBean(profile));
			// Types without a builder here, such as CUSTOM or SHADOWSOCKS, use the JSON stored for
			// the guid.
			default: return ProfileStore.INSTANCE.getConfigJson(guid);
		}
	}

	// Called once the core is up (true) or when the connection starts (false)
	public void startTunnel(boolean coreUp) {
		Logger.setRunning(true);
		if (coreUp) Logger.showNotification(null, getString(R.string.connectedText));
		startService(new Intent(this, VPNTunnelService.class).setAction(VPNTunnelService.ACTION_START));
	}

	public void stopCore() {
		if (coreThread != null) {
			coreThread.interrupt();
			coreThread = null;
		}
		if (Hysteria2Launcher.coreController != null && Hysteria2Launcher.coreController.process != null) {
			Hysteria2Launcher.coreController.process.destroy();
			Hysteria2Launcher.coreController = null;
		}
	}

	public void stopAll() {
		stopCore();
		if (networkMonitor != null) {
			networkMonitor.unregister();
			networkMonitor = null;
		}
		// The tunnel stop and the disconnected notification go out only while the Logger reports
		// running, so a second stopAll does not repeat them.
		if (Logger.isActive()) {
			Logger.setRunning(false);
			Logger.showNotification(null, getString(R.string.disconnectedText));
			startService(new Intent(this, VPNTunnelService.class).setAction(VPNTunnelService.ACTION_STOP));
		}
	}

	@Override
	public void onStopRequested() {
		stopAll();
		stopSelf();
	}
}
