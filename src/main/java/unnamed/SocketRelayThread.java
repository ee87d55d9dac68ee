package unnamed;

import app.pridevex.vpncore.rj5gxv2ray.service.PrideVexService;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class SocketRelayThread extends Thread {
    public static int lastStatusCode;

    public Socket inSocket;
    public Socket outSocket;
    public boolean forward;

    public String forwardBufferSize = StringDecoder.decode("", "");
    public String backwardBufferSize = StringDecoder.decode("", "");

    public VpnSettings settings;

    public SocketRelayThread() {
    }

    /**
     * Передает данные от inputSocket в outputSocket.
     * Для каждого канала (forward true - из входящего в исходящий канал,
     * false - из исходящего во входящий) использует отдельный экземпляр этого класса.
     */
    public static void relay(Socket inputSocket, Socket outputSocket, String forwardBufferSize,
                             String backwardBufferSize, PrideVexService contextService) {
        (new SocketRelayThread(inputSocket, outputSocket, true,
                forwardBufferSize, backwardBufferSize, contextService)).start();
        (new SocketRelayThread(outputSocket, inputSocket, false,
                forwardBufferSize, backwardBufferSize, contextService)).start();
    }

    /**
     * Служит для логгирования.
     */
    public final void log(String text) {
        Logger.log(text);
    }

    @Override
    public void interrupt() {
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
                    String incoming = new String(buffer, 0, bytesRead);
                    if (forward) { // обработка данных и отправка
                        outputStream.write(buffer, 0, bytesRead);
                        outputStream.flush();
                    } else {
                        String[] tmp = incoming.split("\r\n");
                        if (tmp[0].startsWith(StringDecoder.decode("", ""))) {
                            lastStatusCode = Integer.parseInt(tmp[0].substring(9, 12));
                            log(tmp[0]);
                            if (lastStatusCode == 200) {
                                outputStream.write(buffer, 0, bytesRead);
                                outputStream.flush();
                            } else {
                                log (StringDecoder.decode("", ""));
                                if (tmp[0].split(" ")[0].equals(StringDecoder.decode("", ""))) {
                                    outputStream.write(StringDecoder.decode("", "").getBytes());
                                    outputStream.flush();
                                    log (tmp[0].split(" ")[0] + StringDecoder.decode("", ""));
                                } else {
                                    outputStream.write(StringDecoder.decode("", "").getBytes());
                                    outputStream.flush();
                                    log (tmp[0].split(" ")[0] + StringDecoder.decode("", ""));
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
                    // Сокеты закрываются, цикл продолжается до ошибки чтения.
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
            // Канал упал.
        } finally {
            // Either side ending closes both sockets, which also ends the opposite relay
            interrupt();
        }
    }
}
