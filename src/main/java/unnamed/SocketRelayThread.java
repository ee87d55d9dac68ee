/*
 * Copies bytes between two sockets on a pair of threads, one per direction, which relay starts
 * together. The forward thread passes data through unchanged. The backward thread checks the first
 * line of each chunk; when it starts with a status-line prefix from StringDecoder, it records the
 * code in the static lastStatusCode. A 200 chunk is then passed on as received, and for any other
 * code a fixed reply is written instead. When either thread's loop ends, interrupt closes both
 * sockets, so the paired thread's blocked read fails and that thread ends too.
 */
package unnamed;

import app.pridevex.vpncore.rj5gxv2ray.service.PrideVexService;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;

public class SocketRelayThread extends Thread {
    /**
     * Shared by every instance, so it holds the code from the most recent status line seen by any
     * backward relay.
     */
    public static int lastStatusCode;

    public Socket inSocket;
    public Socket outSocket;
    public boolean forward;

    /**
     * Both sizes are stored as text and parsed with Integer.parseInt at the start of run, so they
     * must hold decimal numbers.
     */
    public String forwardBufferSize = StringDecoder.decode("", "");
    public String backwardBufferSize = StringDecoder.decode("", "");

    public VpnSettings settings;

    public SocketRelayThread() {
    }

    /**
     * Relays data between inputSocket and outputSocket.
     * Each direction (forward true - from the incoming socket to the outgoing one,
     * false - from the outgoing socket to the incoming one) runs in its own instance of this class.
     */
    public static void relay(Socket inputSocket, Socket outputSocket, String forwardBufferSize,
                             String backwardBufferSize, PrideVexService service) {
        (new SocketRelayThread(inputSocket, outputSocket, true,
                forwardBufferSize, backwardBufferSize, service)).start();
        (new SocketRelayThread(outputSocket, inputSocket, false,
                forwardBufferSize, backwardBufferSize, service)).start();
    }

    /**
     * Writes the text to the app's log.
     */
    public final void log(String text) {
        Logger.log(text);
    }

    @Override
    public void interrupt() {
        // Both threads hold the same two sockets in swapped roles, so closing them here also
        // unblocks a read waiting in the paired thread. Setting the fields to null makes a
        // repeated call on this instance skip the close.
        try {
            if (inSocket != null) {
                inSocket.close();
                inSocket = null;
            }
            if (outSocket != null) {
                outSocket.close();
                outSocket = null;
            }
        } catch (IOException ignored) {
        }
        super.interrupt();
    }

    public SocketRelayThread(Socket inSocket, Socket outSocket, boolean forward,
                             String forwardBufferSize, String backwardBufferSize,
                             PrideVexService context) {
        this.inSocket = inSocket;
        this.outSocket = outSocket;
        this.forward = forward;
        this.forwardBufferSize = forwardBufferSize;
        this.backwardBufferSize = backwardBufferSize;
        this.settings = VpnSettings.getInstance(context);
    }

    @Override
    public final void run() {
        byte[] buffer;
        
        if (forward) {
            // The forward thread sizes its buffer from forwardBufferSize and the backward thread
            // from backwardBufferSize.
            buffer = new byte[Integer.parseInt(forwardBufferSize)];
        } else {
            buffer = new byte[Integer.parseInt(backwardBufferSize)];
        }
        
        try {
            InputStream inputStream = inSocket.getInputStream();
            OutputStream outputStream = outSocket.getOutputStream();
            int bytesRead;
            
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                try {
                    // The chunk is turned into text with the platform charset only so it can be
                    // inspected; the raw bytes are what get written.
                    String incoming = new String(buffer, 0, bytesRead);
                    if (forward) { // passed on as it is
                        outputStream.write(buffer, 0, bytesRead);
                        outputStream.flush();
                    } else {
                        // Only the first line of each read is examined; the rest of the chunk
                        // travels with it or is dropped along with it.
                        String[] lines = incoming.split("\r\n");
                        if (lines[0].startsWith(StringDecoder.decode("", ""))) {
                            // In a status line such as "HTTP/1.1 403 Forbidden", substring(9, 12)
                            // gives "403". A first line shorter than 12 characters, or non-digits
                            // at that position, throws, and the catch below then closes both
                            // sockets.
                            lastStatusCode = Integer.parseInt(lines[0].substring(9, 12));
                            log(lines[0]);
                            if (lastStatusCode == HttpURLConnection.HTTP_OK) {
                                outputStream.write(buffer, 0, bytesRead);
                                outputStream.flush();
                            } else {
                                log (StringDecoder.decode("", ""));
                                // The first space-separated token of the status line picks which
                                // of two fixed replies is written. The original chunk's bytes are
                                // not forwarded in either case.
                                if (lines[0].split(" ")[0].equals(StringDecoder.decode("", ""))) {
                                    outputStream.write(StringDecoder.decode("", "").getBytes());
                                    outputStream.flush();
                                    log (lines[0].split(" ")[0] + StringDecoder.decode("", ""));
                                } else {
                                    outputStream.write(StringDecoder.decode("", "").getBytes());
                                    outputStream.flush();
                                    log (lines[0].split(" ")[0] + StringDecoder.decode("", ""));
                                }
                            }
                        } else {
                            outputStream.write(buffer, 0, bytesRead);
                            outputStream.flush();
                        }
                    }
                } catch (Exception e) {
                    try {
                        if (inSocket != null) {
                            inSocket.close();
                        }
                        if (outSocket != null) {
                            outSocket.close();
                        }
                    } catch (IOException ignored) {
                    }
                    return;
                } catch (Throwable t) {
                    // The sockets are closed; the loop goes on until a read fails.
                    try {
                        if (inSocket != null) {
                            inSocket.close();
                        }
                        if (outSocket != null) {
                            outSocket.close();
                        }
                    } catch (IOException ignored) {
                    }
                }
            }
        } catch (Exception e) {
            // The connection broke.
        } finally {
            // Either side ending closes both sockets, which also ends the opposite relay
            interrupt();
        }
    }
}
