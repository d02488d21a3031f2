/*
 * Drives fast (trickle) charging mode end to end on PinkMainActivity. A sticky battery broadcast
 * sets the state each screen sees on launch, and start_btn toggles the bfcm pref. The device
 * settings the mode lowers (screen timeout, brightness and its mode, master sync, Bluetooth,
 * Wi-Fi) must return to their earlier values when the mode ends, whether by a second tap, a
 * full-battery trickle alert or an unplug. The alert path runs BatteryManageService and
 * PinkCdBroadcastService by hand and advances the main looper's clock to reach the tenth minute.
 * Every screen built is kept in controllers so the @After hook can destroy it.
 */
package altelix.app.battery.charge.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import app.alert.device.DeviceSettingsController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Fast (trickle) charging, started from start_btn on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class FastChargingTest {

    /**
     * The test application, needed both for sticky broadcasts and for Robolectric's record of
     * started services and activities.
     */
    private final Application app = (Application) TestBattery.context();
    private final ContentResolver resolver = app.getContentResolver();

    /**
     * Holds every controller that start builds, so each screen can be destroyed after the test.
     */
    private final List<ActivityController<PinkMainActivity>> controllers = new ArrayList<>();

    private PinkMainActivity start(Intent battery) {
        // Sent before the activity is built, so the sticky battery intent is already there when
        // the screen registers its receiver during setup.
        app.sendStickyBroadcast(battery);
        ActivityController<PinkMainActivity> controller = Robolectric.buildActivity(PinkMainActivity.class, new Intent(app, PinkMainActivity.class));
        controllers.add(controller);
        controller.setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Ends the screens, so their auto-close Timer threads do not reach the next test. */
    @After
    public void closeScreens() {
        for (ActivityController<PinkMainActivity> controller : controllers) controller.destroy();
    }

    private int setting(String name) {
        // Returns -1 for a setting that was never written, and no asserted value matches -1.
        return Settings.System.getInt(resolver, name, -1);
    }

    private int stageBackground(PinkMainActivity activity, int id) {
        // The resource id the view's background drawable was inflated from; the tests use it to
        // tell a stage's progress look (health_charge_progress) from its default look
        // (health_charge_default).
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void startButtonLowersDeviceSettingsAndStopRestoresThem() {
        // These values differ from what fast mode sets (200 against 10, automatic against manual,
        // 60000 against 15000 ms), so the restore checks can tell saved values from the mode's
        // values.
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 200);
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 60000);
        ContentResolver.setMasterSyncAutomatically(true);
        // The adapter the app resolved once, at class load (Robolectric keeps app statics between tests).
        BluetoothAdapter bluetooth = DeviceSettingsController.bluetoothAdapter;
        shadowOf(bluetooth).setEnabled(true);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        // Reports a connected Wi-Fi network as the active one before the screen opens.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        PinkMainActivity activity = start(TestBattery.charging(50));

        activity.findViewById(R.id.start_btn).performClick();
        // Robolectric hands the sticky battery intent over inside registerReceiver, before the mode
        // is on; a device posts it afterwards. The next battery broadcast stands for that delivery.
        app.sendStickyBroadcast(TestBattery.charging(50));
        shadowOf(Looper.getMainLooper()).idle();
        // Once the mode is on, the health-charge panel shows and the fcLayout stage takes its
        // progress background.
        assertTrue(TestBattery.prefs().getBoolean("bfcm", false));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.healthChargeLayout).getVisibility());
        assertEquals(R.drawable.health_charge_progress, stageBackground(activity, R.id.fcLayout));
        // The screen timeout is awaited with waitFor rather than read at once, and the other
        // settings are asserted only after it has reached 15000 ms.
        PinkMainActivityTest.waitFor(() -> setting(Settings.System.SCREEN_OFF_TIMEOUT) == 15000);
        assertEquals(10, setting(Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, setting(Settings.System.SCREEN_BRIGHTNESS_MODE));
        assertFalse(ContentResolver.getMasterSyncAutomatically());
        assertFalse(bluetooth.isEnabled());
        assertFalse(wifi.isWifiEnabled());

        // A second tap turns the mode off; the earlier values (200, automatic, 60000 ms, and sync,
        // Bluetooth and Wi-Fi on) must all return, and the stage goes back to its default
        // background.
        activity.findViewById(R.id.start_btn).performClick();
        assertFalse(TestBattery.prefs().getBoolean("bfcm", false));
        PinkMainActivityTest.waitFor(() -> setting(Settings.System.SCREEN_OFF_TIMEOUT) == 60000);
        assertEquals(200, setting(Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, setting(Settings.System.SCREEN_BRIGHTNESS_MODE));
        assertTrue(ContentResolver.getMasterSyncAutomatically());
        assertTrue(bluetooth.isEnabled());
        assertTrue(wifi.isWifiEnabled());
        assertEquals(R.drawable.health_charge_default, stageBackground(activity, R.id.fcLayout));
    }

    /** The full-screen intent of the posted notice whose intent carries this action. */
    private Intent notice(String action) {
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            // Notifications without a full-screen intent are skipped; for the rest, the intent
            // wrapped in the PendingIntent is read back through its shadow.
            Intent intent = n.fullScreenIntent == null ? null : shadowOf(n.fullScreenIntent).getSavedIntent();
            if (intent != null && action.equals(intent.getStringExtra("action"))) return intent;
        }
        return null;
    }

    @Test
    public void fullInFastModeCountsTrickleMinutesThenAlertsAndStopsFastMode() {
        // With nTrickleTimes at 10, no TRICKLE_FULL notice may exist after nine minutes of looper
        // time, and one must exist once a tenth minute has passed.
        TestBattery.prefs().edit().putBoolean("bfcm", true).putInt("nTrickleTimes", 10).commit();
        // A full battery on AC power while the mode is on puts the screen straight into the
        // trickle stage and opens roundTypeDialog.
        PinkMainActivity activity = start(TestBattery.changed(100, BatteryManager.BATTERY_PLUGGED_AC,
                BatteryManager.BATTERY_STATUS_FULL, BatteryManager.BATTERY_HEALTH_GOOD));
        assertEquals(R.drawable.health_charge_progress, stageBackground(activity, R.id.fctLayout));
        assertTrue(activity.roundTypeDialog.isShowing());
        // Waiting for fullStartDt to be written ensures the full-charge handling has run before
        // the started services are read.
        PinkMainActivityTest.waitFor(() -> !TestBattery.prefs().getString("fullStartDt", "").isEmpty());
        Intent service;
        // Skips other started services until the PinkCdBroadcastService start, so that exact
        // intent, extras included, can be replayed below.
        do {
            service = shadowOf(app).getNextStartedService();
        } while (!service.getComponent().getClassName().equals(PinkCdBroadcastService.class.getName()));

        // BatteryManageService is created and started before PinkCdBroadcastService is built from
        // the captured intent.
        Robolectric.buildService(BatteryManageService.class).create().startCommand(0, 1);
        Robolectric.buildService(PinkCdBroadcastService.class, service).create();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(9));
        assertNull(notice("TRICKLE_FULL"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        Intent trickleFull = notice("TRICKLE_FULL");
        assertNotNull(trickleFull);

        // Delivering the notice's intent to the running screen, as tapping the notice would, must
        // show linearLayout4, clear bfcm and reset the trickle stage.
        controllers.get(0).newIntent(trickleFull);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.findViewById(R.id.linearLayout4).isShown());
        assertFalse(TestBattery.prefs().getBoolean("bfcm", false));
        assertEquals(R.drawable.health_charge_default, stageBackground(activity, R.id.fctLayout));
    }

    @Test
    public void unplugInFastModeRestoresTheSavedSettings() {
        Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 60000);
        TestBattery.prefs().edit().putBoolean("bfcm", true).commit();
        // Opening the screen while bfcm is already set lowers the timeout from 60000 to 15000 ms
        // without any tap.
        start(TestBattery.charging(50));
        PinkMainActivityTest.waitFor(() -> setting(Settings.System.SCREEN_OFF_TIMEOUT) == 15000);

        Robolectric.buildService(BatteryManageService.class).create().startCommand(0, 1);
        // With BatteryManageService already started, the battery turns to discharging and power
        // disconnects. The screen is then handed the intent of the notice whose action is
        // fastMode, and the saved 60000 ms timeout must return with bfcm cleared.
        app.sendStickyBroadcast(TestBattery.discharging(50));
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        controllers.get(0).newIntent(notice("fastMode"));
        PinkMainActivityTest.waitFor(() -> setting(Settings.System.SCREEN_OFF_TIMEOUT) == 60000);
        assertFalse(TestBattery.prefs().getBoolean("bfcm", false));
    }

    @Test
    public void startButtonRefusesUnpluggedFullOrWithoutWriteSettings() {
        // Each refusal uses a new screen, so it launches with its own sticky battery state:
        // unplugged gives the content_txt_40 title, and a full charging battery gives
        // info_contents_txt_5.
        PinkMainActivity unplugged = start(TestBattery.discharging(50));
        unplugged.findViewById(R.id.start_btn).performClick();
        assertEquals(app.getString(R.string.content_txt_40), text(ShadowDialog.getLatestDialog(), R.id.txtTitle));

        PinkMainActivity full = start(TestBattery.charging(100));
        full.findViewById(R.id.start_btn).performClick();
        assertEquals(app.getString(R.string.info_contents_txt_5), text(ShadowDialog.getLatestDialog(), R.id.txt_content));

        // Denying WRITE_SETTINGS through app ops makes the tap ask with content_txt_42; confirming
        // opens the system write-settings screen for this package, and the mode stays off.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        PinkMainActivity noWrite = start(TestBattery.charging(50));
        noWrite.findViewById(R.id.start_btn).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.content_txt_42), text(ask, R.id.txtContent));
        ask.findViewById(R.id.buttonConfirm).performClick();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        assertFalse(TestBattery.prefs().getBoolean("bfcm", false));
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
