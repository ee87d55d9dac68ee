/*
 * Drives the browser, tethering, advanced settings, DNS lookup, app list and log screens through
 * clicks on their real views, checking what each one shows, stores or starts. Background work is
 * awaited in one of two ways: by idling the main looper through await, or by polling real loopback
 * sockets. Small local servers stand in for the network. A ServerSocket serves one HTTP reply for
 * the proxy, and a UDP socket answers every DNS query with one fixed A record. collect and rowOf
 * find views inside dialogs and list adapters that no id lookup on the screen reaches.
 */
package app.pridevex.vpncore.rj5gxv2ray;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.pridevex.vpncore.rj5gxv2ray.activities.OpenVPNClient;
import app.pridevex.vpncore.rj5gxv2ray.activities.advanceSettings;
import app.pridevex.vpncore.rj5gxv2ray.activities.webActivity;
import app.pridevex.vpncore.rj5gxv2ray.activities.wifiTethering;
import app.pridevex.vpncore.rj5gxv2ray.service.ProxyService;
import app.pridevex.vpncore.rj5gxv2ray.utils.dnsUtil.dnsActivity;

import com.belvetec.ang.util.PrideVexAppManager;
import com.google.android.material.textfield.TextInputEditText;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.minidns.DnsClient;
import org.minidns.dnsmessage.DnsMessage;
import org.minidns.dnsqueryresult.StandardDnsQueryResult;
import org.minidns.dnsserverlookup.AbstractDnsServerLookupMechanism;
import org.minidns.hla.ResolverApi;
import org.minidns.iterative.ReliableDnsClient;
import org.minidns.record.A;
import org.minidns.record.Record;
import org.minidns.source.NetworkDataSource;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import unnamed.AppUtils;
import unnamed.LogAdapter;
import unnamed.Logger;
import unnamed.R;
import unnamed.VpnSettings;

// The tool screens driven through their own views. The code's hidden strings are blank here:
// an extra, a pref key or a label written under StringDecoder's "" is written under "" below.
@RunWith(RobolectricTestRunner.class)
@Config(application = PrideVexApplication.class)
public class ToolScreensTest {
    private final Context app = RuntimeEnvironment.getApplication();

    // Runs the main looper until background work has posted what the check waits for
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Allows at most 400 rounds of 10 ms, about four seconds plus idle time. Each round runs
        // the tasks queued on the main thread, where background work delivers its results.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Checking once more after the loop fails the test when the condition never came true
        // within the limit.
        assertTrue(done.getAsBoolean());
    }

    /**
     * Collects in pre-order, so found follows the view tree's order, and an index such as 1 means
     * the second match in that order.
     */
    private static void collect(View view, Class<?> type, List<View> found) {
        if (type.isInstance(view)) found.add(view);
        // The ViewGroup test sits in the loop condition, so a leaf view runs no iterations.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), type, found);
        }
    }

    @Test
    public void browserLoadsItsExtraThenTheTypedAddressAndTheOfflinePageWithoutNetwork() {
        // The blank extra carries the start address. Port 8 on loopback means no real page is
        // fetched, and only the requested URL is checked.
        ActivityController<webActivity> controller = Robolectric.buildActivity(webActivity.class,
                new Intent(app, webActivity.class).putExtra("", "http://127.0.0.1:8/start")).setup();
        webActivity web = controller.get();
        EditText address = web.findViewById(R.id.webUrlField);
        assertEquals("http://127.0.0.1:8/start", shadowOf(web.webView).getLastLoadedUrl());
        // a secure page loads no insecure parts
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.webView.getSettings().getMixedContentMode());
        // The space typed inside the path is gone from the URL that loads, as the next assertion
        // shows.
        address.setText("http://127.0.0.1:8/ next");
        web.findViewById(R.id.webGoButton).performClick();
        assertEquals("http://127.0.0.1:8/next", shadowOf(web.webView).getLastLoadedUrl());
        // A null active network makes the next Go load the offline page instead of the typed
        // address.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        web.findViewById(R.id.webGoButton).performClick();
        assertEquals("", shadowOf(web.webView).getLastLoadedUrl()); // the offline page's address is hidden
        controller.destroy();
        // Destroying the screen must shut down its scheduler, so no background task outlives the
        // activity.
        assertTrue(web.scheduler.isShutdown());
    }

    @Test
    public void tetheringRefusesABadPortAndItsProxyRelaysAClientToALocalServer() throws Exception {
        wifiTethering screen = Robolectric.buildActivity(wifiTethering.class).setup().get();
        ((EditText) screen.findViewById(R.id.port_input)).setText("port");
        screen.findViewById(R.id.start_button).performClick();
        assertNull(shadowOf(screen).getNextStartedService());
        screen.findViewById(R.id.info_button).performClick();
        // The info button opens this dialog, and its own button must dismiss it.
        Dialog info = ShadowDialog.getLatestDialog();
        info.findViewById(R.id.dialog_button).performClick();
        assertFalse(info.isShowing());

        // Port 0 lets the system pick a free port, and the backlog is 5. The thread serves exactly
        // one connection: it reads the request head, writes a fixed reply and closes, which ends
        // the client's readAllBytes.
        try (ServerSocket web = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket client = web.accept()) {
                    readHead(client.getInputStream());
                    client.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\nhello".getBytes(StandardCharsets.ISO_8859_1));
                } catch (IOException ignored) {
                }
            }).start();
            int port;
            // Opening and closing a socket on port 0 yields a free port number for the proxy to
            // listen on.
            try (ServerSocket free = new ServerSocket(0)) {
                port = free.getLocalPort();
            }
            ServiceController<ProxyService> proxy = Robolectric.buildService(ProxyService.class,
                    new Intent(app, ProxyService.class).putExtra("", port)).create().startCommand(0, 1);
            assertNotNull(shadowOf(proxy.get()).getLastForegroundNotification());
            String answer = null;
            // The proxy listens from a background thread, so a connect is retried up to 200 times,
            // 10 ms apart. Only ConnectException is retried; any other IOException fails the test.
            // The request uses the absolute URL form that clients send to an HTTP proxy.
            for (int i = 0; i < 200 && answer == null; i++) {
                try (Socket client = new Socket(InetAddress.getLoopbackAddress(), port)) {
                    client.getOutputStream().write(("GET http://127.0.0.1:" + web.getLocalPort() + "/ HTTP/1.0\r\n\r\n")
                            .getBytes(StandardCharsets.ISO_8859_1));
                    answer = new String(client.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
                } catch (ConnectException notYetListening) {
                    Thread.sleep(10);
                }
            }
            // Byte-for-byte equality with the server's reply shows that the proxy relayed the
            // request out and the whole reply back.
            assertEquals("HTTP/1.0 200 OK\r\n\r\nhello", answer);
            proxy.destroy();
            boolean closed = false;
            // After destroy, polling continues until a connect is refused, which shows the
            // listening socket was closed. A connect that still succeeds waits 10 ms and tries
            // again, up to 200 times.
            for (int i = 0; i < 200 && !closed; i++) {
                try (Socket ignored = new Socket(InetAddress.getLoopbackAddress(), port)) {
                    Thread.sleep(10);
                } catch (ConnectException refused) {
                    closed = true;
                }
            }
            assertTrue(closed);
        }
    }

    private static void readHead(InputStream in) throws IOException {
        StringBuilder head = new StringBuilder();
        // Reads one byte at a time until the blank line that ends HTTP headers, or until end of
        // stream, so the reply is sent only after the whole request head has arrived.
        for (int b; !head.toString().endsWith("\r\n\r\n") && (b = in.read()) != -1; ) head.append((char) b);
    }

    @Test
    public void advancedSettingsShowEachSavedFieldAgainAndTheCredentialsDialogRefreshesTheLabels() {
        advanceSettings screen = Robolectric.buildActivity(advanceSettings.class).setup().get();
        // These are parallel arrays: fields[i] receives values[i], and the second screen must show
        // the same pairs again.
        int[] fields = {R.id.J4, R.id.N4, R.id.O4, R.id.P4, R.id.Q4, R.id.r0};
        String[] values = {"proxy.local", "X-Key", "7", "keep-alive", "user", "1080"};
        for (int i = 0; i < fields.length; i++) ((EditText) screen.findViewById(fields[i])).setText(values[i]);
        int[] boxes = {R.id.d0, R.id.e0, R.id.f0, R.id.g0, R.id.h0, R.id.i0, R.id.j0};
        // Recording each box's starting state lets the check expect a single toggle whatever the
        // defaults are.
        boolean[] before = new boolean[boxes.length];
        for (int i = 0; i < boxes.length; i++) {
            before[i] = ((CheckBox) screen.findViewById(boxes[i])).isChecked();
            screen.findViewById(i == 0 ? R.id.B4 : boxes[i]).performClick(); // the first through its row
        }

        // A fresh screen instance can only show these values by reading them back from storage, so
        // the check proves they were saved.
        advanceSettings again = Robolectric.buildActivity(advanceSettings.class).setup().get();
        for (int i = 0; i < fields.length; i++) {
            assertEquals(values[i], ((EditText) again.findViewById(fields[i])).getText().toString());
        }
        for (int i = 0; i < boxes.length; i++) {
            // Each box must come back as the opposite of its state before the click.
            assertEquals(!before[i], ((CheckBox) again.findViewById(boxes[i])).isChecked());
        }
        again.findViewById(R.id.Q2).performClick();
        Dialog credentials = ShadowDialog.getLatestDialog();
        List<View> inputs = new ArrayList<>();
        // Depth-first order makes index 1 the dialog's second text input, and only that one is
        // filled in.
        collect(credentials.getWindow().getDecorView(), TextInputEditText.class, inputs);
        ((EditText) inputs.get(1)).setText("secret");
        // button1 is the dialog's positive button. Idling afterwards runs any label update queued
        // on the main thread.
        credentials.findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // both credentials are stored under the one blank key: the labels show the last one saved
        assertEquals("secret", ((TextView) again.findViewById(R.id.S)).getText().toString());
        assertEquals("secret", ((TextView) again.findViewById(R.id.R)).getText().toString());
    }

    @Test
    public void advancedSettingsAreLockedWhileTheVpnRuns() {
        // The running flag is static, so the finally block clears it even when an assertion fails,
        // keeping later tests unaffected.
        Logger.setRunning(true);
        try {
            advanceSettings screen = Robolectric.buildActivity(advanceSettings.class).setup().get();
            Dialog before = ShadowDialog.getLatestDialog();
            screen.findViewById(R.id.Q2).performClick();
            // The latest dialog is the same one as before the click, so no credentials dialog
            // opened.
            assertEquals(before, ShadowDialog.getLatestDialog());
            assertFalse(screen.findViewById(R.id.J4).isEnabled());
        } finally {
            Logger.setRunning(false);
        }
    }

    @Test
    public void dnsLookupShowsTheAnswerOfALocalServerAndRefusesAnEmptyName() throws Exception {
        // The UDP server is bound to a system-chosen loopback port. Closing it when the block ends
        // makes receive throw, which ends the server thread through the ignored IOException.
        try (DatagramSocket server = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try {
                    while (true) { // each query, and any retry, gets one A record
                        // A 512-byte buffer is enough for one short query.
                        DatagramPacket packet = new DatagramPacket(new byte[512], 512);
                        server.receive(packet);
                        // The buffer is trimmed to the received length before parsing, so trailing
                        // zeros are not read as part of the message.
                        DnsMessage query = new DnsMessage(Arrays.copyOf(packet.getData(), packet.getLength()));
                        byte[] reply = query.getResponseBuilder(DnsMessage.RESPONSE_CODE.NO_ERROR).setRecursionAvailable(true)
                                .addAnswer(new Record<>(query.getQuestion().name, Record.TYPE.A, Record.CLASS.IN, 60,
                                        new A("10.1.2.3"), false)).build().toArray();
                        server.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
                    }
                } catch (IOException ignored) {
                }
            }).start();
            // the resolver's server list names 127.0.0.1, and its queries go to the test server's port there
            DnsClient.addDnsServerLookupMechanism(new AbstractDnsServerLookupMechanism("test", -1) {
                @Override
                public boolean isAvailable() {
                    return true;
                }

                @Override
                public List<String> getDnsServerAddresses() {
                    return Collections.singletonList("127.0.0.1");
                }
            });
            // recursiveOnly stops the client from resolving iteratively from the root servers.
            // Turning off the hardcoded servers leaves only the address from the lookup mechanism
            // above.
            ReliableDnsClient client = (ReliableDnsClient) ResolverApi.INSTANCE.getClient();
            client.setMode(ReliableDnsClient.Mode.recursiveOnly);
            client.setUseHardcodedDnsServers(false);
            client.setDataSource(new NetworkDataSource() {
                @Override
                public StandardDnsQueryResult query(DnsMessage message, InetAddress address, int port) throws IOException {
                    // The port the client chose is replaced with the test server's port, since the
                    // server list gives an address only.
                    return super.query(message, address, server.getLocalPort());
                }
            });

            dnsActivity screen = Robolectric.buildActivity(dnsActivity.class).setup().get();
            TextView status = screen.findViewById(R.id.dnsStatus);
            ((Spinner) screen.findViewById(R.id.dnsTypeSpinner)).setSelection(1);
            screen.findViewById(R.id.dnsSubmitButton).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // With the name empty, submit leaves the status empty: no lookup result is shown.
            assertEquals("", status.getText().toString());
            ((EditText) screen.findViewById(R.id.dnsInput)).setText("tools.test");
            screen.findViewById(R.id.dnsSubmitButton).performClick();
            // The lookup runs off the main thread, so await idles the looper until the status gets
            // text. trim allows whitespace around the shown address.
            await(() -> status.getText().length() > 0);
            assertEquals("10.1.2.3", status.getText().toString().trim());
        }
    }

    @Test
    public void appListShowsInstalledAppsAndKeepsTheChosenOne() throws Exception {
        // This is a minimal installed package: it has the system flag, the label "Browser" and uid
        // 10123. setNameForUid maps that uid back to the package name.
        PackageInfo browser = new PackageInfo();
        browser.packageName = "test.browser";
        browser.applicationInfo = new ApplicationInfo();
        browser.applicationInfo.packageName = "test.browser";
        browser.applicationInfo.nonLocalizedLabel = "Browser";
        browser.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        browser.applicationInfo.uid = 10123;
        shadowOf(app.getPackageManager()).installPackage(browser);
        shadowOf(app.getPackageManager()).setNameForUid(10123, "test.browser");

        PrideVexAppManager screen = Robolectric.buildActivity(PrideVexAppManager.class).setup().get();
        ListView list = screen.findViewById(R.id.apps_list);
        // The list gets its adapter only once the installed apps are loaded in the background.
        await(() -> list.getAdapter() != null);
        // The list was never laid out, so each row is built through the adapter instead of being
        // read from the list's children.
        View row = rowOf(list.getAdapter(), "Browser", list);
        row.findViewById(R.id.app_chk).performClick();
        // the set that VPNTunnelService routes by
        assertEquals(Collections.singleton("test.browser"), VpnSettings.getInstance(screen).getHiddenApps());
    }

    private static View rowOf(ListAdapter adapter, String name, ViewGroup parent) {
        for (int i = 0; i < adapter.getCount(); i++) {
            // Passing a null convertView makes the adapter build a fresh row each time.
            View row = adapter.getView(i, null, parent);
            if (name.equals(((TextView) row.findViewById(R.id.app_name)).getText().toString())) return row;
        }
        // Fails the test and names the missing app.
        throw new AssertionError(name + " is not listed");
    }

    @Test
    public void logListShowsAnEntryLoggedAnywhereAndClearEmptiesIt() {
        ActivityController<OpenVPNClient> controller = Robolectric.buildActivity(OpenVPNClient.class).setup();
        OpenVPNClient main = controller.get();
        RecyclerView list = main.findViewById(R.id.main_log);
        LogAdapter adapter = (LogAdapter) list.getAdapter();
        // The log is cleared first so that the single entry below is the only row. Idling runs
        // whatever the clear queued on the main thread.
        adapter.clearLogs();
        shadowOf(Looper.getMainLooper()).idle();
        Logger.log("tunnel up");
        shadowOf(Looper.getMainLooper()).idle();
        // RecyclerView creates row views only during layout, so it is measured and laid out before
        // its children are counted.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals(1, list.getChildCount());
        assertEquals("tunnel up", ((TextView) list.getChildAt(0).findViewById(R.id.log_message)).getText().toString());
        // A long press on the message must put its text on the clipboard, as the next line reads
        // back.
        list.getChildAt(0).findViewById(R.id.log_message).performLongClick();
        assertEquals("tunnel up", AppUtils.readClipboardText(main));
        adapter.clearLogs();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, adapter.getItemCount());
        // a closed screen's list no longer follows the log
        controller.destroy();
        // After destroy, a new entry must leave the adapter's count at zero.
        Logger.log("after close");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, adapter.getItemCount());
    }
}
