package unnamed;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

public final class BroadcastSender {
    public static final BroadcastSender INSTANCE = new BroadcastSender();

    public final void sendBroadcast(Context context, String status, int id, Serializable  range) {
        try {
            Intent it = new Intent();
            it.setAction(status);
            it.setPackage(StringDecoder.decode("", ""));
            it.putExtra(StringDecoder.decode("", ""), id);
            it.putExtra(StringDecoder.decode("", ""), range);
            context.sendBroadcast(it);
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
