/*
 * Keeps a single-version SQLite database whose file name is the table argument plus a suffix from
 * StringDecoder. query runs raw SQL made from a fixed head with the caller's text appended.
 * getFirstValue reads one named column from the first row of such a query. insertValue and
 * updateValue each write one column of tableName, and onCreate and onUpgrade each run one
 * statement taken from StringDecoder.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ConfigDatabaseHelper extends SQLiteOpenHelper {
    public static final String tableName = StringDecoder.decode("", "");

    public ConfigDatabaseHelper(Context context, String table) {
        // Version 1 is passed, so onUpgrade runs only when an existing database file has a lower
        // version number; null selects the default cursor factory.
        super(context, table + StringDecoder.decode("", ""), null, 1);
    }

    public Cursor query(String str) {
        SQLiteDatabase db = getReadableDatabase();
        return db.rawQuery(StringDecoder.decode("", "") + str, null);
    }

    public String getFirstValue() {
        String query = StringDecoder.decode("", "");

        Cursor cursor = query(query);
        // Only the first row of the result is read, and the cursor is closed before the value is
        // returned.
        cursor.moveToFirst();

        String column = StringDecoder.decode("", "");
        int columnIndex = cursor.getColumnIndex(column);
        String value = cursor.getString(columnIndex);
        cursor.close();

        return value;
    }

    public boolean insertValue(String key)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues content = new ContentValues();
        content.put(StringDecoder.decode("", ""), key);

        long code = db.insert(tableName, null, content);
        db.close();

        // SQLiteDatabase.insert returns -1 on failure, so any other row id counts as success.
        return code != -1;
    }

    public boolean updateValue(String oldKey, String newKey) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues content = new ContentValues();
        content.put(StringDecoder.decode("", ""), newKey);

        String where = StringDecoder.decode("", "");

        // oldKey fills the single placeholder in the where clause; true means at least one row was
        // changed.
        int result = db.update(tableName, content, where, new String[]{oldKey});
        return result > 0;
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL(StringDecoder.decode("", ""));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
        db.execSQL(StringDecoder.decode("", ""));
    }
}
