/*
 * Checks the main settings screen: tests click its controls, then read PNK_PREF through
 * TestBattery.prefs() and rebuild SettingActivity to confirm each control shows what was saved.
 * Views are reached by id, or by their visible text through tapTarget and tap for rows without
 * ids. Navigation is checked against the shadow application's queues of started activities and
 * services, which a test empties just before the action whose intent it reads. The static helpers
 * are also imported by SettingsSubScreensTest.
 */
package altelix.app.battery.charge.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The settings screen saves each control under its PNK_PREF key and shows it again. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Cast to Application so that shadowOf(app) exposes the queues of started activities and
     * services.
     */
    private final Application app = (Application) TestBattery.context();

    /** The view showing this text, or the nearest clickable parent of it (rows without ids). */
    static View tapTarget(View v, CharSequence text) {
        // A TextView matches on its whole text as a String, then the walk climbs through parents
        // until one is clickable, so a label inside a row returns the row.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            while (!v.isClickable()) v = (View) v.getParent();
            return v;
        }
        // Searches depth first through children in order, so the first match in layout order wins;
        // null means nothing in this subtree shows the text.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = tapTarget(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static void tap(Activity a, int stringId) {
        // The string is resolved through the activity and searched from the decor view, covering
        // the whole window; a label that is not found fails the test with a NullPointerException
        // on performClick.
        tapTarget(a.getWindow().getDecorView(), a.getString(stringId)).performClick();
    }

    static SettingActivity settings() {
        // Each call creates, starts and resumes a new SettingActivity, which reads the current
        // preferences.
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /**
     * The cast to CompoundButton lets this serve check boxes, toggles and radio buttons alike.
     */
    static boolean checked(Activity a, int id) {
        return ((CompoundButton) a.findViewById(id)).isChecked();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsButtonOpensSettingsWhoseControlsAreSavedAndShownOnReopen() {
        // A 50% charging broadcast, and nIsAlarm preset to true, so the click below can be seen to
        // turn it to false.
        app.sendStickyBroadcast(TestBattery.charging(50));
        TestBattery.prefs().edit().putBoolean("nIsAlarm", true).commit();
        PinkMainActivity main = Robolectric.buildActivity(PinkMainActivity.class).setup().get();
        // Emptied so that the first intent read comes from the settings tap.
        shadowOf(app).clearNextStartedActivities();
        tap(main, R.string.label_settings);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), started.getComponent().getClassName());

        SettingActivity s = Robolectric.buildActivity(SettingActivity.class, started).setup().get();
        ((SeekBar) s.findViewById(R.id.seekBar2)).setProgress(7);
        ((SeekBar) s.findViewById(R.id.batteryLvlSeekBar)).setProgress(85);
        // Eleven controls, each clicked once; on reopen, every one except toggle_8 must read as
        // checked.
        int[] taps = {R.id.checkRealFul, R.id.repeat_toggle, R.id.radioButton4, R.id.radioButton5, R.id.toggle_1,
                R.id.toggle_2, R.id.toggle_3, R.id.toggle_4, R.id.toggle_5, R.id.toggle_7, R.id.toggle_8};
        for (int id : taps) s.findViewById(id).performClick();
        // selringtone starts the ringtone picker for a result, and the URI it returns must be
        // stored under pfrt.
        s.findViewById(R.id.selringtone).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(s).getNextStartedActivityForResult();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());
        shadowOf(s).receiveResult(picker.intent, Activity.RESULT_OK, new Intent()
                .putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, Uri.parse("content://media/internal/audio/media/9")));

        // Among the clicks above, the radio buttons are expected to leave nAlertMode and
        // nVibrateVal at 2.
        assertEquals(7, TestBattery.prefs().getInt("nVolume", 0));
        assertEquals(85, TestBattery.prefs().getInt("nBatteryLevel", 0));
        assertFalse(TestBattery.prefs().getBoolean("nIsAlarm", true));
        assertEquals(2, TestBattery.prefs().getInt("nAlertMode", 0));
        assertEquals(2, TestBattery.prefs().getInt("nVibrateVal", 0));
        // Each key must be true, and it is passed as the assertion message so a failure names it.
        for (String key : new String[] {"nrelCharging", "nIsRepeat", "nSilentMode", "nNotificationMode",
                "nPickupMode", "powOff", "autoExecMode", "nSndCnn"}) {
            assertTrue(key, TestBattery.prefs().getBoolean(key, false));
        }
        assertFalse(TestBattery.prefs().getBoolean("iearcnn", true));
        // No time picker was used, yet nStartTime must read "23:00" after these clicks.
        assertEquals("23:00", TestBattery.prefs().getString("nStartTime", ""));
        assertEquals("content://media/internal/audio/media/9", TestBattery.prefs().getString("pfrt", ""));
        // Opening the picker again must pass the saved URI as EXTRA_RINGTONE_EXISTING_URI, so the
        // current tone is the one preselected.
        s.findViewById(R.id.selringtone).performClick();
        assertEquals(Uri.parse("content://media/internal/audio/media/9"), shadowOf(s).getNextStartedActivityForResult()
                .intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI));

        // A fresh screen must show the version label, both seek bar values with their labels (7
        // and "85%"), the checked states, the pattern row relativeLayout6 and the time button
        // button10.
        SettingActivity again = settings();
        assertEquals("Version 1.0", text(again, R.id.versionTxt));
        assertEquals(7, ((SeekBar) again.findViewById(R.id.seekBar2)).getProgress());
        assertEquals("7", text(again, R.id.textView5));
        assertEquals(85, ((SeekBar) again.findViewById(R.id.batteryLvlSeekBar)).getProgress());
        assertEquals("85%", text(again, R.id.textView58));
        for (int id : taps) {
            // The message is the view's resource entry name, and the expected value is true for
            // every id except toggle_8.
            assertEquals(again.getResources().getResourceEntryName(id), id != R.id.toggle_8, checked(again, id));
        }
        assertEquals(View.VISIBLE, again.findViewById(R.id.relativeLayout6).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.button10).getVisibility());
        // toggle_6 was never clicked, and toggle_5, which the next test shows excludes it, was
        // turned on above.
        assertFalse(checked(again, R.id.toggle_6));
    }

    @Test
    public void alertModeShowsPatternsOnlyWithVibrationQuietHoursAndExclusiveStartModes() {
        // Alert mode 1 shows the pattern row relativeLayout6, and mode 0 hides it with GONE; the
        // default of 9 proves 0 was written.
        SettingActivity s = settings();
        View patterns = s.findViewById(R.id.relativeLayout6);
        s.findViewById(R.id.radioBtn1).performClick();
        assertEquals(1, TestBattery.prefs().getInt("nAlertMode", 0));
        assertEquals(View.VISIBLE, patterns.getVisibility());
        s.findViewById(R.id.radioButton3).performClick();
        assertEquals(0, TestBattery.prefs().getInt("nAlertMode", 9));
        assertEquals(View.GONE, patterns.getVisibility());

        // Times can be picked only while quiet hours are on; off keeps the times.
        s.findViewById(R.id.button10).performClick();
        // A null latest dialog shows that the click opened nothing at all, not merely that a
        // dialog closed.
        assertNull(ShadowDialog.getLatestDialog());
        s.findViewById(R.id.toggle_1).performClick();
        // With toggle_1 on, button11 opens a TimePickerDialog; 6:05 confirmed with the positive
        // button is stored and shown zero-padded as "06:05".
        s.findViewById(R.id.button11).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(6, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("06:05", TestBattery.prefs().getString("nEndTime", ""));
        assertEquals("06:05", text(s, R.id.textView10));
        // Turning quiet hours off stores false and hides button11 with INVISIBLE, but nEndTime
        // keeps its time.
        s.findViewById(R.id.toggle_1).performClick();
        assertFalse(TestBattery.prefs().getBoolean("nSilentMode", true));
        assertEquals(View.INVISIBLE, s.findViewById(R.id.button11).getVisibility());
        assertEquals("06:05", TestBattery.prefs().getString("nEndTime", ""));

        // Auto-exec and cable mode turn each other off.
        s.findViewById(R.id.toggle_5).performClick();
        // Turning cable mode on clears autoExecMode and unchecks toggle_5; turning toggle_5 back
        // on clears cableOn and unchecks toggle_6.
        s.findViewById(R.id.toggle_6).performClick();
        assertTrue(TestBattery.prefs().getBoolean("cableOn", false));
        assertFalse(TestBattery.prefs().getBoolean("autoExecMode", true));
        assertFalse(checked(s, R.id.toggle_5));
        s.findViewById(R.id.toggle_5).performClick();
        assertFalse(TestBattery.prefs().getBoolean("cableOn", true));
        assertFalse(checked(s, R.id.toggle_6));
    }

    @Test
    public void darkThemeIsSavedAsBccAndTheReopenedScreenUsesIt() {
        // The theme toggle must store bcc true, finish the screen, start BatteryManageService and
        // start SettingActivity again.
        SettingActivity s = settings();
        shadowOf(app).clearNextStartedActivities();
        s.findViewById(R.id.toggle_theme).performClick();
        assertTrue(TestBattery.prefs().getBoolean("bcc", false));
        assertTrue(s.isFinishing());
        assertEquals(BatteryManageService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        Intent reopen = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), reopen.getComponent().getClassName());

        // Built from the reopen intent, the screen must use DarkTheme with the toggle on; turning
        // it off stores false, and a new screen then uses LightTheme.
        SettingActivity dark = Robolectric.buildActivity(SettingActivity.class, reopen).setup().get();
        assertEquals(R.style.DarkTheme, dark.getThemeResId());
        assertTrue(checked(dark, R.id.toggle_theme));
        dark.findViewById(R.id.toggle_theme).performClick();
        assertFalse(TestBattery.prefs().getBoolean("bcc", true));
        assertEquals(R.style.LightTheme, settings().getThemeResId());
    }

    @Test
    public void privacyAppDetailsAndBatteryOptimisationOpenTheirPages() {
        // Privacy starts PinkWebActivity with the extra ACTION set to "PRIVACY"; app details opens
        // the system details page for a "package:" URI of this package.
        SettingActivity s = settings();
        shadowOf(app).clearNextStartedActivities();
        tap(s, R.string.label_privacy);
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(PinkWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("PRIVACY", web.getStringExtra("ACTION"));

        tap(s, R.string.label_app_details);
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:" + s.getPackageName(), details.getDataString());

        // toggle_b starts the battery optimisation settings for a result with request code 119.
        s.findViewById(R.id.toggle_b).performClick();
        ShadowActivity.IntentForResult opt = shadowOf(s).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, opt.intent.getAction());
        assertEquals(119, opt.requestCode);
        // On RESULT_OK, toggle_b must stay unchecked, battery_guide_text must show c_12, and
        // BatteryManageService must be started.
        shadowOf(s).receiveResult(opt.intent, Activity.RESULT_OK, null);
        assertFalse(checked(s, R.id.toggle_b));
        assertEquals(s.getString(R.string.c_12), text(s, R.id.battery_guide_text));
        assertEquals(BatteryManageService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
