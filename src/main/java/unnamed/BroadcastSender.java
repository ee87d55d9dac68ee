/*
 * Builds and sends broadcasts restricted to one target package, each carrying an integer id and a
 * Serializable payload; notifyConnected and notifyDisconnected differ only in the action string
 * they hand to sendBroadcast.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

public final class BroadcastSender {
    public static final BroadcastSender INSTANCE = new BroadcastSender();

    public final void sendBroadcast(Context context, String action, int id, Serializable  range) {
        // Any exception while building or sending the intent is caught and dropped, so callers get
        // no sign that delivery failed.
        try {
            Intent intent = new Intent();
            intent.setAction(action);
            intent.setPackage(StringDecoder.decode("", ""));
            intent.putExtra(StringDecoder.decode("", ""), id);
            intent.putExtra(StringDecoder.decode("", ""), range);
            context.sendBroadcast(intent);
        } catch (Exception e) {
        }
    }

    public final void notifyConnected(Context context, int id, Serializable range) {
        sendBroadcast(context, StringDecoder.decode("", ""), id, range);
    }

    public final void notifyDisconnected(Context context, int id, Serializable range) {
        sendBroadcast(context, StringDecoder.decode("", ""), id, range);
    }
}
