/*
 * Runs the settings screen of the battery alarm. onCreate binds the views, fills them from the
 * "PNK_PREF" shared preferences through loadSettings, and attaches listeners that write each
 * change straight back to that same preferences file under fixed keys. The volume controls drive
 * the live music or ring stream, chosen by the "isRingTone" flag, and play a preview through the
 * single mediaPlayer field, which releaseMediaPlayer clears again. restoreVolume puts back the
 * stream volumes captured in onCreate when the screen is left through goToMainActivity,
 * openMusicScreen or onDestroy. The ringtone picker, the battery optimization settings and the
 * storage permission requests report back through onActivityResult and onRequestPermissionsResult,
 * matched by request code. A banner ad is built once the layout exists, and several buttons start
 * other screens and finish this one.
 */
package altelix.app.battery.charge.notification;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import app.alert.VibratingThemedActivity;
import app.alert.device.MusicPathStore;
import app.battery.tasks.VibrationPatterns;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class SettingActivity extends VibratingThemedActivity {

    /**
     * Plays the vibration-pattern previews from the radio group, and cancelVibration stops them;
     * it is fetched at the start of onCreate, before any listener can use it.
     */
    public Vibrator vibrator;
    public SeekBar volumeSeekBar;
    public TextView volumeText;
    public Button selectRingtoneButton;
    public TextView ringtoneNameText;

    public ToggleButton silentModeToggle, notificationToggle, pickupToggle;
    public ToggleButton powerOffToggle;
    public ToggleButton autoExecToggle;
    public ToggleButton cableToggle;
    public ToggleButton sndCnnToggle;
    public ToggleButton iearcnnToggle;
    public ToggleButton themeToggle;
    public ToggleButton batteryOptToggle;
    public TextView batteryGuideText;

    public TextView startTimeText;
    public TextView endTimeText;
    public Button silentStartButton, silentEndButton;
    public TextView startLabel, endLabel;
    public SharedPreferences prefs;
    public RadioGroup alertModeGroup;
    public RadioGroup vibrateModeGroup;
    public TextView cautionTxt, notiStatusText, trickleText;
    public LinearLayout alertLayout;     /* 경고음 라디오버튼 컨테이너 */
    public TextView songText;    /* 음악선택메시지 표시  */
    public TextView speakStatusText;
    public SeekBar batteryLevelBar;
    public TextView batteryLevelText;
    public CheckBox realFullCheck;
    public ScrollView scrollView;
    public ImageView motionImage;
    /**
     * Stays null until the first preview starts, so stopAnimation checks it before stopping; it is
     * replaced by a fresh reference on every preview.
     */
    public AnimationDrawable motionAnimation = null;
    public ToggleButton repeatToggle;

    /**
     * Holds at most one preview player. playPreviewSound only creates one while this is null, and
     * releaseMediaPlayer releases it and sets it back to null so that the next preview can build a
     * new one.
     */
    public MediaPlayer mediaPlayer = null;
    public AudioManager audioManager = null;
    /**
     * volume and ringVolume are the stream levels found when the screen opened and are what
     * restoreVolume writes back; maxVolume and maxRingVolume cap the volume bar and the plus
     * button. All four stay 0 when no AudioManager is available.
     */
    public int volume = 0, maxVolume = 0, ringVolume = 0, maxRingVolume = 0;
    public RingtoneManager ringtoneManager;
    public FrameLayout adContainer;
    public AdView adView;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Taken first because the radio group listeners, cancelVibration and the scroll touch
        // handler all call this vibrator directly.
        vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);

        startTimeText = findViewById(R.id.textView8);
        endTimeText = findViewById(R.id.textView10);
        silentStartButton = findViewById(R.id.button10);
        silentEndButton = findViewById(R.id.button11);
        startLabel = findViewById(R.id.textView7);
        endLabel = findViewById(R.id.textView9);
        cautionTxt = findViewById(R.id.textView34);
        speakStatusText = findViewById(R.id.textOnOff2);
        notiStatusText = findViewById(R.id.textOnOff);
        trickleText = findViewById(R.id.textMinute);
        Button chgArmButton = findViewById(R.id.textChgArm);
        scrollView = findViewById(R.id.scrollView3);
        volumeText = findViewById(R.id.textView5);
        songText = findViewById(R.id.textSong);
        volumeSeekBar = findViewById(R.id.seekBar2);
        selectRingtoneButton = findViewById(R.id.selringtone);
        ringtoneNameText = findViewById(R.id.ringtoneName);

        // Opening the picker goes through the static helper, which reports its result under
        // request code 777 to onActivityResult.
        selectRingtoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRingtonePicker(SettingActivity.this);
            }
        });

        silentModeToggle = findViewById(R.id.toggle_1);
        notificationToggle = findViewById(R.id.toggle_2);
        pickupToggle = findViewById(R.id.toggle_3);
        powerOffToggle = findViewById(R.id.toggle_4);
        autoExecToggle = findViewById(R.id.toggle_5);
        cableToggle = findViewById(R.id.toggle_6);
        sndCnnToggle = findViewById(R.id.toggle_7);
        iearcnnToggle = findViewById(R.id.toggle_8);
        themeToggle = findViewById(R.id.toggle_theme);
        batteryOptToggle = findViewById(R.id.toggle_b);
        batteryGuideText = findViewById(R.id.battery_guide_text);

        alertModeGroup = findViewById(R.id.radioGroup);
        vibrateModeGroup = findViewById(R.id.radioGroup2);
        alertLayout = findViewById(R.id.relativeLayout6);
        batteryLevelBar = findViewById(R.id.batteryLvlSeekBar);
        batteryLevelText = findViewById(R.id.textView58);
        realFullCheck = findViewById(R.id.checkRealFul);
        repeatToggle = findViewById(R.id.repeat_toggle);

        // The threshold bar runs over whole percentages from 0 to 100, the same bounds that
        // onBLPlusBtnClicked and onBLMinusBtnClicked clamp to.
        batteryLevelBar.setMax(100);

        audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);

        // Both streams are read once here, and their current levels become the baseline that
        // restoreVolume restores when the screen is left, so the preview volume does not stay in
        // effect.
        if (audioManager != null) {
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            maxRingVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
            ringVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
        }
        TextView notiSetView = findViewById(R.id.textView17);
        motionImage = findViewById(R.id.imgViewMotion);
        prefs = getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE);

        // When "isRingTone" is false the label shows the stored music track from getAlarmSongText;
        // otherwise it shows the title of the ringtone stored under "ringToneUri". Any exception,
        // such as a ringtone that cannot be resolved, falls back to the music text.
        try {
            SharedPreferences pref = getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE);

            if (!pref.getBoolean("isRingTone", false)) {
                songText.setText(getAlarmSongText());
            } else {
                // This reads "ringToneUri", a different key from "pfrt", which openRingtonePicker
                // and onActivityResult use.
                Uri uri = Uri.parse(pref.getString("ringToneUri", ""));
                RingtoneManager ringtoneManager = new RingtoneManager(this);
                Ringtone ringtone = RingtoneManager.getRingtone(this, uri);

                String alarmSongText = getResources().getString(R.string.content_txt_49) + "\n"
                        + ringtone.getTitle(this);
                songText.setText(alarmSongText);
            }
        } catch (Exception ex) {
            songText.setText(getAlarmSongText());
        }

        // The bar's range has to match the stream it drives. With a music maximum of 15 the bar
        // runs from 0 to 15; with ringtone mode on it uses the ring stream's maximum instead.
        if (!prefs.getBoolean("isRingTone", false))
            volumeSeekBar.setMax(maxVolume);
        else
            volumeSeekBar.setMax(maxRingVolume);

        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Touching the bar starts a preview so the level can be heard while dragging;
                // playPreviewSound does not start a second player while one exists.
                playPreviewSound();
            }

            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                try {
                    volumeText.setText(String.valueOf(bar.getProgress()));

                    if (!prefs.getBoolean("isRingTone", false))
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0); // 0:진동없음
                    else
                        audioManager.setStreamVolume(AudioManager.STREAM_RING, progress, 0); // 0:진동없음

                    saveVolume(bar.getProgress());
                } catch (Exception ex) {
                    // A failure while changing the stream is not reported; the user is sent to the
                    // notification policy access screen so that a later attempt can succeed.
                    requestNotificationPolicyAccess();
                }
            }
        });

        // Only the volume listener is attached before this call, so restoring the volume applies
        // it to the stream. The radio group, battery bar, checkbox and toggle listeners are
        // attached afterwards, so restoring them neither vibrates nor rewrites "nAlertMode",
        // "nVibrateVal", "nBatteryLevel" or "nIsAlarm". Moving this call lower would trigger those
        // side effects.
        loadSettings();

        repeatToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences pref = getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();

                // Writes the toggle's new checked state as "nIsRepeat"; the value loadSettings
                // shows comes from this key.
                editor.putBoolean("nIsRepeat", repeatToggle.isChecked());
                editor.apply();
            }
        });

        realFullCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stores the checkbox state under "nrelCharging", the same key loadSettings
                // restores it from.
                setRelCharging(SettingActivity.this, isChecked);
            }
        });

        batteryLevelBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Every move of the threshold stores the new level under "nBatteryLevel" and
                // resets "nIsAlarm" to false, the same pair of writes the two threshold buttons
                // make.
                batteryLevelText.setText(String.valueOf(progress) + "%");
                putIntPref("nBatteryLevel", bar.getProgress());
                putBooleanPref("nIsAlarm", false);
            }
        });

        alertModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup rgroup, int checkedId) {
                // Stores the checked button's position within the group, not its view id.
                // loadSettings restores it with getChildAt, so the children must keep their order;
                // for example, the third child is saved as 2.
                int selected = rgroup.indexOfChild(rgroup.findViewById(checkedId));

                saveAlertMode(selected);

                switch (checkedId) {
                    case R.id.radioBtn1:
                    case R.id.radioButton4:
                        // Stops any vibration preview still running from the pattern group before
                        // the pattern options are shown or hidden.
                        cancelVibration();
                        // Both of these choices vibrate, so they show the pattern options;
                        // radioButton3 (sound only) hides them.
                        alertLayout.setVisibility(View.VISIBLE);
                        break;

                    case R.id.radioButton3:
                        cancelVibration();
                        alertLayout.setVisibility(View.GONE);
                        break;
                }
            }
        });

        vibrateModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup rgroup, int checkedId) {
                // Uses the same index scheme as the alert group, stored under "nVibrateVal". Each
                // case cancels the running preview first; a repeat index of 0 makes the platform
                // loop the pattern from its start until cancelVibration is called.
                int selected = rgroup.indexOfChild(rgroup.findViewById(checkedId));

                saveVibrateMode(selected);

                switch (checkedId) {
                    case R.id.radioButton:
                        cancelVibration();
                        vibrator.vibrate(VibrationPatterns.offsetTimes, 0);
                        break;

                    case R.id.radioButton2:
                        cancelVibration();
                        vibrator.vibrate(VibrationPatterns.durationTimes, 0);
                        break;

                    case R.id.radioButton5:
                        cancelVibration();
                        vibrator.vibrate(VibrationPatterns.longPattern(), 0);
                        break;

                    case R.id.radioButton6:
                        cancelVibration();
                        // Unlike the other choices, this one is a single continuous vibration of
                        // 7000 ms that does not repeat.
                        vibrator.vibrate(7000);
                        break;

                    case R.id.radioButton7:
                        cancelVibration();
                        vibrator.vibrate(VibrationPatterns.shortPattern(), 0);
                        break;
                }
            }
        });

        silentModeToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Passing the new checked state either enables the time fields and saves the
                // current times, or greys them out and stores "nSilentMode" as false.
                applySilentMode(SettingActivity.this, silentModeToggle.isChecked());
            }
        });

        notificationToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is written with commit inside saveNotificationMode, not with apply.
                saveNotificationMode(notificationToggle.isChecked());
            }
        });

        pickupToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences pref = getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                // Stored as "nPickupMode" and read back by loadSettings into the same toggle.
                editor.putBoolean("nPickupMode", pickupToggle.isChecked());
                editor.apply();
            }
        });

        powerOffToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences pref = getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                // Stored as "powOff" and read back by loadSettings into the same toggle.
                editor.putBoolean("powOff", powerOffToggle.isChecked());
                editor.apply();
            }
        });

        autoExecToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Auto-execute and cable mode exclude each other: turning one on also clears the
                // other, both in the preferences and on screen. Turning one off only clears that
                // one.
                if (autoExecToggle.isChecked()) {
                    setAutoExecMode(SettingActivity.this, true);
                    setCableOn(SettingActivity.this, false);
                    cableToggle.setChecked(false);
                } else {
                    setAutoExecMode(SettingActivity.this, false);
                }
            }
        });

        // Mirror of the auto-execute handler: turning cable mode on clears "autoExecMode" and its
        // toggle.
        cableToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cableToggle.isChecked() == true) {
                    setCableOn(SettingActivity.this, true);
                    setAutoExecMode(SettingActivity.this, false);
                    autoExecToggle.setChecked(false);

                } else {
                    setCableOn(SettingActivity.this, false);
                }
            }
        });

        sndCnnToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences pref = getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                // Stored as "nSndCnn"; loadSettings defaults it to false.
                editor.putBoolean("nSndCnn", sndCnnToggle.isChecked());
                editor.apply();
            }
        });

        iearcnnToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences pref = getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                // Stored as "iearcnn"; unlike most toggles, loadSettings defaults this one to
                // true.
                editor.putBoolean("iearcnn", iearcnnToggle.isChecked());
                editor.apply();
            }
        });

        batteryOptToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the system list of battery optimization exemptions under request code 119.
                // onActivityResult then sets the toggle from the real exemption state, because the
                // click has already flipped it. Below API 23 nothing is opened, and the row is
                // hidden there anyway.
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                        startActivityForResult(intent, 119);
                    }
                } catch (Exception ex) {
                    // Shown when no activity can handle the settings action.
                    Toast.makeText(SettingActivity.this, getResources().getString(R.string.cont_24),
                            Toast.LENGTH_LONG).show();
                }
            }
        });

        themeToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Applies the chosen theme, then finishes this instance and starts a new one so
                // the layout is inflated again with that theme. BatteryManageService is stopped if
                // it is running and started again, as a foreground service from Android O on.
                setBcc(themeToggle.isChecked());
                setTheme(themeToggle.isChecked() ? R.style.DarkTheme : R.style.LightTheme);

                finish();

                startActivity(new Intent(SettingActivity.this, SettingActivity.this.getClass()));

                Intent intent = new Intent(SettingActivity.this, BatteryManageService.class);
                if (isServiceRunning())
                    stopService(intent);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    startForegroundService(intent);
                else
                    startService(intent);

            }
        });

        // Any press or release on the scroll area stops the preview sound, its animation and any
        // vibration preview. Returning false lets the scroll view still handle the touch and
        // scroll.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        releaseMediaPlayer();
                        stopAnimation();
                        cancelVibration();
                }

                return false;
            }
        });

        // Placed after the views are bound because initAds looks up the ad container.
        initAds();

        TextView verTxt = findViewById(R.id.versionTxt);

        // Builds "Version " followed by the installed versionName. Failing to find this app's own
        // package info is turned into a RuntimeException.
        StringBuilder verStr = new StringBuilder("Version ");

        try {
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            String version = pInfo.versionName;

            verStr.append(version);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }

        verTxt.setText(verStr.toString());
    }

    /**
     * Launches the system ringtone picker for ringtone-type sounds, with the silent entry hidden
     * and the default entry shown, preselecting the URI stored under "pfrt". The result arrives in
     * onActivityResult under request code 777. If the launch throws, a guide dialog appears
     * instead and closes itself after 2000 ms.
     */
    public static void openRingtonePicker(SettingActivity sa) {
        SharedPreferences pref = sa.getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE);

        try {
            Uri currentRingtone = Uri.parse(pref.getString("pfrt", ""));

            Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, sa.getResources().getString(R.string.cont_22));
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, currentRingtone);
            sa.startActivityForResult(intent, 777);

        } catch (Exception ex) {
            sa.showGuideDialog(sa.getResources().getString(R.string.info_info_text),
                    sa.getResources().getString(R.string.cont_24), 2000);
        }
    }

    /**
     * Writes only "autoExecMode"; the caller keeps the cable setting consistent with it.
     */
    public static void setAutoExecMode(SettingActivity sa, boolean f) {
        SharedPreferences pref = sa.getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("autoExecMode", f);
        editor.apply();
    }

    /**
     * Writes only "cableOn"; the caller keeps the auto-execute setting consistent with it.
     */
    public static void setCableOn(SettingActivity sa, boolean f) {
        SharedPreferences pref = sa.getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("cableOn", f);
        editor.apply();
    }

    /**
     * Stores the level as "nVolume", which loadSettings uses to restore the volume bar.
     */
    public void saveVolume(int level) {
        SharedPreferences pref = getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("nVolume", level);
        editor.apply();
    }

    /**
     * Stores the checkbox state as "nrelCharging".
     */
    public static void setRelCharging(SettingActivity sa, boolean f) {
        SharedPreferences pref = sa.getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("nrelCharging", f);
        editor.apply();
    }

    /**
     * The mode is the child index of the checked alert radio button, stored as "nAlertMode".
     */
    public void saveAlertMode(int mode) {
        SharedPreferences pref = getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putInt("nAlertMode", mode);
        editor.apply();
    }

    /**
     * The mode is the child index of the checked vibration radio button, stored as "nVibrateVal".
     */
    public void saveVibrateMode(int mode) {
        SharedPreferences pref = getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putInt("nVibrateVal", mode);
        editor.apply();
    }

    /**
     * Turning silent mode off greys the time texts and labels and hides the two pick buttons, but
     * leaves "nStartTime" and "nEndTime" as stored. When it is turned on again, saveSilentMode
     * stores the times still on screen.
     */
    public static void applySilentMode(SettingActivity sa, boolean f) {
        if (f) {
            sa.enableSilentModeViews();
            sa.saveSilentMode();
        } else {
            SharedPreferences pref = sa.getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE);

            sa.startTimeText.setTextColor(ContextCompat.getColor(sa.getApplicationContext(),
                    R.color.colorxml_color_42));
            sa.endTimeText.setTextColor(ContextCompat.getColor(sa.getApplicationContext(),
                    R.color.colorxml_color_42));
            sa.startLabel.setTextColor(ContextCompat.getColor(sa.getApplicationContext(),
                    R.color.colorxml_color_42));
            sa.endLabel.setTextColor(ContextCompat.getColor(sa.getApplicationContext(),
                    R.color.colorxml_color_42));

            sa.silentStartButton.setVisibility(View.INVISIBLE);
            sa.silentEndButton.setVisibility(View.INVISIBLE);

            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("nSilentMode", false);
            editor.apply();
        }
    }

    /**
     * Only changes colours and visibility; the caller stores the state, either through
     * saveSilentMode or by having read it from the preferences already.
     */
    public final void enableSilentModeViews() {
        startTimeText.setTextColor(ContextCompat.getColor(getApplicationContext(),
                R.color.colorAccent));
        endTimeText.setTextColor(ContextCompat.getColor(getApplicationContext(),
                R.color.colorAccent));
        startLabel.setTextColor(ContextCompat.getColor(getApplicationContext(),
                R.color.colorxml_color_41));
        endLabel.setTextColor(ContextCompat.getColor(getApplicationContext(),
                R.color.colorxml_color_41));

        silentStartButton.setVisibility(View.VISIBLE);
        silentEndButton.setVisibility(View.VISIBLE);
    }

    public void onStartClicked(View v) {
        // "S" tells the picker's callback to update the start time; onEndClicked passes "E" for
        // the end time.
        showTimePicker("S");
    }

    public void onEndClicked(View v) {
        showTimePicker("E");
    }

    /**
     * Static bridge that the time picker callback uses to reach setTimeText on the activity.
     */
    public static void applyTime(SettingActivity sa, int h, int m, String which) {
        sa.setTimeText(h, m, which);
    }

    /**
     * Pads each part to two digits, so (7, 5) becomes "07:05" and (23, 0) becomes "23:00". Any
     * value other than "S" updates the end time. Both displayed times are then saved together with
     * "nSilentMode" set to true.
     */
    public final void setTimeText(int hour, int min, String which) {
        String sHour = Integer.toString(hour);
        String sMin = Integer.toString(min);

        if (hour < 10)
            sHour = "0" + sHour;

        if (min < 10)
            sMin = "0" + sMin;

        if (which.equals("S"))
            startTimeText.setText(sHour + ":" + sMin);
        else
            endTimeText.setText(sHour + ":" + sMin);

        saveSilentMode();
    }

    /**
     * Does nothing while silent mode is off, because the pick buttons belong to that mode. The
     * dialog opens at the current time in 24-hour form, and the chosen time reaches setTimeText
     * through applyTime.
     */
    public final void showTimePicker(final String which) {
        if (!silentModeToggle.isChecked())
            return;

        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);

        TimePickerDialog dialog;

        dialog = new TimePickerDialog(SettingActivity.this,
                new TimePickerDialog.OnTimeSetListener() {

                    // 다이얼로그의 값이 변경된 경우 이 메서드가 실행됨.
                    public void onTimeSet(TimePicker view, int hour,
                                          int min) {
                        applyTime(SettingActivity.this, hour, min, which);
                    }
                }, hour, min, true);

        dialog.show();
    }

    /**
     * Static bridge to requestNotificationPolicyAccess.
     */
    public static void requestPolicyAccess(SettingActivity sa) {
        sa.requestNotificationPolicyAccess();
    }

    /**
     * Static bridge used by the completion listener in playPreviewSound to release the player.
     */
    public static void releasePlayerFor(SettingActivity sa) {
        sa.releaseMediaPlayer();
    }

    /**
     * Short 10 ms tap feedback used by the plus and minus buttons and the app-details button.
     */
    @Override
    public void vibrateTap() {
        Vibrator vibrator = (Vibrator) getApplicationContext().getSystemService(
                Context.VIBRATOR_SERVICE);
        vibrator.vibrate(10);
    }

    /**
     * Releases the preview and restores the stream volume before leaving, so that no sound keeps
     * playing and the stream does not stay at the preview level. The slide transition is set after
     * finish so it applies to this switch.
     */
    public final void goToMainActivity() {
        releaseMediaPlayer();
        restoreVolume();

        cancelVibration();

        startActivity(new Intent(this, PinkMainActivity.class));
        finish();
        overridePendingTransition(R.anim.anim_slide_in_from_right,
                R.anim.anim_slide_out_from_right);
    }

    @Override
    public void onBackPressed() {
        // Back goes to the main screen through goToMainActivity, with the same cleanup, instead of
        // simply finishing.
        goToMainActivity();
    }

    public void onBtnClose(View v) {
        goToMainActivity();
    }

    public void callPrivacyPolicy(View v) {
        // From Android O on, the policy always opens in the in-app web screen with ACTION
        // "PRIVACY". Older versions first try an external viewer and fall back to the in-app
        // screen when no activity can handle it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intent = new Intent(this, PinkWebActivity.class);
            intent.putExtra("ACTION", "PRIVACY");
            startActivity(intent);
            return;
        }

        Intent myIntent;

        try {
            myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://blog.example/169"));
            startActivity(myIntent);
        } catch (ActivityNotFoundException ex) {
            myIntent = new Intent(this, PinkWebActivity.class);
            myIntent.putExtra("ACTION", "PRIVACY");
            startActivity(myIntent);
        }
    }

    /**
     * Opens the same address as callPrivacyPolicy in an external viewer, with no version check and
     * no fallback.
     */
    public void bak_callPrivacyPolicy(View v) {
        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://blog.example/169"));
        startActivity(myIntent);
    }

    /**
     * Raises the level by one and clamps it to the active stream's maximum; for example, progress
     * 15 with a maximum of 15 stays at 15. The new level is shown, applied and saved through
     * setVolume, and then previewed.
     */
    public void onPlusBtnClicked(View v) {
        vibrateTap();

        int ret = volumeSeekBar.getProgress() + 1;

        if (!prefs.getBoolean("isRingTone", false))
            ret = (ret > maxVolume) ? maxVolume : ret;
        else
            ret = (ret > maxRingVolume) ? maxRingVolume : ret;

        volumeSeekBar.setProgress(ret);
        volumeText.setText(String.valueOf(ret));

        setVolume(ret);

        playPreviewSound();
    }

    /**
     * Lowers the level by one, with a floor of 0; at 0 a press stays at 0 and still plays a
     * preview. Any exception is silently dropped.
     */
    public void onMinusBtnClicked(View v) {
        vibrateTap();

        try {
            int ret = volumeSeekBar.getProgress() - 1;
            ret = (ret < 0) ? 0 : ret;

            volumeSeekBar.setProgress(ret);
            volumeText.setText(String.valueOf(ret));

            setVolume(ret);

            playPreviewSound();
        } catch (Exception ex) {
        }
    }

    /**
     * Raises the threshold by one, capped at 100; for example, 99 becomes 100 and 100 stays at
     * 100. It stores the level and clears "nIsAlarm" just like the seek bar listener.
     */
    public void onBLPlusBtnClicked(View v) {
        vibrateTap();

        int ret = batteryLevelBar.getProgress() + 1;
        ret = (ret > 100) ? 100 : ret;

        batteryLevelBar.setProgress(ret);
        batteryLevelText.setText(String.valueOf(ret) + "%");

        putIntPref("nBatteryLevel", ret);
        putBooleanPref("nIsAlarm", false);
    }

    /**
     * Lowers the threshold by one, with a floor of 0, storing it and clearing "nIsAlarm" like the
     * seek bar listener.
     */
    public void onBLMinusBtnClicked(View v) {
        vibrateTap();

        int ret = batteryLevelBar.getProgress() - 1;
        ret = (ret < 0) ? 0 : ret;

        batteryLevelBar.setProgress(ret);
        batteryLevelText.setText(String.valueOf(ret) + "%");

        putIntPref("nBatteryLevel", ret);
        putBooleanPref("nIsAlarm", false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // adView stays null until the posted banner build runs, so each ad lifecycle call checks
        // it first.
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }

        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }

        // Releases the player and restores the volume here as well, in case the screen is
        // destroyed without passing through goToMainActivity.
        releaseMediaPlayer();
        restoreVolume();

        super.onDestroy();
    }

    /**
     * The SDK is initialized with an empty completion listener. The banner is built in a posted
     * runnable so that the container has normally been measured and getWidth returns its real
     * width.
     */
    public void initAds() {
        MobileAds.initialize(getApplicationContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        adContainer = findViewById(R.id.ad_view_container);
        adContainer.post(new Runnable() {
            @Override
            public void run() {
                loadBannerAd(SettingActivity.this);
            }
        });
    }

    public static void loadBannerAd(SettingActivity sa) {
        sa.buildBannerAd();
    }

    /**
     * Puts a new AdView in place of anything already in the container, then sizes an anchored
     * adaptive banner in dp. The width comes from the container, or from the screen width when the
     * container still reports 0. For example, 1080 px at a density of 2.75 gives 392 dp.
     */
    public final void buildBannerAd() {
        adView = new AdView(getApplicationContext());
        adView.setAdUnitId(getString(R.string.banner_ad_unit_id));

        adContainer.removeAllViews();
        adContainer.addView(adView);

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;
        float adWidthPixels = adContainer.getWidth();

        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels / density);
        AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
        adView.setAdSize(adSize);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Does nothing below API 23. From API 23 on it opens the notification policy access settings
     * only while access has not been granted; exceptions are printed.
     */
    public final void requestNotificationPolicyAccess() {
        NotificationManager notificationManager;
        notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return;
            } else if (notificationManager != null && !notificationManager.isNotificationPolicyAccessGranted()) {
                startActivity(new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String permissions[], int[] grantResults) {

        // Code 1004 comes from btnUpdateClicked and is checked on two results, read and write;
        // 1008 is checked on one result. A grant opens the music screen, and a denial goes to
        // checkStoragePermission to explain or send the user to settings. Every other code goes to
        // the superclass.
        switch (requestCode) {
            case -1:
                break;
            case 1004: {

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                    openMusicScreen();
                } else {
                    checkStoragePermission();
                }

                break;
            }

            case 1008:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openMusicScreen();
                } else {
                    checkStoragePermission();
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions,
                        grantResults);
        }

    }

    @TargetApi(23)
    public final void checkStoragePermission() {
        boolean rationale;
        int permissionCheck = -1;

        if (Build.VERSION.SDK_INT > 28) {
            rationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        } else {
            rationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (permissionCheck == PackageManager.PERMISSION_DENIED
                && rationale) {
            showGuideDialog(getResources().getString(R.string.info_info_text),
                    getResources().getString(R.string.info_auth_text),
                    7000);
        } else if (permissionCheck == PackageManager.PERMISSION_DENIED
                && !rationale) {
            showPermissionDialog();
        } else if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            openMusicScreen();
        }
    }

    /**
     * Nothing is shown while the activity is finishing. Cancel only dismisses the dialog. Confirm
     * dismisses it and opens this app's details settings in a new task; failures there and
     * anywhere in building the dialog are dropped.
     */
    public void showPermissionDialog() {
        try {
            if (!isFinishing()) {
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_question);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                TextView txtContent = dialog.findViewById(R.id.txtContent);
                txtContent.setText(getResources().getString(R.string.info_auth_text));

                Button btnCancel = dialog.findViewById(R.id.buttonCancel);
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (view.getId() == R.id.buttonCancel) {
                            if (!isFinishing() && dialog != null && dialog.isShowing())
                                dialog.dismiss();
                        }
                    }
                });

                Button btnConfirm = dialog.findViewById(R.id.buttonConfirm);
                btnConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (view.getId() == R.id.buttonConfirm) {
                            if (!isFinishing() && dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }

                            try {
                                Intent controlIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                        Uri.parse("package:" + getPackageName()));
                                controlIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                controlIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(controlIntent);
                            } catch (Exception ex) {
                            }
                        }
                    }
                });

                if (!isFinishing()) {
                    dialog.show();
                }
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 777 is the ringtone picker. A picked URI is stored under "pfrt" before getRingtoneTitle
        // runs, because that method reads its title from the stored value. A null URI leaves the
        // stored ringtone unchanged.
        if (requestCode == 777 && data != null) {
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

            if (uri != null) {
                String ringtoneUri = uri.toString();

                SharedPreferences pref = getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("pfrt", ringtoneUri);
                editor.commit();

                ringtoneNameText.setText(getRingtoneTitle());
            }
        } else if (requestCode == 119) {
            updateBatteryOptiStatus();

            try {
                Intent intent = new Intent(SettingActivity.this, BatteryManageService.class);

                if (!isServiceRunning()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                        startForegroundService(intent);
                    else
                        startService(intent);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public final void playPreviewSound() {
        boolean isRingTone = prefs.getBoolean("isRingTone", false);

        try {
            if (!isRingTone) {
                SharedPreferences pref = getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE);
                Uri uri = Uri.parse("content://media" + pref.getString("alarmSongPath", ""));

                if (MusicPathStore.uriExists(getApplicationContext(), uri)) {
                    if (mediaPlayer == null) {
                        mediaPlayer = new MediaPlayer();
                        mediaPlayer.setDataSource(SettingActivity.this, uri);

                        mediaPlayer.prepare();
                        mediaPlayer.start();
                    }
                } else {
                    if (mediaPlayer == null) {
                        mediaPlayer = MediaPlayer.create(SettingActivity.this, R.raw.frog_hongnanpa);
                        mediaPlayer.start();
                    }
                }
            } else {
                SharedPreferences pref = getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE);
                Uri uri = Uri.parse(pref.getString("ringToneUri", ""));

                ringtoneManager = new RingtoneManager(this);
                Ringtone ringtone = RingtoneManager.getRingtone(this, uri);

                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(SettingActivity.this, uri);

                    AudioManager am = (AudioManager)getSystemService(AUDIO_SERVICE);

                    // At a ring volume of 0 the player is created with its data source set but is
                    // neither prepared nor started.
                    if (am != null && am.getStreamVolume(AudioManager.STREAM_RING) != 0) {
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        motionImage.setVisibility(View.VISIBLE);
        motionImage.setBackgroundResource(R.drawable.music_motion_list);
        motionAnimation = (AnimationDrawable) motionImage.getBackground();
        motionAnimation.start();

        Toast.makeText(SettingActivity.this, getResources().getString(R.string.content_txt_24), Toast.LENGTH_SHORT).show();

        if (mediaPlayer != null) {
            // When playback ends, the player is released through the static bridge and the motion
            // animation is hidden.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer arg0) {
                    releasePlayerFor(SettingActivity.this);
                    stopAnimation();
                }
            });

            // Returning false means MediaPlayer goes on to call the completion listener after an
            // error, so a failed preview is also released and its animation stopped.
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
                    return false;
                }
            });
        }
    }

    /**
     * Safe to call before any preview has run, since motionAnimation may still be null; the image
     * is always hidden.
     */
    public void stopAnimation() {
        if (motionAnimation != null) {
            motionAnimation.stop();
        }

        motionImage.setVisibility(View.GONE);
    }

    /**
     * Setting the field to null after release is what lets playPreviewSound create a new player
     * next time.
     */
    public final void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Writes back the levels captured in onCreate, with FLAG_PLAY_SOUND, to whichever stream
     * "isRingTone" currently selects. A null AudioManager is skipped. A failure sends the user to
     * the policy access screen.
     */
    public final void restoreVolume() {
        try {
            if (audioManager == null)
                return;

            if (!prefs.getBoolean("isRingTone", false)) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_PLAY_SOUND);
            } else {
                audioManager.setStreamVolume(AudioManager.STREAM_RING, ringVolume, AudioManager.FLAG_PLAY_SOUND);
            }
        } catch (Exception ex) {
            requestNotificationPolicyAccess();
        }
    }

    /**
     * Applies the level without UI flags and saves it as "nVolume". A SecurityException, such as
     * one from changing a stream without policy access, leads to the policy access screen.
     */
    public final void setVolume(int vol) {
        try {
            if (!prefs.getBoolean("isRingTone", false))
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0); // 0:진동없음
            else
                audioManager.setStreamVolume(AudioManager.STREAM_RING, vol, 0); // 0:진동없음

            saveVolume(vol);
        } catch (SecurityException ex) {
            requestNotificationPolicyAccess();
        }
    }

    /**
     * Below API 23 the music screen opens at once. Otherwise it opens only if both read and write
     * storage permissions are held; if not, both are requested under code 1004, and
     * onRequestPermissionsResult continues from there.
     */
    public void btnUpdateClicked(View btnUpdate) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            openMusicScreen();
            return;
        }

        try {
            int readPermissionCheck = -1;
            int writePermissionCheck = -1;

            readPermissionCheck = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
            writePermissionCheck = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (readPermissionCheck == PackageManager.PERMISSION_GRANTED && writePermissionCheck == PackageManager.PERMISSION_GRANTED) {
                openMusicScreen();
            } else {
                String[] musicPermissions = {
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                };

                ActivityCompat.requestPermissions(this, musicPermissions, 1004);
            }
        } catch (ActivityNotFoundException ex) {
            openMusicScreen();
        }
    }

    /**
     * Like goToMainActivity, it stops the preview and restores the volume before leaving. The
     * "parentview" extra set to "SETTING" names this screen to the music screen.
     */
    public final void openMusicScreen() {
        releaseMediaPlayer();
        restoreVolume();

        Intent it = new Intent(getApplicationContext(), MusicPinkActivity.class);
        it.putExtra("parentview", "SETTING");

        startActivity(it);
        finish();
        overridePendingTransition(R.anim.anim_slide_in_from_left,
                R.anim.anim_slide_out_from_left);
    }

    /**
     * Each of these navigation buttons starts its target screen and finishes this one, without
     * stopping a preview or restoring the volume first.
     */
    public void onBtnVoiceSetClicked(View v) {
        startActivity(new Intent(getApplicationContext(), PinkSpeakActivity.class));
        finish();
    }

    public void onBtnNotiSetClicked(View v) {
        startActivity(new Intent(getApplicationContext(), NotiPinkActivity.class));
        finish();
    }

    public void onBtnTrickleClicked(View v) {
        startActivity(new Intent(getApplicationContext(), PinkForTrickleActivity.class));
        finish();
    }

    public void onBtnCautionNotificationSetClicked(View v) {
        startActivity(new Intent(getApplicationContext(), CautionPinkActivity.class));
        finish();
    }

    public void onBtnLangSetClicked(View v) {
        startActivity(new Intent(getApplicationContext(), LanguagePinkActivity.class));
        finish();
    }

    /**
     * Saves the times exactly as they are displayed: "HH:mm" from setTimeText, or the defaults
     * that loadSettings put there. It also marks silent mode as on.
     */
    public final void saveSilentMode() {
        SharedPreferences pref = getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("nSilentMode", true);
        editor.putString("nStartTime", startTimeText.getText().toString());
        editor.putString("nEndTime", endTimeText.getText().toString());
        editor.apply();
    }

    /**
     * Static bridge to playPreviewSound.
     */
    public static void triggerPreviewSound(SettingActivity sa) {
        sa.playPreviewSound();
    }

    /**
     * Stores "nNotificationMode" with commit, which writes synchronously. Only a
     * StringIndexOutOfBoundsException is caught, which produces a short toast.
     */
    public final void saveNotificationMode(boolean held) {
        try {

            SharedPreferences setting = getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = setting.edit();
            editor.putBoolean("nNotificationMode", held);
            editor.commit();

        } catch (StringIndexOutOfBoundsException e) {

            Toast.makeText(getApplicationContext(), "You didn't enter a valid input!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uses the system default ringtone when "pfrt" is empty, and the stored URI otherwise. The
     * result is the label string followed on a new line by the ringtone's title; any failure, such
     * as an unresolvable URI, yields an empty string.
     */
    public final String getRingtoneTitle() {
        try {
            SharedPreferences pref = getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE);
            Uri uri = Uri.parse(pref.getString("pfrt", ""));

            new RingtoneManager(this);
            Ringtone ringtone = pref.getString("pfrt", "").equals("")
                    ? RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE))
                    : RingtoneManager.getRingtone(this, uri);

            return getResources().getString(R.string.content_txt_49) + "\n"
                    + ringtone.getTitle(this);
        } catch (Exception ex) {
            return "";
        }
    }

    public final String getAlarmSongText() {

        String alarmSongText = getResources().getString(R.string.content_txt_49) + "\n"
                + getResources().getString(R.string.content_txt_50);
        SharedPreferences settings = getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE);

        try {
            String sSong = "content://media";
            sSong = sSong + settings.getString("alarmSongPath", "");

            Uri songUri = Uri.parse(sSong);

            boolean isFileExists = MusicPathStore.uriExists(getApplicationContext(), songUri);

            if (isFileExists) {
                alarmSongText = getResources().getString(R.string.content_txt_49) + "\n" +
                        settings.getString("asn", "");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return alarmSongText;
    }

    /**
     * Scans the running services for BatteryManageService by its fully qualified class name and
     * stops at the first match. Any exception returns false, or true if the match was already
     * found.
     */
    public boolean isServiceRunning() {
        ActivityManager manager = null;
        boolean isRunning = false;

        try {
            manager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);

            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if ("altelix.app.battery.charge.notification.BatteryManageService".equals(service.service.getClassName())) {
                    isRunning = true;
                    break;
                }
            }

            return isRunning;
        } catch (Exception ex) {
            return isRunning;
        }

    }

    /**
     * Copies every stored setting into the views. The stored alert and vibration indexes must be
     * valid child positions of their groups, otherwise getChildAt returns null and setChecked
     * fails.
     */
    public void loadSettings() {
        int alertMode = prefs.getInt("nAlertMode", 0);

        RadioButton rb = (RadioButton) alertModeGroup.getChildAt(alertMode);
        rb.setChecked(true);

        // Index 0 (sound) leaves the vibration pattern options at the layout's own visibility; only
        // higher indexes force them visible.
        if (alertMode > 0) {
            alertLayout.setVisibility(View.VISIBLE);
        }

        int vibrateVal = prefs.getInt("nVibrateVal", 0);

        rb = (RadioButton) vibrateModeGroup.getChildAt(vibrateVal);
        rb.setChecked(true);

        // With nothing stored, the threshold starts at 100 percent.
        int value = prefs.getInt("nBatteryLevel", 100);
        batteryLevelBar.setProgress(value);
        batteryLevelText.setText(String.valueOf(value) + "%");

        boolean alertAsOffBattery = prefs.getBoolean("nrelCharging", false);
        realFullCheck.setChecked(alertAsOffBattery);

        boolean repeat = prefs.getBoolean("nIsRepeat", false);
        repeatToggle.setChecked(repeat);

        // Defaults to 10. Because the volume listener is already attached, a changed progress also
        // sets the system stream volume and saves "nVolume". The SeekBar limits the progress to
        // its maximum, while the text shows the stored number as it is.
        int alertVolume = prefs.getInt("nVolume", 10);

        volumeSeekBar.setProgress(alertVolume);

        volumeText.setText(String.valueOf(alertVolume));

        boolean silentMode = prefs.getBoolean("nSilentMode", false);
        silentModeToggle.setChecked(silentMode);

        if (silentMode) {
            enableSilentModeViews();
        }

        // Defaults of 23:00 to 08:00 are shown until times are saved; they are only written back
        // once saveSilentMode runs.
        String startTime = prefs.getString("nStartTime", "23:00");
        startTimeText.setText(startTime);

        String endTime = prefs.getString("nEndTime", "08:00");
        endTimeText.setText(endTime);

        boolean notificationMode = prefs.getBoolean("nNotificationMode", false);
        notificationToggle.setChecked(notificationMode);

        boolean pickupMode = prefs.getBoolean("nPickupMode", false);
        pickupToggle.setChecked(pickupMode);

        boolean enableNoti = prefs.getBoolean("enableNoti", false);

        // Before Android O the row shows one of two status strings depending on "enableNoti"; from
        // O on it shows a fixed label.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            notiStatusText.setText(enableNoti ? getResources().getString(R.string.content_txt_73)
                    : getResources().getString(R.string.content_txt_33));
        } else {
            notiStatusText.setText(getResources().getString(R.string.btn_setting_text2));
        }

        // A stored level below 2, including the default 0, selects content_txt_73; 2 or more
        // selects content_txt_33.
        int cautionLevel = prefs.getInt("nBatteryStatusCautionAlert", 0);
        cautionTxt.setText(cautionLevel < 2 ? getResources().getString(R.string.content_txt_73)
                : getResources().getString(R.string.content_txt_33));

        boolean nTTSModeLowBattery = prefs.getBoolean("nTTSModeLowBattery", false);
        boolean nTTSModeVeryLowBattery = prefs.getBoolean("nTTSModeVeryLowBattery", false);
        boolean nTTSModeVeryVeryLowBattery = prefs.getBoolean("nTTSModeVeryVeryLowBattery", false);
        boolean nTTSModeFirstBattery = prefs.getBoolean("nTTSModeFirstBattery", false);

        int lowsel = prefs.getInt("lowsel", 0);

        // The status reads content_txt_73 if any of the four speech flags is set or "lowsel" is
        // above 0. Otherwise the row shows content_txt_33, and "nTCust" and "nTtsModeInt1" to
        // "nTtsModeInt8" are all reset to 0.
        if (nTTSModeLowBattery || nTTSModeVeryLowBattery || nTTSModeVeryVeryLowBattery ||
                nTTSModeFirstBattery || lowsel > 0) {
            speakStatusText.setText(getResources().getString(R.string.content_txt_73));
        } else {
            speakStatusText.setText(getResources().getString(R.string.content_txt_33));
            SharedPreferences pref = prefs;
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt("nTCust", 0);
            editor.putInt("nTtsModeInt8", 0);
            editor.putInt("nTtsModeInt7", 0);
            editor.putInt("nTtsModeInt6", 0);
            editor.putInt("nTtsModeInt5", 0);
            editor.putInt("nTtsModeInt4", 0);
            editor.putInt("nTtsModeInt3", 0);
            editor.putInt("nTtsModeInt2", 0);
            editor.putInt("nTtsModeInt1", 0);
            editor.apply();
        }

        // Defaults to 5 when nothing is stored and is shown followed by a unit string.
        int trickle = prefs.getInt("nTrickleTimes", 5);
        trickleText.setText(String.valueOf(trickle) + " "
                + getResources().getString(R.string.cont_txt_16));

        boolean powOff = prefs.getBoolean("powOff", false);
        powerOffToggle.setChecked(powOff);

        ringtoneNameText.setText(getRingtoneTitle());

        boolean autoExecMode = prefs.getBoolean("autoExecMode", false);
        autoExecToggle.setChecked(autoExecMode);

        boolean cableOn = prefs.getBoolean("cableOn", false);
        cableToggle.setChecked(cableOn);

        boolean sndCnn = prefs.getBoolean("nSndCnn", false);
        sndCnnToggle.setChecked(sndCnn);

        boolean iearcnn = prefs.getBoolean("iearcnn", true);
        iearcnnToggle.setChecked(iearcnn);

        // Reads back the theme choice that the theme toggle passes to setBcc.
        themeToggle.setChecked(getBcc());

        //배터리 최적화해제 아이템
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The battery optimization row exists only from API 23 on, where its toggle is then
            // set from the real exemption state.
            findViewById(R.id.battery_opti_layout).setVisibility(View.VISIBLE);
            updateBatteryOptiStatus();
        } else {
            findViewById(R.id.battery_opti_layout).setVisibility(View.GONE);
        }

        // Value 0 shows a resource string, and values 2 to 78 show each language's own name. Value
        // 1 and any value outside that range leave the label as the layout set it. The
        // right-to-left names are wrapped in U+200F right-to-left marks so that they display in
        // the correct direction.
        int sLangRdo = prefs.getInt("sLangRdo", 0);
        TextView langString = findViewById(R.id.txtView2);

        if (sLangRdo == 0)
            langString.setText(getResources().getString(R.string.cont_txt_6));
        else if (sLangRdo == 2)
            langString.setText("English(US)");
        else if (sLangRdo == 3)
            langString.setText("한국어");
        else if (sLangRdo == 4)
            langString.setText("日本語");
        else if (sLangRdo == 5)
            langString.setText("Italiano");
        else if (sLangRdo == 6)
            langString.setText("Deutsch");
        else if (sLangRdo == 7)
            langString.setText("Français");
        else if (sLangRdo == 8)
            langString.setText("中文 (简体)");
        else if (sLangRdo == 9)
            langString.setText("中文 (繁體)");
        else if (sLangRdo == 10)
            langString.setText("Tiếng Việt");
        else if (sLangRdo == 11)
            langString.setText("ภาษาไทย");
        else if (sLangRdo == 12)
            langString.setText("Bahasa Indonesia");
        else if (sLangRdo == 13)
            langString.setText("Español");
        else if (sLangRdo == 14)
            langString.setText("Português (Brasil)");
        else if (sLangRdo == 15)
            langString.setText("Português (Portugal)");
        else if (sLangRdo == 16)
            langString.setText("ພາສາລາວ");
        else if (sLangRdo == 17)
            langString.setText("ភាសាខ្មែរ");
        else if (sLangRdo == 18)
            langString.setText("Af-Soomaali");
        else if (sLangRdo == 19)
            langString.setText("Afrikaans");
        else if (sLangRdo == 20)
            langString.setText("Azərbaycan dili");
        else if (sLangRdo == 21)
            langString.setText("Bahasa Melayu");
        else if (sLangRdo == 22)
            langString.setText("Basa Jawa");
        else if (sLangRdo == 23)
            langString.setText("Bosanski");
        else if (sLangRdo == 24)
            langString.setText("Català");
        else if (sLangRdo == 25)
            langString.setText("Čeština");
        else if (sLangRdo == 26)
            langString.setText("Dansk");
        else if (sLangRdo == 27)
            langString.setText("Eesti");
        else if (sLangRdo == 28)
            langString.setText("Euskara");
        else if (sLangRdo == 29)
            langString.setText("Frysk");
        else if (sLangRdo == 30)
            langString.setText("Gaeilge");
        else if (sLangRdo == 31)
            langString.setText("Galego");
        else if (sLangRdo == 32)
            langString.setText("Hausa");
        else if (sLangRdo == 33)
            langString.setText("Hrvatski");
        else if (sLangRdo == 34)
            langString.setText("Íslenska");
        else if (sLangRdo == 35)
            langString.setText("Kiswahili");
        else if (sLangRdo == 36)
            langString.setText("Kreyòl Ayisyen");
        else if (sLangRdo == 37)
            langString.setText("Latviešu");
        else if (sLangRdo == 38)
            langString.setText("Lietuvių");
        else if (sLangRdo == 39)
            langString.setText("Magyar");
        else if (sLangRdo == 40)
            langString.setText("Malagasy");
        else if (sLangRdo == 41)
            langString.setText("Malti");
        else if (sLangRdo == 42)
            langString.setText("Nederlands");
        else if (sLangRdo == 43)
            langString.setText("Norsk (bokmål)");
        else if (sLangRdo == 44)
            langString.setText("O'zbek");
        else if (sLangRdo == 45)
            langString.setText("Polski");
        else if (sLangRdo == 46)
            langString.setText("Română");
        else if (sLangRdo == 47)
            langString.setText("Shqip");
        else if (sLangRdo == 48)
            langString.setText("Slovenčina");
        else if (sLangRdo == 49)
            langString.setText("Slovenščina");
        else if (sLangRdo == 50)
            langString.setText("Suomi");
        else if (sLangRdo == 51)
            langString.setText("Svenska");
        else if (sLangRdo == 52)
            langString.setText("Türkçe");
        else if (sLangRdo == 53)
            langString.setText("Ελληνικά");
        else if (sLangRdo == 54)
            langString.setText("Беларуская");
        else if (sLangRdo == 55)
            langString.setText("Български");
        else if (sLangRdo == 56)
            langString.setText("кыргызча");
        else if (sLangRdo == 57)
            langString.setText("Қазақша");
        else if (sLangRdo == 58)
            langString.setText("Македонски");
        else if (sLangRdo == 59)
            langString.setText("Монгол");
        else if (sLangRdo == 60)
            langString.setText("Русский");
        else if (sLangRdo == 61)
            langString.setText("Српски");
        else if (sLangRdo == 62)
            langString.setText("Українська");
        else if (sLangRdo == 63)
            langString.setText("ქართული");
        else if (sLangRdo == 64)
            langString.setText("Հայերեն");
        else if (sLangRdo == 65)
            langString.setText("\u200fעברית\u200f");
        else if (sLangRdo == 66)
            langString.setText("\u200fاردو\u200f");
        else if (sLangRdo == 67)
            langString.setText("\u200fالعربية\u200f");
        else if (sLangRdo == 68)
            langString.setText("\u200fپښتو\u200f");
        else if (sLangRdo == 69)
            langString.setText("\u200fفارسی\u200f");
        else if (sLangRdo == 70)
            langString.setText("አማርኛ");
        else if (sLangRdo == 71)
            langString.setText("नेपाली");
        else if (sLangRdo == 72)
            langString.setText("मराठी");
        else if (sLangRdo == 73)
            langString.setText("हिन्दी");
        else if (sLangRdo == 74)
            langString.setText("বাংলা");
        else if (sLangRdo == 75)
            langString.setText("ગુજરાતી");
        else if (sLangRdo == 76)
            langString.setText("தமிழ்");
        else if (sLangRdo == 77)
            langString.setText("తెలుగు");
        else if (sLangRdo == 78)
            langString.setText("മലയാളം");
        else
            ;
    }

    /**
     * Opens this app's details settings and falls back to the general list of applications when
     * that screen cannot be opened.
     */
    public void btnAppDtlSetting(View v) {
        vibrateTap();

        try {
            Intent controlIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.parse("package:" + getPackageName()));
            startActivity(controlIntent);
        } catch (ActivityNotFoundException ex) {
            Intent controlIntent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
            startActivity(controlIntent);
        }
    }

    /**
     * Sets the toggle and its guide text from PowerManager's exemption state for this package. It
     * does nothing below API 23 or without a PowerManager.
     */
    public final void updateBatteryOptiStatus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PowerManager pm;
            pm = (PowerManager) this.getSystemService(POWER_SERVICE);

            if (pm != null) {
                if (pm.isIgnoringBatteryOptimizations(getPackageName())) {
                    batteryOptToggle.setChecked(true);
                    batteryGuideText.setText(getResources().getString(R.string.c_13));
                } else {
                    batteryOptToggle.setChecked(false);
                    batteryGuideText.setText(getResources().getString(R.string.c_12));
                }
            }
        }
    }

    /**
     * Stops whatever pattern or single vibration the preview started, including the repeating
     * patterns, which never stop on their own.
     */
    public void cancelVibration() {
        vibrator.cancel();
    }

    /**
     * Shows a title-less guide dialog and dismisses it automatically after delay milliseconds,
     * using a Timer instead of a button. Nothing is shown while the activity is finishing, and
     * exceptions are dropped.
     */
    public void showGuideDialog(String title, String content, int delay) {
        try {
            if (!isFinishing()) {

                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_guide);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                TextView txtContent = dialog.findViewById(R.id.txt_content);

                TextView txtTitle = dialog.findViewById(R.id.txtTitle);
                txtTitle.setText(title);
                txtContent.setText(content);

                dialog.show();

                Timer timerStartActivity = new Timer();
                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        timerStartActivity.cancel();
                        // The task runs on the timer's own thread after the delay, so it dismisses
                        // only if the activity is not finishing and the dialog is still showing.
                        if (!isFinishing()) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    }
                };

                // This is a one-shot timer; its task cancels it, so its thread ends.
                timerStartActivity.schedule(timerTask, delay);
            }
        } catch (Exception ex) {
        }
    }
}
