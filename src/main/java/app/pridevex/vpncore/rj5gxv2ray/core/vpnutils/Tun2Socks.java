/*
 * Builds a tun2socks command line from the constructor values and runs it on its own thread,
 * logging its merged output and waiting for it to exit. interrupt destroys the process, which ends
 * that wait, and then sets the thread's interrupt flag.
 */
package app.pridevex.vpncore.rj5gxv2ray.core.vpnutils;

import android.content.Context;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.Logger;

/**
 * Runs the bundled tun2socks program on the tun device: it carries the device's packets to the
 * proxy and sends DNS to the given resolver. Its output goes to the log.
 */
public class Tun2Socks extends Thread {
    public static final String BINARY = "libtun2socks.so";

    private final Context context;
    /**
     * Only the descriptor's number goes on the command line, so the descriptor has to stay open
     * for as long as the process runs.
     */
    private final ParcelFileDescriptor tun;
    private final int mtu;
    private final String router;
    private final String deviceName;
    private final String socksServer;
    private final String udpgwServer;
    private final String dnsResolver;
    private final boolean transparentDns;
    private Process process;

    public Tun2Socks(Context context, ParcelFileDescriptor tun, int mtu, String router, String deviceName,
                     String socksServer, String udpgwServer, String dnsResolver, boolean transparentDns) {
        this.context = context;
        this.tun = tun;
        this.mtu = mtu;
        this.router = router;
        this.deviceName = deviceName;
        this.socksServer = socksServer;
        this.udpgwServer = udpgwServer;
        this.dnsResolver = dnsResolver;
        this.transparentDns = transparentDns;
    }

    @Override
    public void run() {
        File binary = new File(context.getApplicationInfo().nativeLibraryDir, BINARY);
        CustomNativeLoader.setExecutable(binary);
        // With no optional values the command is the binary followed by --tunfd, --tunmtu,
        // --netif-ipaddr, --tundev and --socks-server-addr, each with its value.
        List<String> cmd = new ArrayList<>(Arrays.asList(binary.getAbsolutePath(),
                "--tunfd", String.valueOf(tun.getFd()), "--tunmtu", String.valueOf(mtu),
                "--netif-ipaddr", router, "--tundev", deviceName, "--socks-server-addr", socksServer));
        // The UDP gateway and DNS gateway flags are added only for non-null values, and the
        // transparent DNS flag only when it is true.
        if (udpgwServer != null) cmd.addAll(Arrays.asList("--udpgw-remote-server-addr", udpgwServer));
        if (dnsResolver != null) cmd.addAll(Arrays.asList("--dnsgw", dnsResolver));
        if (transparentDns) cmd.add("--transparent-dns");
        try {
            process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            new StreamGobbler(process.getInputStream(), Logger::log).start();
            process.waitFor();
        } catch (InterruptedException e) {
            // process is non-null here, because waitFor runs only after start has returned.
            process.destroy();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public void interrupt() {
        if (process != null) process.destroy();
        super.interrupt();
    }
}
