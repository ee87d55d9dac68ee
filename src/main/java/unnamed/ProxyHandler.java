package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;

// Serves one client of the tethering HTTP proxy: CONNECT tunnels, and plain requests with an absolute URL
public class ProxyHandler extends Thread {
    private final Socket client;

    public ProxyHandler(Socket client) {
        this.client = client;
        setDaemon(true);
    }

    @Override
    public void run() {
        try (Socket in = client) {
            InputStream input = in.getInputStream();
            String head = readHead(input);
            if (head == null || head.isEmpty()) return;
            int lineEnd = head.indexOf("\r\n");
            String[] request = head.substring(0, lineEnd < 0 ? head.length() : lineEnd).split(" ");
            if (request.length < 3) return;
            String host;
            int port;
            String rest = lineEnd < 0 ? "\r\n" : head.substring(lineEnd);
            if (request[0].equalsIgnoreCase("CONNECT")) {
                int colon = request[1].lastIndexOf(':');
                host = colon < 0 ? request[1] : request[1].substring(0, colon);
                port = colon < 0 ? 443 : Integer.parseInt(request[1].substring(colon + 1));
            } else {
                URI uri = URI.create(request[1]);
                host = uri.getHost();
                port = uri.getPort() < 0 ? 80 : uri.getPort();
                String path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
                if (uri.getRawQuery() != null) path += "?" + uri.getRawQuery();
                head = request[0] + " " + path + " " + request[2] + rest;
            }
            try (Socket out = new Socket(host, port)) {
                if (request[0].equalsIgnoreCase("CONNECT")) {
                    in.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                } else {
                    out.getOutputStream().write(head.getBytes(StandardCharsets.ISO_8859_1));
                }
                Thread upstream = new Thread(() -> copy(input, out));
                upstream.setDaemon(true);
                upstream.start();
                copy(out.getInputStream(), in);
                upstream.join(1000);
            }
        } catch (Exception e) {
            Logger.log(String.valueOf(e.getMessage()));
        }
    }

    // The request line and headers, up to and including the blank line
    private static String readHead(InputStream input) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int b;
        while ((b = input.read()) != -1) {
            head.write(b);
            byte[] bytes = head.toByteArray();
            int n = bytes.length;
            if (n >= 4 && bytes[n - 4] == '\r' && bytes[n - 3] == '\n' && bytes[n - 2] == '\r' && bytes[n - 1] == '\n') break;
        }
        return head.toString("ISO-8859-1");
    }

    private static void copy(InputStream from, Socket to) {
        try {
            OutputStream output = to.getOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = from.read(buffer)) != -1) {
                output.write(buffer, 0, n);
                output.flush();
            }
            to.shutdownOutput();
        } catch (IOException ignored) {
        }
    }
}
