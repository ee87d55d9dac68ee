/*
 * Runs the VPN connection flow without a device. The flow goes from a stored profile, through the
 * main screen's connect button and the permission result, to PrideVexService, which starts
 * VPNTunnelService and a core thread. Stopping runs the same path backwards. Robolectric records
 * started and stopped service intents instead of running them, so nextService pops them in order
 * and checks their targets. Logger's running flag is static state, read by the receiver, the
 * monitor and the service, so each test resets it before and after running. The tests also cover
 * the receiver's choice of service, the network monitor's restart, and a core process that writes
 * much output or cannot run.
 */
package app.pridevex.vpncore.rj5gxv2ray.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.widget.TextView;

import app.pridevex.vpncore.rj5gxv2ray.PrideVexApplication;
import app.pridevex.vpncore.rj5gxv2ray.activities.OpenVPNClient;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import unnamed.ConfigImporter;
import unnamed.CoreProcess;
import unnamed.Logger;
import unnamed.ProfileStore;
import unnamed.R;
import unnamed.VpnActionReceiver;
import unnamed.VpnSettings;
import unnamed.VpnStatusMonitor;

/**
 * Every test starts with no stored profiles and the running flag cleared.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PrideVexApplication.class)
public class ConnectionTest {
    private Application app;
    private ShadowApplication shadowApp;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowApp = Shadows.shadowOf(app);
        ProfileStore.INSTANCE.clearAll();
        Logger.setRunning(false);
    }

    @After
    public void tearDown() {
        Logger.setRunning(false);
    }

    private Intent nextService(Class<?> type) {
        // Pops the oldest service start recorded since the last pop, and fails if no service was
        // started.
        Intent intent = shadowApp.getNextStartedService();
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    // Connect with a stored profile: the service starts the tunnel and the core with the profile's
    // outbound; the status line shows it; disconnect stops them.
    @Test
    public void connectStartsTunnelAndCoreAndDisconnectStopsThem() throws Exception {
        // The import of one vless link returns 0.
        assertEquals(0, ConfigImporter.INSTANCE.importProfile(
                "vless://id-1@server.test:443?type=tcp&security=none#one", "s", null, null));
        OpenVPNClient main = Robolectric.buildActivity(OpenVPNClient.class).setup().get();
        main.findViewById(R.id.main_connect).performClick();
        // Connect first asks for the VPN permission through an activity for result. Replaying
        // RESULT_OK makes the screen start PrideVexService with the starting message.
        Intent prepare = Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(main).receiveResult(prepare, android.app.Activity.RESULT_OK, null);
        Intent start = nextService(PrideVexService.class);
        assertEquals(app.getString(R.string.vpnStarting), start.getStringExtra(PrideVexService.EXTRA_MESSAGE));

        ServiceController<PrideVexService> controller = Robolectric.buildService(PrideVexService.class, start);
        // startCommand runs onStartCommand at once, which must start VPNTunnelService with
        // ACTION_START and create the core thread.
        PrideVexService service = controller.create().startCommand(0, 1).get();
        assertEquals(VPNTunnelService.ACTION_START, nextService(VPNTunnelService.class).getAction());
        assertNotNull(service.coreThread);
        // Waits up to ten seconds for the core thread, so the config and log checks below see its
        // effects.
        service.coreThread.join(10000);
        // The built config must carry the imported profile's server address.
        assertTrue(VpnSettings.getInstance(app).buildConfigString().contains("\"address\":\"server.test\""));
        assertTrue(Logger.isActive());
        assertEquals(app.getString(R.string.vpnStarting), Logger.getEntries()[Logger.getEntries().length - 1].getMessage(null));
        assertEquals(app.getString(R.string.connectedText), ((TextView) main.findViewById(R.id.main_status)).getText().toString());

        // A second click on connect stops the service. Destroying it must clear the core thread
        // and the active flag, and one more VPNTunnelService start is recorded.
        main.findViewById(R.id.main_connect).performClick();
        assertEquals(PrideVexService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
        controller.destroy();
        assertFalse(Logger.isActive());
        assertNull(service.coreThread);
        nextService(VPNTunnelService.class);
    }

    // With no profile selected the service logs the failure and stops itself, starting nothing.
    @Test
    public void connectWithoutProfileIsRefused() {
        // setUp cleared every profile, so ACTION_START has no profile to use.
        PrideVexService service = Robolectric.buildService(PrideVexService.class,
                new Intent(app, PrideVexService.class).setAction(PrideVexService.ACTION_START)).create().startCommand(0, 1).get();
        assertTrue(Shadows.shadowOf(service).isStoppedBySelf());
        assertNull(shadowApp.getNextStartedService());
        assertFalse(Logger.isActive());
    }

    // A started core's output is read, so a core that writes much never blocks on it; a core that
    // cannot be started ends the connection instead of leaving it shown as running.
    @Test
    public void aCoresOutputIsReadAndACoreThatCannotStartEndsTheConnection() throws Exception {
        CoreProcess chatty = new CoreProcess();
        // Runs a shell command that writes one million bytes. waitFor returns true within ten
        // seconds only if that output was read, because a full pipe would block the process.
        chatty.start(app, Arrays.asList("sh", "-c", "head -c 1000000 /dev/zero"));
        assertTrue(chatty.process.waitFor(10, TimeUnit.SECONDS));

        // Redirects the native library directory to stubs/native and imports a raw profile, so the
        // service gets as far as launching a core that then fails.
        app.getApplicationInfo().nativeLibraryDir = new File("stubs/native").getAbsolutePath();
        ConfigImporter.INSTANCE.importRawProfiles("{\"\":\"12\"}", "s");
        PrideVexService service = Robolectric.buildService(PrideVexService.class,
                new Intent(app, PrideVexService.class).setAction(PrideVexService.ACTION_START)).create().startCommand(0, 1).get();
        Thread core = service.coreThread;
        // The service must end the connection: the thread has finished, the active flag is false
        // and the service has stopped itself.
        core.join(10000);
        assertFalse(core.isAlive());
        assertFalse(Logger.isActive());
        assertTrue(Shadows.shadowOf(service).isStoppedBySelf());
    }

    // The receiver starts the connection service with its message; with the blank host alias it is the OpenVPN one.
    @Test
    public void actionReceiverStartsTheServiceWithItsMessage() {
        VpnSettings settings = VpnSettings.getInstance(app);
        // With the blank alias, first run and debug mode set while running, the receiver starts
        // OpenVPNService.
        settings.setHostAlias("");
        settings.setFirstRun(true);
        settings.setDebugMode(true);
        Logger.setRunning(true);
        new VpnActionReceiver().onReceive(app, new Intent("action"));
        nextService(OpenVPNService.class);

        // With another alias and debug mode off, it starts PrideVexService with the stopping
        // message instead.
        settings.setHostAlias("other");
        settings.setDebugMode(false);
        Logger.setRunning(true);
        new VpnActionReceiver().onReceive(app, new Intent("action"));
        assertEquals(app.getString(R.string.vpnStopping),
                nextService(PrideVexService.class).getStringExtra(PrideVexService.EXTRA_MESSAGE));
    }

    // A network coming back while the VPN runs restarts the connection service.
    @Test
    public void networkMonitorRestartsTheServiceWhenTheNetworkReturns() {
        VpnSettings.getInstance(app).setHostAlias("other");
        Logger.setRunning(true);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The default network is inactive when the monitor is built, so the state it records is
        // disconnected.
        Shadows.shadowOf(cm).setDefaultNetworkActive(false);
        VpnStatusMonitor monitor = new VpnStatusMonitor(app);
        assertTrue(monitor.lastState.isDisconnected());

        Shadows.shadowOf(cm).setDefaultNetworkActive(true);
        // Gives the active network internet capability over Wi-Fi. onNetworkAvailable is then
        // called directly, and it must restart the service with the connected message.
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        Shadows.shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        Shadows.shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        Shadows.shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        monitor.onNetworkAvailable(cm.getActiveNetwork());
        assertEquals(app.getString(R.string.connectedText),
                nextService(PrideVexService.class).getStringExtra(PrideVexService.EXTRA_MESSAGE));
    }
}
