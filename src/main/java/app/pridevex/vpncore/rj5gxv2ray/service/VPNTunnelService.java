package app.pridevex.vpncore.rj5gxv2ray.service;

import androidx.core.app.NotificationCompat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.StrictMode;

import app.pridevex.vpncore.rj5gxv2ray.activities.OpenVPNClient;
import app.pridevex.vpncore.rj5gxv2ray.core.CIDRIP;
import app.pridevex.vpncore.rj5gxv2ray.core.NetworkSpace;
import app.pridevex.vpncore.rj5gxv2ray.core.vpnutils.Pdnsd;
import app.pridevex.vpncore.rj5gxv2ray.core.vpnutils.Tun2Socks;
import app.pridevex.vpncore.rj5gxv2ray.core.vpnutils.VpnUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import unnamed.Logger;
import unnamed.R;
import unnamed.SettingKeys;
import unnamed.StringDecoder;
import unnamed.VpnSettings;

/**
 * An Android VPN service. A start intent puts it in the foreground and builds a tun interface on a
 * worker thread from the current settings: routes, DNS servers and per-app filtering. The tun
 * descriptor then goes to Tun2Socks, with a Pdnsd DNS proxy when custom DNS is on. A stop intent
 * tears these down on a background thread. The public fields hold the state these steps share and
 * are replaced on each connect.
 */
public class VPNTunnelService extends VpnService implements SettingKeys {

	public static final String ACTION_START =
			StringDecoder.decode(""
					, "");

	public static final String ACTION_STOP =
			StringDecoder.decode(""
					, "");

	public static final String TUN_DEVICE_NAME =
			StringDecoder.decode(""
					, "");

	public static final String CHANNEL_ID =
			StringDecoder.decode(""
					, "");

	/**
	 * Loaded in onCreate and read by almost every other method, so nothing here may run before
	 * onCreate.
	 */
	public VpnSettings settings;
	/**
	 * Holds the established tun descriptor. stopTunnel takes it out with getAndSet(null), so only
	 * one caller ever closes a given descriptor.
	 */
	public AtomicReference<ParcelFileDescriptor> tunDescriptor;
	/**
	 * The same value goes to VpnService.Builder.setMtu and to Tun2Socks, so the interface and the
	 * packet reader agree on packet size.
	 */
	public int mtu = 1500;
	/**
	 * Set true only after startTun succeeds and false at the end of every stopTunnel. It decides
	 * whether disconnect and failure messages are logged.
	 */
	public final AtomicBoolean tunnelUp = new AtomicBoolean(false);
	/**
	 * Collects included (true) and excluded (false) networks while establishTunnel runs, and is
	 * cleared only after startTun succeeds.
	 */
	public NetworkSpace networkSpace;
	public Tun2Socks tun2Socks;
	public Pdnsd dnsProxy;
	/**
	 * establishTunnel sets this to false right after establish(), and startTun's
	 * compareAndSet(false, true) then claims the start. If it is already true, startTun treats the
	 * call as a failure.
	 */
	public AtomicBoolean connecting;
	/**
	 * Its identity, not only its state, matters: stopTunnelAsync compares it to the thread it
	 * captured.
	 */
	public Thread workerThread;
	public final IBinder binder = new LocalBinder();
	/**
	 * Chosen anew on each establishTunnel. Its address, prefix, subnet and router feed the
	 * builder, the DNS proxy and Tun2Socks.
	 */
	public VpnUtils.PrivateAddress privateAddress;
	public NotificationManager notificationManager;

	// Messages that carry all of the configured connection settings are not logged.
	private void log(String msg){
		// The three values are resolved on every call, so a change in settings is reflected at
		// once. Because settings is read here, log cannot be used before onCreate.
		String serverHost = settings.resolveSetting(SettingKeys.KEY_SERVER_HOST);
		String alternateHost = settings.resolveSetting(SettingKeys.KEY_ALTERNATE_HOST);
		String privateSetting = settings.resolveSetting(SettingKeys.KEY_PRIVATE_SETTING);
		if (msg.contains(serverHost) && msg.contains(alternateHost) && msg.contains(privateSetting)) return;
		Logger.log(msg);
	}

	/**
	 * Compares the host alias against fixed values in order. The first match picks the text, and
	 * any other alias gets the final fallback.
	 */
	private String notificationText() {
		if (settings.getHostAlias().equals(StringDecoder.decode("", ""))) {
			return StringDecoder.decode("", "");
		} else if (settings.getHostAlias().equals(StringDecoder.decode("", ""))) {
			return StringDecoder.decode("", "");
		} else if (settings.getHostAlias().equals(StringDecoder.decode("", ""))) {
			return StringDecoder.decode("", "");
		} else {
			return StringDecoder.decode("", "");
		}
	}

	public final Notification buildNotification() {
		// Tapping the notification opens OpenVPNClient. FLAG_IMMUTABLE is required for
		// PendingIntents on recent Android targets.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, OpenVPNClient.class), PendingIntent.FLAG_IMMUTABLE);
		NotificationCompat.Builder builder =
				new NotificationCompat.Builder(this, CHANNEL_ID)
						.setContentTitle(StringDecoder.decode("", ""))
						.setContentText(notificationText())
						.setSmallIcon(R.drawable.notification_icon)
						.setPriority(NotificationCompat.PRIORITY_DEFAULT)
						.setOngoing(true)
						.setAutoCancel(false)
						.setOnlyAlertOnce(true)
						.setContentIntent(contentIntent);
		// The channel must exist before the notification is posted on Android O and later, or it
		// is not shown. Creating an existing channel id again only updates it.
		createChannel();
		return builder.build();
	}

	public final void createChannel() {
		// Channels exist only from Android O. notificationManager can be null if the lookup in
		// onCreate returned nothing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null) {
			NotificationChannel ch = new NotificationChannel(
					CHANNEL_ID,
					StringDecoder.decode("", ""),
					NotificationManager.IMPORTANCE_LOW);
			ch.setDescription(StringDecoder.decode("", ""));
			notificationManager.createNotificationChannel(ch);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		String action = intent.getAction();
		// Only a bind carrying ACTION_START gets the local binder. Any other bind, including the
		// system's VPN binding, falls through to VpnService's own binder.
		if (action != null && action.equals(ACTION_START)) return binder;
		return super.onBind(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// permitAll lifts StrictMode checks on this thread, so main-thread work such as reading
		// network DNS servers in connect does not raise policy violations.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
		settings = VpnSettings.getInstance(this);
		tunDescriptor = new AtomicReference<>();
		connecting = new AtomicBoolean(false);
		networkSpace = new NetworkSpace();
		notificationManager = (NotificationManager) getSystemService(StringDecoder.decode("", ""));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent is what the system delivers when it recreates a sticky service; it is only
		// logged.
		if (intent == null) log(StringDecoder.decode("", ""));
		else {
			String action = intent.getAction();
			if (action == null) log(StringDecoder.decode("", ""));
			else if (action.equals(ACTION_START)) {
				// The service is promoted to the foreground before connecting, so the notification
				// is shown while the worker is still setting up.
				startForegroundNotification();
				log(StringDecoder.decode("", ""));
				connect();
			} else if (action.equals(ACTION_STOP)) {
				stopForegroundNotification();
				stopTunnelAsync();
			} else {
				log(StringDecoder.decode("", "") + action);
			}
		}
		// START_STICKY asks the system to recreate the service after it is killed. That restart
		// arrives as the null intent handled above.
		return START_STICKY;
	}

	public final void startForegroundNotification() {
		// startForeground here and cancel in stopForegroundNotification must use the same id, or
		// the notification would outlive the service.
		startForeground(12121, buildNotification());
	}

	public final void stopForegroundNotification() {
		// STOP_FOREGROUND_REMOVE exists from Android N. Older versions use the boolean overload
		// with the same effect.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
			stopForeground(STOP_FOREGROUND_REMOVE);
		else stopForeground(true);
		if (notificationManager != null) notificationManager.cancel(12121);
	}

	/**
	 * Synchronized with connect and the async stop, so teardown and setup never interleave. Each
	 * step has its own try, so one failing step does not skip the rest. The helpers stop before
	 * the descriptor closes, and the worker is interrupted last.
	 */
	public final synchronized void stopTunnel() {
		// Read before teardown; for this alias the disconnect message is not logged.
		boolean sshConnMode = settings.getHostAlias().equals(StringDecoder.decode("", ""));
		try {
			if (tun2Socks != null) {
				tun2Socks.interrupt();
				tun2Socks = null;
			}
		} catch (Exception ignore) {}
		try {
			if (dnsProxy != null) {
				dnsProxy.interrupt();
				dnsProxy = null;
			}
		} catch (Exception ignore) {}
		try {
			ParcelFileDescriptor tun = tunDescriptor.getAndSet(null);
			if (tun != null) tun.close();
		} catch (Exception ignore) {}
		try {
			if (workerThread != null) {
				workerThread.interrupt();
				workerThread = null;
			}
		} catch (Exception ignore) {}
		if (tunnelUp.get() && !sshConnMode)
			log(StringDecoder.decode("", ""));
		tunnelUp.set(false);
	}

	// The stop leaves alone a tunnel that a newer connect has started meanwhile
	public final void stopTunnelAsync() {
		// Example: a stop followed at once by a connect. connect takes the lock and replaces
		// workerThread, so when this thread gets the lock it sees a different worker and does
		// nothing.
		Thread worker = workerThread;
		new Thread(() -> {
			synchronized (this) {
				if (workerThread == worker) stopTunnel();
			}
		}).start();
	}

	/**
	 * Returns the address that must bypass the tunnel. One alias returns the host setting
	 * unresolved and another returns null, meaning no bypass. Run mode 3 uses the alternate host,
	 * unless the alias and custom-host test below switches back. Otherwise the name is resolved,
	 * and an unknown host gives null.
	 */
	public final String resolveServerAddress() {
		try {
			if (settings.getHostAlias().equals(StringDecoder.decode("", "")))
				return settings.resolveSetting(SettingKeys.KEY_SERVER_HOST);
			if (settings.getHostAlias().equals(StringDecoder.decode("", ""))) return null;
			String candidate = settings.resolveSetting(SettingKeys.KEY_SERVER_HOST);
			if (settings.getRunMode() == 3)
				candidate = settings.resolveSetting(SettingKeys.KEY_ALTERNATE_HOST);
			if (settings.getHostAlias().equals(StringDecoder.decode("", "")) && !settings.getCustomHost().equals(StringDecoder.decode("", ""))) {
				candidate = settings.resolveSetting(SettingKeys.KEY_SERVER_HOST);
			}
			return InetAddress.getByName(candidate).getHostAddress();
		} catch (UnknownHostException e) {
			return null;
		}
	}

	public final synchronized void connect() {
		// a running tunnel ends first: its programs, its descriptor and its worker
		stopTunnel();
		// All settings are snapshotted on the calling thread and passed into the worker, so the
		// tunnel is built from one consistent set of values.
		boolean udp = settings.isUdpEnabled();
		boolean bypassSelf = settings.getHostAlias().equals(StringDecoder.decode("", ""));
		boolean appFilterEnabled = settings.isAppFilterEnabled();
		boolean bypassSelectedApps = settings.isBypassSelectedApps();
		boolean customDns = settings.isCustomDnsEnabled();
		String[] dnsServers = getDnsServers();
		Set<String> filteredApps = settings.getHiddenApps();
		// the server's name is looked up on the worker, not on the main thread
		workerThread = new Thread(() ->
				runConnect(customDns, dnsServers, resolveServerAddress(), appFilterEnabled, bypassSelectedApps, filteredApps, udp, bypassSelf));
		workerThread.start();
	}

	/**
	 * With custom DNS the configured pair is used. Otherwise only the first DNS server of the
	 * current network is used.
	 */
	public final String[] getDnsServers() {
		if (settings.isCustomDnsEnabled()) return settings.getServerPair();
		return new String[]{VpnUtils.getNetworkDnsServer(this).get(0)};
	}

	public final void runConnect(boolean customDns, String[] dnsServers,
	                        String serverAddress, boolean appFilterEnabled,
	                        boolean bypassSelectedApps, Set<String> filteredApps,
	                        boolean udp, boolean bypassSelf) {
		// Any exception from setup ends in handleFailure, and the worker thread then ends.
		try {
			establishTunnel(customDns, dnsServers, serverAddress, appFilterEnabled, bypassSelectedApps, filteredApps, udp, bypassSelf);
		} catch (Exception e) {
			handleFailure();
		}
	}

	/**
	 * The stop goes through stopTunnelAsync, so a connect made after this failure is not torn
	 * down. A failure message is sent to PrideVexService only while Logger is active.
	 */
	public final void handleFailure() {
		if (tunnelUp.get()) log(StringDecoder.decode("", ""));
		stopTunnelAsync();
		if (Logger.isActive()) {
			Intent failure = new Intent(this, PrideVexService.class)
					.setAction(StringDecoder.decode("", ""))
					.putExtra(StringDecoder.decode("", ""), getString(R.string.failure_message));
			startService(failure);
		}
	}

	public final void establishTunnel(boolean customDns, String[] dnsServers,
	                             String serverAddress, boolean appFilterEnabled,
	                             boolean bypassSelectedApps, Set<String> filteredApps,
	                             boolean udp, boolean bypassSelf) throws Exception {
		String socksServer = StringDecoder.decode("", "") + settings.getCurrentHost();
		// A udpgw server is used only when isReconnect is on; null tells Tun2Socks to run without
		// one.
		String udpgwServer = settings.isReconnect() ? settings.getTitle() : null;
		// True when exactly one of custom DNS and udpgw is set. For example, customDns true and
		// udpgw null gives true, and both set gives false.
		boolean transparentDns = (customDns && udpgwServer == null) || (!customDns && udpgwServer != null);
		String includedRoutesLabel = StringDecoder.decode("", "");
		StringBuilder routeIPNetman = new StringBuilder(includedRoutesLabel);
		String routePassthrough = StringDecoder.decode("", "");
		StringBuilder routePassthroughNetman = new StringBuilder(routePassthrough);
		privateAddress = VpnUtils.selectPrivateAddress();
		// Each comma-free part that resolves to IPv4 is excluded as a /32, so traffic to the
		// server does not loop back into the tunnel. Other parts are logged, and the loop
		// continues.
		if (serverAddress != null) {
			String[] parts = serverAddress.split(StringDecoder.decode("", ""));
			for (String p : parts) {
				p = p.trim();
				try {
					if (InetAddress.getByName(p) instanceof Inet4Address) networkSpace.addIP(new CIDRIP(p, 32), false);
					else log(StringDecoder.decode("", "") + p);
				} catch (Exception ex) {
					log(StringDecoder.decode("", "") + p + StringDecoder.decode("", ""));
				}
			}
		}
		// The tunnel is configured under a fixed default locale; the previous one is restored afterwards.
		Locale original = Locale.getDefault();
		String language = StringDecoder.decode("", "");
		try {
			Locale.setDefault(new Locale(language));
			VpnService.Builder builder = new VpnService.Builder()
					.addAddress(privateAddress.mIpAddress, privateAddress.mPrefixLength);
			// A prefix 0 network covers every IPv4 address, which makes the tunnel the default
			// route. The following networks, including the tun subnet itself, are carved out as
			// excluded.
			networkSpace.addIP(new CIDRIP(StringDecoder.decode("", ""), 0), true);
			networkSpace.addIP(new CIDRIP(StringDecoder.decode("", ""), 8), false);
			networkSpace.addIP(new CIDRIP(privateAddress.mSubnet, privateAddress.mPrefixLength), false);
			if (udp) {
				networkSpace.addIP(new CIDRIP(StringDecoder.decode("", ""), 23), false);
				networkSpace.addIP(new CIDRIP(StringDecoder.decode("", ""), 24), false);
				networkSpace.addIP(new CIDRIP(StringDecoder.decode("", ""), 24), false);
			}
			// Each DNS server is given to the builder and added as a /32, included only with
			// custom DNS. An address the builder rejects is logged and skipped.
			for (String dns : dnsServers) {
				try {
					builder.addDnsServer(dns);
					networkSpace.addIP(new CIDRIP(dns, 32), customDns);
				} catch (IllegalArgumentException e) {
					log(String.format(StringDecoder.decode("", ""), dns, e.getLocalizedMessage()));
				}
			}
			builder.setMtu(mtu);
			// Builds log text of the included networks. The last separator is then removed with
			// deleteCharAt.
			for (NetworkSpace.IpAddress net : networkSpace.getNetworks(true)) {
				routeIPNetman.append(String.format(StringDecoder.decode("", ""), net.getIPv4Address(),
						net.networkMask));
				routeIPNetman.append(StringDecoder.decode("", ""));
			}
			routeIPNetman.deleteCharAt(routeIPNetman.lastIndexOf(StringDecoder.decode("", "")));
			for (NetworkSpace.IpAddress net : networkSpace.getNetworks(false)) {
				routePassthroughNetman.append(String.format(StringDecoder.decode("", ""), net.getIPv4Address(),
						net.networkMask));
				routePassthroughNetman.append(StringDecoder.decode("", ""));
			}
			routePassthroughNetman.deleteCharAt(routePassthroughNetman.lastIndexOf(StringDecoder.decode("", "")));
			log(routeIPNetman.toString());
			// The server address is replaced before logging so it does not appear in the log.
			if (serverAddress != null)
				log(routePassthroughNetman.toString().replace(serverAddress, StringDecoder.decode("", "")));
			else log(routePassthroughNetman.toString());
			// Included networks that fall inside this /3 are logged and not routed. Every other
			// included network becomes a builder route, and a rejected route is logged and
			// skipped.
			CIDRIP v4lanCIDR = new CIDRIP(StringDecoder.decode("", ""), 3);
			NetworkSpace.IpAddress v4lan = new NetworkSpace.IpAddress(v4lanCIDR, true);
			for (NetworkSpace.IpAddress net : networkSpace.getPositiveIPList()) {
				if (v4lan.containsNet(net))
					log(StringDecoder.decode("", "") + net);
				else {
					try {
						builder.addRoute(net.getIPv4Address(), net.networkMask);
					} catch (IllegalArgumentException ex) {
						log(StringDecoder.decode("", "") + net + " " + ex.getLocalizedMessage());
					}
				}
			}
			// Excluding this package keeps the service's own connections out of the tunnel.
			if (bypassSelf) builder.addDisallowedApplication(getPackageName());
			// Depending on bypassSelectedApps, each listed app is either excluded or becomes one
			// of the only apps routed. A package that is not installed is logged and skipped.
			if (appFilterEnabled) {
				for (String appName : filteredApps) {
					try {
						if (bypassSelectedApps) {
							builder.addDisallowedApplication(appName);
							log(String.format(StringDecoder.decode("", ""), appName));
						} else {
							builder.addAllowedApplication(appName);
							log(String.format(StringDecoder.decode("", ""), appName));
						}
					} catch (PackageManager.NameNotFoundException e) {
						log(StringDecoder.decode("", "") + appName + StringDecoder.decode("", ""));
					}
				}
			}
			String sessionName = String.format(StringDecoder.decode("", ""), getString(R.string.session_label), settings.getDnsName());
			// establish() returns null when the app is not prepared as the VPN or permission was
			// revoked; that case goes to handleFailure.
			ParcelFileDescriptor tun = builder.setSession(sessionName)
					.setConfigureIntent(VpnSettings.createPendingIntent(this))
					.establish();
			if (tun == null) {
				handleFailure();
				return;
			} else {
				tunDescriptor.set(tun);
				connecting.set(false);
			}
			// Only on success is networkSpace cleared and tunnelUp set, which makes stopTunnel log
			// the disconnect later.
			if (startTun(socksServer, dnsServers, customDns, udpgwServer, transparentDns)) {
				networkSpace.clear();
				tunnelUp.set(true);
				log(StringDecoder.decode("", ""));
			}
		} catch (IllegalArgumentException | SecurityException | IllegalStateException e) {
			throw new Exception(StringDecoder.decode("", ""), e);
		} finally {
			// Restored on every path, including failures, so the locale change stays inside tunnel
			// setup.
			Locale.setDefault(original);
		}
	}

	public final boolean startTun(String socksServer, String[] dnsServers, boolean customDns, String udpgwServer, boolean transparentDns) {
		if (!connecting.compareAndSet(false, true)) {
			handleFailure();
			return false;
		}
		ParcelFileDescriptor tun = tunDescriptor.get();
		if (tun == null) {
			handleFailure();
			return false;
		}
		String dnsResolver = null;
		if (customDns) {
			// Pdnsd listens on the private tun address at the port VpnUtils.findAvailablePort
			// picks and forwards queries to dnsServers. The same address and port are formatted
			// into the resolver handed to Tun2Socks.
			int localPort = VpnUtils.findAvailablePort(8091, 10);
			dnsResolver = String.format(StringDecoder.decode("", ""), privateAddress.mIpAddress, localPort);
			dnsProxy = new Pdnsd(this, dnsServers, 53, privateAddress.mIpAddress, localPort);
			dnsProxy.start();
		}
		// Tun2Socks reads packets from the descriptor with the same MTU and forwards them to the
		// SOCKS server through the router address. It is interrupted by stopTunnel.
		tun2Socks = new Tun2Socks(this, tun, mtu, privateAddress.mRouter, TUN_DEVICE_NAME, socksServer, udpgwServer, dnsResolver, transparentDns);
		tun2Socks.start();
		return true;
	}

	/**
	 * An empty binder returned for ACTION_START binds; it exposes no methods and only lets clients
	 * hold a connection to the service.
	 */
	public class LocalBinder extends Binder {
	}
}
