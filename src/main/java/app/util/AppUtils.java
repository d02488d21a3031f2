/*
 * Holds the column and type constants that both the writers here and LogHelper's query use, so a
 * column is renamed in one place. The two notice methods share buildNotice, which makes sure the
 * channel exists and points a tap at PinkMainActivity. The charge notice is handed to
 * NotificationPostTask, and the caution notice is posted directly with id 1007. Rows go through
 * insertRow; logCharge reads the start time and level that PNK_PREF must already hold under
 * logStartDt and logStartRate, and trimHistory caps how many rows each log type keeps.
 */
package app.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import altelix.app.battery.charge.notification.PinkMainActivity;
import altelix.app.battery.charge.notification.R;

import app.alert.device.NotificationPostTask;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The app's own utility: time stamps, the notices posted without a full-screen alert, and the
 * charge-history table in files/batteryChargeLog.db (its SQL lives only here).
 */
public class AppUtils {

    public static final AppUtils instance = new AppUtils();

    public static final String TABLE = "TB_CHARGE_HISTORY";
    public static final String COL_ID = "_id";
    public static final String COL_TYPE = "_log_type";
    public static final String COL_CHARGE_TIME = "_charge_time";
    public static final String COL_END_DATE = "_end_date";
    public static final String COL_NOTE1 = "_note_column1";
    public static final String COL_NOTE2 = "_note_column2";
    /**
     * The type column is left out because queries already filter on it.
     */
    public static final String[] SHOWN_COLUMNS = {COL_ID, COL_CHARGE_TIME, COL_END_DATE, COL_NOTE1, COL_NOTE2};
    /**
     * Stored in COL_TYPE; LogHelper maps tab1 to CHARGE and tab2 to CAUTION.
     */
    public static final String TYPE_CHARGE = "CHARGE";
    public static final String TYPE_CAUTION = "CAUTION";
    // Rows kept per log type by the housekeeping in trimHistory(db).
    public static final int KEEP_ROWS = 500;

    public boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * A new formatter is made on each call, using the default locale and time zone, so callers on
     * different threads never share one SimpleDateFormat.
     */
    public String currentTime(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    // Charge complete notice (id 1006).
    public void notifyChargeComplete(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        new NotificationPostTask(manager, buildNotice(context, manager, "channel-complete", context.getString(R.string.info_contents_txt_5))).run();
    }

    // Battery health caution notice, worded as BatteryManageService.showDangerAlert words it.
    public void notifyHealthCaution(Context context, int health) {
        String bs = "";
        // The codes are the BatteryManager health values OVERHEAT (3), OVER_VOLTAGE (5) and COLD
        // (7); any other code leaves bs empty, and the text ends in " | ".
        if (health == 3) {
            bs = context.getString(R.string.content_txt_64);
        } else if (health == 5) {
            bs = context.getString(R.string.content_txt_65);
        } else if (health == 7) {
            bs = context.getString(R.string.content_txt_66);
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // With a fixed id, a newer caution replaces the one still shown instead of stacking beside
        // it.
        manager.notify(1007, buildNotice(context, manager, "channel-danger-alert", context.getString(R.string.content_txt_67) + " | " + bs));
    }

    private Notification buildNotice(Context context, NotificationManager manager, String channelId, String text) {
        // Channels exist only from Android O; creating one that already exists does not reset its
        // importance, so this can run on every notice.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(channelId, context.getString(R.string.cont_44), NotificationManager.IMPORTANCE_HIGH));
        }
        // No "action" extra, so opening the app from the notice does not start the alarm again.
        Intent intent = new Intent(context, PinkMainActivity.class);
        // NEW_TASK lets the context be a service; CLEAR_TOP with SINGLE_TOP brings an existing
        // PinkMainActivity forward instead of stacking another copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // Both notices use request code 1006 with an equal intent, so they share one
        // PendingIntent, and UPDATE_CURRENT keeps its extras current.
        PendingIntent pi = PendingIntent.getActivity(context, 1006, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return new NotificationCompat.Builder(context, channelId)
                .setContentText(text)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_REMINDER)
                .setSmallIcon(R.drawable.push_icon)
                .setContentIntent(pi)
                .build();
    }

    public void createHistoryTable(SQLiteDatabase db) {
        // IF NOT EXISTS lets LogHelper.prepare run this on every open. AUTOINCREMENT keeps ids
        // rising, and trimHistory and the newest-first query rely on that order.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (" + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COL_TYPE + " TEXT, " + COL_CHARGE_TIME + " TEXT, " + COL_END_DATE + " TEXT, "
                + COL_NOTE1 + " TEXT, " + COL_NOTE2 + " TEXT)");
    }

    // Keeps only the newest KEEP_ROWS rows of each log type.
    public void trimHistory(SQLiteDatabase db) {
        // Deletes the rows of one type whose id is not among that type's KEEP_ROWS highest ids.
        // With 503 CHARGE rows, the three lowest ids go and CAUTION rows are untouched.
        String sql = "DELETE FROM " + TABLE + " WHERE " + COL_TYPE + "=? AND " + COL_ID + " NOT IN (SELECT " + COL_ID
                + " FROM " + TABLE + " WHERE " + COL_TYPE + "=? ORDER BY " + COL_ID + " DESC LIMIT ?)";
        // Trimming each type on its own means a burst of one type never pushes rows of the other
        // out.
        for (String type : new String[]{TYPE_CHARGE, TYPE_CAUTION}) {
            db.execSQL(sql, new Object[]{type, type, KEEP_ROWS});
        }
    }

    // Caution row, shown as: date | time | caution title | health text (the code if there is none).
    public void logCaution(SQLiteDatabase db, Context context, String text, String type, String code) {
        String now = currentTime("yyyy-MM-dd HH:mm:ss");
        // Splits the stamp by its fixed layout: the first ten characters are the date, and from
        // index 11 on, past the space, the time.
        insertRow(db, type, now.substring(0, 10), now.substring(11), context.getString(R.string.content_txt_67), isEmpty(text) ? code : text);
    }

    // Charge row, shown as: start | end | "start% → end%" | duration (with " ✓" when it ended full).
    public void logCharge(SQLiteDatabase db, Context context, String endLevel, String fu) {
        SharedPreferences pref = context.getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE);
        String start = pref.getString("logStartDt", "");
        String rate = pref.getString("logStartRate", "");
        String duration = "-";
        try {
            // Minutes since logStartDt; an empty or malformed start makes parse throw, and
            // duration stays "-". For example, 125 minutes gives 125 / 60 = 2 and 125 % 60 = 5, so
            // "2h 5m".
            long min = (System.currentTimeMillis() - new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(start).getTime()) / 60000;
            duration = (min / 60) + "h " + (min % 60) + "m";
        } catch (Exception e) {
        }
        // The start is cut to 16 characters to match the yyyy-MM-dd HH:mm end stamp. For example,
        // rate "35" and endLevel "80" give "35% → 80%", and fu "FU" appends " ✓" to the duration.
        insertRow(db, TYPE_CHARGE, start.length() >= 16 ? start.substring(0, 16) : "-", currentTime("yyyy-MM-dd HH:mm"),
                (isEmpty(rate) ? "-" : rate + "%") + " \u2192 " + endLevel + "%", "FU".equals(fu) ? duration + " \u2713" : duration);
    }

    private void insertRow(SQLiteDatabase db, String type, String chargeTime, String endDate, String note1, String note2) {
        ContentValues values = new ContentValues();
        values.put(COL_TYPE, type);
        values.put(COL_CHARGE_TIME, chargeTime);
        values.put(COL_END_DATE, endDate);
        values.put(COL_NOTE1, note1);
        values.put(COL_NOTE2, note2);
        db.insert(TABLE, null, values);
    }
}
