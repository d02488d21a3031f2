/*
 * Drives each screen reached from a settings row under Robolectric. A row tap must finish
 * SettingActivity and start the sub-screen. The test then clicks that screen's controls and reads
 * the PNK_PREF values back through TestBattery.prefs(). Each screen is rebuilt, or settings is
 * reopened through back, to check that the saved state is shown again. openFromSettings and
 * backToSettings empty the application's queue of started activities first, so the next intent
 * read is the one their own click or back press produced. Several changes are expected to stop and
 * then start BatteryManageService, and assertServiceRestarted reads those two entries in that
 * order.
 */
package altelix.app.battery.charge.notification;

import static altelix.app.battery.charge.notification.SettingsTest.checked;
import static altelix.app.battery.charge.notification.SettingsTest.settings;
import static altelix.app.battery.charge.notification.SettingsTest.tap;
import static altelix.app.battery.charge.notification.SettingsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The screens that Settings opens, each from its row on the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsSubScreensTest {

    /**
     * Cast to Application so that shadowOf(app) gives the shadow that queues the activities and
     * services the code under test starts.
     */
    private final Application app = (Application) TestBattery.context();

    /** Taps the settings row holding the view with this id and starts the screen it opens. */
    private <T extends Activity> T openFromSettings(int rowChildId, Class<T> type) {
        // settings() builds a fresh SettingActivity through setup(), so its rows reflect the
        // preferences as they stand at this moment.
        SettingActivity s = settings();
        // Emptying the queue first means getNextStartedActivity below returns the intent from this
        // click, not one left over from an earlier step.
        shadowOf(app).clearNextStartedActivities();
        ((View) s.findViewById(rowChildId).getParent()).performClick();
        // The click goes to the row, which is the parent of the view with the given id, and
        // opening a sub-screen is expected to finish the settings screen.
        assertTrue(s.isFinishing());
        Intent started = shadowOf(app).getNextStartedActivity();
        // Comparing class names here makes a row that leads elsewhere fail with both names shown,
        // instead of building the requested class from an intent meant for another screen.
        assertEquals(type.getName(), started.getComponent().getClassName());
        // Built from the exact intent that was started, so any extras the settings screen put on
        // it reach the sub-screen's onCreate.
        return Robolectric.buildActivity(type, started).setup().get();
    }

    /** Presses back and opens the settings screen that back starts. */
    private SettingActivity backToSettings(Activity a) {
        // The sub-screens are expected to start SettingActivity again on back rather than only
        // finishing, so the intent is read from the emptied queue.
        shadowOf(app).clearNextStartedActivities();
        a.onBackPressed();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), started.getComponent().getClassName());
        // The returned screen is built from current preferences, so callers read the summary text
        // that the sub-screen's saves produced.
        return Robolectric.buildActivity(SettingActivity.class, started).setup().get();
    }

    /**
     * Assumes the group's children are all RadioButtons in display order; for example, index 2 is
     * the third choice.
     */
    private static RadioButton child(Activity a, int groupId, int index) {
        return (RadioButton) ((RadioGroup) a.findViewById(groupId)).getChildAt(index);
    }

    /**
     * Each getNext call consumes one queued entry, so this passes only when the oldest unread stop
     * and start both name BatteryManageService.
     */
    private void assertServiceRestarted() {
        assertEquals(BatteryManageService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(BatteryManageService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void voiceAlertSettingsAreSavedAndSettingsShowsVoiceOnOff() {
        // nTCust is seeded with 3, and opening settings with nothing turned on is expected to
        // reset it to 0 and show content_txt_33 in the voice summary.
        TestBattery.prefs().edit().putInt("nTCust", 3).commit();
        assertEquals(app.getString(R.string.content_txt_33), text(settings(), R.id.textOnOff2));
        // The default of 3 makes this check fail if the key were removed instead of being written
        // as 0.
        assertEquals(0, TestBattery.prefs().getInt("nTCust", 3));

        PinkSpeakActivity speak = openFromSettings(R.id.textOnOff2, PinkSpeakActivity.class);
        // The same four ids are checked on a rebuilt screen below, so every box ticked here must
        // be loaded back from PNK_PREF.
        int[] taps = {R.id.checkFirstBattery, R.id.checkVeryLowBattery, R.id.checkCustomLvl, R.id.radioRing};
        for (int id : taps) speak.findViewById(id).performClick();
        ((SeekBar) speak.findViewById(R.id.customLvlSeekBar)).setProgress(35);
        // tap finds the row by its visible text because it has no id, and the row must start the
        // system ringtone picker for a result.
        tap(speak, R.string.speak_ring_tone);
        ShadowActivity.IntentForResult picker = shadowOf(speak).getNextStartedActivityForResult();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());
        // The picker's answer is fed back through onActivityResult with a picked URI, which must
        // then be stored under lbru.
        shadowOf(speak).receiveResult(picker.intent, Activity.RESULT_OK, new Intent()
                .putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, Uri.parse("content://media/internal/audio/media/4")));

        // Each default is chosen to differ from the expected value, so a key the screen never
        // wrote fails its check.
        assertTrue(TestBattery.prefs().getBoolean("nTTSModeFirstBattery", false));
        assertTrue(TestBattery.prefs().getBoolean("nTTSModeVeryLowBattery", false));
        assertEquals(1, TestBattery.prefs().getInt("lowsel", 0));
        assertEquals(35, TestBattery.prefs().getInt("nClvl", 0));
        assertEquals(1, TestBattery.prefs().getInt("lowbMode", 0));
        assertEquals("content://media/internal/audio/media/4", TestBattery.prefs().getString("lbru", ""));
        // After these saves, back is expected to reopen settings with the voice summary changed to
        // content_txt_73.
        assertEquals(app.getString(R.string.content_txt_73), text(backToSettings(speak), R.id.textOnOff2));

        // Built without an intent, as on a cold open, so any state shown can only come from
        // PNK_PREF.
        PinkSpeakActivity again = Robolectric.buildActivity(PinkSpeakActivity.class).setup().get();
        for (int id : taps) assertTrue(checked(again, id));
        // checkLowBattery was never clicked, so this catches a screen that ticks every box
        // regardless of the preferences.
        assertFalse(checked(again, R.id.checkLowBattery));
        assertEquals(35, ((SeekBar) again.findViewById(R.id.customLvlSeekBar)).getProgress());
        // The label is the seek bar value followed by a percent sign, so 35 reads "35%".
        assertEquals("35%", text(again, R.id.textCustomLvl));
    }

    @Test
    public void notificationStyleAndColourAreSavedAndTheServiceNotificationFollows() {
        // A sticky charging broadcast at 50% gives the service started later a level to show; the
        // icon check below expects the entry c_50.
        app.sendStickyBroadcast(TestBattery.charging(50));
        NotiPinkActivity noti = openFromSettings(R.id.textOnOff, NotiPinkActivity.class);
        // Each radio click is expected to save its index and restart the service at once, so a
        // restart is checked after each click.
        child(noti, R.id.radioGroup, 2).performClick();
        assertEquals(2, TestBattery.prefs().getInt("sBatteryStatus", 0));
        assertServiceRestarted();
        child(noti, R.id.radioGroup2, 0).performClick();
        // A default of 1 tells a stored 0 apart from a missing key.
        assertEquals(0, TestBattery.prefs().getInt("bsd", 1));
        assertServiceRestarted();
        // The colour picker is a dialog, and getLatestDialog returns the one that currentColor has
        // just opened.
        noti.findViewById(R.id.currentColor).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        picker.findViewById(R.id.color7).performClick();
        // Once swatch color7 is picked, linearLayout4 confirms it: 7 is stored under sbi and the
        // dialog closes.
        picker.findViewById(R.id.linearLayout4).performClick();
        assertEquals(7, TestBattery.prefs().getInt("sbi", 1));
        assertFalse(picker.isShowing());
        // The stop entry is discarded and the start intent is kept, because the service is run
        // from that exact intent below.
        shadowOf(app).getNextStoppedService();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(BatteryManageService.class.getName(), service.getComponent().getClassName());

        // Creates the service from the intent the activity sent and delivers a single start
        // command with start id 1.
        BatteryManageService running = Robolectric.buildService(BatteryManageService.class, service).create()
                .startCommand(0, 1).get();
        // Idling the main looper runs any work the service posted before its foreground
        // notification is read.
        shadowOf(Looper.getMainLooper()).idle();
        Notification n = shadowOf(running).getLastForegroundNotification();
        // The small icon's resource entry must be c_50 for the 50% broadcast, and the custom
        // content view must use notification_for_battery.
        assertEquals("c_50", app.getResources().getResourceEntryName(n.getSmallIcon().getResId()));
        assertEquals(R.layout.notification_for_battery, n.contentView.getLayoutId());

        // A fresh screen must restore both radio choices and show color_xml_7 as the background of
        // currentColor, matching sbi 7.
        NotiPinkActivity again = Robolectric.buildActivity(NotiPinkActivity.class).setup().get();
        assertTrue(child(again, R.id.radioGroup, 2).isChecked());
        assertTrue(child(again, R.id.radioGroup2, 0).isChecked());
        assertEquals(R.drawable.color_xml_7,
                shadowOf(again.findViewById(R.id.currentColor).getBackground()).getCreatedFromResId());
    }

    @Test
    public void colourPickerNeedsASwatchAndChannelSettingsReturnTurnsTheNotificationOn() {
        // Opened directly rather than from settings; on this plain open, togleLayout is expected
        // to be GONE.
        NotiPinkActivity noti = Robolectric.buildActivity(NotiPinkActivity.class).setup().get();
        assertEquals(View.GONE, noti.findViewById(R.id.togleLayout).getVisibility());
        noti.findViewById(R.id.currentColor).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // Confirming before any swatch is picked must leave the dialog open.
        picker.findViewById(R.id.linearLayout4).performClick();
        assertTrue(picker.isShowing());
        picker.findViewById(R.id.color3).performClick();
        // linearLayout3 closes the dialog without writing sbi, even though color3 was picked.
        picker.findViewById(R.id.linearLayout3).performClick();
        assertFalse(picker.isShowing());
        assertFalse(TestBattery.prefs().contains("sbi"));

        // setting_btn is expected to start the system channel settings for channel_bar with
        // request code 1111.
        noti.findViewById(R.id.setting_btn).performClick();
        ShadowActivity.IntentForResult channel = shadowOf(noti).getNextStartedActivityForResult();
        assertEquals(1111, channel.requestCode);
        assertEquals("channel_bar", channel.intent.getStringExtra(Settings.EXTRA_CHANNEL_ID));
        // Even with RESULT_CANCELED, the screen is expected to set enableNoti and start
        // BatteryManageService.
        shadowOf(noti).receiveResult(channel.intent, Activity.RESULT_CANCELED, null);
        assertTrue(TestBattery.prefs().getBoolean("enableNoti", false));
        assertEquals(BatteryManageService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void languageChoiceIsSavedAppliedAndTheScreenAndServiceRestart() {
        // Opening the language screen must record a non-empty sBaseLng, the language restored
        // later when the default choice is picked.
        LanguagePinkActivity lang = openFromSettings(R.id.txtView2, LanguagePinkActivity.class);
        String base = TestBattery.prefs().getString("sBaseLng", "");
        assertFalse(base.isEmpty());
        // Emptied so that the intent read after the radio click is the language screen restarting
        // itself.
        shadowOf(app).clearNextStartedActivities();
        // Index 3 is expected to store sLangRdo 3 and sLanguage "ko", switch the resources to
        // Locale.KOREA, finish the screen, restart the service and start LanguagePinkActivity
        // again.
        child(lang, R.id.radioGroup1, 3).performClick();
        assertEquals(3, TestBattery.prefs().getInt("sLangRdo", 0));
        assertEquals("ko", TestBattery.prefs().getString("sLanguage", ""));
        assertEquals(Locale.KOREA, lang.getResources().getConfiguration().getLocales().get(0));
        assertTrue(lang.isFinishing());
        assertServiceRestarted();
        Intent reopen = shadowOf(app).getNextStartedActivity();
        assertEquals(LanguagePinkActivity.class.getName(), reopen.getComponent().getClassName());

        // The restarted screen must show index 3 checked, and settings must name the language in
        // its own script.
        LanguagePinkActivity again = Robolectric.buildActivity(LanguagePinkActivity.class, reopen).setup().get();
        assertTrue(child(again, R.id.radioGroup1, 3).isChecked());
        assertEquals("한국어", text(backToSettings(again), R.id.txtView2));

        // The default choice clears the language and goes back to the base one.
        LanguagePinkActivity third = Robolectric.buildActivity(LanguagePinkActivity.class).setup().get();
        // The default "x" shows that sLanguage was written as an empty string rather than left
        // absent, and the locale must fall back to the language stored in sBaseLng.
        child(third, R.id.radioGroup1, 0).performClick();
        assertEquals("", TestBattery.prefs().getString("sLanguage", "x"));
        assertEquals(base, third.getResources().getConfiguration().getLocales().get(0).getLanguage());

        // A code with a region, "pt-br", gives Portuguese as spoken in Brazil.
        LanguagePinkActivity brazil = Robolectric.buildActivity(LanguagePinkActivity.class).setup().get();
        // Index 14 must give a locale equal to new Locale("pt", "BR"), so both the language and
        // the region reach the configuration.
        child(brazil, R.id.radioGroup1, 14).performClick();
        assertEquals(new Locale("pt", "BR"), brazil.getResources().getConfiguration().getLocales().get(0));
    }

    @Test
    public void cautionLevelAndTrickleMinutesAreSavedAndShown() {
        // Caution choice 2 is stored under nBatteryStatusCautionAlert, settings then shows
        // content_txt_33, and a rebuilt caution screen has index 2 checked.
        CautionPinkActivity caution = openFromSettings(R.id.textView34, CautionPinkActivity.class);
        child(caution, R.id.radioGroup, 2).performClick();
        assertEquals(2, TestBattery.prefs().getInt("nBatteryStatusCautionAlert", 0));
        assertEquals(app.getString(R.string.content_txt_33), text(backToSettings(caution), R.id.textView34));
        assertTrue(child(Robolectric.buildActivity(CautionPinkActivity.class).setup().get(), R.id.radioGroup, 2).isChecked());

        PinkForTrickleActivity trickle = openFromSettings(R.id.textMinute, PinkForTrickleActivity.class);
        // The label is the minute count, a space, then cont_txt_16; it starts at "5", and one plus
        // tap adds 10 to reach 15.
        String unit = " " + app.getString(R.string.cont_txt_16);
        assertEquals("5" + unit, text(trickle, R.id.textlvl));
        tap(trickle, R.string.label_plus);
        assertEquals(15, TestBattery.prefs().getInt("nTrickleTimes", 0));
        assertEquals("15" + unit, text(backToSettings(trickle), R.id.textMinute));
        PinkForTrickleActivity again = Robolectric.buildActivity(PinkForTrickleActivity.class).setup().get();
        // The saved 15 must come back on both the seek bar position and its label.
        assertEquals(15, ((SeekBar) again.findViewById(R.id.triLvlSeekBar)).getProgress());
        assertEquals("15" + unit, text(again, R.id.textlvl));
    }

    @Test
    public void trickleStepsSnapToTensWithin10To120AndCautionBelow2ShowsOn() {
        // Progress 47 is stored as 50 and 3 is raised to the minimum of 10; minus at 10 stays at
        // 10.
        PinkForTrickleActivity trickle = Robolectric.buildActivity(PinkForTrickleActivity.class).setup().get();
        SeekBar bar = trickle.findViewById(R.id.triLvlSeekBar);
        bar.setProgress(47);
        assertEquals(50, TestBattery.prefs().getInt("nTrickleTimes", 0));
        bar.setProgress(3);
        assertEquals(10, TestBattery.prefs().getInt("nTrickleTimes", 0));
        tap(trickle, R.string.label_minus);
        assertEquals(10, TestBattery.prefs().getInt("nTrickleTimes", 0));
        bar.setProgress(115);
        // Two plus taps from 115 show that both the stored value and the bar itself stop at 120
        // rather than pass it.
        tap(trickle, R.string.label_plus);
        tap(trickle, R.string.label_plus);
        assertEquals(120, TestBattery.prefs().getInt("nTrickleTimes", 0));
        assertEquals(120, bar.getProgress());

        // Caution choice 1 is stored as 1, and settings then shows content_txt_73, not the
        // content_txt_33 that choice 2 gave.
        CautionPinkActivity caution = Robolectric.buildActivity(CautionPinkActivity.class).setup().get();
        child(caution, R.id.radioGroup, 1).performClick();
        assertEquals(1, TestBattery.prefs().getInt("nBatteryStatusCautionAlert", 0));
        assertEquals(app.getString(R.string.content_txt_73), text(settings(), R.id.textView34));
    }
}
