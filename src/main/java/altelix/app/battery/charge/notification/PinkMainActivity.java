package altelix.app.battery.charge.notification;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Parcelable;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.snackbar.Snackbar;

import app.alert.PinkMainCompletionListener;
import app.alert.PinkMainRunnable;
import app.alert.PinkMediaErrorListener;
import app.alert.PinkMediaReleaseListener;
import app.alert.VibratingThemedActivity;
import app.alert.device.Logger;
import app.alert.device.MusicPathStore;
import app.battery.tasks.FastChargingStarter;
import app.battery.tasks.PrefSaveTask;
import app.battery.tasks.VibrationPatterns;
import app.util.AppUtils;

import altelix.app.battery.charge.notification.common.ServiceAlarmReceiver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class PinkMainActivity extends VibratingThemedActivity  {

    public Uri alarmUri = null;
    public FrameLayout adContainer;
    public AdView adView;

    /**
     * Set to true once batteryReceiver is registered; registerBatteryReceiver uses it to
     * unregister before registering again, and onDestroy uses it to decide whether an unregister
     * is needed at all.
     */
    public boolean receiverRegistered = false;
    /**
     * The three stages of the fast charging panel; updateBatteryStatus gives the progress
     * background and a fade animation to one of them by level: fcLayout up to 90 %, fcfLayout
     * above 90 %, fctLayout at 100 % or a FULL status.
     */
    public LinearLayout fcLayout, fcfLayout, fctLayout;

    /**
     * Created in onCreate before initAds, which requests its no-title feature and sets its
     * content; onBackPressed fills in its review or flower section and shows it as the exit
     * dialog.
     */
    public Dialog bannerDialog ;
    /**
     * Built lazily by showRoundTypeDialog and only ever dismissed, never reset to null, so that
     * dialog is built and shown at most once per activity instance.
     */
    public Dialog roundTypeDialog = null;

    /**
     * Copied from chargeType on each battery update; it stays "" until the first broadcast is
     * handled, and toggleFastCharging treats "" the same as "Battery", that is, as not plugged in.
     */
    public String chargeSource = "";
    /**
     * Battery level mirrored by updateBatteryStatus; toggleFastCharging refuses to start above 99,
     * and the fast charging panel changes stage above 90 and above 99.
     */
    public int batteryPercent = 0;
    public AdView snackBarAdView;
    public FrameLayout snackBarAdContainer;

    /**
     * Cleared together by dismissCountdownDialog, which cancels the timer before dismissing the
     * dialog and nulls both, so a second dismissal finds nothing to do.
     */
    public Dialog countdownDialog =null ;
    public CountDownTimer countdownTimer = null;
    /**
     * Anchor view for both snackbars built here; bound to R.id.relLayout1 in onCreate, so no
     * snackbar can be made before that point.
     */
    public View rootView;
    /**
     * One of "AC", "USB", "WIRELESS" or "Battery", chosen from the plug type in
     * updateBatteryStatus; "Battery" covers a plug type of 0 or any other value.
     */
    public String chargeType = "";
    /**
     * Ten gauge segments: barButton1 stands for 0–9 %, barButton2 for 10–19 % and so on, with
     * barButton10 for 90 % and above; updateBatteryStatus fills, empties and blinks them.
     */
    public Button barButton1, barButton2, barButton3,barButton4,barButton5,barButton6,barButton7
            ,barButton8,barButton9,barButton10;
    public ScrollView scrollView;
    /**
     * contentText is repointed to the text view inside each new snackbar, so the song or ringtone
     * titles written later land in the snackbar that is on screen.
     */
    public TextView chargeTypeText, ratioText,contentText;
    /**
     * mediaPlayer plays the chosen song or built-in sound and ringtonePlayer the chosen ringtone;
     * stopAlarmPlayer and stopRingtonePlayer release and null them, and GyroscopeListener reads a
     * non-null value as a sound still in progress.
     */
    public MediaPlayer mediaPlayer = null;
    public MediaPlayer ringtonePlayer = null;

    /**
     * Current alert snackbar; each showChargeSnackbar or showPowerOffSnackbar dismisses the
     * previous one through dismissSnackbar before replacing this reference.
     */
    public Snackbar snackbar;

    /**
     * In-memory copy of the "bfcm" preference, loaded in onCreate and onNewIntent and written
     * together with it by startFastCharging and stopFastCharging; being static, it is shared by
     * every instance of this activity.
     */
    public static boolean fastChargingActive;
    public LinearLayout healthChargeLayout;
    public SharedPreferences prefs;
    /**
     * Set only by registerSensor when pick-up detection is on; stopAlerts and unregisterSensor
     * check sensorManager for null before unregistering, so they are harmless when no sensor was
     * registered.
     */
    public SensorManager sensorManager = null;
    public SensorEventListener sensorListener;
    public Vibrator vibrator;

    /**
     * Set in showChargeSnackbar just before the alert volume is applied: savedVolume keeps the
     * stream volume being replaced and restoreVolume writes it back. While audioManager is still
     * null, restoreVolume changes nothing.
     */
    public AudioManager audioManager = null;
    public int savedVolume = 0;
    /**
     * Used by startAlarmPlayback to look up the title of the ringtone stored under "ringToneUri"
     * for display.
     */
    public RingtoneManager ringtoneManager;
    public Ringtone ringtone;

    /**
     * Last values read from ACTION_BATTERY_CHANGED by updateBatteryStatus; handleChargeState
     * decides using these fields alone, so it has to run after they are filled in.
     */
    public int chargeStatus;
    public int plugType;
    public int batteryLevel;
    /**
     * Like contentText, repointed at each new snackbar's image; its background is a frame
     * animation while sound plays and a stop drawable or an icon otherwise.
     */
    public ImageView  motionImage;
    /**
     * Holds the Timer most recently created by showGuideDialog or showRoundTypeDialog; each call
     * replaces the reference, and onDestroy cancels the one stored last.
     */
    public Timer timer;
    /**
     * Receives battery changes and power disconnection to update the charging display.
     */
    public BroadcastReceiver batteryReceiver = new BroadcastReceiver() {

        // Keeps the latest intent delivered to this receiver.
        public Intent lastIntent;

        @Override
        public void onReceive(Context context, Intent intent) {
            lastIntent = intent;

            String action = lastIntent.getAction();
            if(lastIntent != null) {

                if(action != null) {
                    // Registering for the sticky ACTION_BATTERY_CHANGED broadcast delivers the
                    // current battery state right away, so the gauge is filled in soon after
                    // onCreate without waiting for a change.
                    if(action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                        updateBatteryStatus(lastIntent);
                    }
                    // On unplugging, the trickle countdown dialog is closed and every running
                    // alert is stopped, restoring the volume and clearing "isc".
                    if(action.equals(Intent.ACTION_POWER_DISCONNECTED))
                    {

                        dismissCountdownDialog(PinkMainActivity.this);
                        stopAlerts();

                        // A second stop 1.5 s later releases any song or ringtone player started
                        // after stopAlerts in that window; both stop methods do nothing once their
                        // player is null.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                stopAlarmPlayer();
                                stopRingtonePlayer();
                            }
                        }, 1500);
                        // Alert modes 0 (sound) and 2 (sound plus vibration) show the music
                        // animation, so only those switch to the stop drawable; mode 1 keeps its
                        // vibration icon.
                        if(prefs.getInt("nAlertMode", 0) == 0 || prefs.getInt("nAlertMode", 0) == 2)
                        {
                            stopMotionAnimation();
                        }
                    }
                }
            }

        }
    };

    /**
     * Decided in showChargeSnackbar from the quiet window and Do Not Disturb; playAlarmSound and
     * startAlarmPlayback play nothing while it is true, and showChargeSnackbar skips the vibration
     * too.
     */
    public static boolean silentMode;
    /**
     * temperature keeps the raw extra, which btnAppDtlSetting divides by 10 to get °C; voltage is
     * turned from millivolts into volts in updateBatteryStatus. A missing extra gives -1, which
     * for voltage becomes -0.001.
     */
    public double temperature,voltage;
    public int health;
    public String technology;


    /**
     * Plays the power-off sound: stops the song player and, unless silentMode is set, shows the
     * title of the ringtone stored under "pfrt" and starts the music animation. With no "pfrt" the
     * packaged raw sound plays through mediaPlayer; otherwise that URI plays once through
     * ringtonePlayer on the ring stream, and only when the ring volume is above zero. A failed
     * title lookup leaves an empty title and playback failures are only printed.
     */
    public static void playAlarmSound(final PinkMainActivity activity) {

        activity.stopAlarmPlayer();

        if(!silentMode)
        {
            // Any failure while parsing the URI or reading the ringtone title leaves songTitle
            // empty rather than aborting playback.
            String songTitle = "";
            try {
                Uri ringtoneUri = Uri.parse(activity.getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE).getString("pfrt", ""));
                new RingtoneManager(activity);
                songTitle = RingtoneManager.getRingtone(activity, ringtoneUri).getTitle(activity);
            } catch (Exception e) {}

            activity.contentText.setText(songTitle);
            activity.motionImage.setBackgroundResource(R.drawable.music_motion_list);
            AnimationDrawable frameAnimation = (AnimationDrawable) activity.motionImage.getBackground();
            frameAnimation.start();
            // An empty "pfrt" selects the packaged sound; the key is read through activity.prefs,
            // which onCreate points at the same "PNK_PREF" file read just above.
            if(AppUtils.instance.isEmpty(activity.prefs.getString("pfrt","")))
            {
                activity.mediaPlayer = MediaPlayer.create(activity, R.raw.frog_hongnanpa);
                if(activity.mediaPlayer!=null)
                {
                    activity.mediaPlayer.start();
                }

                // MediaPlayer.create returns null when the resource cannot be played, so the
                // listeners are attached only to a real player.
                if (activity.mediaPlayer != null) {
                    activity.mediaPlayer.setOnCompletionListener(new PinkMediaReleaseListener(activity));
                    activity.mediaPlayer.setOnErrorListener(new PinkMediaErrorListener(activity));
                }
            }
            else
            {
                try{

                    // Any earlier ringtone player is released before a new one is made, so two
                    // ringtone players never play at once.
                    activity.stopRingtonePlayer();
                    Uri ringtoneUri = Uri.parse(activity.prefs.getString("pfrt",""));

                    activity.ringtonePlayer = new MediaPlayer();
                    activity.ringtonePlayer.setDataSource(activity, ringtoneUri);
                    AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
                    // With the ring stream at volume 0 the player is created but never prepared or
                    // started, so no sound plays; the completion listener is still attached.
                    if (audioManager != null && audioManager.getStreamVolume(AudioManager.STREAM_RING) != 0) {
                        activity.ringtonePlayer.setAudioStreamType(AudioManager.STREAM_RING);
                        activity.ringtonePlayer.setLooping(false);
                        activity.ringtonePlayer.prepare();
                        activity.ringtonePlayer.start();
                    }
                    activity.ringtonePlayer.setOnCompletionListener(new PinkMainCompletionListener(activity));

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

            }
        }
    }


    public final void showSongTitle() {

        String songTitle = getResources().getString(R.string.content_txt_50);
        SharedPreferences songPrefs = getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE);
        try{
            String path = songPrefs.getString("alarmSongPath","");

            String musicURI = "content://media"+path;
            boolean songExists = MusicPathStore.uriExists(this.getApplicationContext(), Uri.parse(musicURI));
            if(songExists)
            {
                songTitle = songPrefs.getString("asn","");
            }
        }
        catch (Exception e){}

        contentText.setText(songTitle);
        this.motionImage.setBackgroundResource(R.drawable.music_motion_list);
        AnimationDrawable frameAnimation = (AnimationDrawable) this.motionImage.getBackground();
        frameAnimation.start();

    }




    /**
     * Builds the charge-complete snackbar and starts the alert. The order matters: the old
     * snackbar is dismissed first, motionImage and contentText are repointed at the new view
     * before any playback writes to them, silentMode is settled before the volume and playback
     * steps read it, and the view is added and shown last.
     */
    public final void showChargeSnackbar() {

        // On Android 10 and later any posted notifications are cleared here; on 9 and below a
        // notification is posted further down instead when "nNotificationMode" is on.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.cancelAll();
            }
        }
        // dismissSnackbar also runs stopAlerts, so sound, vibration and raised volume from an
        // earlier alert end here and "isc" is cleared again before the new alert starts.
        dismissSnackbar();
        snackbar = Snackbar.make(this.rootView, "", Snackbar.LENGTH_INDEFINITE);
        // Padding is removed so the custom layout, added at index 0 below, fills the snackbar's
        // own view.
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        layout.setPadding(0, 0, 0, 0);
        View snack = getLayoutInflater().inflate(R.layout.custom_snackbar, null);



        LinearLayout snackContentLayout = snack.findViewById(R.id.linearLayout4);
        // From here on the shared motionImage and contentText fields refer to views inside this
        // snackbar, not to the main layout.
        motionImage = snack.findViewById(R.id.motion_img_view);
        contentText = snack.findViewById(R.id.musicTxt);

        this.snackBarAdContainer = snack.findViewById(R.id.ad_view_container_snack_bar);

        // The Mobile Ads SDK is initialised before the banner is requested; the completion
        // callback is not used.
        MobileAds.initialize(this.getApplicationContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // Posted so the ad loads after this method has added and shown the snackbar view;
        // computeAdSize falls back to the screen width if the container still reports zero width.
        this.snackBarAdContainer.post(new Runnable() {
            @Override
            public void run() {

                loadSnackbarBannerAd();
            }
        });


        TextView completeTime = snack.findViewById(R.id.complete_time);

        try{
            // Formats the completion time on a 12-hour clock with the locale's AM/PM marker, for
            // example 14:05 shows as 02:05 PM in English; a failure leaves the label empty.
            SimpleDateFormat sdfNow = new SimpleDateFormat("hh:mm a");

            Date currentTime = new Date();
            String strCurrentTime = sdfNow.format(currentTime);
            completeTime.setText(strCurrentTime);
        }
        catch (Exception e){
            completeTime.setText("");
        }
        snackContentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSnackbar();

            }
        });

        // The quiet window is read as "HH:mm" strings with defaults 23:00 and 08:00 and compared
        // in minutes since midnight.
        SharedPreferences silentPrefs = getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE);
        boolean silentModeOn = silentPrefs.getBoolean("nSilentMode", false);

        if (silentModeOn) {
            Calendar calendar = Calendar.getInstance();
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);

            String sTime = silentPrefs.getString("nStartTime","23:00");
            String eTime = silentPrefs.getString("nEndTime","08:00");
            String[] sTimes = sTime.split(":");
            String[] eTimes = eTime.split(":");

            // For example with the defaults, startTime is 1380 and endTime 480; at 01:30 nowTime
            // is 90, which is at most 480, so the alert is silent, while at 12:00 nowTime is 720
            // and falls outside.
            int nowTime = hour*60 + minute;
            int startTime = Integer.parseInt(sTimes[0])*60+Integer.parseInt(sTimes[1]);
            int endTime = Integer.parseInt(eTimes[0])*60+Integer.parseInt(eTimes[1]);

            if(startTime > endTime) { // silent period spans midnight, e.g. 23:00 ~ 08:00
                if ((startTime <= nowTime && nowTime <= 1440)
                        || nowTime <= endTime) {
                    silentMode = true;
                } else {
                    silentMode = false;
                }
            }
            else if(startTime < endTime)
            {
                // A same-day window such as 13:00–15:00 (780 to 900) is silent at 14:00 (840);
                // when start equals end the window is treated as empty.
                if(startTime <= nowTime && nowTime <= endTime)
                    silentMode = true;
                else
                    silentMode = false;
            }
            else
                silentMode = false;
        } else {
            silentMode = false;
        }

        // Do Not Disturb also counts as silent
        try
        {
            // Reads the global "zen_mode" value: 0 means Do Not Disturb is off and any positive
            // value makes the alert silent; if the setting is missing, the quiet-window result
            // stands.
            int zenMode = Settings.Global.getInt(getContentResolver(), "zen_mode");

            switch (zenMode)
            {
                case 0:
                    Log.e("TAG", "DnD : OFF");
                    break;
                case 2:
                    Log.e("TAG", "DnD : ON - Total Silence");
                    break;
                case 3:
                    Log.e("TAG", "DnD : ON - Alarms Only");
                    break;
                case 1:
                    Log.e("TAG", "DnD : ON - Priority Only");
                    break;
                default:
                    Log.e("TAG", String.format(Locale.getDefault(), "DnD : Some other value in the future? Or obscure mfctr implementation? [%d]", zenMode));
                    break;
            }
            if(zenMode > 0)
            {
                silentMode = true;
            }
        } catch (Settings.SettingNotFoundException e) {

        }


        // The alert volume is applied only when sound will play; savedVolume remembers the
        // previous level for restoreVolume.
        if(!silentMode){

            try {
                audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                SharedPreferences volumePrefs = getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE);
                // "nVolume" (default 5) is an absolute stream volume index, not a percentage: on a
                // music stream with 15 steps, 5 is about a third of the range.
                int alertVolumes = volumePrefs.getInt("nVolume",5);

                boolean isRingTone = volumePrefs.getBoolean("isRingTone", false);

                if(!isRingTone)
                {
                    // The stream raised matches the playback source, music for songs and the
                    // built-in sound and ring for ringtones, and restoreVolume picks the stream
                    // from the same "isRingTone" flag so it restores the one changed here.
                    savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, alertVolumes, AudioManager.FLAG_PLAY_SOUND);
                }
                else
                {
                    savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
                    audioManager.setStreamVolume(AudioManager.STREAM_RING, alertVolumes, AudioManager.FLAG_PLAY_SOUND);
                }
            } catch (Exception e) {
                // Any failure while changing the volume leads to requestDndAccess, which either
                // opens the Do Not Disturb access settings or switches the ringer to silent.
                requestDndAccess();
            }

        }
        // On Android 9 and below the completion notification is posted alongside the snackbar when
        // "nNotificationMode" is on and the activity is not finishing.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            if(prefs.getBoolean("nNotificationMode", false))
            {
                if (!isFinishing())
                    AppUtils.instance.notifyChargeComplete(this.getApplicationContext());
            }
        }

        // "nAlertMode" selects the alert: 0 sound, 1 vibration, and any other value sound plus
        // vibration; "nPickupMode" adds the gyroscope so lifting the phone ends the sound.
        int nAlertMode = prefs.getInt("nAlertMode", 0);
        boolean pickup = prefs.getBoolean("nPickupMode", false);

        if(nAlertMode == 0) // sound
        {
            if(pickup)
            {
                registerSensor();
            }
            startAlarmPlayback();

        }
        else if(nAlertMode == 1) // vibration
        {
            // The patterns are passed with repeat index 0, so they loop until cancelVibration;
            // value 3 is a single 7-second buzz and values outside 0–4 do not vibrate. In silent
            // mode the vibration is skipped but the icon and text below still show.
            if (!silentMode)
            {
                int nVibrateVal = prefs.getInt("nVibrateVal",0);

                switch (nVibrateVal)
                {
                    case 0:
                        vibrator.vibrate(VibrationPatterns.offsetTimes, 0);
                        break;
                    case 1:
                        vibrator.vibrate(VibrationPatterns.durationTimes, 0);
                        break;
                    case 2:
                        vibrator.vibrate(VibrationPatterns.longPattern(), 0);
                        break;
                    case 3:
                        vibrator.vibrate(7000);
                        break;
                    case 4:
                        vibrator.vibrate(VibrationPatterns.shortPattern(), 0);
                        break;

                }

            }

            // Vibration mode has no music to show, so the snackbar's image and text are replaced
            // with a vibration icon and message.
            motionImage.setBackgroundResource(R.drawable.baseline_vibration_white_24);
            contentText.setText(this.getResources().getString(R.string.content_txt_59));
        }
        else // sound + vibration
        {
            if (pickup)
            {
                registerSensor();
            }

            // startAlarmPlayback runs before vibration starts; it honours silentMode on its own,
            // showing the notifications-off icon instead of playing.
            startAlarmPlayback();
            if(!silentMode)
            {
                int nVibrateVal = prefs.getInt("nVibrateVal",0);

                switch (nVibrateVal)
                {
                    case 0:
                        vibrator.vibrate(VibrationPatterns.offsetTimes, 0);
                        break;
                    case 1:
                        vibrator.vibrate(VibrationPatterns.durationTimes, 0);
                        break;
                    case 2:
                        vibrator.vibrate(VibrationPatterns.longPattern(), 0);
                        break;
                    case 3:
                        vibrator.vibrate(7000);
                        break;
                    case 4:
                        vibrator.vibrate(VibrationPatterns.shortPattern(), 0);
                        break;

                }
            }
        }

        // The custom view is inserted and the snackbar shown only after playback has started, with
        // motionImage and contentText already filled in.
        layout.addView(snack, 0);
        snackbar.show();

    }


    /**
     * Shows the power-off snackbar and, after 1600 ms, plays the sound through playAlarmSound.
     * motionImage and contentText are repointed at this layout first, so the delayed playback
     * writes its title and animation here; the close button and the bottom area both dismiss it,
     * which also stops the sound.
     */
    public final void showPowerOffSnackbar() {

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.cancelAll();
            }
        }
        dismissSnackbar();
        snackbar = Snackbar.make(this.rootView, "", Snackbar.LENGTH_INDEFINITE);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        layout.setPadding(0, 0, 0, 0);
        View snack = getLayoutInflater().inflate(R.layout.activity_pink_power_off, null);

        LinearLayout bottomLayout = snack.findViewById(R.id.bottomLayout);

        // These rebinds must come before the delayed playAlarmSound, which writes into motionImage
        // and contentText.
        motionImage = snack.findViewById(R.id.imgMotionPo);
        contentText = snack.findViewById(R.id.txtContentPo);


        View closeButton = snack.findViewById(R.id.btnClosePo);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSnackbar();
            }
        });
        bottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSnackbar();
            }
        });

        // The 1600 ms delay is longer than the 1500 ms delayed stop that the receiver and
        // onDestroy post, so a stop posted shortly before this does not cut the new sound.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                playAlarmSound(PinkMainActivity.this);
            }
        }, 1600);

        layout.addView(snack, 0);
        snackbar.show();

    }


    /**
     * Request 1004 returns a picked song path in the "path" extra, which is stored through
     * MusicPathStore and confirmed with a dialog unless the activity is finishing; request 777
     * with RESULT_OK only shows the picked ringtone URI in a toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == 1004 && data != null)
        {
            String path =	data.getStringExtra("path");
            MusicPathStore.writeMusicPath(path);
            if (!isFinishing())
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(PinkMainActivity.this);
                builder.setIcon(R.mipmap.ic_launcher);
                builder.setTitle(R.string.info_info_text);
                builder.setMessage(R.string.info_song_complete_text);
                builder.setPositiveButton(R.string.info_ok_text, null);
                builder.create().show();
            }
        }
        if (resultCode == Activity.RESULT_OK && requestCode == 777) {
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

            if (uri != null) {
                Toast.makeText(this, "ringtone=" + uri.toString(), Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Closes the main screen after the tap vibration.
     */
    public void onBtn1Clicked(View view) {
        vibrateTap();
        finish();
    }

    /**
     * Opens the song picker once storage permission allows it: below Android 6 no runtime
     * permission is needed, on 10 and later only READ_EXTERNAL_STORAGE is checked, and from 6 to 9
     * both read and write must be granted. Otherwise showStoragePermissionDialog explains the need
     * and requests them, and its request codes 1008 and 1004 return to onRequestPermissionsResult.
     */
    public void onBtnSetMp3clickked(View view) {
        vibrateTap();
        int apiLevel = Build.VERSION.SDK_INT;
        if(apiLevel < Build.VERSION_CODES.M)
        {
            openMusicPicker();
        }
        else
        {
            try
            {
                if (apiLevel > Build.VERSION_CODES.P)
                {
                    if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                    {
                        openMusicPicker();
                        return;
                    }
                }
                else if (apiLevel < Build.VERSION_CODES.M)
                {
                    return;
                }
                else
                {
                    if( ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                    {
                        openMusicPicker();
                        return;
                    }
                }

                // Reached only when the needed permissions are not all granted.
                showStoragePermissionDialog();

            }
            catch (ActivityNotFoundException e)
            {
                // An ActivityNotFoundException while checking falls back to opening the picker
                // directly.
                openMusicPicker();
            }
        }

    }

    /**
     * Binds the views, loads preferences, starts ads, checks notification permission, then routes
     * the launching intent's "action" extra; with no action it makes sure BatteryManageService
     * runs. The battery receiver is registered near the end, after prefs and every view it touches
     * are bound, and the history database is prepared last with any failure ignored.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);

        fcLayout =findViewById(R.id.fcLayout);
        fcfLayout =findViewById(R.id.fcfLayout);
        fctLayout =findViewById(R.id.fctLayout);
        RelativeLayout mainLayout = findViewById(R.id.mainLayout);


        healthChargeLayout = findViewById(R.id.healthChargeLayout);
        rootView = findViewById(R.id.relLayout1);
        ratioText = findViewById(R.id.ratioTxt2);
        barButton1 = findViewById(R.id.bar1);
        barButton2 = findViewById(R.id.bar2);
        barButton3 = findViewById(R.id.bar3);
        barButton4 = findViewById(R.id.bar4);
        barButton5 = findViewById(R.id.bar5);
        barButton6 = findViewById(R.id.bar6);
        barButton7 = findViewById(R.id.bar7);
        barButton8 = findViewById(R.id.bar8);
        barButton9 = findViewById(R.id.bar9);
        barButton10 = findViewById(R.id.bar10);

        chargeTypeText = findViewById(R.id.cTypeTxtView);
        scrollView =findViewById(R.id.scroll_main);

        // bannerDialog must exist before initAds, which requests its window feature and sets its
        // content.
        bannerDialog = new Dialog(this);

        // Scrolls the main content to its bottom as the screen opens.
        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
        prefs = getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE);

        // Restores fast charging mode from "bfcm" so the button icon and stage panel below match
        // the stored state.
        fastChargingActive = prefs.getBoolean("bfcm",false);

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // initAds also locates adContainer and posts the main banner load, so it runs after
        // setContentView.
        initAds();
        // From Android 9, if the app's notifications are turned off, a confirm dialog offers to
        // open the app's notification settings.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
            Context context = this.getApplicationContext();
            boolean notificationsEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled();

            if( !notificationsEnabled )
            {
                try {
                    if (!isFinishing()) {
                        final Dialog confirmDialog = new Dialog(this);
                        confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        confirmDialog.setContentView(R.layout.dialog_confirm);
                        confirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                        ((TextView) confirmDialog.findViewById(R.id.txtContent)).setText(getResources().getString(R.string.cont_45));

                        Button button = confirmDialog.findViewById(R.id.buttonConfirm);
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (v.getId() == R.id.buttonConfirm) {
                                    if (!isFinishing()) {
                                        if (confirmDialog != null && confirmDialog.isShowing()) {
                                            confirmDialog.dismiss();
                                            // On Android 8 and later EXTRA_APP_PACKAGE alone tells
                                            // the settings page which app to show.
                                            Intent intent = new Intent();
                                            int apiLevel = Build.VERSION.SDK_INT;
                                            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);

                                            if (apiLevel >= Build.VERSION_CODES.O) {
                                                intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());

                                            } else {
                                                intent.putExtra("app_package", getPackageName());
                                                intent.putExtra("app_uid", getApplicationInfo().uid);
                                            }
                                            startActivity(intent);
                                        }
                                    }
                                }
                            }
                        });
                        // The dialog is shown only if the activity is still alive and it is not
                        // already on screen.
                        if (!isFinishing() && !confirmDialog.isShowing())
                            confirmDialog.show();
                    }
                }
                catch (Exception e)
                {

                }
            }
        }

        // Handles push-notification actions first; they read the same launching intent as the
        // routing below.
        if(!isFinishing())
        {
            handleFcmIntent();
        }
        Intent startIntent = this.getIntent();
        String action = startIntent.getStringExtra("action");


        // With an "action" extra the activity was started by an alert; without one it is a normal
        // launch.
        if(action != null) {
            // On Android 10 and later the notification that launched the activity is cancelled by
            // its "NOTIFICATION_ID", then every other one as well.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                NotificationManager notificationManager  = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                notificationManager.cancel(startIntent.getIntExtra("NOTIFICATION_ID", 0));
                notificationManager.cancelAll();
            }
            // "fulled" comes from launchChargeComplete and "TRICKLE_FULL" from the fast-mode path
            // of handleChargeState.
            if(action.equals("fulled")||action.equals("TRICKLE_FULL")) {

                SharedPreferences alertPrefs = getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE);
                // wired headset connected
                if(alertPrefs.getBoolean("nHeadSetPlug", false)
                        && alertPrefs.getBoolean("iearcnn", true))
                {
                    // With a wired headset plugged in and "iearcnn" on (default true), a
                    // notification replaces the snackbar, "nIsAlarm" is set directly so
                    // handleChargeState returns early on later broadcasts, and the activity
                    // closes.
                    AppUtils.instance.notifyChargeComplete(this);
                    SharedPreferences.Editor editor1 = alertPrefs.edit();
                    editor1.putBoolean("nIsAlarm", true);
                    editor1.apply();
                    finish();
                }
                else
                {
                    // The snackbar starts only while "isc" is false; it is set with commit, which
                    // writes synchronously, right before showChargeSnackbar runs.
                    if (!alertPrefs.getBoolean("isc", false))
                    {
                        SharedPreferences.Editor editor = getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE).edit();
                        editor.putBoolean("isc", true);
                        editor.commit();

                        showChargeSnackbar();
                    }
                    // A trickle-full completion also ends fast charging mode, resetting the stage
                    // panel and stopping the countdown service.
                    if(action.equals("TRICKLE_FULL"))
                    {
                        if(fastChargingActive)
                        {
                            stopFastCharging();
                        }

                    }
                }
            }
            else if(action.equals("dangerAlert")) {
                handleDangerAlert(startIntent);
            }
            else if(action.equals("fastMode")){
                stopFastCharging();
            }
            else if(action.equals("poweroff")){
                showPowerOffSnackbar();
            }
            else if(action.equals("tts")) {
                launchStatusActivity(startIntent,action);
            }

        }
        else{

            // A normal launch makes sure the battery monitoring service is running; from Android 8
            // it has to be started as a foreground service.
            try{

                Intent serviceIntent = new Intent(PinkMainActivity.this, BatteryManageService.class);
                if(!isBatteryServiceRunning()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(serviceIntent);
                    } else {
                        startService(serviceIntent);
                    }
                }
            }
            catch (Exception e){}

            try {
                final Handler handler = new Handler();
                // PinkMainRunnable is posted to run once, 60 seconds later, on this thread's
                // Handler; a failure to post is ignored.
                handler.postDelayed(new PinkMainRunnable(this), 60000);
            }
            catch (Exception e)
            {
            }
        }
        // When fast charging mode was left on, the start button shows the stop icon and the stage
        // panel is visible from the first frame.
        if(fastChargingActive) {
            final ImageView button = findViewById(R.id.start_btn);
            if(button != null)
                button.setBackground(getResources().getDrawable(R.drawable.baseline_stop_white_48));

           healthChargeLayout.setVisibility(View.VISIBLE);
        }

        // Registering also delivers the current battery state, which fills the gauge and may
        // trigger handleChargeState.
        registerBatteryReceiver();
        try
        {
            // initDatabase already swallows its own failures; this catch covers anything else that
            // escapes it.
            initDatabase();
        } catch(Exception e){
        }
    }

    /**
     * Sets an exact wake-up alarm 30 minutes (1,800,000 ms) from now that broadcasts to
     * ServiceAlarmReceiver.
     */
    public static void scheduleAlarm(final PinkMainActivity activity) {
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(activity, ServiceAlarmReceiver.class);

        // Request code 2010 with an equal intent yields the same PendingIntent, so calling this
        // again moves the single pending alarm instead of adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, 2010 /* Request code */, intent, 0);
        long firstMillis = System.currentTimeMillis();
        if (alarmManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // From Android 6 the allow-while-idle variant lets the alarm fire even while the
                // device is dozing.
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, firstMillis + 1800000, pendingIntent);
            }
            else {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, firstMillis + 1800000, pendingIntent);
            }
        }
    }


    /**
     * Stops and releases the song player, then nulls the field, so repeated calls and the delayed
     * stops posted elsewhere do nothing once it is gone.
     */
    public final void stopAlarmPlayer()
    {
        if (mediaPlayer!= null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Same pattern as stopAlarmPlayer for the ringtone player.
     */
    public final void stopRingtonePlayer()
    {
        if (ringtonePlayer != null) {

            ringtonePlayer.stop();
            ringtonePlayer.release();
            ringtonePlayer = null;
        }
    }

    /**
     * Closes the trickle countdown dialog and cancels its timer; skipped when the activity is
     * finishing or the dialog is not showing.
     */
    public static void dismissCountdownDialog(final PinkMainActivity activity)
    {
        if(!activity.isFinishing())
        {
            // The timer is cancelled before the dialog is dismissed, and both references are then
            // cleared.
            if(activity.countdownDialog != null && activity.countdownDialog.isShowing())
            {
                if(activity.countdownTimer != null)
                {activity.countdownTimer.cancel();}
                activity.countdownDialog.dismiss();
                activity.countdownTimer = null;
                activity.countdownDialog = null;
            }
        }
    }

    /**
     * Releases the ad views, unregisters the battery receiver, cancels the latest Timer, closes
     * the round-type dialog and stops every alert before the framework teardown in
     * super.onDestroy.
     */
    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        if (snackBarAdView != null) {
            snackBarAdView.destroy();
        }

        // unregisterReceiver throws for a receiver that is not registered, so the flag guards it.
        if(this.receiverRegistered)
        {
            unregisterReceiver(batteryReceiver);
        }

        // stopAlerts below already stops both players; this delayed pass releases any player
        // started within the next 1.5 s.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                stopAlarmPlayer();
                stopRingtonePlayer();
            }
        }, 1500);
        // timer holds only the most recent Timer, so earlier ones created by the dialogs are not
        // cancelled here.
        try {
            if(timer != null)
            {
                timer.cancel();
                timer = null;
            }

        }
        catch (Exception e){}

        dismissRoundTypeDialog();

        // stopAlerts also restores the volume and clears "isc", so a screen closed mid-alert does
        // not leave the stream raised.
        stopAlerts();


        super.onDestroy();
    }

    /**
     * Receives the relaunches that launchChargeComplete and handleChargeState send with CLEAR_TOP
     * and SINGLE_TOP while this activity is on top, and routes "action" as onCreate does. It
     * reloads "bfcm" first so the TRICKLE_FULL check uses the stored value; "fastMode" here also
     * closes the round-type dialog, and any exception is swallowed.
     */
    @Override
    public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        try {

            String action = intent.getStringExtra("action");

            SharedPreferences prefs = getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE);
            fastChargingActive = prefs.getBoolean("bfcm",false);

            Log.e("TAG", "###### [PinkMainActivity][onNewIntent] action = " + action);

            if(action != null){

                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    NotificationManager notificationManager  = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    notificationManager.cancel(intent.getIntExtra("NOTIFICATION_ID", 0));
                    notificationManager.cancelAll();
                }
                if(action.equals("fulled")||action.equals("TRICKLE_FULL")) {

                    SharedPreferences alertPrefs = getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE);
                    // wired headset connected
                    if(alertPrefs.getBoolean("nHeadSetPlug", false)
                            && alertPrefs.getBoolean("iearcnn", true))
                    {
                        // Same headset path as in onCreate, but returning keeps the activity from
                        // reaching the snackbar code below.
                        AppUtils.instance.notifyChargeComplete(this);
                        SharedPreferences.Editor editor1 = alertPrefs.edit();
                        editor1.putBoolean("nIsAlarm", true);
                        editor1.apply();
                        finish();
                        return;
                    }

                    // As in onCreate, "isc" is written with commit before the snackbar starts the
                    // alert.
                    if (!alertPrefs.getBoolean("isc", false))
                    {
                        SharedPreferences.Editor editor = getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE).edit();
                        editor.putBoolean("isc", true);
                        editor.commit();

                        showChargeSnackbar();
                    }

                    if(action.equals("TRICKLE_FULL"))
                    {
                        if(fastChargingActive)
                        {
                            stopFastCharging();
                        }

                    }
                }
                else if(action.equals("dangerAlert")) {
                    handleDangerAlert(intent);
                }
                else if(action.equals("poweroff")){
                    showPowerOffSnackbar();
                }
                else if(action.equals("fastMode")){
                    // Closing the round-type dialog keeps its full-charge notice from staying up
                    // once fast charging mode has been turned off.
                    stopFastCharging();
                    dismissRoundTypeDialog();
                }
                else if(action.equals("tts")) {
                    launchStatusActivity(intent,action);
                }
            }
        }

        catch (Exception e)
        {}

    }

    /**
     * Request 1024 concerns fast charging, 1008 the read-only storage request from Android 10 on,
     * and 1004 the read-and-write request on Android 6 to 9; other codes go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if(requestCode == -1)
        {
            return;
        }

        // A granted 1024 request starts fast charging; a denial only shows a toast.
        if(requestCode == 1024)
        {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
                startFastCharging();
            } else {
                Toast.makeText(this, R.string.info_auth_text, Toast.LENGTH_LONG).show();
            }
            return;
        }
        else if(requestCode == 1008)
        {
            // A denied 1008 request shows the guide dialog for 7 seconds instead of the picker.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openMusicPicker();
            } else {
                showGuideDialog(getResources().getString(R.string.info_info_text),  getResources().getString(R.string.info_auth_text), 7000);
            }
            return;
        }
        else if(requestCode != 1004)
        {
            // Unknown request codes are handed to the superclass and nothing else happens.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // Request 1004 asks for read and write together, so both results must be granted.
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED)
        {
            openMusicPicker();
        }
        else
        {
            // On Android 10 and later only the read permission decides; from 6 to 9 the write
            // permission is checked instead.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P )
            {
                // When the permission is denied, shouldShowRequestPermissionRationale separates a
                // plain denial (true: show the guide) from one the system will no longer ask about
                // (false: offer the app settings through showPermissionDialog).
                boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE);
                int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
                if (permission == PackageManager.PERMISSION_DENIED && showRationale) {

                    showGuideDialog(getResources().getString(R.string.info_info_text), getResources().getString(R.string.info_auth_text), 7000);
                    return;
                }
                else if (permission == PackageManager.PERMISSION_DENIED)
                {
                    showPermissionDialog();
                    return;
                }
                else{
                    if( permission != PackageManager.PERMISSION_GRANTED)
                    {
                        return;
                    }
                }
            }
            else {
                boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

                if (permission == PackageManager.PERMISSION_DENIED && showRationale)
                {
                    showGuideDialog(getResources().getString(R.string.info_info_text), getResources().getString(R.string.info_auth_text), 7000);
                    return;
                }
                else if (permission == PackageManager.PERMISSION_DENIED) {
                    showPermissionDialog();
                    return;
                }
                else
                {
                    if( permission != PackageManager.PERMISSION_GRANTED)
                    {
                        return;
                    }
                }
            }
            // Reached when the permission turns out to be granted after all, so the picker opens.
            openMusicPicker();
        }
    }

    /**
     * Turns fast charging mode on or off. Starting needs a plugged-in charger, a level of 99 % or
     * less and, from Android 6, permission to write system settings; without it the settings
     * dialog asks for that permission. When the mode is already on, it is stopped.
     */
    public void toggleFastCharging() {

            // "Battery" means unplugged and "" means no battery broadcast has been handled yet;
            // both get the plug-in notice.
            if(this.chargeSource.equals("Battery") || chargeSource.equals(""))
            {
                showBatteryNotice();
                return;
            }

            if(!fastChargingActive) {
                // At 100 % there is nothing left to charge, so an info notice is shown instead.
                if(batteryPercent > 99) {
                    showInfoNotice();
                    return;
                }

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    startFastCharging();
                    return;
                }

                // Settings.System.canWrite reports whether the user has allowed this app to modify
                // system settings.
                if (Settings.System.canWrite(this)) {
                    startFastCharging();
                    return;
                }
                else {
                    showSettingsDialog(getResources().getString(R.string.content_txt_42));
                    return;
                }
            }

            stopFastCharging();
        }

    /**
     * Stops everything an alert may have started, in this order: both players, the "isc" flag,
     * vibration, the raised volume and the gyroscope listener. Each step copes with having nothing
     * to stop, so it is called from dismissal, disconnection, pick-up and onDestroy.
     */
    public final void stopAlerts() {
        stopAlarmPlayer();
        stopRingtonePlayer();
        resetCompletionFlag();
        cancelVibration();

        restoreVolume();

        // sensorManager is set only when pick-up detection was registered.
        if(sensorManager != null)
            sensorManager.unregisterListener(sensorListener);
    }
    /**
     * Opens the app's store page for this package, using the fixed package ID when getPackageName
     * returns null; a failure shows a toast.
     */
    public final void openStorePage() {
        try
        {
            String packageName = getPackageName();
            if(packageName != null)
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            else
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=altelix.app.battery.charge.notification")));
        } catch (Exception e) {
            Toast.makeText(this, getResources().getString(R.string.cont_24), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Decides from the current battery state whether the charge-complete alarm should fire,
     * the trickle countdown should start, or the stored alarm flag should be reset.
     */
    public final void handleChargeState(SharedPreferences chargePrefs) {

        // "nBatteryLevel" is the target charge level; the default 100 means the alert waits for a
        // full battery.
        int savedLevel = chargePrefs.getInt("nBatteryLevel",100);
        // "nIsAlarm" set means completion has already been handled for this charge, so nothing
        // fires again until it is cleared.
        boolean isAlarm = chargePrefs.getBoolean("nIsAlarm",false);

        // Plug types other than AC, USB or wireless count as unplugged.
        boolean plugged = this.plugType == BatteryManager.BATTERY_PLUGGED_AC
                || this.plugType == BatteryManager.BATTERY_PLUGGED_USB
                || this.plugType == BatteryManager.BATTERY_PLUGGED_WIRELESS;

        // Unplugged and not charging: a handled completion is cleared once the battery is
        // discharging or not charging, ready for the next charge.
        if(!plugged && this.chargeStatus != BatteryManager.BATTERY_STATUS_CHARGING)
        {
            // not charging: clear a pending alarm flag
            if((this.chargeStatus == BatteryManager.BATTERY_STATUS_DISCHARGING
                    || this.chargeStatus == BatteryManager.BATTERY_STATUS_NOT_CHARGING) && isAlarm)
            {
                new PrefSaveTask(this, "nIsAlarm").execute("0");
            }
            return;
        }

        // After completion has been handled, the flag is cleared once the level moves off the
        // target while charging below 100; for example with target 80, a level of 81 clears it and
        // a later return to exactly 80 can fire again.
        if(isAlarm)
        {
            if(this.chargeStatus == BatteryManager.BATTERY_STATUS_CHARGING
                    && this.batteryLevel != savedLevel && this.batteryLevel < 100)
            {
                new PrefSaveTask(this, "nIsAlarm").execute("0");
            }
            return;
        }

        if(chargePrefs.getBoolean("bfcm",false)) // fast charging mode running
        {
            // A trickle-full state needs a target of 100 and either a FULL status or a level above
            // 99; for example target 100 and level 100 qualifies, while target 80 never does.
            boolean trickleFull = savedLevel == 100
                    && (this.chargeStatus == BatteryManager.BATTERY_STATUS_FULL || this.batteryLevel > 99);

            if(!trickleFull)
            {
                // With a target below 100, fast mode fires only while plugged in and charging at
                // exactly the target level, for example target 80 at 80 %.
                if(!plugged || this.chargeStatus != BatteryManager.BATTERY_STATUS_CHARGING
                        || this.batteryLevel != savedLevel || savedLevel >= 100)
                {
                    return;
                }

                // The alarm flag is set before the relaunch, so later broadcasts return early at
                // the "nIsAlarm" check.
                setAlarmFlag();
                try
                {
                    SharedPreferences prefs = getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE);

                    if(!prefs.getBoolean("isc",false))
                    {
                        // The relaunch reaches onNewIntent when this activity is on top, because
                        // of CLEAR_TOP and SINGLE_TOP, and onCreate otherwise.
                        Intent intent = new Intent(this, PinkMainActivity.class);
                        intent.putExtra("ratio", this.batteryLevel);
                        intent.putExtra("action", "TRICKLE_FULL");
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        this.startActivity(intent);
                    }
                }
                catch (Exception e) {
                }
                return;
            }

            try
            {
                // "fullStartDt" is recorded once, the first time the battery is seen full, in
                // "yyyy-MM-dd HH:mm:ss" form; stopFastCharging clears it again.
                String date = chargePrefs.getString("fullStartDt","");
                if("".equals(date))
                {
                    // remember when the battery became full
                    new PrefSaveTask(this,"fullStartDt").execute(AppUtils.instance.currentTime("yyyy-MM-dd HH:mm:ss"));
                }
                // The countdown service is started on each trickle-full update; if either step
                // throws, control leaves the try and falls through to the charge-complete path
                // below.
                Intent countDown = new Intent(this, PinkCdBroadcastService.class);
                startService(countDown);
                return;
            }
            catch (Exception e) {
            }
        }
        else if(this.batteryLevel <= 99 && this.chargeStatus != BatteryManager.BATTERY_STATUS_FULL)
        {
            // Without fast mode and below full, completion needs the charger plugged in, a
            // charging status, the level equal to the target and a target under 100, for example
            // target 80 firing at 80 % while charging; otherwise the method returns.
            if(!plugged || this.chargeStatus != BatteryManager.BATTERY_STATUS_CHARGING
                    || this.batteryLevel != savedLevel || savedLevel >= 100)
            {
                // A level that has moved off the target while charging below 100 clears the flag.
                if(this.chargeStatus == BatteryManager.BATTERY_STATUS_CHARGING
                        && this.batteryLevel != savedLevel && this.batteryLevel < 100)
                {
                    new PrefSaveTask(this, "nIsAlarm").execute("0");
                }
                return;
            }
        }

        // charge completed
        setAlarmFlag();
        // Reached when the level is over 99 or the status is FULL outside fast mode, when the
        // target is met below full, or when the fast-mode steps above throw.
        launchChargeComplete();
    }


    /**
     * Copies the broadcast's values into the shared fields, then updates the charge source label,
     * percentage and gauge, lets handleChargeState decide on completion while BatteryManageService
     * is not running, and in fast charging mode advances the three-stage panel. Missing extras
     * give 0 for level and plug type, read as on battery, and -1 for temperature, health and
     * voltage.
     */
    public void updateBatteryStatus(Intent batteryIntent) {

        // These fields are filled first because handleChargeState and the gauge below read them
        // rather than the intent.
        chargeStatus = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        batteryLevel = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        plugType = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        temperature = batteryIntent.getIntExtra("temperature", -1);
        health = batteryIntent.getIntExtra("health", -1);
        voltage  = batteryIntent.getIntExtra("voltage", -1);
        technology = batteryIntent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
        // Millivolts become volts, for example 4213 gives 4.213, which btnAppDtlSetting later
        // rounds to 4.2 V.
        voltage = voltage/1000.00;



            // The charging icon is visible only while a charger type is recognised.
            ImageView imageView = findViewById(R.id.imageView6);

            if(this.plugType == BatteryManager.BATTERY_PLUGGED_AC) {
                this.chargeType = "AC";
                this.chargeTypeText.setText(this.getResources().getString(R.string.content_txt_5));
                imageView.setVisibility(View.VISIBLE);

            } else if(this.plugType == BatteryManager.BATTERY_PLUGGED_USB) {
                this.chargeType = "USB";
                this.chargeTypeText.setText(this.getResources().getString(R.string.content_txt_4));
                imageView.setVisibility(View.VISIBLE);

            } else if(this.plugType == BatteryManager.BATTERY_PLUGGED_WIRELESS) {
                this.chargeType = "WIRELESS";
                this.chargeTypeText.setText(this.getResources().getString(R.string.content_txt_6));
                imageView.setVisibility(View.VISIBLE);

            } else {
                this.chargeType = "Battery";
                this.chargeTypeText.setText("");
                imageView.setVisibility(View.INVISIBLE);
            }

            this.chargeSource = this.chargeType;
            int level = this.batteryLevel;
            this.batteryPercent = level;
            // Only STATUS_CHARGING counts; a FULL battery still on the charger counts as not
            // charging, so its top bar is emptied instead of blinking.
            boolean isCharging = this.chargeStatus == BatteryManager.BATTERY_STATUS_CHARGING;

            try {

                // The percentage shows the raw level, for example "45%".
                ratioText.setText(String.valueOf(level) + "%");

                // light up the gauge bars up to the current level and blink the top one while charging
                if(level < 10)
                {
                    // Each branch first fills all ten bars, then empties those above the level and
                    // hands the level's own bar to setBarAnimation; for example 45 % fills bars
                    // 1–4, empties 6–10, and bar 5 blinks while charging or is empty when not.
                    this.resetBarBackgrounds();
                    this.barButton10.setBackground(null);
                    this.barButton9.setBackground(null);
                    this.barButton8.setBackground(null);
                    this.barButton7.setBackground(null);
                    this.barButton6.setBackground(null);
                    this.barButton5.setBackground(null);
                    this.barButton4.setBackground(null);
                    this.barButton3.setBackground(null);
                    this.barButton2.setBackground(null);
                    this.setBarAnimation(this.barButton1, isCharging);
                }
                else if(level < 20)
                {
                    resetBarBackgrounds();
                    barButton10.setBackground(null);
                    barButton9.setBackground(null);
                    barButton8.setBackground(null);
                    barButton7.setBackground(null);
                    barButton6.setBackground(null);
                    barButton5.setBackground(null);
                    barButton4.setBackground(null);
                    barButton3.setBackground(null);
                    setBarAnimation(this.barButton2, isCharging);
                    // Clears a blink the bar below may still carry from the lower band, for
                    // example after the level rises from 9 % to 10 %.
                    clearBarAnimation(this.barButton1);
                }
                else if(level < 30)
                {
                    resetBarBackgrounds();
                    barButton10.setBackground(null);
                    barButton9.setBackground(null);
                    barButton8.setBackground(null);
                    barButton7.setBackground(null);
                    barButton6.setBackground(null);
                    barButton5.setBackground(null);
                    barButton4.setBackground(null);
                    setBarAnimation(this.barButton3, isCharging);
                    clearBarAnimation(this.barButton2);
                }
                else if(level < 40)
                {
                    resetBarBackgrounds();
                    this.barButton10.setBackground(null);
                    this.barButton9.setBackground(null);
                    this.barButton8.setBackground(null);
                    this.barButton7.setBackground(null);
                    this.barButton6.setBackground(null);
                    this.barButton5.setBackground(null);
                    this.setBarAnimation(this.barButton4, isCharging);
                    clearBarAnimation(this.barButton3);
                }
                else if(level < 50)
                {
                    this.resetBarBackgrounds();
                    this.barButton10.setBackground(null);
                    this.barButton9.setBackground(null);
                    this.barButton8.setBackground(null);
                    this.barButton7.setBackground(null);
                    this.barButton6.setBackground(null);
                    this.setBarAnimation(this.barButton5, isCharging);
                    clearBarAnimation(this.barButton4);
                }
                else if(level < 60)
                {
                    this.resetBarBackgrounds();
                    this.barButton10.setBackground(null);
                    this.barButton9.setBackground(null);
                    this.barButton8.setBackground(null);
                    this.barButton7.setBackground(null);
                    this.setBarAnimation(this.barButton6, isCharging);
                    clearBarAnimation(this.barButton5);
                }
                else if(level < 70)
                {
                    this.resetBarBackgrounds();
                    this.barButton10.setBackground(null);
                    this.barButton9.setBackground(null);
                    this.barButton8.setBackground(null);
                    this.setBarAnimation(this.barButton7, isCharging);
                    clearBarAnimation(this.barButton6);
                }
                else if(level < 80)
                {
                    this.resetBarBackgrounds();
                    this.barButton10.setBackground(null);
                    this.barButton9.setBackground(null);
                    this.setBarAnimation(this.barButton8, isCharging);
                    clearBarAnimation(this.barButton7);
                }
                else if(level < 90)
                {
                    this.resetBarBackgrounds();
                    this.barButton10.setBackground(null);
                    this.setBarAnimation(this.barButton9, isCharging);
                    clearBarAnimation(this.barButton8);
                }
                else if(level >= 95)
                {
                    // From 95 % all ten bars stay filled and none blinks; 90–94 % falls to the
                    // last branch, where bar 10 blinks.
                    this.clearBarAnimation(this.barButton10);
                    this.resetBarBackgrounds();
                }
                else
                {
                    // Covers 90 to 94 %: all bars filled, with bar 10 blinking while charging or
                    // emptied when not.
                    this.resetBarBackgrounds();
                    this.setBarAnimation(this.barButton10, isCharging);
                    clearBarAnimation(this.barButton9);
                }
            } catch (Exception e) {
            }

            // The percentage text gets the shake animation on each battery update.
            this.ratioText.setAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));

            // When BatteryManageService runs, completion is left to it and this screen only
            // updates its display.
            if(!this.isBatteryServiceRunning())
            {

                handleChargeState(this.prefs);
            }

            // safe charge display
            if(fastChargingActive) {

                // The stage panel is shown on each update while fast charging mode is on.
                healthChargeLayout.setVisibility(View.VISIBLE);

                // Stage one covers up to 90 %; FastChargingStarter is asked for "ON" only when
                // "IsFastChargingTaskStart" reads false, so a repeat update does not start it
                // again.
                if(batteryPercent <= 90)
                {

                    boolean isFastChargingTaskStart = prefs.getBoolean("IsFastChargingTaskStart",false);
                    if(!isFastChargingTaskStart)
                        new FastChargingStarter(this, "ON");
                    fcLayout.setBackgroundResource(R.drawable.health_charge_progress);
                    fcLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.bar_fade_smooth));
                    fcfLayout.setBackgroundResource(R.drawable.health_charge_default);
                    fctLayout.setBackgroundResource(R.drawable.health_charge_default);

                }
                else if(batteryPercent > 90)
                {
                    // Above 90 % stage two takes over, and the starter is asked for "OFF" only
                    // when the stored flag says it is running.
                    boolean isFastChargingTaskStart = prefs.getBoolean("IsFastChargingTaskStart",false);
                    if(isFastChargingTaskStart)
                        new FastChargingStarter(this, "OFF");
                    fcLayout.setBackgroundResource(R.drawable.health_charge_default);
                    fcLayout.clearAnimation();
                    fcfLayout.setBackgroundResource(R.drawable.health_charge_progress);
                    fcfLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.bar_fade_smooth));
                    fctLayout.setBackgroundResource(R.drawable.health_charge_default);

                }
                // A level above 99 or a FULL status moves to stage three and shows the round-type
                // notice, which appears at most once per activity instance.
                if(batteryPercent > 99 || chargeStatus == BatteryManager.BATTERY_STATUS_FULL)
                {
                    fcLayout.setBackgroundResource(R.drawable.health_charge_default);
                    fcfLayout.setBackgroundResource(R.drawable.health_charge_default);
                    fcfLayout.clearAnimation();
                    fctLayout.setBackgroundResource(R.drawable.health_charge_progress);
                    fctLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.bar_fade_smooth));

                    try {
                        // Elapsed time since the battery became full is worked out in whole
                        // minutes, for example 10:00:00 to 10:25:30 gives 1530 s and 25 min; parse
                        // errors are printed and skipped.
                        SharedPreferences chargePrefs = getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE);
                        String start = chargePrefs.getString("fullStartDt","");
                        if(!start.equals(""))
                        {
                            SimpleDateFormat recentFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Date startTime = recentFormat.parse(start);
                            Date todayTime = recentFormat.parse(AppUtils.instance.currentTime("yyyy-MM-dd HH:mm:ss"));
                            long timeDiffMillSec = todayTime.getTime() -  startTime.getTime();
                            long timeDiffSec = timeDiffMillSec / 1000;
                            long timeDiffMin = timeDiffSec / 60;
                            chargePrefs.getInt("nTrickleTimes",5);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    showRoundTypeDialog();
                }



            }
        }

    /**
     * Turns fast charging mode on: re-registers the battery receiver, stores "bfcm" true along
     * with the static flag, swaps the button to the stop icon and shows the stage panel; the next
     * battery broadcast then drives the stages.
     */
    public final void startFastCharging() {
        // registerBatteryReceiver unregisters first, so calling it again here does not register
        // the receiver twice.
        registerBatteryReceiver();

        SharedPreferences.Editor editor = getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE).edit();
        editor.putBoolean("bfcm", true);
        editor.apply();
        fastChargingActive = true;
        ImageView button = findViewById(R.id.start_btn);
        if(button != null)
            button.setBackground(getResources().getDrawable(R.drawable.baseline_stop_white_48));

        healthChargeLayout.setVisibility(View.VISIBLE);
    }


    /** Adaptive banner size for the width of the given container. */
    public final AdSize computeAdSize(FrameLayout container) {
        // Converts the container width to density-independent pixels for an adaptive banner; for
        // example 1080 px at density 2.75 gives 392 dp. A container not yet laid out reports width
        // 0 and the full screen width is used instead.
        Display display = this.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        float adWidthPixels = container.getWidth();
        if(adWidthPixels == 0.0F) {
            adWidthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int)(adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Creates a new banner view with the application context, replaces whatever the container held
     * so repeated loads do not stack banners, sizes it for the container and requests an ad.
     */
    public final void loadMainBannerAd() {
        adView = new AdView(getApplicationContext());
        adView.setAdUnitId(getString(R.string.banner_ad_unit_id));
        adContainer.removeAllViews();
        adContainer.addView(adView);
        AdSize adSize = computeAdSize(adContainer);
        adView.setAdSize(adSize);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Same as loadMainBannerAd for the banner inside the snackbar; onDestroy destroys this view
     * too.
     */
    public final void loadSnackbarBannerAd() {
        snackBarAdView = new AdView(getApplicationContext());
        snackBarAdView.setAdUnitId(getString(R.string.banner_ad_unit_id));
        snackBarAdContainer.removeAllViews();
        snackBarAdContainer.addView(snackBarAdView);
        AdSize adSize = computeAdSize(snackBarAdContainer);
        snackBarAdView.setAdSize(adSize);
        AdRequest adRequest = new AdRequest.Builder().build();
        snackBarAdView.loadAd(adRequest);
    }


    /**
     * Only dismisses; the field keeps its dialog, so showRoundTypeDialog will not build another
     * one.
     */
    public final void dismissRoundTypeDialog()
    {
        if(!isFinishing())
        {
            if (roundTypeDialog != null && roundTypeDialog.isShowing()) {
                roundTypeDialog.dismiss();

            }
        }
    }


    /**
     * stopAlerts runs even when no snackbar exists, so this also serves as a general alert stop.
     */
    public final void dismissSnackbar() {

        if (snackbar != null)
        {
            snackbar.dismiss();
        }
        stopAlerts();
    }

    /**
     * resolveActivity is checked first so a device with no battery usage screen does nothing
     * instead of throwing ActivityNotFoundException.
     */
    public void onBatteryGaugeClicked(View view) {
        Intent intent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);

        if (getPackageManager().resolveActivity(intent, 0) != null) {
            startActivity(intent);

        }
    }

    /**
     * Shows the stored music path in a toast.
     */
    public void onBtn3clickked(View view) {
        String musicPath = MusicPathStore.readMusicPath();
        Toast.makeText(getBaseContext(), musicPath, Toast.LENGTH_SHORT).show();
    }

    public void onBtnBatteryClicked(View view) {
        vibrateTap();
        Intent intent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
        if (getPackageManager().resolveActivity(intent, 0) != null) {
            startActivity(intent);
        }
    }

    /**
     * Handles a battery health warning: when "nBatteryStatusCautionAlert" is above 0, the status
     * alert screen opens with the health value from "batteryhs"; otherwise, below Android 8 only,
     * a caution notification is posted. Any failure is ignored.
     */
    public final void handleDangerAlert(Intent alertIntent) {

        try {
            SharedPreferences prefs = getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE);
            int screen = prefs.getInt("nBatteryStatusCautionAlert", 0);

            if(screen > 0)
            {
                int health = alertIntent.getIntExtra("batteryhs", 0);
                Intent intent = new Intent(this, BatteryPinkStatusAlertActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("sHealth", health);

                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    intent.putExtra("NOTIFICATION_ID", alertIntent.getIntExtra("NOTIFICATION_ID", 0));
                }
                startActivity(intent);
            }
            else
            {
                int health = alertIntent.getIntExtra("batteryhs", 0);

                // On Android 8 and later this branch posts nothing.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
                {
                    AppUtils.instance.notifyHealthCaution(this,health);
                }
            }

        } catch (Exception e) {
        }
    }

    /**
     * Forwards "ratio", "sType" and the action to the status screen, and from Android 10 the
     * notification ID so that screen can refer to it.
     */
    public final void launchStatusActivity(Intent statusIntent,String action) {

        try {
            int ratio = statusIntent.getIntExtra("ratio", 0);
            String sType = statusIntent.getStringExtra("sType");


            Intent intent = new Intent(this, BatteryPinkStatusActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("action", action);
            intent.putExtra("ratio", ratio);
            intent.putExtra("sType",sType);

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                intent.putExtra("NOTIFICATION_ID", statusIntent.getIntExtra("NOTIFICATION_ID", 0));
            }
            startActivity(intent);

        } catch (Exception e) {
        }
    }

    public void clearBarAnimation(Button bar) {
        bar.clearAnimation();
    }

    /**
     * Shown when fast charging is requested while the phone is on battery; the guide closes itself
     * after 3 seconds.
     */
    public void showBatteryNotice() {
        showGuideDialog(getResources().getString(R.string.content_txt_40),  getResources().getString(R.string.content_txt_41), 3000);
    }

    /** Restores the stream volume saved before the alert raised it. */
    public final void restoreVolume()
    {
        try
        {

            // audioManager is set only when showChargeSnackbar raised the volume, so without an
            // alert this does nothing.
            if(audioManager!=null) {
                SharedPreferences prefsVolume = getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE);
                boolean isRingTone = prefsVolume.getBoolean("isRingTone", false);
                if (isRingTone) {
                    audioManager.setStreamVolume(AudioManager.STREAM_RING, savedVolume, AudioManager.FLAG_PLAY_SOUND);
                } else {

                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, AudioManager.FLAG_PLAY_SOUND);
                }
            }
        }
        catch (Exception e)
        {

            // As when raising the volume, a failure sends the user to Do Not Disturb access, or
            // silences the ringer if access exists.
            requestDndAccess();
        }
    }

    /**
     * While charging, the level's own bar blinks with the fade animation; when not charging it is
     * emptied, so on battery 45 % shows four filled bars.
     */
    public void setBarAnimation(Button bar, boolean isCharging) {
        if (isCharging) {
            bar.setAnimation(AnimationUtils.loadAnimation(this, R.anim.bar_fade));
        } else {
            bar.setBackground(null);
        }

    }

    /**
     * Fills all ten bars; callers then empty the bars above the current level.
     */
    public final void resetBarBackgrounds() {
        this.barButton10.setBackground(this.getResources().getDrawable(R.drawable.battery_line_sero_gauge_xml));
        this.barButton9.setBackground(this.getResources().getDrawable(R.drawable.battery_line_sero_gauge_xml));
        this.barButton8.setBackground(this.getResources().getDrawable(R.drawable.battery_line_sero_gauge_xml));
        this.barButton7.setBackground(this.getResources().getDrawable(R.drawable.battery_line_sero_gauge_xml));
        this.barButton6.setBackground(this.getResources().getDrawable(R.drawable.battery_line_sero_gauge_xml));
        this.barButton5.setBackground(this.getResources().getDrawable(R.drawable.battery_line_sero_gauge_xml));
        this.barButton4.setBackground(this.getResources().getDrawable(R.drawable.battery_line_sero_gauge_xml));
        this.barButton3.setBackground(this.getResources().getDrawable(R.drawable.battery_line_sero_gauge_xml));
        this.barButton2.setBackground(this.getResources().getDrawable(R.drawable.battery_line_sero_gauge_xml));
        this.barButton1.setBackground(this.getResources().getDrawable(R.drawable.battery_line_sero_gauge_xml));
    }

    /**
     * Marks completion as handled by handing "1" for "nIsAlarm" to PrefSaveTask.
     */
    public final void setAlarmFlag()
    {
        new PrefSaveTask(this, "nIsAlarm").execute("1");
    }

    /**
     * commit writes synchronously, so a read of "isc" right after this call already sees false.
     */
    public final void resetCompletionFlag() {
        SharedPreferences.Editor editor = getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE).edit();
        editor.putBoolean("isc", false);
        editor.commit();
    }

    /**
     * Replacing the background with the stop drawable ends the running frame animation; failures
     * are only printed.
     */
    public final void stopMotionAnimation() {
        try{
            if(motionImage != null) {
                motionImage.setBackgroundResource(R.drawable.music_motion_stop_list);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /** Explains the missing permission and offers the app's system settings page. */
    public void showPermissionDialog() {

        try
        {
            if(!isFinishing()) {
                final Dialog permDialog = new Dialog(this);
                permDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                permDialog.setContentView(R.layout.dialog_question);
                permDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                ((TextView) permDialog.findViewById(R.id.txtContent)).setText(getResources().getString(R.string.info_auth_text));

                // buttonCancel only closes the dialog.
                Button okButton = permDialog.findViewById(R.id.buttonCancel);
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getId() == R.id.buttonCancel) {
                            if (!isFinishing()) {
                                if (permDialog != null && permDialog.isShowing()) {
                                    permDialog.dismiss();
                                }
                            }
                        }
                    }
                });
                // buttonConfirm closes the dialog and opens this app's details page in system
                // settings, where the permission can be granted by hand.
                Button setButton = permDialog.findViewById(R.id.buttonConfirm);
                setButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getId() == R.id.buttonConfirm) {
                            if (!isFinishing()) {
                                if (permDialog != null && permDialog.isShowing()) {
                                    permDialog.dismiss();
                                }
                            }

                            try {
                                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            } catch (Exception e) {
                            }
                        }
                    }
                });

                if (!isFinishing()) {
                    if (!permDialog.isShowing())
                        permDialog.show();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Opens the system battery usage screen when one exists.
     */
    public void onBtnBatterySettingClicked(View view) {
        Intent intent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
        if (getPackageManager().resolveActivity(intent, 0) != null)
        {
            startActivity(intent);
        }
    }

    /**
     * Entry point for the fast charging button.
     */
    public void onBtnFastChargingClicked(View view) {
        vibrateTap();
        toggleFastCharging();
    }

    /**
     * Opens settings and closes this screen; overridePendingTransition comes right after
     * startActivity and finish so the slide animation applies to this change.
     */
    public void onBtnSettingClicked(View view) {

        vibrateTap();

        startActivity(new Intent(this, SettingActivity.class));
        finish();
        overridePendingTransition(R.anim.anim_slide_in_from_left,
                R.anim.anim_slide_out_from_left);
    }

    /**
     * Inflates the action menu; super.onCreateOptionsMenu supplies the return value.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        try{
            if(this.getMenuInflater() != null ) {
                this.getMenuInflater().inflate(R.menu.action_menu, menu);
            }
        }
        catch(NullPointerException  e){

            this.getMenuInflater().inflate(R.menu.action_menu, menu);
        }
        return super.onCreateOptionsMenu(menu);

    }

    /**
     * Entry point for the on-screen menu button.
     */
    public void onMenuClicked(View view) {

        vibrateTap();
        showMenuDialog();
    }

    /**
     * menu01 opens settings and closes this screen; menu02 shows the menu dialog.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch(item.getItemId()) {
            case R.id.menu01:
                startActivity(new Intent(this, SettingActivity.class));
                finish();
                overridePendingTransition(R.anim.anim_slide_in_from_left,
                        R.anim.anim_slide_out_from_left);
                break;
            case R.id.menu02:
                showMenuDialog();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Only the main banner is paused and resumed with the activity; the snackbar banner is not.
     */
    @Override
    public void onPause() {
        if(adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(adView != null) {
            adView.resume();
        }

    }


    /**
     * Builds the menu dialog with its animation style; each item marks itself selected, starts its
     * target and then closes the dialog unless the activity is finishing. Items are charge
     * history, rating, feedback mail, sharing, help and close.
     */
    public final void showMenuDialog() {
        final Dialog menuDialog = new Dialog(this);
        menuDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        menuDialog.setContentView(R.layout.activity_pink_menu);
        menuDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        menuDialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnimation;

        final  TextView historyText = menuDialog.findViewById(R.id.historyTxt);
        historyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                historyText.setBackgroundResource(R.drawable.menu_list_selector);
                Intent intent =new Intent(PinkMainActivity.this, ChargePinkLogActivity.class);
                startActivity(intent);

                if(!isFinishing()){
                    if(menuDialog !=null && menuDialog.isShowing()){
                        menuDialog.dismiss();
                    }
                }
            }
        });
        final  TextView rateText = menuDialog.findViewById(R.id.rateTxt);
        rateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                rateText.setBackgroundResource(R.drawable.menu_list_selector);

                // Rating tries the store's market: scheme first, then the web store page, and
                // shows a toast if neither can be opened.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW,uri);
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException exception) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                    } catch (ActivityNotFoundException exception2) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.cont_24), Toast.LENGTH_SHORT).show();

                    }
                }
                if(!isFinishing()){
                    if(menuDialog !=null && menuDialog.isShowing()){
                        menuDialog.dismiss();
                    }
                }
            }
        });

        final  TextView feedbackText = menuDialog.findViewById(R.id.feedbackTxt);
        feedbackText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                feedbackText.setBackgroundResource(R.drawable.menu_list_selector);
                try {
                    // Feedback looks up apps that can send plain-text messages and keeps only
                    // those whose package name contains "com.google.android.gm", addressing each
                    // and adding a subject with the maker, model, OS release, app version and
                    // locale.
                    Intent emailSelectorIntent = new Intent(Intent.ACTION_SEND);
                    emailSelectorIntent.setData(Uri.parse("mailto:"));
                    emailSelectorIntent.setType("text/plain");
                    List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(emailSelectorIntent, 0);
                    // With no app able to send, nothing opens and the dialog stays up.
                    if (resInfoList.isEmpty()) return;

                    Context appContext = getApplicationContext();
                    String versionName;
                    try {
                        versionName = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
                    } catch (PackageManager.NameNotFoundException e) {
                        // If the version name cannot be read the RuntimeException lands in the
                        // outer catch, so no message is started but the dialog still closes.
                        throw new RuntimeException("Could not get package name: " + e);
                    }

                    String subject  =   "["+Build.MANUFACTURER+" | "+Build.MODEL +" | OS:"+Build.VERSION.RELEASE
                            +"]Battery charge sound alert-peach"
                            + "[v."+ versionName+"|"+getLocaleTag()+"]";

                    List<Intent> intentList = new  ArrayList<>();
                    for(ResolveInfo resInfo : resInfoList)
                    {
                        String packageName = resInfo.activityInfo.packageName;
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        Log.i("#######", "packageName :"+packageName);


                        // only offer Gmail as the feedback target
                        if (packageName.contains("com.google.android.gm")) {

                            ComponentName componentName   = new ComponentName(packageName,resInfo.activityInfo.name);
                            intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "feedback@mail.example" });
                            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                            intent.setComponent(componentName);
                            intent.setPackage(packageName);

                            intentList.add(intent);
                        }
                    }

                    if (intentList.isEmpty()) return;
                    // The first matching intent becomes the chooser's target and the rest are
                    // offered as initial intents; with no match the method returns before this
                    // point.
                    Intent emailChooserIntent = Intent.createChooser(
                            intentList.remove(0), getResources().getString(R.string.content_txt_96));
                    emailChooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                            intentList.toArray(new Parcelable[intentList.size()]));
                    startActivity(emailChooserIntent);

                } catch (Exception e) {
                }

                if(!isFinishing()){
                    if(menuDialog !=null && menuDialog.isShowing()){
                        menuDialog.dismiss();
                    }
                }
            }
        });

        final  TextView shareText = menuDialog.findViewById(R.id.shareAppTxt);
        shareText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                shareText.setBackgroundResource(R.drawable.menu_list_selector);

                Intent share = new Intent(Intent.ACTION_SEND);

                share.setType("text/html");

                // The shared text is the app name in quotes followed by the store link.
                String body = new StringBuilder("'")
                        .append(getResources().getString(R.string.app_name)).append("' - https://play.google.com/store/apps/details?id=altelix.app.battery.charge.notification").toString();

                share.putExtra(Intent.EXTRA_TEXT, body);

                startActivity(Intent.createChooser(share,getResources().getString(R.string.btn_share_text)));

                if(!isFinishing()){
                    if(menuDialog !=null && menuDialog.isShowing()){
                        menuDialog.dismiss();
                    }
                }
            }
        });

        final TextView fixText = menuDialog.findViewById(R.id.fixnotWorking);
        fixText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                fixText.setBackgroundResource(R.drawable.menu_list_selector);
                int apiLevel = Build.VERSION.SDK_INT;

                // Below Android 8 the help page opens in an external viewer; from 8 on it opens in
                // PinkWebActivity with "ACTION" set to "HELP".
                if(apiLevel < Build.VERSION_CODES.O) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://blog.example/187")));
                    } catch (ActivityNotFoundException exception2) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.cont_24), Toast.LENGTH_SHORT).show();
                    }
                }
                else
                {
                    Intent webActivity = new Intent(PinkMainActivity.this, PinkWebActivity.class);
                    webActivity.putExtra("ACTION","HELP");
                    startActivity(webActivity);
                }

                if(!isFinishing()){
                    if(menuDialog !=null && menuDialog.isShowing()){
                        menuDialog.dismiss();
                    }
                }
            }
        });

        final  Button closeBtn = menuDialog.findViewById(R.id.btnClose);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (view.getId() == R.id.btnClose) {
                    if (!isFinishing()) {
                        if (menuDialog != null && menuDialog.isShowing()) {
                            menuDialog.dismiss();
                        }
                    }
                }
            }
        });
        // Shown only while the activity is alive and the dialog is not already showing.
        if(!isFinishing())
        {
            if(!menuDialog.isShowing())
                menuDialog.show();
        }
    }

    public void cancelVibration() {
        try {
            // hasVibrator guards devices with no vibrator, and any exception is ignored so
            // stopAlerts can continue.
            if(vibrator.hasVibrator()){
                vibrator.cancel();
            }
        }
        catch (Exception e) {
        }
    }

    /**
     * Starts the Mobile Ads SDK, posts the main banner load, and prepares bannerDialog's window
     * for onBackPressed.
     */
    public void initAds()
    {
        MobileAds.initialize(this.getApplicationContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        this.adContainer = findViewById(R.id.ad_view_container);

        // Posted so the container has been laid out and reports a real width when computeAdSize
        // runs.
        adContainer.post(new Runnable() {
            @Override
            public void run() {

                loadMainBannerAd();
            }
        });

        // The no-title feature has to be requested before setContentView, and bannerDialog is
        // built in onCreate before this method runs.
        bannerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        bannerDialog.setContentView(R.layout.dialog_pink_banner_view);
        bannerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    }

    /**
     * Opens the Do Not Disturb access settings when access is missing,
     * otherwise switches the ringer to silent.
     */
    public final void requestDndAccess(){
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        try{
            // Notification policy access exists from Android 6; without it the user is sent to the
            // access settings page.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && notificationManager != null && !notificationManager.isNotificationPolicyAccessGranted()) {
                startActivity(new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS));
            }
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && notificationManager != null && notificationManager.isNotificationPolicyAccessGranted())
            {
                // With access granted, the ringer is set to silent.
                AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
                if(audioManager !=null) audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
            }

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public final void launchChargeComplete() {
        Logger.writeLog("DEV", "====== PinkMainActivity : callCompleteActivity() : 충전완료 ");

        try {

            SharedPreferences alertPrefs = getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE);
            // The relaunch happens only while "isc" is false, so it does not start another
            // "fulled" alert while one is still marked.
            if(!alertPrefs.getBoolean("isc",false))
            {

                Intent intent = new Intent(this, PinkMainActivity.class);
                intent.putExtra("ratio", batteryLevel);
                intent.putExtra("action", "fulled");
                // CLEAR_TOP with SINGLE_TOP delivers the intent to onNewIntent when this activity
                // is already on top instead of creating another one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(intent);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Shows the full-charge notice of stage three: a title-less dialog that cannot be cancelled by
     * touch or back and closes itself after 10 seconds. Because the field is never cleared, it is
     * built and shown at most once per activity instance.
     */
    public void showRoundTypeDialog() {

        try {
            if (!this.isFinishing()) {
                if (roundTypeDialog == null) {
                    roundTypeDialog = new Dialog(this);
                    roundTypeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                    roundTypeDialog.setContentView(R.layout.dialog_round_type_view);
                    if (roundTypeDialog.getWindow() != null) {
                        roundTypeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    }
                    roundTypeDialog.setCanceledOnTouchOutside(false);
                    roundTypeDialog.setCancelable(false);

                    // The message joins three strings with blank lines between them.
                    String content = this.getResources().getString(R.string.cont_7) + "\n\n"
                                  + this.getResources().getString(R.string.cont_8) + "\n\n"
                                  + this.getResources().getString(R.string.cont_5);
                    ((TextView) roundTypeDialog.findViewById(R.id.txtContent2)).setText(content);

                    if (!isFinishing()) {
                        if (roundTypeDialog != null && !roundTypeDialog.isShowing())
                            roundTypeDialog.show();
                    }

                        // close the dialog automatically after 10 seconds
                        timer = new Timer();
                        // The TimerTask runs 10,000 ms later and dismisses the dialog if it is
                        // still showing and the activity is not finishing.
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                if (!isFinishing()) {
                                    if (roundTypeDialog != null &&  roundTypeDialog.isShowing()) {
                                        roundTypeDialog.dismiss();
                                    }
                                }
                            }
                        }, 10000);

                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * This reverses startFastCharging and hides the stage panel again. It clears "fullStartDt" so
     * the next full period is timed afresh, switches the starter task off if it is running, and
     * stops the countdown service.
     */
    public final void stopFastCharging() {
            fcLayout.setBackgroundResource(R.drawable.health_charge_default);
            fcfLayout.setBackgroundResource(R.drawable.health_charge_default);
            fctLayout.setBackgroundResource(R.drawable.health_charge_default);
            // The static flag and "bfcm" are cleared together, so onCreate, onNewIntent and
            // updateBatteryStatus all read fast charging mode as off.
            fastChargingActive = false;

            SharedPreferences prefs = getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("bfcm", false);
            editor.putString("fullStartDt","");
            editor.apply();

            fcLayout.clearAnimation();
            fctLayout.clearAnimation();
            fcfLayout.clearAnimation();
            healthChargeLayout.setVisibility(View.GONE);
            ImageView button = findViewById(R.id.start_btn);
            if(button != null)
                button.setBackground(getResources().getDrawable(R.drawable.baseline_offline_bolt_white_48));

            // "IsFastChargingTaskStart" is read from the same preferences just updated; only a
            // running starter is asked for "OFF".
            if(prefs.getBoolean("IsFastChargingTaskStart",false))
            {
                new FastChargingStarter(this, "OFF");
            }

            // stopService on a service that is not running has no effect, so this is done
            // unconditionally.
            Intent countDown = new Intent(this,PinkCdBroadcastService.class);
            stopService(countDown);
    }

    /**
     * Back does not call super, so it never closes the activity directly; it shows the exit
     * dialog, whose close area finishes the activity.
     */
    @Override
    public void onBackPressed() {

        if (!this.isFinishing()) {
            if (this.bannerDialog.isShowing()) {
                this.bannerDialog.dismiss();
            }
        }

        // After the user has gone to the store review once ("irnd" true) the flower section
        // replaces the review section.
        if(prefs.getBoolean("irnd",false))
        {

            this.bannerDialog.findViewById(R.id.review_wrap_layout).setVisibility(View.GONE);
            this.bannerDialog.findViewById(R.id.flower_layout).setVisibility(View.VISIBLE);
        }
        else
        {
            this.bannerDialog.findViewById(R.id.review_wrap_layout).setVisibility(View.VISIBLE);
            this.bannerDialog.findViewById(R.id.flower_layout).setVisibility(View.GONE);
        }

        LinearLayout reviewLayout = this.bannerDialog.findViewById(R.id.review_layout);
        // The review area records "irnd" before opening the store page, so the next exit dialog
        // shows the flower section.
        reviewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (v.getId() == R.id.review_layout) {
                    if (!isFinishing()) {
                        if (bannerDialog != null && bannerDialog.isShowing()) {

                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean("irnd", true);
                            editor.apply();
                            openMarketPage();
                        }
                    }
                }
            }
        });

        LinearLayout exitLayout = this.bannerDialog.findViewById(R.id.linearLayout3);
        exitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (v.getId() == R.id.linearLayout3) {
                    if (!isFinishing()) {
                        if (bannerDialog != null && bannerDialog.isShowing()) {
                            bannerDialog.dismiss();
                        }
                    }

                }
            }
        });
        // The close area dismisses the dialog and then finishes the activity.
        LinearLayout closeLayout = this.bannerDialog.findViewById(R.id.linearLayout4);
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (v.getId() != R.id.linearLayout4) {
                    return;
                } else {
                    if(!isFinishing()) {
                        if(bannerDialog != null && bannerDialog.isShowing()) {
                            bannerDialog.dismiss();
                        }
                    }

                    finish();
                }
            }
        });
        if (!this.isFinishing()) {
            if (!this.bannerDialog.isShowing()) {
                this.bannerDialog.show();

            }
        }
    }

    /**
     * Opens a battery details dialog from the values stored by the last battery update:
     * temperature, voltage, capacity, health and technology. Before any update these fields are
     * still 0 or null.
     */
    public void btnAppDtlSetting(View view) {

        vibrateTap();
        final Dialog detailDialog = new Dialog(this);
        detailDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        detailDialog.setContentView(R.layout.dialog_battery_deatils);
        detailDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView tempText = detailDialog.findViewById(R.id.battery_temper);
        TextView tempFText = detailDialog.findViewById(R.id.battery_temper2);
        TextView voltText = detailDialog.findViewById(R.id.battery_volt);
        TextView statusText = detailDialog.findViewById(R.id.battery_status);
        TextView typeText = detailDialog.findViewById(R.id.battery_type);
        TextView capacityText = detailDialog.findViewById(R.id.battery_capacity);
        // The temperature extra is in tenths of a degree: 312 gives 31.2 ℃.
        double cTemp = temperature / 10.0;
        tempText.setText(String.valueOf(cTemp)+"℃");
        // 31.2 ℃ gives 88.16, then Math.round(881.6) is 882 and dividing by 10.0 gives 88.2 ℉.
        double fTemp = cTemp*1.8+32.0;
        fTemp = Math.round(fTemp*10)/10.0;
        tempFText.setText(String.valueOf(fTemp)+"℉");

        // 4.213 V gives Math.round(42.13) = 42, shown as 4.2V.
        voltText.setText(String.valueOf(Math.round(voltage*10.0)/10.0) + "V");

        // Capacity comes from reflection and reads "0.0 mAh" when it cannot be read.
        capacityText.setText(String.valueOf(getBatteryCapacity()));
        // Overheat, dead, over-voltage and unspecified failure are shown in red; other health
        // values, such as -1 from a missing extra, leave the text as the layout has it.
        switch(health) {
            case BatteryManager.BATTERY_HEALTH_UNKNOWN:
                statusText.setText(this.getResources().getString(R.string.content_txt_8));
                break;
            case BatteryManager.BATTERY_HEALTH_GOOD:
                statusText.setText(this.getResources().getString(R.string.content_txt_9));
                break;
            case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                statusText.setText(this.getResources().getString(R.string.content_txt_10));
                statusText.setTextColor(Color.RED);
                break;
            case BatteryManager.BATTERY_HEALTH_DEAD:
                statusText.setText(this.getResources().getString(R.string.content_txt_11));
                statusText.setTextColor(Color.RED);
                break;
            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                statusText.setText(this.getResources().getString(R.string.content_txt_12));
                statusText.setTextColor(Color.RED);
                break;
            case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                statusText.setText(this.getResources().getString(R.string.content_txt_13));
                statusText.setTextColor(Color.RED);
                break;
            case BatteryManager.BATTERY_HEALTH_COLD:
                statusText.setText(this.getResources().getString(R.string.content_txt_14));
        }

        // technology is null before the first battery update.
        typeText.setText(technology);
        Button closeButton = detailDialog.findViewById(R.id.btn_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isFinishing()) {
                    if(detailDialog != null && detailDialog.isShowing()) {
                        detailDialog.dismiss();

                    }
                }
            }
        });
        if(!this.isFinishing()) {
            detailDialog.show();
        }

    }

    /**
     * Plays the chosen alarm song (or the built-in sound) or the selected ringtone.
     * In silent mode only the "notifications off" state is shown.
     */
    public final void startAlarmPlayback() {
        // Any song player left from a previous alert is released first so two never overlap.
        try {
            stopAlarmPlayer();

            final String alarmPath = prefs.getString("alarmSongPath","");
            if(!AppUtils.instance.isEmpty(alarmPath))
            {
                alarmUri = Uri.parse("content://media" + alarmPath);
            }
            // In silent mode only the notifications-off icon, and for ringtones the title, is
            // shown; "isc" is cleared and nothing plays.
            if(silentMode)
            {
                if (!prefs.getBoolean("isRingTone", false)) {
                    motionImage.setBackgroundResource(R.drawable.ic_notifications_off_white_24dp);
                } else {
                    motionImage.setBackgroundResource(R.drawable.ic_notifications_off_white_24dp);
                    Uri ringtoneUri =Uri.parse(prefs.getString("ringToneUri", ""));
                    ringtoneManager = new RingtoneManager(this);

                    ringtone = RingtoneManager.getRingtone(this, ringtoneUri);
                    contentText.setText(ringtone.getTitle(this));
                }
                resetCompletionFlag();

                return;
            }

            // Song mode: the chosen song plays when its URI still exists, otherwise the packaged
            // sound.
            if(!prefs.getBoolean("isRingTone", false)) {

                if(!AppUtils.instance.isEmpty(alarmPath) && MusicPathStore.uriExists(this.getApplicationContext(),alarmUri))
                {
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(this, alarmUri);
                    mediaPlayer.prepare();
                }
                else{
                    mediaPlayer = MediaPlayer.create(this, R.raw.frog_hongnanpa);
                }

                // A failed MediaPlayer.create gives null and skips start here.
                if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                }

                // On completion a chosen song without "nIsRepeat" is stopped and released, the
                // animation stopped and "isc" cleared; in every other case the same player starts
                // again.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {

                        if(!AppUtils.instance.isEmpty(alarmPath) && MusicPathStore.uriExists(PinkMainActivity.this.getApplicationContext(),alarmUri))
                        {
                            if(!prefs.getBoolean("nIsRepeat", false))
                            {
                                if(sensorManager != null)
                                    sensorManager.unregisterListener(sensorListener);
                                mediaPlayer.stop();
                                mediaPlayer.release();
                                mediaPlayer = null;
                                stopMotionAnimation();
                                resetCompletionFlag();
                                return;
                            }
                        }
                        // the built-in sound always repeats
                        if(mp != null)
                            mp.start();
                    }
                });

                // Returning false from onError makes MediaPlayer call the completion listener
                // next, so an error leads into the stop-or-repeat logic above.
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        return false;
                    }
                });

                // showSongTitle writes the title and starts the animation in the current
                // snackbar's views.
                showSongTitle();
                return;
            }
        } catch (Exception e) {
            // A failure in the song branch returns without trying the ringtone.
            return;
        }

        try {
            // ringtone
            stopRingtonePlayer();
            // Ringtone mode reads "ringToneUri", not the "pfrt" key used by playAlarmSound.
            Uri ringtoneUri = Uri.parse(prefs.getString("ringToneUri", ""));
            ringtoneManager = new RingtoneManager(this);
            ringtone = RingtoneManager.getRingtone(this, ringtoneUri);

            ringtonePlayer = new MediaPlayer();
            ringtonePlayer.setDataSource(this, ringtoneUri);
            AudioManager audioManager =  (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // With the ring stream at volume 0 the player is never prepared or started, but the
            // title and animation below are still shown.
            if (audioManager != null && audioManager.getStreamVolume(AudioManager.STREAM_RING) != 0)
            {
                ringtonePlayer.setAudioStreamType(AudioManager.STREAM_RING);
                ringtonePlayer.setLooping(false);
                ringtonePlayer.prepare();
                ringtonePlayer.start();
            }

            String ringtoneTitle = ringtone.getTitle(this);
            findViewById(R.id.musicLayout).setVisibility(View.VISIBLE);
            contentText.setText(ringtoneTitle);
            motionImage.setBackgroundResource(R.drawable.music_motion_list);
            AnimationDrawable frameAnimation = (AnimationDrawable) motionImage.getBackground();
            frameAnimation.start();

            // The ringtone replays on completion when "nIsRepeat" is set; otherwise the gyroscope
            // listener is removed, the player released, the animation stopped and "isc" cleared.
            ringtonePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {

                    if(prefs.getBoolean("nIsRepeat", false))
                    {
                        if(mp != null)
                            mp.start();

                    }
                    else
                    {
                        if(sensorManager != null)
                            sensorManager.unregisterListener(sensorListener);
                        stopRingtonePlayer();
                        stopMotionAnimation();
                        resetCompletionFlag();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Asks the user to allow modifying system settings, which fast charging mode needs. */
    public void showSettingsDialog(String message) {
        try {
            if (!isFinishing()) {
                final Dialog settingsDialog = new Dialog(this);
                settingsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                settingsDialog.setContentView(R.layout.dialog_question);
                settingsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                ((TextView) settingsDialog.findViewById(R.id.txtContent)).setText(message);

                // Cancel only closes the dialog.
                Button cancelButton = settingsDialog.findViewById(R.id.buttonCancel);
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getId() == R.id.buttonCancel) {
                            if (!isFinishing()) {
                                if (settingsDialog != null && settingsDialog.isShowing()) {
                                    settingsDialog.dismiss();
                                }
                            }
                        }
                    }
                });
                Button confirmButton = settingsDialog.findViewById(R.id.buttonConfirm);
                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getId() == R.id.buttonConfirm) {
                            if (!isFinishing()) {
                                if (settingsDialog != null && settingsDialog.isShowing()) {
                                    settingsDialog.dismiss();
                                }
                            }
                            // From Android 6 the write-settings page is opened for this package;
                            // if no activity handles that, the same page is tried without package
                            // data, and a toast plus a guide dialog follow if both fail.
                            try {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                    intent.setData(Uri.parse("package:" + getPackageName()));
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                                    startActivity(intent);
                                }
                                return;
                            } catch (ActivityNotFoundException e) {
                                try {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                    }
                                    return;
                                } catch (Exception e2) {
                                    Toast.makeText(PinkMainActivity.this, getResources().getString(R.string.cont_24), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                            }
                            showGuideDialog(getResources().getString(R.string.info_info_text),
                                    getResources().getString(R.string.cont_24), 3000);
                        }
                    }
                });
                // Shown only while the activity is alive and the dialog is not already showing.
                if (!isFinishing() && !settingsDialog.isShowing()) {
                    settingsDialog.show();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Starts MusicPinkActivity with "parentview" set to "MAIN" through startActivity, so no result
     * comes back here, and finishes this screen.
     */
    public final void openMusicPicker()
    {
            Intent intent = new Intent(this, MusicPinkActivity.class);
            intent.putExtra("parentview", "MAIN");
            startActivity(intent);
            finish();
    }

    /** Handles actions delivered through push notifications. */
    public void handleFcmIntent() {
        try {
            if (getIntent() != null && getIntent().getExtras() != null) {
                String action = getIntent().getStringExtra("action");
                Log.d("PINK", "action :" + action);
                // "FCM_UPDATE" skips this block and goes straight to openStorePage;
                // "FCM_CUSTOM_LINK_AD" opens a link; "FCM_NOT_UPDATE" also ends at openStorePage;
                // any other action returns.
                if (action == null || !action.equals("FCM_UPDATE")) {
                    if (action != null && action.equals("FCM_CUSTOM_LINK_AD")) {
                        // The extras are scanned by key: "title" and "message" are only logged,
                        // and "link" is kept.
                        Iterator<String> keys = getIntent().getExtras().keySet().iterator();
                        String link = "";
                        while (keys.hasNext()) {
                            String key = keys.next();
                            if (!AppUtils.instance.isEmpty(key)) {
                                if (key.equals("title")) {
                                    Log.d("PINK", "title :" + getIntent().getExtras().getString(key));
                                } else if (key.equals("message")) {
                                    Log.d("PINK", "message :" + getIntent().getExtras().getString(key));
                                } else if (key.equals("link")) {
                                    link = getIntent().getExtras().getString(key);
                                }
                            }
                        }
                        Log.d("PINK", "link :" + link);
                        Intent intent;
                        // An empty link relaunches this activity; otherwise the link opens in a
                        // browsable viewer.
                        if (link.equals("")) {
                            intent = new Intent(this, PinkMainActivity.class);
                        } else {
                            intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(link));
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            // Clearing the component and selector lets the system pick the handler
                            // from the link alone.
                            intent.setComponent(null);
                            intent.setSelector(null);
                        }
                        // CLEAR_TOP removes activities above an existing instance of the target.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        return;
                    }
                    if (action == null || !action.equals("FCM_NOT_UPDATE")) {
                        return;
                    }
                }
                // Reached only for "FCM_UPDATE" and "FCM_NOT_UPDATE".
                openStorePage();
            }
        } catch (Exception e) {
        }
    }

    public final void openMarketPage()
    {
        Uri uri = Uri.parse(new StringBuilder("market://details?id=")
                .append(getPackageName()).toString());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW,uri);
        // The store opens as its own document and task with no history entry; the web store page
        // is the fallback, and a toast follows if that fails too.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException exception) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                } catch (Exception exception2) {
                    Toast.makeText(this, this.getResources().getString(R.string.cont_24), Toast.LENGTH_LONG).show();
                }
            }
    }

    /**
     * Opens or creates the charge log database in the app's files directory, makes sure its
     * history table exists and trims old history, then closes it; the finally block closes it
     * again if an exception left it open.
     */
    public void initDatabase() {
        SQLiteDatabase database = null;
        try {
            database = openOrCreateDatabase(getFilesDir().getPath() + "/batteryChargeLog.db", 0, null);
            if (database != null) {
                AppUtils.instance.createHistoryTable(database);
                AppUtils.instance.trimHistory(database);
                database.close();
            }
        } catch (SQLiteCantOpenDatabaseException e) {
        } catch (Exception e) {
        } finally {
            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * Shown when fast charging is requested at 100 %; the guide closes itself after 3 seconds.
     */
    public void showInfoNotice() {
        showGuideDialog(getResources().getString(R.string.info_info_text),  getResources().getString(R.string.info_contents_txt_5), 3000);
    }

    /**
     * Explains why storage access is needed in a dialog that cannot be cancelled; its confirm
     * button closes it and requests read access with code 1008 on Android 10 and later, or read
     * and write with code 1004 from 6 to 9, skipping the request when already granted.
     */
    public final void showStoragePermissionDialog()
    {
        try{
            if(!isFinishing()){
                final Dialog noticeDialog = new Dialog(this);
                noticeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                noticeDialog.setContentView(R.layout.dialog_notice_view);
                noticeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                noticeDialog.setCancelable(false);
                Button confirmButton = noticeDialog.findViewById(R.id.bunConfirm);
                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getId() == R.id.bunConfirm) {

                            if(!isFinishing()) {
                                if(noticeDialog != null && noticeDialog.isShowing()) {
                                    noticeDialog.dismiss();


                                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P)
                                    {
                                        if(ContextCompat.checkSelfPermission(PinkMainActivity.this,Manifest.permission.READ_EXTERNAL_STORAGE)
                                                != PackageManager.PERMISSION_GRANTED)
                                        {
                                            ActivityCompat.requestPermissions(
                                                    PinkMainActivity.this,
                                                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                                    1008
                                            );
                                        }
                                    }
                                    else if( ContextCompat.checkSelfPermission(PinkMainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                                            || ContextCompat.checkSelfPermission(PinkMainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                                    {
                                        ActivityCompat.requestPermissions(
                                                PinkMainActivity.this,
                                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                1004
                                        );
                                    }


                                }
                            }



                        }
                    }
                });


                if(!isFinishing()){if(!noticeDialog.isShowing()) noticeDialog.show();}
            }


        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Installs multidex support as soon as the base context is attached, before any other setup of
     * this activity.
     */
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        androidx.multidex.MultiDex.install(this.getBaseContext());
    }

    /**
     * Shows a titled guide dialog and dismisses it after dismissDelay milliseconds, for example
     * 3000 for the fast charging notices and 7000 for permission guidance.
     */
    public void showGuideDialog(String title,String message,int dismissDelay)
    {
        try{
            if(!isFinishing()){
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_guide);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                final TextView guideTxt = dialog.findViewById(R.id.txt_content);
                TextView titleTxt = dialog.findViewById(R.id.txtTitle);
                titleTxt.setText(title);
                guideTxt.setText(message);
                if(!isFinishing()){if(!dialog.isShowing()) dialog.show();}

                // close the dialog automatically after the given delay
                timer = new Timer();
                // The new Timer replaces the timer field, so onDestroy cancels only the most
                // recent one.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if(!isFinishing()){
                            if(dialog !=null && dialog.isShowing()){
                                dialog.dismiss();
                            }
                        }
                    }
                }, dismissDelay);
            }

        }
        catch (Exception e){

        }
    }

    /** Reads the battery capacity from the hidden PowerProfile class via reflection. */
    public String getBatteryCapacity() {
        Object powerProfile = null;

        try {
            // PowerProfile is looked up by name and built with this context; a failure leaves
            // powerProfile null.
            powerProfile = Class.forName("com.android.internal.os.PowerProfile")
                    .getConstructor(Context.class).newInstance(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // batteryCapacity stays 0 if the lookup or the call fails, including when powerProfile is
        // null.
        double batteryCapacity = 0;
        try {
            // "battery.capacity" asks the profile for the battery size in mAh, for example 4000.0.
            batteryCapacity = (Double) Class
                    .forName("com.android.internal.os.PowerProfile")
                    .getMethod("getAveragePower", java.lang.String.class)
                    .invoke(powerProfile, "battery.capacity");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The result reads like "4000.0 mAh", or "0.0 mAh" when nothing could be read.
        String bc = String.valueOf(batteryCapacity) + " mAh";
        return bc;
    }
    /**
     * Returns the default locale as Locale.toString gives it, for example "en_US", or "en" if none
     * is available; used in the feedback subject.
     */
    public final String getLocaleTag(){
        String localTag = "en";
        try{
            if(Locale.getDefault() == null) return "en";
            localTag = Locale.getDefault().toString();
        }catch(Exception e){}
        return localTag;
    }

    /** Listens to the gyroscope so that picking up the phone stops the alarm. */
    public final void registerSensor()
    {
        try{
            this.sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            Sensor gyroscope = null;
            // A device without a gyroscope gets a null sensor here.
            if(sensorManager != null) gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
            // A new listener replaces any earlier one in sensorListener, which stopAlerts and
            // unregisterSensor later remove.
            sensorListener = new GyroscopeListener();
            sensorManager.registerListener(sensorListener, gyroscope, SensorManager.SENSOR_DELAY_NORMAL);
        }

        catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Registers batteryReceiver for battery changes and power disconnection, unregistering an
     * earlier registration first so onCreate and startFastCharging can both call this; failures
     * are ignored.
     */
    public void registerBatteryReceiver() {
        try {
            if (receiverRegistered) {
                unregisterReceiver(batteryReceiver);
            }
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_BATTERY_CHANGED);
            filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
            registerReceiver(batteryReceiver, filter);
            receiverRegistered = true;
        } catch (Exception e) {
        }
    }

    /**
     * Compares running service class names against BatteryManageService's full name; any failure,
     * such as the service list being unavailable, counts as not running.
     */
    public boolean isBatteryServiceRunning() {
        try {
            ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo serviceInfo : activityManager.getRunningServices(Integer.MAX_VALUE)) {
                if ("altelix.app.battery.charge.notification.BatteryManageService".equals(serviceInfo.service.getClassName())) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Integrates gyroscope angular velocity into running angles and treats a rotation about the X
     * axis of more than 3 degrees as the phone being picked up. At that point it unregisters
     * itself and, if a player is still active, stops playback, restores the volume and runs
     * stopAlerts; vibration is cancelled either way.
     */
    public class GyroscopeListener implements SensorEventListener {
        // converts nanoseconds to seconds
        private final double NS2S = 1.0f / 1000000000.0f;
        /**
         * Multiplying radians by about 57.3 gives degrees.
         */
        private final double RADIANS_TO_DEGREES = 180 / Math.PI;
        private double deltaTime;
        /**
         * Sensor timestamp of the previous event in nanoseconds, used to work out the interval to
         * the next one.
         */
        private double lastTimestamp;
        /**
         * Accumulated rotation in radians around each axis since registration.
         */
        private double angleX, angleY, angleZ;

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) { }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // values[0], values[1] and values[2] are angular velocities in radians per second
            // around the X, Y and Z axes.
            double angularVelocityX = event.values[0];
            double angularVelocityY = event.values[1];
            double angularVelocityZ = event.values[2];
            double timestamp = event.timestamp;
            // The interval since the last event in seconds: events 200,000,000 ns apart give 0.2
            // s.
            deltaTime = (timestamp - lastTimestamp) * NS2S;
            lastTimestamp = timestamp;
            final double dT = deltaTime;
            double betweenTime = dT - lastTimestamp * NS2S;
            if(betweenTime != 0) {
                // integrate the angular velocity around each axis
                angleY += angularVelocityY * dT;
                // For example an X velocity of 0.5 rad/s over 0.2 s adds 0.1 rad, about 5.7
                // degrees, which passes the 3-degree test below.
                angleX += angularVelocityX * dT;
                angleZ += angularVelocityZ * dT;

                double pitch = 0;
                try {
                    // Rounding through a Locale.US string keeps "." as the decimal separator,
                    // which Double.parseDouble needs: 5.73 degrees becomes "5.7" and then 5.7.
                    pitch = Double.parseDouble(String.format(Locale.US, "%.1f", angleX * RADIANS_TO_DEGREES));

                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                // the phone was picked up
                if (pitch > 3)
                {
                    // The listener is removed first so later sensor events cannot stop alerts
                    // again.
                    unregisterSensor(PinkMainActivity.this);
                    // A non-null player means a sound is still in progress; this also stops the
                    // song player and restores the volume before stopAlerts.
                    if (mediaPlayer != null || ringtonePlayer != null) {
                        stopAlarmPlayer();
                        restoreVolume();
                        stopAlerts();
                        // Only the sound modes 0 and 2 show the music animation that needs
                        // stopping.
                        if (prefs.getInt("nAlertMode", 0) == 0 || prefs.getInt("nAlertMode", 0) == 2) {
                            stopMotionAnimation();
                        }
                    }
                    // Vibration is cancelled even when no sound was playing, which covers the
                    // sound-plus-vibration mode.
                    cancelVibration();
                }

            }
        }
    }

    /**
     * Static helper that removes the gyroscope listener when one was registered; it does nothing
     * when sensorManager is null.
     */
    public static void unregisterSensor(final PinkMainActivity activity) {
        if(activity.sensorManager != null) {
            activity.sensorManager.unregisterListener(activity.sensorListener);
        }

    }
}
