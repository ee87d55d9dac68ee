/*
 * Drains a stream on its own thread and passes each line to a listener on that same thread.
 */
package app.pridevex.vpncore.rj5gxv2ray.core.vpnutils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/** Reads a process's output line by line and hands each line on. */
public class StreamGobbler extends Thread {

    public interface OnLineListener {
        void onLine(String line);
    }

    private final InputStream stream;
    private final OnLineListener listener;

    public StreamGobbler(InputStream stream, OnLineListener listener) {
        this.stream = stream;
        this.listener = listener;
    }

    @Override
    public void run() {
        // The loop ends when the process closes its output; a read error also ends it, silently,
        // and the reader closes the stream either way.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream))) {
            String line;
            while ((line = reader.readLine()) != null) listener.onLine(line);
        } catch (IOException ignored) {
        }
    }
}
