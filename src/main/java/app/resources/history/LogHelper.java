package app.resources.history;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.util.AppUtils;

/**
 * Reads the charge-history table for ChargePinkLogActivity: "tab1" shows charge rows, "tab2"
 * caution rows. The table itself is defined in app.util.AppUtils.
 */
public class LogHelper {

    public static final LogHelper instance = new LogHelper();

    public void prepare(SQLiteDatabase db) {
        AppUtils.instance.createHistoryTable(db);
    }

    // Newest first; the caller manages and closes the cursor. Other tags give null.
    public Cursor queryHistory(SQLiteDatabase db, String tag) {
        String type = "tab1".equals(tag) ? AppUtils.TYPE_CHARGE : "tab2".equals(tag) ? AppUtils.TYPE_CAUTION : null;
        if (type == null) {
            return null;
        }
        return db.query(AppUtils.TABLE, AppUtils.SHOWN_COLUMNS, AppUtils.COL_TYPE + "=?", new String[]{type}, null, null, AppUtils.COL_ID + " DESC");
    }
}
