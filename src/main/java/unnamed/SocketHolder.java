package unnamed;

import java.net.Socket;

import javax.net.ssl.SSLSocket;

/** Sockets of the TLS path: the tunnel socket that TunnelSslSocketFactory layers TLS over, and the TLS socket it makes. */
public final class SocketHolder {
    public static Socket tunnelSocket;
    public static SSLSocket tlsSocket;
}
