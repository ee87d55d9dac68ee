/*
 * Runs a foreground service that listens on a TCP port and hands each accepted connection to its
 * own ProxyHandler thread. onStartCommand reads the port from the intent, with 8080 as the
 * default. It then posts an ongoing notification that opens wifiTethering, calls startForeground
 * and starts the listener from a helper thread. AcceptThread owns the ServerSocket, and stopping
 * it closes that socket so the blocked accept() throws and the loop ends. The static running flag
 * is shared by all instances: startListener sets it, and onDestroy or a failing accept loop clears
 * it.
 */
package app.pridevex.vpncore.rj5gxv2ray.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import app.pridevex.vpncore.rj5gxv2ray.activities.wifiTethering;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import unnamed.ProxyHandler;
import unnamed.R;
import unnamed.StringDecoder;

public class ProxyService extends Service {

    public final String keyText = StringDecoder.decode("", "");
    public AcceptThread listenerThread;
    public int port;
    /**
     * Set to true as soon as the listener thread is started, before the ServerSocket has bound. A
     * bind failure in run() later resets it to false.
     */
    public static boolean running = false;

    @Override
    public void onCreate() {
        super.onCreate();

    }

    public class AcceptThread extends Thread {
        public final int port;
        /**
         * Assigned only inside run(), so it stays null until the thread has started. The catch in
         * interrupt() absorbs any exception from close, including that null case.
         */
        public ServerSocket listener;

        public AcceptThread(int port) {
            this.port = port;
        }

        // Stopping closes the listening socket, which ends a blocked accept()
        @Override
        public void interrupt() {
            super.interrupt();
            try {
                listener.close();
            } catch (Exception ignored) {
            }
        }

        public void run() {
            try {
                // If binding fails, for example because the port is taken, the IOException skips
                // the loop, clears running and ends the thread.
                listener = new ServerSocket(port);
                // The interrupted check alone cannot end a blocked accept(). Closing the socket in
                // interrupt() makes accept() throw, which leaves the loop through the catch.
                while (!Thread.interrupted()) {
                    Socket socket = listener.accept();
                    System.out.println(StringDecoder.decode("", ""));

                    // The handler thread is started and not joined, so the loop goes straight back
                    // to accept the next client.
                    new ProxyHandler(socket).start();
                }
            } catch (IOException e) {
                e.printStackTrace();
                running = false;
            }
        }
    }

    public final void stopListener() {
        // Does nothing if startListener has never run.
        if (listenerThread != null) listenerThread.interrupt();
    }

    public final void startListener() {
        listenerThread = new AcceptThread(port);
        // As a daemon, this thread does not keep the process alive on its own.
        listenerThread.setDaemon(true);
        listenerThread.start();
        running = true;
    }

    @Override
    public void onDestroy() {
        // The socket close runs on a separate thread, so onDestroy returns without waiting for it.
        new Thread(this::stopListener).start();
        running = false;
        super.onDestroy();
        StringDecoder.decode("", "");
    }

    @Override
    public IBinder onBind(Intent intent) {
        StringDecoder.decode("", "");
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The port comes from an int extra and falls back to 8080 when the extra is absent.
        port = intent.getIntExtra(StringDecoder.decode("", ""), 8080);
        Intent notificationIntent = new Intent(this, wifiTethering.class);
        int pendingFlags = 0;
        // From Android 12 (S), pending intents must declare mutability, so FLAG_IMMUTABLE is set
        // there; older versions pass 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            pendingFlags = PendingIntent.FLAG_IMMUTABLE;

        PendingIntent pendingIntent =
                PendingIntent.getActivity(this, 0, notificationIntent, pendingFlags);

        // Notification channels exist only from Android 8 (O). The channel id is the package name,
        // the same id the builder below uses.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel =
                    new NotificationChannel(getPackageName(), StringDecoder.decode("", ""), NotificationManager.IMPORTANCE_NONE);
            channel.setLightColor(Color.BLUE);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        // Create the notification

        Notification notification = new NotificationCompat.Builder(this, getPackageName()).setOngoing(true)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(StringDecoder.decode("", ""))
                .setContentText(StringDecoder.decode("", "")).setContentIntent(pendingIntent)
                .build();
        // startForeground receives the built notification under id 1 before the listener starts.
        startForeground(1, notification);

        new Thread(this::startListener).start();

        // a restart after the process was killed gets this intent again, with its port
        return START_REDELIVER_INTENT;
    }
}
