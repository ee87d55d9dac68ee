/*
 * Runs a small TCP listener on its own thread. It binds to a free port, accepts one client at a
 * time, reads a line, sends a fixed reply and closes the connection. A failure during a connection
 * leads to an attempt to send a fixed error reply. interrupt stops the loop by closing both
 * sockets, which unblocks a waiting accept or read, and then clears running.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;

public class ServerThread extends Thread {

	public ServerSocket serverSocket;
	public Socket clientSocket;
    public volatile boolean running = true;

    // Logging hook; intentionally does nothing.
    public final void log(String tag, String message) {
    }
    
	/**
	 * This only works after run has created the socket; before that, serverSocket is null and the
	 * call throws NullPointerException.
	 */
	public SocketAddress getLocalAddress() {
		return this.serverSocket.getLocalSocketAddress();
	}



	@Override
    public void interrupt() {
        super.interrupt();

        try {
            if (this.serverSocket != null) {
                this.serverSocket.close();
            }
        } catch (Exception ex) {
            // Ignore.
        }
        try {
            if (this.clientSocket != null) {
                this.clientSocket.close();
            }
        } catch (Exception ex) {
            // Ignore.
        }

        // running is checked only at the top of each accept cycle, so closing the server socket
        // above is what wakes a thread blocked in accept.
        running = false;
    }

    @Override
    public void run() {
        try {
            this.serverSocket = new ServerSocket();
            this.serverSocket.setReuseAddress(true);
            // Port 0 lets the OS pick any free port; the chosen port is logged next and can be
            // read through getLocalAddress.
            this.serverSocket.bind(new InetSocketAddress(0));

            log(StringDecoder.decode("", ""), StringDecoder.decode("", "") + this.serverSocket.getLocalPort());

            while (running) {
                try {
                    this.clientSocket = this.serverSocket.accept();

                    BufferedReader in = new BufferedReader(new InputStreamReader(this.clientSocket.getInputStream()));
                    String line;
                    // The socket is closed after the first line, so the next readLine throws and
                    // control moves to the catch block. Its write on the closed socket also throws
                    // and is swallowed.
                    while ((line = in.readLine()) != null) {
                        // The line is masked with AppUtils.maskText before it reaches log, which
                        // does nothing here.
                        log(StringDecoder.decode("", ""), AppUtils.maskText(line));
                        log(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                        OutputStream out = this.clientSocket.getOutputStream();
                        out.write(StringDecoder.decode("", "").getBytes());
                        out.flush();

                        if (!clientSocket.isClosed()) {
                            clientSocket.close();
                        }
                    }
                } catch (Exception ex) {
                    // This is also reached when accept fails after interrupt. clientSocket then
                    // holds the previous connection or null, and any exception here is ignored.
                    try {
                        // Handle errors gracefully
                        OutputStream errorOut = this.clientSocket.getOutputStream();
                        errorOut.write(StringDecoder.decode("", "").getBytes());
                        errorOut.flush();

                        if (!clientSocket.isClosed()) {
                            clientSocket.close();
                        }
                    } catch (Exception ignored) {}
                }
            }
        } catch (Exception ex) {
            log(StringDecoder.decode("", ""), ex.getMessage());
        }

        super.run();
    }

}
