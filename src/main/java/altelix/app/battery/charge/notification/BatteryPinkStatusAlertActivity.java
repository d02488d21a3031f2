/*
 * Shows a full-screen battery health alert over the lock screen and then sounds a siren or
 * vibrates. Inside a configured quiet window, or with the caution level at 0, it posts a
 * notification and closes at once instead. onCreate decides silentMode from the stored start and
 * end times, and applyAlertVolume saves the music volume and then raises it. onDestroy and
 * stopAlert put that volume back and stop the sound and vibration. Two timer tasks start at 500
 * and 800 ms, and a third follows 7 or 9 seconds later once an alert has begun; each is given this
 * activity.
 */
package altelix.app.battery.charge.notification;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.alert.VibratingThemedActivity;
import app.alert.BatteryAlertUpdateTask;
import app.alert.BatteryAlertFieldTask;
import app.alert.BatteryAlertAnimationTask;
import app.battery.tasks.VibrationPatterns;
import app.util.AppUtils;

import java.util.Calendar;
import java.util.Timer;

public class BatteryPinkStatusAlertActivity extends VibratingThemedActivity{

    /**
     * Created only when the alert mode is 0. stopAlert and onDestroy both release it and set it to
     * null, so running both never releases it twice.
     */
    public MediaPlayer alarmPlayer = null;
    /**
     * Set only by applyAlertVolume, so null means the volume was never changed and nothing must be
     * restored.
     */
    public AudioManager audioManager = null;
    /**
     * Music stream volume read just before the alert volume was applied; it is written back on
     * stop or destroy.
     */
    public int savedVolume = 0;
    public Vibrator vibrator;
    public ImageView blueImage;
    public ImageView redImage;
    public TextView contextText;
    public LinearLayout batteryLayout;

    /**
     * Static, so it outlives this instance and is shared by every instance; each onCreate rewrites
     * it.
     */
    public static boolean silentMode = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pink_status_alert);

        // Shows the window over the keyguard and turns the screen on, so the alert is visible on a
        // locked phone.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        blueImage = this.findViewById(R.id.blueImage);
        redImage = this.findViewById(R.id.redImage);
        batteryLayout = this.findViewById(R.id.batteryRelayout);

        Button bar1 = findViewById(R.id.bar1);

        contextText = findViewById(R.id.contextTxt);

        fadeImage(blueImage);

        new Timer().schedule(new BatteryAlertFieldTask(this), 500);
        new Timer().schedule(new BatteryAlertAnimationTask(this), 800);

        // get an instance of the Vibrator service
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        Intent receivedIntent = getIntent();

        // Only above API level 28 are notifications cleared: first the one named by
        // NOTIFICATION_ID (default 0), then every notification of the app.
        if(Build.VERSION.SDK_INT > 28) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            final int alertId = receivedIntent.getIntExtra("NOTIFICATION_ID", 0);
            notificationManager.cancel(alertId);
            notificationManager.cancelAll();
        }

        SharedPreferences prefs = getSharedPreferences("PNK_PREF", MODE_PRIVATE);

        if(prefs.getBoolean("nSilentMode", false)) {
            Calendar calendar = Calendar.getInstance();
            int startMinutes;
            int endMinutes;
            int systemHour = calendar.get(Calendar.HOUR_OF_DAY);
            int systemMinute = calendar.get(Calendar.MINUTE);
            int nNowTimeInt = systemHour*60 + systemMinute;		//현재 시스템 시간을 분으로 변환

            String nDefaultStartTime = "23:00";
            String nDefaultEndTime = "08:00";
            String[] startParts = prefs.getString("nStartTime", nDefaultStartTime).split(":");
            String[] endParts = prefs.getString("nEndTime", nDefaultEndTime).split(":");

            // Times are expected as "HH:mm". For example, the defaults give 23*60+0 = 1380 and
            // 8*60+0 = 480.
            startMinutes = Integer.parseInt(startParts[0])*60 + Integer.parseInt(startParts[1]);
            endMinutes = Integer.parseInt(endParts[0])*60 + Integer.parseInt(endParts[1]);

            // A start later than the end is a window that crosses midnight: with 1380 and 480, a
            // time of 1400 or 300 is silent and 600 is not. When start equals end, neither branch
            // matches and the alert is never silenced.
            if(startMinutes > endMinutes && (startMinutes <= nNowTimeInt && nNowTimeInt <= 1440 ||
                    nNowTimeInt <= endMinutes)){
                silentMode = true;
            }else if(startMinutes < endMinutes && (startMinutes <= nNowTimeInt && nNowTimeInt <= endMinutes)) {
                silentMode = true;
            }else {
                silentMode = false;
                // The volume is changed only when the alert may sound, so a silenced alert leaves
                // audioManager null and nothing is restored later.
                applyAlertVolume();
            }
        }else {
            silentMode = false;
            applyAlertVolume();
        }

        // Expects a BatteryManager health code; any other value leaves the layout's default text
        // in place.
        int alertType = receivedIntent.getIntExtra("sHealth", 0);

        if(alertType == BatteryManager.BATTERY_HEALTH_OVERHEAT){
            contextText.setText(getResources().getString(R.string.content_txt_64));
        }else if(alertType == BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE) {
            contextText.setText(getResources().getString(R.string.content_txt_65));
        }else if(alertType == BatteryManager.BATTERY_HEALTH_COLD) {
            contextText.setText(getResources().getString(R.string.content_txt_66));
        }

        int nStatusCaution = prefs.getInt("nBatteryStatusCautionAlert", 0);

        // Delay before the follow-up task; the siren path lengthens it to 9000 ms.
        int updateDelayMs = 7000;

        // A caution level of 0 takes the same path as silent mode: no sound and no vibration.
        if(!silentMode && nStatusCaution > 0) {
            int nStatusAlertMode = prefs.getInt("nAlertMode", 0);
            if (nStatusAlertMode == 0) {
                try {
                    // A failure to create or start the player is ignored, and the alert screen
                    // stays up without sound.
                    alarmPlayer = MediaPlayer.create(BatteryPinkStatusAlertActivity.this, R.raw.koreanpolicesiren);
                    alarmPlayer.setLooping(false);
                    alarmPlayer.start();
                } catch (Exception e) {
                }
                updateDelayMs = 9000;
            } else {
                // Repeat index 0 makes the pattern loop from its start until stopVibration cancels
                // it.
                vibrator.vibrate(VibrationPatterns.longPattern(), 0);
            }

            new Timer().schedule(new BatteryAlertUpdateTask(this), updateDelayMs);
        }else {
            // Instead of the full-screen alert, the health code is passed on as a notification and
            // the activity closes.
            AppUtils.instance.notifyHealthCaution(getApplicationContext(), alertType);
            finish();
        }

    }

    @Override
    public void onDestroy() {
        if (alarmPlayer != null) {
            alarmPlayer.release();
            alarmPlayer = null;
        }

        if (audioManager != null) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, AudioManager.FLAG_PLAY_SOUND);
        }

        stopVibration();

        super.onDestroy();
    }

    public static void stopAlertFor(BatteryPinkStatusAlertActivity activity){
        activity.stopAlert();
    }

    /**
     * Restores the volume, stops vibration, releases the player and closes the screen. onDestroy
     * then runs the same steps again; the null player is skipped and the volume is simply written
     * twice.
     */
    public final void stopAlert() {

        if (audioManager!=null) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, AudioManager.FLAG_PLAY_SOUND);
        }

        stopVibration();

        if (alarmPlayer != null) {
            alarmPlayer.release();
            alarmPlayer = null;
        }

        finish();
    }


    public final void fadeImage(ImageView image){
        Animation alpha = AnimationUtils.loadAnimation(this, R.anim.bar_fade);
        image.setAnimation(alpha);
    }

    public final void applyAlertVolume(){
        // Saves the current music volume before overwriting it, so stopAlert and onDestroy can put
        // it back. The stored nVolume defaults to 5 and is applied as a raw stream index.
        audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
        savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        SharedPreferences prefs = getSharedPreferences("PNK_PREF", MODE_PRIVATE);
        int alertVolume = prefs.getInt("nVolume", 5);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, alertVolume, AudioManager.FLAG_PLAY_SOUND);
    }

    public void stopVibration(){
        // Relies on onCreate having already fetched vibrator.
        vibrator.cancel();
    }

    @Override
    public void onBackPressed(){

        // Back ends the alert through the same cleanup as an explicit stop, not by just closing
        // the screen.
        stopAlert();

    }

    @Override
    public void onPause() {
        super.onPause();

        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

            }
        }, 500);

    }

    @Override
    public void onResume() {
        super.onResume();

    }
}
