/*
 * Holds one log line as its level, message and creation time, and can travel through a Parcel.
 * writeToParcel and CREATOR must keep the same field order (level ordinal, message, time), or
 * entries are rebuilt with their fields mixed up.
 */
package unnamed;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

// One line of the app's log, as the log list shows it
public class LogEntry implements Parcelable {

    public enum Level {
        /**
         * Parcels carry the ordinal, not the priority, so reordering these constants changes which
         * level a parcelled entry is rebuilt with.
         */
        ERROR(1), INFO(2);

        private final int priority;

        Level(int priority) {
            this.priority = priority;
        }

        public int getPriority() {
            return priority;
        }
    }

    private final Level level;
    private final String message;
    private final long time;

    public LogEntry(Level level, String message) {
        this(level, message, System.currentTimeMillis());
    }

    private LogEntry(Level level, String message, long time) {
        this.level = level;
        // A null message becomes "", so getMessage never returns null.
        this.message = message == null ? "" : message;
        this.time = time;
    }

    public Level getLevel() {
        return level;
    }

    /**
     * The context is not used, so callers may pass null, as Logger does.
     */
    public String getMessage(Context context) {
        return message;
    }

    public long getTime() {
        return time;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(level.ordinal());
        dest.writeString(message);
        dest.writeLong(time);
    }

    public static final Creator<LogEntry> CREATOR = new Creator<LogEntry>() {
        @Override
        public LogEntry createFromParcel(Parcel in) {
            return new LogEntry(Level.values()[in.readInt()], in.readString(), in.readLong());
        }

        @Override
        public LogEntry[] newArray(int size) {
            return new LogEntry[size];
        }
    };
}
