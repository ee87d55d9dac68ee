/*
 * Feeds log entries from Logger into a RecyclerView, keeping the full history in logs and the
 * entries at or below filterLevel in filteredLogs. Logger callbacks may come from any thread, so
 * they are posted as messages to a Handler built on the constructing thread; handleMessage then
 * updates both lists and notifies every recorded AdapterDataObserver. Observers are recorded as
 * they register so they can be called directly. Long-pressing a row copies its time-prefixed text
 * to the clipboard.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

public class LogAdapter extends RecyclerView.Adapter implements Handler.Callback, Logger.Listener, View.OnTouchListener {
    /**
     * This value is not 0, 1 or 2, so formatTime falls through to the device's own time format.
     */
    public final int timeFormat = -100;
    /**
     * Entries whose level priority is at most this value are shown; with 2, priorities 0 to 2
     * appear.
     */
    public int filterLevel = 2;
    public final Context context;
    public final boolean autoScroll = false;
    /**
     * Full buffer of entries, reassigned when it is trimmed, so code must not keep a reference to
     * an old Vector.
     */
    public Vector logs = new Vector();
    /**
     * The visible subset that positions, item counts and ids refer to; it is rebuilt from logs
     * whenever that buffer changes as a whole.
     */
    public final Vector filteredLogs = new Vector();
    public final LinearLayoutManager layoutManager;
    /**
     * Mirrors the observers registered with the adapter, kept in step by the register and
     * unregister overrides.
     */
    public final Vector observers = new Vector();
    /**
     * Handler(Callback) binds to the constructing thread's Looper, so the adapter must be created
     * on a looper thread, normally the main thread.
     */
    public Handler handler;

    public LogAdapter(LinearLayoutManager layoutManager, Context context) {
        this.context = context;
        this.layoutManager = layoutManager;
        reloadLogs();

        // The handler is created before the Logger listener is registered because the callbacks
        // post to it.
        handler = new Handler(this);

        Logger.addListener(this);
    }

    public static class LogViewHolder extends RecyclerView.ViewHolder {
        public TextView messageView;
        public TextView timeView;

        public LogViewHolder(View view) {
            super(view);
            timeView = view.findViewById(R.id.log_time);
            messageView = view.findViewById(R.id.log_message);
            timeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7.0f);
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7.0f);
        }
    }

    /**
     * Returns whether the view needs a refresh. Once the buffer exceeds 1000 entries, the 50
     * oldest are dropped: 1001 entries become 951, the filtered list is rebuilt, and true is
     * returned even if the new entry is filtered out.
     */
    public final boolean addLog(LogEntry log) {
        logs.add(log);

        // Drop the oldest entries once the buffer grows too large
        if (logs.size() > 1000) {
            Vector oldLogs = logs;
            logs = new Vector(logs.size());

            for (int i = 50; i < oldLogs.size(); i++) {
                logs.add(oldLogs.elementAt(i));
            }

            rebuildFiltered();
            return true;
        }

        boolean shouldShow = false;

        try {
            // An entry whose level can't be read is caught and treated as hidden.
            shouldShow = log.getLevel().getPriority() <= filterLevel;

            if (shouldShow) {
                filteredLogs.add(log);
            }
        } catch (Exception e) {
        }

        return shouldShow;
    }

    @Override
    public void onLogsChanged() {
        // Message 1 makes handleMessage reload the whole list from Logger on the handler thread.
        handler.sendEmptyMessage(1);
    }

    @Override
    public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.unregisterAdapterDataObserver(observer);
        observers.remove(observer);
    }

    public void clearLogs() {
        Logger.clear();
    }

    public void bindLog(LogViewHolder holder, int position) {
        try {
            VpnSettings settings = VpnSettings.getInstance(context);
            holder.timeView.setTextColor(settings.getPrimaryColor());
            LogEntry log = (LogEntry) filteredLogs.get(position);
            String message = log.getMessage(context);
            String time = formatTime(log, timeFormat);
            // The prefix only goes into the copied text; rows without a time copy just the
            // message.
            String prefix = (time.isEmpty()) ? "" : String.format(StringDecoder.decode("", ""), time);
            String longMessage = prefix + message;
            holder.timeView.setText(String.format(StringDecoder.decode("", ""), time));
            // The message is rendered as HTML on screen, while the long-click copy keeps the raw
            // text.
            holder.messageView.setText(Html.fromHtml(message));
            holder.messageView.setOnLongClickListener(view -> onLogLongClick(longMessage, view));
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Replaces the buffer with Logger's current entries and refilters; observers are not notified
     * here.
     */
    public final void reloadLogs() {
        logs.clear();
        Collections.addAll(logs, Logger.getEntries());
        rebuildFiltered();
    }

    public final boolean onLogLongClick(String message, View view) {
        // The toast only appears when the copy succeeded; true is returned either way, so the long
        // click is always consumed.
        if (AppUtils.copyToClipboard(context, message)) {
            Resources res = context.getResources();
            DeviceHelper.showToast(res.getString(R.string.copied_to_clipboard), StringDecoder.decode("", "")
            );
        }

        return true;
    }

    @Override
    public LogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.log_item, parent, false);
        view.setOnTouchListener(this);
        return new LogViewHolder(view);
    }

    /**
     * timeType 0 gives an empty string and no prefix; 2 and 1 use fixed patterns; any other value
     * uses the system time format for the context.
     */
    public final String formatTime(LogEntry log, int timeType) {
        if (timeType != 0) {
            String time = "";
            Date date = new Date(log.getTime());
            java.text.DateFormat formatter;

            if (timeType == 2) {
                formatter = new SimpleDateFormat(StringDecoder.decode("", ""), Locale.getDefault());
            } else if (timeType == 1) {
                formatter = new SimpleDateFormat(StringDecoder.decode("", ""));
            } else {
                formatter = DateFormat.getTimeFormat(context);
            }

            time = formatter.format(date);
            return time;
        }

        return "";
    }

    @Override
    public int getItemCount() {
        return filteredLogs.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the entry's hashCode, so two entries with equal hashes share an id.
        return filteredLogs.get(position).hashCode();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returning false leaves touches unconsumed, so the long-click listener still fires.
        return false;
    }

    /**
     * An exception partway through leaves filteredLogs holding only the entries copied so far.
     */
    public final void rebuildFiltered() {
        try {
            filteredLogs.clear();
            Iterator iterator = logs.iterator();

            while (iterator.hasNext()) {
                LogEntry log = (LogEntry) iterator.next();

                if (log.getLevel().getPriority() <= filterLevel) {
                    filteredLogs.add(log);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * what 0 adds one entry and scrolls when it is visible, 1 reloads from Logger, 2 only
     * refreshes, and 3 refilters and then refreshes; every message is reported as handled.
     */
    public boolean handleMessage(Message message) {
        if (message.what == 0) {
            Bundle bundle = message.getData();
            LogEntry log = bundle.getParcelable(StringDecoder.decode("", "")
            );
            if (addLog(log)) {
                for (Object item : observers) {
                    RecyclerView.AdapterDataObserver observer = (RecyclerView.AdapterDataObserver) item;
                    observer.onChanged();
                }

                scrollToBottom();
            }
        } else if (message.what == 1) {
            for (Object item : observers) {
                RecyclerView.AdapterDataObserver observer = (RecyclerView.AdapterDataObserver) item;
                observer.onChanged();
            }

            reloadLogs();
        } else if (message.what == 2) {
            for (Object item : observers) {
                RecyclerView.AdapterDataObserver observer = (RecyclerView.AdapterDataObserver) item;
                observer.onChanged();
            }
        } else if (message.what == 3) {
            rebuildFiltered();

            for (Object item : observers) {
                RecyclerView.AdapterDataObserver observer = (RecyclerView.AdapterDataObserver) item;
                observer.onChanged();
            }
        }

        return true;
    }

    @Override
    public void onLogAdded(LogEntry log) {
        // The entry travels as a Parcelable in the message bundle so it can be processed on the
        // handler's thread.
        Message message = Message.obtain();
        message.what = 0;
        Bundle bundle = new Bundle();
        bundle.putParcelable(StringDecoder.decode("", "")
                , log);
        message.setData(bundle);
        handler.sendMessage(message);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindLog((LogViewHolder) holder, position);
    }

    public void scrollToBottom() {
        // Scrolls to the layout manager's last item.
        int position = layoutManager.getItemCount() - 1;
        layoutManager.scrollToPosition(position);
    }

    @Override
    public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.registerAdapterDataObserver(observer);
        observers.add(observer);
    }
}
