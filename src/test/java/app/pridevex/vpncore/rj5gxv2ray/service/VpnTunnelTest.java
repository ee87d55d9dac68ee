/*
 * Robolectric tests for the VPN tunnel service, the socket relay between two sockets, and the
 * route and port helpers. The Builder shadow records each address the service adds before handing
 * it on to the real Builder, so a test can check exactly what the tunnel was given. Tests that run
 * tun2socks and pdnsd first go through startPrograms, which gives the service a cache file opened
 * as its tun descriptor. They then poll the Logger through waitForLog for the command lines those
 * programs log.
 */
package app.pridevex.vpncore.rj5gxv2ray.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Intent;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import app.pridevex.vpncore.rj5gxv2ray.PrideVexApplication;
import app.pridevex.vpncore.rj5gxv2ray.core.CIDRIP;
import app.pridevex.vpncore.rj5gxv2ray.core.NetworkSpace;
import app.pridevex.vpncore.rj5gxv2ray.core.vpnutils.VpnUtils;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import unnamed.LogEntry;
import unnamed.Logger;
import unnamed.R;
import unnamed.SocketRelayThread;

@RunWith(RobolectricTestRunner.class)
@Config(application = PrideVexApplication.class, shadows = VpnTunnelTest.ShadowBuilder.class)
public class VpnTunnelTest {

    // The Builder's string forms call Android's InetAddress.parseNumericAddress, which the JVM lacks:
    // here they read the address as Android does ("" is the loopback address) and go on with the real Builder.
    @Implements(VpnService.Builder.class)
    public static class ShadowBuilder {
        /**
         * Static, so it collects calls from every Builder instance in the run, each as
         * "address/prefix" in call order; setUp empties it before each test.
         */
        static final List<String> addresses = new ArrayList<>();
        @RealObject VpnService.Builder builder;

        /**
         * The empty string is mapped to "::1" before resolving; any other text goes to
         * InetAddress.getByName, which turns a numeric literal into an address without a name
         * lookup.
         */
        private static InetAddress parse(String address) throws Exception {
            return InetAddress.getByName(address.isEmpty() ? "::1" : address);
        }

        @Implementation
        protected VpnService.Builder addAddress(String address, int prefix) throws Exception {
            // Recorded before the call is forwarded, so the address is listed even if the real
            // Builder then throws.
            addresses.add(address + "/" + prefix);
            return builder.addAddress(parse(address), prefix);
        }

        @Implementation
        protected VpnService.Builder addRoute(String address, int prefix) throws Exception {
            return builder.addRoute(parse(address), prefix);
        }

        @Implementation
        protected VpnService.Builder addDnsServer(String address) throws Exception {
            return builder.addDnsServer(parse(address));
        }
    }

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Points the native library directory at stubs/native, resolved against the JVM's working
        // directory, so paths the service builds from nativeLibraryDir land there.
        app.getApplicationInfo().nativeLibraryDir = new File("stubs/native").getAbsolutePath();
        // Without this the static list would still hold addresses from an earlier test, and the
        // exact-list check in the start test would fail.
        ShadowBuilder.addresses.clear();
    }

    // With the blank strings the route list is empty and its last separator cannot be cut, so the
    // start ends in the service's failure path before establish(): it hands the failure on to PrideVexService.
    @Test
    public void startBuildsTheTunnelAddressAndReportsTheFailure() throws Exception {
        // Turned on only for the start and switched off once the worker has finished, so the
        // logging state does not carry over into later tests.
        Logger.setRunning(true);
        // startCommand(0, 1) delivers the ACTION_START intent with flags 0 and start id 1, as the
        // system would; the service's work then runs on workerThread.
        VPNTunnelService service = Robolectric.buildService(VPNTunnelService.class,
                new Intent(app, VPNTunnelService.class).setAction(VPNTunnelService.ACTION_START)).create().startCommand(0, 1).get();
        // Waits up to ten seconds for the worker, so the assertions below see the state it left
        // behind.
        service.workerThread.join(10000);
        Logger.setRunning(false);

        assertNotNull(Shadows.shadowOf(service).getLastForegroundNotification());
        // The list must hold exactly one entry, the service's private address with a /24 prefix;
        // any further addAddress call would make this fail.
        assertEquals(Arrays.asList(service.privateAddress.mIpAddress + "/24"), ShadowBuilder.addresses);
        // The failure is reported by starting PrideVexService, and the shadow application keeps
        // that intent as the next started service.
        Intent failure = Shadows.shadowOf(app).getNextStartedService();
        assertEquals(PrideVexService.class.getName(), failure.getComponent().getClassName());
        // The extra's key is blank, so the message is read under "".
        assertEquals(app.getString(R.string.failure_message), failure.getStringExtra(""));
        // The flag stays false because the start never reached establish().
        assertFalse(service.tunnelUp.get());
    }

    /**
     * Creates an empty cache file, opens it read-write as the tun, fixes the private addresses and
     * starts the tunnel programs. Callers use the returned descriptor to check the fd in the
     * tun2socks command line and whether it is still valid after a stop. createNewFile returns
     * false when the file is already there, and open only needs it to exist.
     */
    private ParcelFileDescriptor startPrograms(VPNTunnelService service) throws Exception {
        File tunFile = new File(app.getCacheDir(), "tun");
        tunFile.createNewFile();
        ParcelFileDescriptor tun = ParcelFileDescriptor.open(tunFile, ParcelFileDescriptor.MODE_READ_WRITE);
        service.tunDescriptor.set(tun);
        service.privateAddress = new VpnUtils.PrivateAddress("10.9.0.1", "10.9.0.0", 24, "10.9.0.2");
        assertTrue(service.startTun("127.0.0.1:10808", new String[]{"192.0.2.53"}, true, null, true));
        return tun;
    }

    // tun2socks and pdnsd run on the tun descriptor with the tunnel's addresses; stopping ends them.
    @Test
    public void tunnelProgramsRunOnTheTunAndStopEndsThem() throws Exception {
        VPNTunnelService service = Robolectric.buildService(VPNTunnelService.class).create().get();
        ParcelFileDescriptor tun = startPrograms(service);
        // Both programs log from their own threads, so their lines are polled for instead of being
        // read at once.
        String pdnsd = waitForLog("pdnsd: ");
        String tun2socks = waitForLog("tun2socks: ");
        // Any listening port is accepted; only the address and the upstream are fixed.
        assertTrue(pdnsd, pdnsd.matches("pdnsd: listening on 10\\.9\\.0\\.1:\\d+, upstream 192\\.0\\.2\\.53"));
        // The double spaces after --tundev and --dnsgw show that both values are empty in the
        // command line.
        assertEquals("tun2socks: --tunfd " + tun.getFd() + " --tunmtu 1500 --netif-ipaddr 10.9.0.2 --tundev "
                + " --socks-server-addr 127.0.0.1:10808 --dnsgw  --transparent-dns", tun2socks);

        // Captured before stopping, so the joins below still have the threads whatever stopTunnel
        // does with these fields.
        Thread tun2socksThread = service.tun2Socks;
        Thread pdnsdThread = service.dnsProxy;
        service.stopTunnel();
        tun2socksThread.join(10000);
        pdnsdThread.join(10000);
        assertFalse(tun2socksThread.isAlive() || pdnsdThread.isAlive());
        // Stopping must also empty the descriptor holder.
        assertNull(service.tunDescriptor.get());
    }

    // A second start while the tunnel runs ends its programs and closes its descriptor first.
    @Test
    public void aSecondStartEndsTheRunningTunnelFirst() throws Exception {
        VPNTunnelService service = Robolectric.buildService(VPNTunnelService.class).create().get();
        ParcelFileDescriptor tun = startPrograms(service);
        Thread tun2socksThread = service.tun2Socks;
        // Called directly with start id 2 while the tunnel from startPrograms is still running.
        service.onStartCommand(new Intent(app, VPNTunnelService.class).setAction(VPNTunnelService.ACTION_START), 0, 2);
        service.workerThread.join(10000);
        tun2socksThread.join(5000);
        assertFalse(tun2socksThread.isAlive());
        // valid() being false shows the earlier descriptor was actually closed, not just replaced.
        assertFalse(tun.getFileDescriptor().valid());
    }

    // The relay between a client and its server: when one side closes, the relay closes the other too.
    @Test
    public void relayPassesDataAndClosesTheOtherSideWhenOneEnds() throws Exception {
        PrideVexService service = Robolectric.buildService(PrideVexService.class).create().get();
        InetAddress loopback = InetAddress.getLoopbackAddress();
        // Two loopback listeners, each on a free port with a backlog of 1. The sockets pair up as
        // client with relayIn and relayOut with upstream, so the relay has to join relayIn to
        // relayOut. try-with-resources closes all six on exit.
        try (ServerSocket front = new ServerSocket(0, 1, loopback); ServerSocket server = new ServerSocket(0, 1, loopback);
             Socket client = new Socket(loopback, front.getLocalPort()); Socket relayIn = front.accept();
             Socket relayOut = new Socket(loopback, server.getLocalPort()); Socket upstream = server.accept()) {
            SocketRelayThread.relay(relayIn, relayOut, "1024", "1024", service);
            client.getOutputStream().write("ping".getBytes(StandardCharsets.ISO_8859_1));
            // readNBytes(4) blocks until all four bytes have passed client, relayIn, relayOut and
            // upstream in turn.
            assertEquals("ping", new String(upstream.getInputStream().readNBytes(4), StandardCharsets.ISO_8859_1));
            client.close();
            // With the timeout, a relay that never closes the other side ends in a
            // SocketTimeoutException instead of hanging the test.
            upstream.setSoTimeout(5000);
            // -1 is end of stream: after client closed, the relay closed relayOut too.
            assertEquals(-1, upstream.getInputStream().read());
        }
    }

    /**
     * Polls every 100 ms for up to 100 rounds, about ten seconds, and returns the first message
     * that starts with prefix. Each round scans the entries from the start, so the earliest
     * matching entry wins. Throws AssertionError if none appears in time.
     */
    private static String waitForLog(String prefix) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (LogEntry entry : Logger.getEntries())
                if (entry.getMessage(null).startsWith(prefix)) return entry.getMessage(null);
            Thread.sleep(100);
        }
        throw new AssertionError("no log line " + prefix);
    }

    @Test
    public void routesLeaveOutExcludedNetworksAndFreePortsAreChecked() throws Exception {
        NetworkSpace space = new NetworkSpace();
        space.addIP(new CIDRIP("192.168.0.0", 16), true);
        space.addIP(new CIDRIP("192.168.1.0", 24), false);
        space.addIP(new CIDRIP("192.168.1.7", 32), true);
        List<String> routes = new ArrayList<>();
        for (NetworkSpace.IpAddress net : space.getPositiveIPList()) routes.add(net.toString());
        assertEquals(Arrays.asList("192.168.0.0/24", "192.168.2.0/23", "192.168.4.0/22", "192.168.8.0/21",
                "192.168.16.0/20", "192.168.32.0/19", "192.168.64.0/18", "192.168.128.0/17", "192.168.1.7/32"), routes);
        assertTrue(new NetworkSpace.IpAddress(new CIDRIP("", 8), false)
                .containsNet(new NetworkSpace.IpAddress(new CIDRIP("127.1.2.3", 32), true)));
        try {
            // CIDRIP accepts only IPv4 here: an IPv6 address must throw IllegalArgumentException.
            new CIDRIP("::1", 128);
            fail();
        } catch (IllegalArgumentException expected) {
        }

        // While taken holds the port, findAvailablePort started from that port with 1 as its
        // second argument must throw IllegalStateException.
        try (ServerSocket taken = new ServerSocket(0)) {
            VpnUtils.findAvailablePort(taken.getLocalPort(), 1);
            fail();
        } catch (IllegalStateException expected) {
        }
    }
}
