/*
 * Writes charge-log rows the way the battery service does, through BatteryLogTask, and reads them
 * back both from ChargePinkLogActivity's two lists and from the batteryChargeLog.db file through
 * LogHelper.queryHistory. The log helper finishes each task and drains the main looper before
 * anything is read, so that rows and any UI work posted from the task are in place. NONPLUG rows
 * land in tab1 and CAUTION rows in tab2, and both are listed newest first. The second test covers
 * missing start prefs, an unknown tab name and trimming to AppUtils.KEEP_ROWS. The find helper is
 * shared with MusicPinkActivityTest.
 */
package altelix.app.battery.charge.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import app.battery.tasks.BatteryLogTask;
import app.resources.history.LogHelper;
import app.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ChargeHistoryTest {

    private final Context ctx = TestBattery.context();

    // As BatteryManageService logs: new BatteryLogTask(ctx, type).execute(p0, p1, p2).
    private void log(String type, String p0, String p1, String p2) throws Exception {
        // Blocks for up to ten seconds on the task and requires an empty-string result; the looper
        // is then idled so work the task posts back to the main thread runs before the caller
        // checks anything.
        assertEquals("", new BatteryLogTask(ctx, type).execute(p0, p1, p2).get(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SQLiteDatabase db() {
        // Opens the same file the app logs into, under the app's files directory, so asserts see
        // the rows the task wrote.
        return SQLiteDatabase.openOrCreateDatabase(ctx.getFilesDir().getPath() + "/batteryChargeLog.db", null);
    }

    private static String row(ListView list, int pos) {
        // Builds a fresh row view from the adapter and joins its third and fourth text views with
        // " | ", the form the expected strings use.
        View v = list.getAdapter().getView(pos, null, list);
        return ((TextView) v.findViewById(R.id.logTextView3)).getText() + " | "
                + ((TextView) v.findViewById(R.id.logTextView4)).getText();
    }

    /**
     * Depth-first search of a view tree for the first Button whose text equals the given string;
     * it returns null when none matches, so callers that click the result need the label to be on
     * screen.
     */
    static View find(View v, String text) {
        if (v instanceof Button && text.contentEquals(((Button) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    @Test
    public void unplugAndCautionRowsListedNewestFirstAndDeleteAllEmptiesBoth() throws Exception {
        // Start time ninety minutes back: 90 × 60000 = 5,400,000 ms, which both rows show as "1h
        // 30m" because they share this logStartDt.
        String start = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 90 * 60000L));
        TestBattery.prefs().edit().putString("logStartDt", start).putString("logStartRate", "40").commit();
        // With logStartRate 40, this row reads "40% → 100%"; the row logged with FU carries the
        // trailing check mark, and the NO row below does not.
        log("NONPLUG", "100", "CHARGE", "FU");
        TestBattery.prefs().edit().putString("logStartRate", "80").commit();
        // Logged after the rate changes to 80, so it is the newer row and sits at position 0.
        log("NONPLUG", "95", "CHARGE", "NO");
        log("CAUTION", ctx.getString(R.string.content_txt_64), "CAUTION", "OH");

        ChargePinkLogActivity a = Robolectric.buildActivity(ChargePinkLogActivity.class).setup().get();
        assertEquals(2, a.cLoglist.getAdapter().getCount());
        assertEquals("80% \u2192 95% | 1h 30m", row(a.cLoglist, 0));
        assertEquals("40% \u2192 100% | 1h 30m \u2713", row(a.cLoglist, 1));
        TextView first = (TextView) a.cLoglist.getAdapter().getView(1, null, a.cLoglist).findViewById(R.id.logTextView1);
        // The date column shows the stored start cut to minutes: its first 16 characters,
        // "yyyy-MM-dd HH:mm".
        assertEquals(start.substring(0, 16), first.getText().toString());

        a.tabHost.setCurrentTab(1); // Robolectric's ShadowTabHost keeps the tabs; this is the tab tap
        assertEquals(1, a.cLoglist2.getAdapter().getCount());
        // The caution row pairs the content_txt_67 label with the text the CAUTION entry was
        // logged with.
        assertEquals(ctx.getString(R.string.content_txt_67) + " | " + ctx.getString(R.string.content_txt_64), row(a.cLoglist2, 0));

        View delete = find(a.getWindow().getDecorView(), ctx.getString(R.string.label_delete_all));
        delete.performClick();
        // Delete-all first asks with cont_25; cancel closes the dialog and leaves the screen open.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(ctx.getString(R.string.cont_25), ((TextView) ask.findViewById(R.id.txtContent)).getText().toString());
        ask.findViewById(R.id.buttonCancel).performClick();
        assertFalse(ask.isShowing());
        assertFalse(a.isFinishing());

        delete.performClick();
        // Confirm finishes the screen and starts it again, and both tabs then come back empty.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonConfirm).performClick();
        assertTrue(a.isFinishing());
        assertEquals(ChargePinkLogActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        SQLiteDatabase db = db();
        assertEquals(0, LogHelper.instance.queryHistory(db, "tab1").getCount());
        assertEquals(0, LogHelper.instance.queryHistory(db, "tab2").getCount());
        db.close();
    }

    @Test
    public void rowsWithoutStartOrTextHousekeepingKeepsNewestAndUnknownTab() throws Exception {
        // No logStartDt or logStartRate is set here, so the row has "-" for the charge time, the
        // start rate and the second note.
        log("NONPLUG", "30", "CHARGE", "NO");
        log("CAUTION", "", "CAUTION", "CO");
        // After both the CAUTION and the DANGER rows are logged, tab2 holds one row, and that
        // row's second note is CO, the CAUTION call's last argument.
        log("DANGER", "x", "DANGER", "OV");
        SQLiteDatabase db = db();
        Cursor c = LogHelper.instance.queryHistory(db, "tab1");
        c.moveToFirst();
        assertEquals("-", c.getString(c.getColumnIndexOrThrow("_charge_time")));
        assertEquals("- \u2192 30%", c.getString(c.getColumnIndexOrThrow("_note_column1")));
        assertEquals("-", c.getString(c.getColumnIndexOrThrow("_note_column2")));
        c = LogHelper.instance.queryHistory(db, "tab2");
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("CO", c.getString(c.getColumnIndexOrThrow("_note_column2")));
        // A tab name that queryHistory does not know yields null rather than an empty cursor.
        assertNull(LogHelper.instance.queryHistory(db, "tab3"));

        db.beginTransaction();
        // Adds KEEP_ROWS more tab1 rows in one transaction, one for each rate from 1 up; together
        // with the earlier 30% row, tab1 holds KEEP_ROWS + 1 rows before trimming.
        for (int i = 1; i <= AppUtils.KEEP_ROWS; i++) {
            AppUtils.instance.logCharge(db, ctx, String.valueOf(i), "NO");
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        // Trimming drops the oldest tab1 row, the 30% one, so the oldest row left, last in
        // newest-first order, is the 1% row; tab2's single row is untouched.
        AppUtils.instance.trimHistory(db);
        c = LogHelper.instance.queryHistory(db, "tab1");
        assertEquals(AppUtils.KEEP_ROWS, c.getCount());
        c.moveToLast();
        assertEquals("- \u2192 1%", c.getString(c.getColumnIndexOrThrow("_note_column1")));
        assertEquals(1, LogHelper.instance.queryHistory(db, "tab2").getCount());
        db.close();
    }
}
