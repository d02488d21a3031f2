package app.resources.history;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import b.b.k.o;

/**
 * Reads the charge-history table for ChargePinkLogActivity: "tab1" shows charge rows, "tab2"
 * caution rows. The table itself is defined in b.b.k.o.
 */
public class LogHelper {

    public static final LogHelper instance = new LogHelper();

    public void prepare(SQLiteDatabase db) {
        o.i.a(db);
    }

    // Newest first; the caller manages and closes the cursor. Other tags give null.
    public Cursor queryHistory(SQLiteDatabase db, String tag) {
        String type = "tab1".equals(tag) ? o.TYPE_CHARGE : "tab2".equals(tag) ? o.TYPE_CAUTION : null;
        if (type == null) {
            return null;
        }
        return db.query(o.TABLE, o.SHOWN_COLUMNS, o.COL_TYPE + "=?", new String[]{type}, null, null, o.COL_ID + " DESC");
    }
}
