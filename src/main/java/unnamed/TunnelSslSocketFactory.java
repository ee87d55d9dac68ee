/*
 * Produces TLS sockets that are layered over an already open tunnel socket kept in SocketHolder,
 * rather than opening new connections. The constructor builds one SSLContext whose only trust
 * manager defers every certificate check to the platform default. connectTls wraps
 * SocketHolder.tunnelSocket, picks the enabled protocols, and attaches a listener that logs
 * session details once the handshake completes. Both string-host createSocket overloads call
 * connectTls and return the shared SocketHolder.tlsSocket. Each call replaces that shared field,
 * so a tunnel socket must be in place before any socket is requested.
 */
package unnamed;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.LinkedHashSet;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * SSL socket factory that checks certificates against the platform's trusted ones and logs handshake details.
 */
public class TunnelSslSocketFactory extends SSLSocketFactory {

    /**
     * The context protocol name is decoded at run time; a null key manager array means no client
     * certificate is offered, and a fresh SecureRandom seeds the handshake.
     */
    public TunnelSslSocketFactory() throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException {
        sslContext = SSLContext.getInstance(StringDecoder.decode("", ""));
        sslContext.init(
                null,
                new TrustManager[]{
                        new PlatformTrustManager()
                },
                new SecureRandom()
        );
    }

    /**
     * TrustManager implementation that hands each check to the platform's default trust manager.
     */
    public class PlatformTrustManager implements X509TrustManager {
        private final X509TrustManager platform;

        public PlatformTrustManager() throws NoSuchAlgorithmException, KeyStoreException {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Initialising with a null KeyStore makes the factory load the platform's default set
            // of trusted certificate authorities.
            factory.init((KeyStore) null);
            // The first manager the factory returns is cast to X509TrustManager; every check below
            // delegates to it unchanged.
            platform = (X509TrustManager) factory.getTrustManagers()[0];
        }

        @Override
        public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
            platform.checkClientTrusted(certs, authType);
        }
        @Override
        public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
            platform.checkServerTrusted(certs, authType);
        }
        @Override
        public X509Certificate[] getAcceptedIssuers() { return platform.getAcceptedIssuers(); }
    }

    /**
     * Layers TLS over the tunnel socket and stores the result in SocketHolder.
     */
    public final void connectTls(final String host, final int port, boolean autoClose) 
            throws IOException {
        // The host and port passed here do not open a connection; they name the peer for the
        // handshake on the existing tunnel socket, and autoClose decides whether closing the TLS
        // socket also closes the tunnel socket.
        SocketHolder.tlsSocket =
                (SSLSocket) sslContext.getSocketFactory().createSocket(SocketHolder.tunnelSocket, host, port, autoClose);
        String protocol = StringDecoder.decode("", "");
        LinkedHashSet<String> protos = new LinkedHashSet<>();
        // If the decoded setting equals either of the two decoded values, every protocol the new
        // socket already enables is kept. Otherwise that single protocol is the only one allowed.
        // LinkedHashSet keeps the socket's own order and drops duplicates.
        if(protocol.equals(StringDecoder.decode("", ""))
                || protocol.equals(StringDecoder.decode("", "")))
            Collections.addAll(protos, SocketHolder.tlsSocket.getEnabledProtocols());
        else
            protos.add(protocol);
        SocketHolder.tlsSocket.setEnabledProtocols(protos.toArray(new String[0]));
        // The listener gets this local reference, so it stays tied to the socket just made even if
        // a later call reassigns SocketHolder.tlsSocket.
        SSLSocket tlsSocket = SocketHolder.tlsSocket;
        tlsSocket.addHandshakeCompletedListener(
                new HandshakeLogger(host, port, tlsSocket));
    }

    /**
     * Logs SSL handshake completion details.
     */
    public class HandshakeLogger implements  HandshakeCompletedListener{

        public final String host;
        public final int port;
        public final SSLSocket socket;

        public HandshakeLogger(String host, int port, SSLSocket socket) {
            super();
            this.host = host;
            this.port = port;
            this.socket = socket;
        }

        @Override
        public void handshakeCompleted(HandshakeCompletedEvent event) {
            // Runs when the handshake finishes; it logs the negotiated protocol and cipher suite
            // with the host masked, so the full host name never reaches the log.
            Logger.log(StringDecoder.decode("", ""));
            Logger.log(new StringBuffer()
                    .append(StringDecoder.decode("", ""))
                    .append(event.getSession().getProtocol())
                    .append(StringDecoder.decode("", ""))
                    .append(AppUtils.maskText(host))
                    .append(StringDecoder.decode("", ""))
                    .append(port)
                    .append(StringDecoder.decode("", ""))
                    .append(event.getCipherSuite())
                    .append(StringDecoder.decode("", ""))
                    .toString()
            );
            Logger.log(StringDecoder.decode("", "")
                    + event.getSession().getCipherSuite());
            Logger.log(StringDecoder.decode("", "")
                    + event.getSession().getProtocol());
            Logger.log(StringDecoder.decode("", ""));
        }
    }

    @Override
    public Socket createSocket(String host, int port)
            throws IOException {
        // This overload always passes autoClose as true, so closing the returned socket also
        // closes the shared tunnel socket.
        connectTls(host, port, true);
        return SocketHolder.tlsSocket;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return new String[]{};
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return new String[0];
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) {
        return null;
    }

    @Override
    public Socket createSocket(InetAddress host, int port) {
        return null;
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) {
        return null;
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose)
            throws IOException {
        // The socket argument s is not used; the tunnel socket from SocketHolder is wrapped
        // instead.
        connectTls(host, port, autoClose);
        return SocketHolder.tlsSocket;
    }

    /**
     * Assigned once in the constructor and shared by every socket this factory creates.
     */
    public final SSLContext sslContext;

}
