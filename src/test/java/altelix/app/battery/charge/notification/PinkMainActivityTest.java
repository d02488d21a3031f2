/*
 * Robolectric tests drive the main battery screen from end to end. Each test posts a sticky
 * battery broadcast, builds the activity with an intent whose "action" extra picks the plain
 * gauge, the "fulled" alert or the "poweroff" alert, and then drains the main looper before
 * asserting. Preferences written through TestBattery.prefs() before launch choose the alert mode,
 * volume, quiet hours, earphone, pickup and ringtone behaviour. Assertions read views, the
 * shadowed audio, vibrator, alarm, notification and package managers, and the intents the
 * application records as started. Work that finishes on real background threads is polled with
 * waitFor.
 */
package altelix.app.battery.charge.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import altelix.app.battery.charge.notification.common.ServiceAlarmReceiver;

/** The main screen, the screen side of the charge and unplug alerts, the menu and dialogs, the banner ads. */
@RunWith(RobolectricTestRunner.class)
public class PinkMainActivityTest {

    /**
     * Shared by every helper, so started services, activities and broadcasts all go through one
     * application whose shadow records them.
     */
    private final Application app = (Application) TestBattery.context();
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

    /**
     * Runs before each test so that every alert path that creates a media player has playable
     * sources.
     */
    @Before
    public void playableSounds() {
        // Gives every data source a 60000 ms duration and no preparation delay, so a shadowed
        // player accepts any source the app sets, prepares at once and reports isPlaying until it
        // is stopped.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /**
     * The battery intent is made sticky first, so the activity's battery receiver gets it as soon
     * as it registers during setup. The idle afterwards runs work posted during create and resume
     * before the caller asserts.
     */
    private PinkMainActivity start(Intent battery, Intent intent) {
        app.sendStickyBroadcast(battery);
        PinkMainActivity activity = Robolectric.buildActivity(PinkMainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Launches the screen at a full, charging battery with the given "action" extra. This is how
     * the alert screens are reached.
     */
    private PinkMainActivity startWith(String action) {
        return start(TestBattery.charging(100), new Intent(app, PinkMainActivity.class).putExtra("action", action));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Works only for a Dialog or a PinkMainActivity. Any other owner fails the cast, and a view
     * that is not a TextView fails the second cast.
     */
    private static String text(Object owner, int id) {
        View v = owner instanceof Dialog ? ((Dialog) owner).findViewById(id) : ((PinkMainActivity) owner).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /**
     * Finds a view by its visible string, not by id, clicks it and drains the looper so that
     * dialogs shown by the click exist. If no view carries the label, byText returns null and the
     * click throws.
     */
    private static void tap(PinkMainActivity activity, int label) {
        byText(activity.getWindow().getDecorView(), activity.getString(label)).performClick();
        idle();
    }

    /**
     * Depth-first search in child order that returns the first TextView whose text equals the
     * label, or null when none matches.
     */
    private static View byText(View view, String label) {
        if (view instanceof TextView && label.equals(((TextView) view).getText().toString())) return view;
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View found = byText(((ViewGroup) view).getChildAt(i), label);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Reads the shadow vibrator's state, so it shows whether a vibration is active at the moment
     * of the call.
     */
    private boolean vibrating() {
        return shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
    }

    /** Waits, boundedly, for the app's AsyncTasks, which run on real threads. */
    static void waitFor(BooleanSupplier condition) {
        // At most 200 rounds of draining the looper and sleeping 20 ms, which is about 4 seconds
        // plus idling time. The assertion after the loop fails the test if the condition never
        // turned true.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void launcherShowsGaugeStartsServiceCreatesHistoryAndSetsWatchdog() {
        // Uses the package's launcher intent, which has no "action" extra, so the plain gauge path
        // is taken.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        PinkMainActivity activity = start(TestBattery.charging(45), launch);

        // At 45% the label reads the level. The fourth bar has a drawable and the sixth has none,
        // as the asserts below show.
        assertEquals("45%", text(activity, R.id.ratioTxt2));
        assertEquals(app.getString(R.string.content_txt_5), text(activity, R.id.cTypeTxtView));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageView6).getVisibility());
        assertNotNull(activity.findViewById(R.id.bar4).getBackground());
        assertNull(activity.findViewById(R.id.bar6).getBackground());
        // getNextStartedService takes the entry off the recorded queue, so a second call would see
        // only later starts.
        assertEquals(BatteryManageService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Flags 0 opens the existing file read-write, so the call fails rather than creating an
        // empty database if the app has not made the file.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(app.getFilesDir(), "batteryChargeLog.db").getPath(), null, 0);
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name='TB_CHARGE_HISTORY'", null)) {
            assertEquals(1, c.getCount());
        }
        db.close();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // No watchdog alarm exists right after launch. It appears only after the main looper has
        // run for 60 seconds of clock time.
        assertNull(alarms.getNextScheduledAlarm());
        long before = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        long after = System.currentTimeMillis();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(ServiceAlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(2010, shadowOf(alarm.operation).getRequestCode());
        // The trigger must be 1800000 ms (30 minutes) after a moment between the two readings
        // taken around the 60-second idle.
        assertTrue(alarm.triggerAtTime >= before + 1800000 && alarm.triggerAtTime <= after + 1800000);
    }

    @Test
    public void serviceRunningUnpluggedAndTargetLevelRules() {
        // The service already runs: not started again, and the activity leaves the decision to it.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, BatteryManageService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        // A stored nBatteryLevel of 97 equals the reported level, so 97 is the target used below.
        TestBattery.prefs().edit().putInt("nBatteryLevel", 97).commit();
        PinkMainActivity activity = start(TestBattery.discharging(97), new Intent(app, PinkMainActivity.class));
        assertNull(shadowOf(app).getNextStartedService());
        // Discharging leaves the charge-type text empty and hides imageView6, while at 97% the
        // tenth bar has a drawable.
        assertEquals("", text(activity, R.id.cTypeTxtView));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.imageView6).getVisibility());
        assertNotNull(activity.findViewById(R.id.bar10).getBackground());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Without the service, the screen decides: one level short of the target nothing happens,
        // at the target the alarm flag is set and the screen is asked for the "fulled" alert.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.emptyList());
        // The still-running activity receives these sticky broadcasts. At 96 it is one short of
        // the stored 97, so no alert starts; 97 triggers it.
        app.sendStickyBroadcast(TestBattery.charging(96));
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        app.sendStickyBroadcast(TestBattery.charging(97));
        idle();
        Intent alert = shadowOf(app).getNextStartedActivity();
        assertEquals("fulled", alert.getStringExtra("action"));
        assertEquals(PinkMainActivity.class.getName(), alert.getComponent().getClassName());
        waitFor(() -> TestBattery.prefs().getBoolean("nIsAlarm", false));
    }

    @Test
    public void fulledShowsSnackbarPlaysSoundAndTapStopsItRestoringVolume() {
        // Music volume starts at 3 so the test can see the alert raise it to nVolume (9) and then
        // put it back.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        TestBattery.prefs().edit().putInt("nVolume", 9).commit();
        PinkMainActivity activity = startWith("fulled");

        View snack = activity.findViewById(R.id.linearLayout4);
        assertTrue(snack.isShown());
        assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // No nAlertMode is stored here, and in this case the sound plays without vibration.
        assertTrue(activity.mediaPlayer.isPlaying());
        assertFalse(vibrating());

        // Tapping the snackbar releases the player, so the field becomes null, and the volume
        // returns to 3.
        snack.performClick();
        assertNull(activity.mediaPlayer);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void vibrationOrBothModesAndUnplugStopsThem() {
        // Mode 1 vibrates only and mode 2 vibrates and plays sound, as the mediaPlayer check
        // shows. The volume is raised to 9 in both modes.
        for (int mode = 1; mode <= 2; mode++) {
            audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
            TestBattery.prefs().edit().putInt("nAlertMode", mode).putInt("nVolume", 9).commit();
            PinkMainActivity activity = startWith("fulled");
            assertEquals("mode " + mode, mode == 2, activity.mediaPlayer != null);
            assertTrue(vibrating());
            assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

            // A power-disconnected broadcast reaches the open alert screen, which stops sound and
            // vibration and restores the volume to 3.
            app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
            idle();
            assertNull(activity.mediaPlayer);
            assertFalse(vibrating());
            assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        }
    }

    @Test
    public void quietHoursSilenceTheAlarmAndEarphonesGetANotificationInstead() {
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        // The quiet window from 0:00 to 23:59 spans the day, so the alert shows its snackbar but
        // plays nothing, does not vibrate and leaves the volume at 3.
        TestBattery.prefs().edit().putInt("nAlertMode", 2).putBoolean("nSilentMode", true)
                .putString("nStartTime", "0:00").putString("nEndTime", "23:59").commit();
        PinkMainActivity quiet = startWith("fulled");
        assertTrue(quiet.findViewById(R.id.linearLayout4).isShown());
        assertNull(quiet.mediaPlayer);
        assertFalse(vibrating());
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // With quiet hours off and nHeadSetPlug on, the screen finishes without showing the
        // snackbar, sets nIsAlarm and posts notification 1006 with the full-charge text.
        TestBattery.prefs().edit().putBoolean("nSilentMode", false).putBoolean("nHeadSetPlug", true).commit();
        PinkMainActivity earphones = startWith("fulled");
        assertTrue(earphones.isFinishing());
        assertNull(earphones.findViewById(R.id.linearLayout4));
        assertNull(earphones.mediaPlayer);
        assertTrue(TestBattery.prefs().getBoolean("nIsAlarm", false));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notice = shadowOf(nm).getNotification(1006);
        assertEquals(app.getString(R.string.info_contents_txt_5), shadowOf(notice).getContentText());
    }

    @Test
    public void pickupStopsTheRingtoneAndRestoresTheVolume() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // A gyroscope is registered so that pickup mode has a sensor to listen to.
        // AlertScreensTest.pickUp then feeds it.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
        audio.setStreamVolume(AudioManager.STREAM_RING, 3, 0);
        // With isRingTone set, the ringtone player is used and the ring stream, not music, is
        // raised to 7. A pickup stops it and restores 3.
        TestBattery.prefs().edit().putBoolean("isRingTone", true).putString("ringToneUri", "content://media/internal/audio/media/9")
                .putBoolean("nPickupMode", true).putInt("nVolume", 7).commit();
        PinkMainActivity activity = startWith("fulled");
        assertTrue(activity.ringtonePlayer.isPlaying());
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_RING));

        AlertScreensTest.pickUp(sensors);
        assertNull(activity.ringtonePlayer);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_RING));
    }

    @Test
    public void poweroffShowsSnackbarAndPlaysTheUnplugSound() {
        // The unplug sound is delayed. Right after launch the player is still null, and only after
        // 1600 ms of looper time does it exist and play.
        PinkMainActivity activity = startWith("poweroff");
        assertTrue(activity.findViewById(R.id.bottomLayout).isShown());
        assertNull(activity.mediaPlayer);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertTrue(activity.mediaPlayer.isPlaying());
        // The close button stops and releases the unplug player.
        activity.findViewById(R.id.btnClosePo).performClick();
        assertNull(activity.mediaPlayer);

        // A chosen unplug ringtone (pfrt) plays instead of the built-in sound.
        TestBattery.prefs().edit().putString("pfrt", "content://media/internal/audio/media/7").commit();
        // The ring stream gets a nonzero volume before the ringtone alert starts.
        audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        PinkMainActivity ringtone = startWith("poweroff");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertNull(ringtone.mediaPlayer);
        assertTrue(ringtone.ringtonePlayer.isPlaying());
    }

    @Test
    public void unplugScreenClosedLeavesTheRingerAsItWas() {
        // Notification policy access is granted so the screen may change ringer settings. After
        // close and the full lifecycle teardown, the ringer must be back to normal.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
        ActivityController<PinkPowerOffActivity> screen = Robolectric.buildActivity(PinkPowerOffActivity.class).setup();
        screen.get().findViewById(R.id.btnClosePo).performClick();
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }

    @Test
    public void menuOpensHistoryRateFeedbackShareAndHelp() {
        // Registers a handler for text/plain ACTION_SEND, so the feedback mail can be pinned to
        // that package, as the check on mail's component shows.
        ResolveInfo gmail = new ResolveInfo();
        gmail.activityInfo = new android.content.pm.ActivityInfo();
        gmail.activityInfo.packageName = "com.google.android.gm";
        gmail.activityInfo.name = "com.google.android.gm.ComposeActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), gmail);
        PinkMainActivity activity = start(TestBattery.charging(50), new Intent(app, PinkMainActivity.class));
        // Drops activity starts recorded during launch, so each getNextStartedActivity below
        // matches one menu item.
        shadowOf(app).clearNextStartedActivities();

        int[] items = {R.id.historyTxt, R.id.rateTxt, R.id.feedbackTxt, R.id.shareAppTxt, R.id.fixnotWorking};
        Intent[] started = new Intent[items.length];
        for (int i = 0; i < items.length; i++) {
            // Each item click dismisses the menu, so the menu is reopened on every pass and the
            // newest dialog is used.
            tap(activity, R.string.label_menu);
            Dialog menu = ShadowDialog.getLatestDialog();
            menu.findViewById(items[i]).performClick();
            assertFalse(menu.isShowing());
            started[i] = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(ChargePinkLogActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals("market://details?id=" + app.getPackageName(), started[1].getDataString());
        // Feedback and share start chooser intents, and the real intent sits in EXTRA_INTENT.
        Intent mail = started[2].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("feedback@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("com.google.android.gm", mail.getComponent().getPackageName());
        Intent share = started[3].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/html", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=altelix.app.battery.charge.notification"));
        assertEquals(PinkWebActivity.class.getName(), started[4].getComponent().getClassName());
        assertEquals("HELP", started[4].getStringExtra("ACTION"));
    }

    @Test
    public void detailsExitNotificationsOffAndStoragePermissionDialogs() {
        PinkMainActivity activity = start(TestBattery.charging(50), new Intent(app, PinkMainActivity.class));
        tap(activity, R.string.label_battery_details);
        Dialog details = ShadowDialog.getLatestDialog();
        // The Fahrenheit field is derived from the Celsius one: 30.0 × 9/5 + 32 = 86.0.
        assertEquals("30.0℃", text(details, R.id.battery_temper));
        assertEquals("86.0℉", text(details, R.id.battery_temper2));
        assertEquals("4.1V", text(details, R.id.battery_volt));
        assertEquals(app.getString(R.string.content_txt_9), text(details, R.id.battery_status));
        assertEquals("Li-ion", text(details, R.id.battery_type));

        tap(activity, R.string.label_alarm_sound);
        ShadowDialog.getLatestDialog().findViewById(R.id.bunConfirm).performClick();
        // Confirming the alarm sound dialog leads to a permission request with code 1008.
        assertEquals(1008, shadowOf(activity).getLastRequestedPermission().requestCode);

        // Back does not finish the screen straight away. It shows bannerDialog with its review
        // area visible, and only the click inside that dialog finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.bannerDialog.isShowing());
        assertEquals(View.VISIBLE, activity.bannerDialog.findViewById(R.id.review_wrap_layout).getVisibility());
        activity.bannerDialog.findViewById(R.id.linearLayout4).performClick();
        assertTrue(activity.isFinishing());

        // With app notifications turned off, a fresh launch opens a dialog whose confirm button
        // starts the app's notification settings for this package.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        start(TestBattery.charging(50), new Intent(app, PinkMainActivity.class));
        Dialog off = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.cont_45), text(off, R.id.txtContent));
        shadowOf(app).clearNextStartedActivities();
        off.findViewById(R.id.buttonConfirm).performClick();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.getAction());
        assertEquals(app.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void bannerAdRequestedAndScreenGoesOn() {
        PinkMainActivity activity = start(TestBattery.charging(50), new Intent(app, PinkMainActivity.class));
        // The banner AdView is added as the first child of ad_view_container and carries the unit
        // id from resources and a set ad size.
        AdView ad = (AdView) ((ViewGroup) activity.findViewById(R.id.ad_view_container)).getChildAt(0);
        assertEquals(app.getString(R.string.banner_ad_unit_id), ad.getAdUnitId());
        assertNotNull(ad.getAdSize());
        assertFalse(activity.isFinishing());
        assertEquals("50%", text(activity, R.id.ratioTxt2));
    }
}
