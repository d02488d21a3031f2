/*
 * Drives a started BatteryManageService with battery broadcasts and reads back what it produces.
 * That covers the foreground status notice and its inflated views, notices found by channel, the
 * intent each notice's full-screen PendingIntent opens, charge-history rows and preference flags.
 * Some results arrive off the main thread, so await polls for them while idling the main looper. A
 * few tests follow a notice's intent through PinkMainActivity to the next started screen and build
 * it to check what it plays, says or shows. Preferences are edited before starting the service or
 * between broadcasts, and the tests expect each change to apply on the next broadcast.
 */
package altelix.app.battery.charge.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.BatteryManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;
import java.util.Collections;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/** The alerts from the service's side: battery broadcasts reaching the running BatteryManageService. */
@RunWith(RobolectricTestRunner.class)
public class BatteryManageServiceTest {

    private final Application app = (Application) TestBattery.context();
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    private BatteryManageService startService() {
        // Creates the service, then sends one start command with flags 0 and startId 1.
        return Robolectric.buildService(BatteryManageService.class).create().startCommand(0, 1).get();
    }

    private void send(Intent intent) {
        // sendBroadcast queues delivery on the main looper; idling runs the receiver before the
        // caller asserts.
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** PrefSaveTask/BatteryLogTask run on AsyncTask threads and some notices on Timer threads: wait at most 6 s. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Each round idles the main looper, so results posted back from worker threads get
        // delivered, then sleeps 50 ms.
        for (int i = 0; i < 120 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("condition not reached in time", condition.getAsBoolean());
    }

    private Notification notice(String channel) {
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            // Returns the first match only, or null when nothing is posted on that channel.
            if (channel.equals(n.getChannelId())) return n;
        }
        return null;
    }

    private int notices(String channel) {
        int count = 0;
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (channel.equals(n.getChannelId())) count++;
        }
        return count;
    }

    /** The intent the notice's full-screen PendingIntent opens. */
    private static Intent opens(Notification n) {
        // Reads the intent saved inside the full-screen PendingIntent without sending it.
        return shadowOf(n.fullScreenIntent).getSavedIntent();
    }

    private View statusView(BatteryManageService service) {
        Notification n = shadowOf(service).getLastForegroundNotification();
        // The notice's RemoteViews are inflated into a throwaway parent so the test can read text
        // and drawables from real views.
        return n.contentView.apply(app, new FrameLayout(app));
    }

    private int statusIcon(BatteryManageService service) {
        return shadowOf(service).getLastForegroundNotification().getSmallIcon().getResId();
    }

    private static int resOf(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private long rows(String type) {
        // Opens the same database file the service writes. The query throws SQLiteException until
        // the table exists, which counts as 0 rows, and the handle is closed on every call.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app.getFilesDir().getPath() + "/batteryChargeLog.db", null);
        try {
            return DatabaseUtils.queryNumEntries(db, "TB_CHARGE_HISTORY", "_log_type=?", new String[]{type});
        } catch (SQLiteException noTableYet) {
            return 0;
        } finally {
            db.close();
        }
    }

    @Test
    public void statusNotificationFollowsPrefsAndEachBroadcast() {
        // bsd 0 picks the classic layout, sbi 5 its indicator colour and sBatteryStatus 1 the n_
        // icon set, as the asserts below check.
        TestBattery.prefs().edit().putInt("bsd", 0).putInt("sbi", 5).putInt("sBatteryStatus", 1).commit();
        BatteryManageService service = startService();
        send(TestBattery.charging(57));

        // Foreground notice id 2020 on channel_bar; its text, indicator and small icon all follow
        // the 57% just sent.
        assertEquals(2020, shadowOf(service).getLastForegroundNotificationId());
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertEquals("channel_bar", n.getChannelId());
        assertEquals(R.layout.notification_for_battery, n.contentView.getLayoutId());
        View view = statusView(service);
        assertEquals("57%", ((TextView) view.findViewById(R.id.batterylevel)).getText().toString());
        assertEquals(R.drawable.color_xml_5, shadowOf(view.findViewById(R.id.bindicator).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.n_57, statusIcon(service));

        // A discharging broadcast at 56 switches the icon to n_56, so the status follows every
        // broadcast, not only charging ones.
        send(TestBattery.discharging(56));
        assertEquals(R.drawable.n_56, statusIcon(service));
    }

    @Test
    public void anotherStartOrTaskRemovalKeepsOneReceiver() {
        // Two start commands and a task removal must leave the receiver registered exactly once
        // for battery changes.
        BatteryManageService service = Robolectric.buildService(BatteryManageService.class).create().startCommand(0, 1).startCommand(0, 2).get();
        service.onTaskRemoved(new Intent());
        assertEquals(1, Collections.frequency(shadowOf(app).getReceiversForIntent(TestBattery.charging(50)), service.batteryReceiver));
    }

    @Test
    public void statusNotificationStylesAndIconSets() {
        TestBattery.prefs().edit().putInt("bsd", 1).commit();
        BatteryManageService service = startService();
        // bsd 1 uses view_notification: charging at 45% shows the plug image, a white gauge in bar
        // 4 and an empty gauge in bar 5.
        send(TestBattery.charging(45));
        View view = statusView(service);
        assertEquals(R.layout.view_notification, shadowOf(service).getLastForegroundNotification().contentView.getLayoutId());
        assertEquals("45%", ((TextView) view.findViewById(R.id.widget_ratioTxt)).getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.pluginImage).getVisibility());
        assertEquals(R.drawable.battery_line_garo_gauge_white_xml, resOf(view.findViewById(R.id.widet_bar4)));
        assertEquals(R.drawable.battery_line_garo_gauge_empty_xml, resOf(view.findViewById(R.id.widet_bar5)));
        // With sBatteryStatus unset, the icon comes from the b_ set.
        assertEquals(R.drawable.b_45, statusIcon(service));

        send(TestBattery.discharging(45));
        // Unplugged, the plug image turns INVISIBLE; styles 2 and 3 switch the icon to the c_ and
        // w_ sets.
        assertEquals(View.INVISIBLE, statusView(service).findViewById(R.id.pluginImage).getVisibility());
        int[][] styleIcon = {{2, R.drawable.c_45}, {3, R.drawable.w_45}};
        for (int[] s : styleIcon) {
            TestBattery.prefs().edit().putInt("sBatteryStatus", s[0]).commit();
            send(TestBattery.discharging(45));
            assertEquals(s[1], statusIcon(service));
        }
    }

    @Test
    public void reachingTargetWhilePluggedRaisesFullChargeNotice() throws Exception {
        // Target level 80, reached while charging.
        TestBattery.prefs().edit().putInt("nBatteryLevel", 80).commit();
        startService();
        send(TestBattery.charging(80));

        // nIsAlarm is written off the main thread, so the test waits for it before reading the
        // notice.
        await(() -> TestBattery.prefs().getBoolean("nIsAlarm", false));
        Notification n = notice("channel-complete");
        assertNotNull(n);
        Intent target = opens(n);
        assertEquals(PinkMainActivity.class.getName(), target.getComponent().getClassName());
        // The notice opens PinkMainActivity with action fulled and the level reached.
        assertEquals("fulled", target.getStringExtra("action"));
        assertEquals(80, target.getIntExtra("ratio", 0));
    }

    @Test
    public void fullChargeNoticeOnlyAtTargetOrFullAndOnce() throws Exception {
        TestBattery.prefs().edit().putInt("nBatteryLevel", 80).commit();
        startService();
        // Charging at 79 is below the target, and 80 while discharging is unplugged, so neither
        // gives a notice.
        send(TestBattery.charging(79));
        send(TestBattery.discharging(80));
        assertNull(notice("channel-complete"));

        // Status FULL raises the notice even though 95 is already past the target of 80.
        send(TestBattery.changed(95, BatteryManager.BATTERY_PLUGGED_USB, BatteryManager.BATTERY_STATUS_FULL,
                BatteryManager.BATTERY_HEALTH_GOOD));
        assertNotNull(notice("channel-complete"));
        await(() -> TestBattery.prefs().getBoolean("nIsAlarm", false));

        // Once nIsAlarm is true, charging at 80 again raises nothing, so the notice comes only
        // once.
        nm.cancelAll();
        send(TestBattery.charging(80));
        assertNull(notice("channel-complete"));
    }

    @Test
    public void unplugAlertOnlyWithPowOff() throws Exception {
        startService();
        send(TestBattery.charging(50));
        // Without powOff, an unplug posts no channel-poweroff notice.
        send(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        assertNull(notice("channel-poweroff"));
        // The clock is advanced one second before waiting for exactly one CHARGE row, the charge
        // that the unplug ended.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> rows("CHARGE") == 1);

        TestBattery.prefs().edit().putBoolean("powOff", true).commit();
        send(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        // With powOff set, the next unplug's notice opens PinkMainActivity with action poweroff.
        Intent target = opens(notice("channel-poweroff"));
        assertEquals(PinkMainActivity.class.getName(), target.getComponent().getClassName());
        assertEquals("poweroff", target.getStringExtra("action"));
    }

    @Test
    public void plugInShowsPopupNotice() throws Exception {
        TestBattery.prefs().edit().putBoolean("cableOn", true).commit();
        startService();
        send(TestBattery.charging(50));
        // ACTION_POWER_CONNECTED carries no level, so the popup's ratio 50 comes from the battery
        // broadcast sent just before.
        send(new Intent(Intent.ACTION_POWER_CONNECTED));

        await(() -> notice("channel-plugin") != null);
        Intent target = opens(notice("channel-plugin"));
        assertEquals(PluginNotiPinkActivity.class.getName(), target.getComponent().getClassName());
        assertEquals("start", target.getStringExtra("action"));
        assertEquals(50, target.getIntExtra("ratio", 0));
    }

    @Test
    public void plugInAtTargetOrInAutoExecModeGivesOtherNotices() throws Exception {
        TestBattery.prefs().edit().putBoolean("cableOn", true).putInt("nBatteryLevel", 50).commit();
        startService();
        send(TestBattery.discharging(50));
        send(new Intent(Intent.ACTION_POWER_CONNECTED));
        // Plugging in with the level already at the target of 50 gives the full-charge notice
        // instead of the plug-in one.
        assertEquals("fulled", opens(notice("channel-complete")).getStringExtra("action"));
        await(() -> TestBattery.prefs().getBoolean("nIsAlarm", false));

        // nIsAlarm is cleared so the full-charge path is open again; with autoExecMode set, the
        // plug-in notice opens PinkMainActivity with no action.
        TestBattery.prefs().edit().putBoolean("nIsAlarm", false).putBoolean("autoExecMode", true).commit();
        send(TestBattery.discharging(40));
        send(new Intent(Intent.ACTION_POWER_CONNECTED));
        await(() -> notice("channel-plugin") != null);
        Intent target = opens(notice("channel-plugin"));
        assertEquals(PinkMainActivity.class.getName(), target.getComponent().getClassName());
        assertNull(target.getStringExtra("action"));
    }

    @Test
    public void lowBatteryNoticeLeadsToSpokenWarning() throws Exception {
        TestBattery.prefs().edit().putBoolean("nTTSModeLowBattery", true).commit();
        startService();
        // Level 20 with nTTSModeLowBattery set raises the LOW notice, and its intent asks for
        // speech.
        send(TestBattery.discharging(20));
        Intent target = opens(notice("channel-battery-low"));
        assertEquals("tts", target.getStringExtra("action"));
        assertEquals("LOW", target.getStringExtra("sType"));

        // Marks the default locale as available so speech can start.
        ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
        Robolectric.buildActivity(PinkMainActivity.class, target).setup();
        // PinkMainActivity passes the tts intent on to BatteryPinkStatusActivity, which the test
        // reads back as the next started activity.
        Intent status = shadowOf(app).getNextStartedActivity();
        assertEquals(BatteryPinkStatusActivity.class.getName(), status.getComponent().getClassName());
        Robolectric.buildActivity(BatteryPinkStatusActivity.class, status).setup();
        shadowOf(Looper.getMainLooper()).idle();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Init is reported by hand as SUCCESS before the spoken text is checked.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(app.getString(R.string.content_txt_25), shadowOf(tts).getLastSpokenText());
        // The level 20 is recorded under nTtsModeInt4.
        assertEquals(20, TestBattery.prefs().getInt("nTtsModeInt4", 0));
    }

    @Test
    public void lowBatteryThresholdsSwitchesAndFlags() throws Exception {
        // With nTtsModeInt3 already 15, discharging to 15, 14 and 10 gives no notice.
        TestBattery.prefs().edit().putBoolean("nTTSModeLowBattery", true).putInt("nTtsModeInt3", 15).commit();
        startService();
        send(TestBattery.discharging(15));
        send(TestBattery.discharging(14));
        send(TestBattery.discharging(10));
        send(TestBattery.charging(20));
        assertNull(notice("channel-battery-low"));

        // Charging sets nTtsModeInt3 back to 0 off the main thread; once it is 0, discharging to
        // 15 raises the LOW notice again.
        await(() -> TestBattery.prefs().getInt("nTtsModeInt3", -1) == 0);
        send(TestBattery.discharging(15));
        assertEquals("LOW", opens(notice("channel-battery-low")).getStringExtra("sType"));

        nm.cancelAll();
        // lowsel 1 limits alerts to the custom level nClvl 12: level 20 gives nothing, and 12
        // gives a notice with ratio 12.
        TestBattery.prefs().edit().putInt("lowsel", 1).putInt("nClvl", 12).commit();
        send(TestBattery.discharging(20));
        assertNull(notice("channel-battery-low"));
        send(TestBattery.discharging(12));
        assertEquals(12, opens(notice("channel-battery-low")).getIntExtra("ratio", 0));
    }

    @Test
    public void overheatLogsCautionAndOpensSirenAlert() throws Exception {
        TestBattery.prefs().edit().putInt("nBatteryStatusCautionAlert", 1).commit();
        startService();
        // Health OVERHEAT while discharging, with the caution alert setting at 1.
        send(TestBattery.changed(50, 0, BatteryManager.BATTERY_STATUS_DISCHARGING, BatteryManager.BATTERY_HEALTH_OVERHEAT));

        await(() -> notice("channel-danger-alert") != null);
        // One CAUTION row is written, and the notice carries action dangerAlert and the health
        // code in batteryhs.
        assertEquals(1, rows("CAUTION"));
        Intent target = opens(notice("channel-danger-alert"));
        assertEquals("dangerAlert", target.getStringExtra("action"));
        assertEquals(BatteryManager.BATTERY_HEALTH_OVERHEAT, target.getIntExtra("batteryhs", 0));

        // This class has no set-up method, so the media info provider is set here, before the
        // alert screen creates its player.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Robolectric.buildActivity(PinkMainActivity.class, target).setup();
        Intent alert = shadowOf(app).getNextStartedActivity();
        assertEquals(BatteryPinkStatusAlertActivity.class.getName(), alert.getComponent().getClassName());
        BatteryPinkStatusAlertActivity screen = Robolectric.buildActivity(BatteryPinkStatusAlertActivity.class, alert).setup().get();
        // The alert screen reached through PinkMainActivity plays the siren resource and shows
        // content_txt_64, the text notifyHealthCaution gives OVERHEAT.
        assertEquals(R.raw.koreanpolicesiren, shadowOf(screen.alarmPlayer).getSourceResId());
        assertTrue(screen.alarmPlayer.isPlaying());
        assertEquals(app.getString(R.string.content_txt_64), screen.contextText.getText().toString());
    }

    @Test
    public void healthCautionOnlyForBadHealthAndLowCautionSetting() throws Exception {
        TestBattery.prefs().edit().putInt("nBatteryStatusCautionAlert", 2).commit();
        startService();
        // Setting 2 with COLD and setting 0 with DEAD give nothing; only OVER_VOLTAGE under
        // setting 0 yields a row and a notice, so each count is exactly one.
        send(TestBattery.changed(50, 0, BatteryManager.BATTERY_STATUS_DISCHARGING, BatteryManager.BATTERY_HEALTH_COLD));
        TestBattery.prefs().edit().putInt("nBatteryStatusCautionAlert", 0).commit();
        send(TestBattery.changed(50, 0, BatteryManager.BATTERY_STATUS_DISCHARGING, BatteryManager.BATTERY_HEALTH_DEAD));
        send(TestBattery.changed(50, 0, BatteryManager.BATTERY_STATUS_DISCHARGING, BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE));

        await(() -> notice("channel-danger-alert") != null);
        assertEquals(1, rows("CAUTION"));
        assertEquals(1, notices("channel-danger-alert"));
        assertEquals(BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE, opens(notice("channel-danger-alert")).getIntExtra("batteryhs", 0));
    }
}
