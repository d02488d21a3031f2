/*
 * Builds each alert screen with Robolectric from the intent extras a notice would carry, then
 * checks what it does: bars, vibration, which sound source plays, spoken text, ring volume and
 * whether it closes itself. soundOn runs before every test so every MediaPlayer can prepare and is
 * recorded for playing() to inspect, starting from ring volume 5 and a known default notification
 * sound. Preferences are set through TestBattery.prefs() before each screen is built.
 */
package altelix.app.battery.charge.notification;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.battery.tasks.VibrationPatterns;

/** The screens the alert notices lead to, started with the intents the notices (or PinkMainActivity) carry. */
@RunWith(RobolectricTestRunner.class)
public class AlertScreensTest {

    private final Application app = (Application) TestBattery.context();
    /**
     * Filled by the create listener; JUnit makes a fresh test instance for each test, so the list
     * starts empty every time.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void soundOn() {
        // Gives any data source a 1000 ms clip with no preparation delay, so the players the
        // screens create can prepare and start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        Settings.System.putString(app.getContentResolver(), Settings.System.NOTIFICATION_SOUND, "content://media/internal/audio/media/7");
    }

    /**
     * True only for a player that is playing now and whose source URI string equals the one asked
     * for.
     */
    private boolean playing(String source) {
        for (MediaPlayer p : players) {
            if (p.isPlaying() && source.equals(String.valueOf(shadowOf(p).getSourceUri()))) return true;
        }
        return false;
    }

    private PluginNotiPinkActivity plugInPopup(int ratio) {
        Intent intent = new Intent(app, PluginNotiPinkActivity.class).putExtra("action", "start").putExtra("ratio", ratio);
        PluginNotiPinkActivity popup = Robolectric.buildActivity(PluginNotiPinkActivity.class, intent).setup().get();
        // Advances the main looper clock by 600 ms so work the popup posts with a delay in that
        // span runs before the assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return popup;
    }

    private Vibrator vibrator() {
        return (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Test
    public void plugInPopupShowsLevelVibratesRingsAndClosesItself() throws Exception {
        // At ratio 50 the popup clears bars 5 and 4, animates bar 3 and fills bar 2; it also
        // vibrates for 100 ms and plays the default notification sound.
        PluginNotiPinkActivity popup = plugInPopup(50);
        assertNull(popup.bar5.getBackground());
        assertNull(popup.bar4.getBackground());
        assertNotNull(popup.bar3.getAnimation());
        assertNotNull(popup.bar2.getBackground());
        assertEquals(100, shadowOf(vibrator()).getMilliseconds());
        assertTrue(playing("content://media/internal/audio/media/7"));

        // Polls in real time, up to 80 × 50 ms = 4 s, for the popup to close itself.
        for (int i = 0; i < 80 && !popup.isFinishing(); i++) Thread.sleep(50);
        assertTrue(popup.isFinishing());
    }

    @Test
    public void plugInPopupIsSilentWithNSndCnn() {
        // With nSndCnn set, the same popup plays nothing.
        TestBattery.prefs().edit().putBoolean("nSndCnn", true).commit();
        plugInPopup(50);
        assertFalse(playing("content://media/internal/audio/media/7"));
    }

    @Test
    public void lowBatteryScreenRingsInsteadOfSpeakingInRingMode() {
        TestBattery.prefs().edit().putInt("lowbMode", 1).putString("lbru", "content://media/internal/audio/media/9").commit();
        Intent intent = new Intent(app, BatteryPinkStatusActivity.class)
                .putExtra("action", "tts").putExtra("ratio", 10).putExtra("sType", "VERY_LOW");
        BatteryPinkStatusActivity screen = Robolectric.buildActivity(BatteryPinkStatusActivity.class, intent).setup().get();

        // Ring mode creates no TextToSpeech at all; the very-low text is still shown, and the
        // ratio 10 is recorded under nTtsModeInt2.
        assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertTrue(playing("content://media/internal/audio/media/9"));
        assertEquals(app.getString(R.string.content_txt_26), ((TextView) screen.findViewById(R.id.ttsTextView)).getText().toString());
        assertEquals(10, TestBattery.prefs().getInt("nTtsModeInt2", 0));
    }

    /** Turns the phone about X by 0.2 rad (11 degrees) as the gyroscope reports it. */
    static void pickUp(SensorManager sensors) {
        Sensor gyroscope = sensors.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        // Timestamps are in nanoseconds, so 1 rad/s about X held over the 0.2 s between them
        // integrates to 0.2 rad.
        for (long at : new long[] {1_000_000_000L, 1_200_000_000L}) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(gyroscope).setValues(new float[] {1f, 0f, 0f}).setTimestamp(at).build());
        }
    }

    @Test
    public void fullChargeScreenStopsItsRingtoneOnPickupAndARepeatKeepsOneListener() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Adds a gyroscope to the shadow sensor manager so the screen has one to register for
        // pickup.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
        TestBattery.prefs().edit().putBoolean("isRingTone", true).putString("ringToneUri", "content://media/internal/audio/media/9")
                .putBoolean("nPickupMode", true).putInt("nVolume", 7).commit();
        Intent full = new Intent(app, BatteryPinkStatusActivity.class).putExtra("action", "fulled").putExtra("ratio", 100);
        ActivityController<BatteryPinkStatusActivity> controller = Robolectric.buildActivity(BatteryPinkStatusActivity.class, full).setup();
        // Delivering the same intent again must not add a second sensor listener, which the next
        // check counts.
        controller.newIntent(full);
        BatteryPinkStatusActivity screen = controller.get();
        assertEquals(1, shadowOf(sensors).getListeners().size());
        assertTrue(playing("content://media/internal/audio/media/9"));
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // While the ringtone plays, the ring stream is raised to the stored nVolume of 7.
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_RING));

        pickUp(sensors);
        // Pickup releases the player and puts the ring volume back to the 5 set in soundOn; the
        // screen then closes within 4 s.
        assertNull(screen.ringtonePlayer);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_RING));
        for (int i = 0; i < 80 && !screen.isFinishing(); i++) Thread.sleep(50);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void cautionAlertVibratesOrOnlyNotifiesInQuietHours() {
        // nAlertMode 1 gives vibration only: the long pattern, no alarm sound, and the screen
        // stays open.
        TestBattery.prefs().edit().putInt("nBatteryStatusCautionAlert", 1).putInt("nAlertMode", 1).commit();
        Intent intent = new Intent(app, BatteryPinkStatusAlertActivity.class).putExtra("sHealth", BatteryManager.BATTERY_HEALTH_COLD);
        BatteryPinkStatusAlertActivity alert = Robolectric.buildActivity(BatteryPinkStatusAlertActivity.class, intent).setup().get();
        assertArrayEquals(VibrationPatterns.longPattern(), shadowOf(vibrator()).getPattern());
        assertNull(alert.alarmPlayer);
        assertFalse(alert.isFinishing());

        // Quiet hours from 0:00 to 23:59 cover the run time, so with nAlertMode 0 the screen plays
        // nothing, closes and posts the caution notice instead.
        TestBattery.prefs().edit().putInt("nAlertMode", 0).putBoolean("nSilentMode", true)
                .putString("nStartTime", "0:00").putString("nEndTime", "23:59").commit();
        alert = Robolectric.buildActivity(BatteryPinkStatusAlertActivity.class, intent).setup().get();
        assertNull(alert.alarmPlayer);
        assertTrue(alert.isFinishing());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notice = shadowOf(nm).getNotification(1007);
        assertEquals("channel-danger-alert", notice.getChannelId());
        // Health COLD (7) ends the text with content_txt_66, the wording notifyHealthCaution gives
        // that code.
        assertTrue(notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString().endsWith(app.getString(R.string.content_txt_66)));
    }
}
