/*
 * Keeps unlock records in the table history of history.db. record inserts one row, getItems reads
 * every row back as HistoryItem objects and clearAll empties the table. SQLiteOpenHelper creates
 * the table through onCreate on the first open.
 */
package history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/** The unlock history, in a small SQLite table. */
public class HistoryStore extends SQLiteOpenHelper {

    private static final String TABLE = "history";

    public HistoryStore(Context context) {
        super(context, "history.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The AUTOINCREMENT _id follows insertion order and breaks ties in getItems.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, package_name TEXT, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void record(String packageName, long time) {
        ContentValues values = new ContentValues();
        values.put("package_name", packageName);
        values.put("time", time);
        // The helper opens the writable database and keeps it open; insert's return value, -1 on
        // failure, is not checked.
        getWritableDatabase().insert(TABLE, null, values);
    }

    /** All records, newest first. */
    public ArrayList<HistoryItem> getItems() {
        ArrayList<HistoryItem> items = new ArrayList<>();
        // try-with-resources closes the cursor even when reading throws.
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"package_name", "time"},
                null, null, null, null, "time DESC, _id DESC")) {
            while (cursor.moveToNext()) {
                items.add(new HistoryItem(cursor.getString(0), cursor.getLong(1)));
            }
        }
        return items;
    }

    public void clearAll() {
        // A null where clause deletes every row; because of AUTOINCREMENT, new ids keep counting
        // on from the old ones.
        getWritableDatabase().delete(TABLE, null, null);
    }
}
