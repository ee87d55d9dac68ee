/*
 * Writes a pdnsd config and starts the bundled pdnsd binary on its own thread, then blocks until
 * the process exits; interrupt destroys the process so that the wait ends.
 */
package app.pridevex.vpncore.rj5gxv2ray.core.vpnutils;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileWriter;

import unnamed.Logger;

/**
 * Runs the bundled pdnsd DNS proxy: it answers on the given local address and port and asks the
 * given upstream servers. Its output goes to the log.
 */
public class Pdnsd extends Thread {
    public static final String BINARY = "libpdnsd.so";

    private final Context context;
    private final String[] upstreams;
    private final int upstreamPort;
    private final String listenAddress;
    private final int listenPort;
    private Process process;

    public Pdnsd(Context context, String[] upstreams, int upstreamPort, String listenAddress, int listenPort) {
        this.context = context;
        this.upstreams = upstreams;
        this.upstreamPort = upstreamPort;
        this.listenAddress = listenAddress;
        this.listenPort = listenPort;
    }

    @Override
    public void run() {
        File binary = new File(context.getApplicationInfo().nativeLibraryDir, BINARY);
        CustomNativeLoader.setExecutable(binary);
        // The config is rewritten on every run; the upstreams are joined with ", ", so {"x", "y"}
        // becomes "ip = x, y;".
        File config = new File(context.getFilesDir(), "pdnsd.conf");
        try {
            try (FileWriter writer = new FileWriter(config)) {
                writer.write("global {\n perm_cache = 0;\n cache_dir = \"" + context.getCacheDir() + "\";\n"
                        + " server_ip = " + listenAddress + ";\n server_port = " + listenPort + ";\n}\n"
                        + "server {\n label = \"upstream\";\n ip = " + TextUtils.join(", ", upstreams) + ";\n"
                        + " port = " + upstreamPort + ";\n}\n");
            }
            process = new ProcessBuilder(binary.getAbsolutePath(), "-c", config.getAbsolutePath())
                    .redirectErrorStream(true).start();
            // Output and error are merged, and a separate gobbler thread passes each line to
            // Logger.log.
            new StreamGobbler(process.getInputStream(), Logger::log).start();
            // process is assigned before this wait, so the catch below can destroy it.
            process.waitFor();
        } catch (InterruptedException e) {
            process.destroy();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public void interrupt() {
        // Destroying the process makes a waitFor already blocked in run return, before the
        // thread's interrupt flag is set.
        if (process != null) process.destroy();
        super.interrupt();
    }
}
