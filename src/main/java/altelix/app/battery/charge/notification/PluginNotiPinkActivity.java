/*
 * Shows a full-screen battery popup that can appear over the lock screen, animates one battery bar
 * for the charge ratio passed in the starting intent, buzzes, plays the default notification sound
 * unless muted in the "PNK_PREF" preferences, and then hands itself to PluginFinishTask. onCreate
 * reads the "action" and "ratio" extras. Only for action "start" does it call updateBarsForRatio
 * and queue the sound step on popupHandler, and that step in turn creates finishTimer. onDestroy
 * undoes this work: it restores savedVolume when audioManager is set, stops vibration, and cancels
 * popupHandler and finishTimer so nothing queued runs after the activity is gone.
 */
package altelix.app.battery.charge.notification;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.alert.PluginFinishTask;
import app.alert.VibratingThemedActivity;

import java.util.Timer;
import java.util.TimerTask;

public class PluginNotiPinkActivity extends VibratingThemedActivity {

    public RelativeLayout relLayout;
    public Vibrator vibrator;

    public Button bar1, bar2, bar3, bar4, bar5;

    /**
     * Written back to the music or ring stream by onDestroy, which skips the restore entirely
     * while audioManager is null.
     */
    public int savedVolume = 0;
    public AudioManager audioManager=null;

    public SharedPreferences prefs;
    public Handler popupHandler;
    public Timer finishTimer;

    @Override
    public void onBackPressed() {
        try{
            finish();
        } catch(SecurityException se) {
            se.printStackTrace();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same effect as the back key, and the clicked view is not used. An exception thrown while
     * finishing is printed and swallowed, so the popup stays open in that case.
     */
    public void onCloseBtnClicked(View v) {
        try{
            finish();
        } catch(SecurityException se) {
            se.printStackTrace();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        try{

            // The "isRingTone" preference picks which stream gets savedVolume back: the ring
            // stream when it is true, the music stream when it is false or absent.
            if (audioManager != null) {
                SharedPreferences prefs = getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE);
                boolean isRingTone = prefs.getBoolean("isRingTone", false);

                if (!isRingTone) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, AudioManager.FLAG_PLAY_SOUND) ;
                } else {
                    audioManager.setStreamVolume(AudioManager.STREAM_RING, savedVolume, AudioManager.FLAG_PLAY_SOUND) ;
                }
            }

        } catch(Exception e) {
            // If restoring the volume throws, the fallback is muteRinger, which either silences
            // the ringer or opens the notification-policy settings screen.
            muteRinger();
        }

        // Cleanup runs even when the volume restore failed. Removing every queued callback stops
        // the delayed sound-and-finish step, and cancelling finishTimer stops a pending
        // PluginFinishTask.
        cancelVibration();
        if (popupHandler != null) popupHandler.removeCallbacksAndMessages(null);
        if (finishTimer != null) finishTimer.cancel();
        super.onDestroy();
    }

    /**
     * Bars above the one matching the ratio lose their background, and that bar gets the bar_fade
     * animation. Example: ratio 55 falls in 40–59, so bar5 and bar4 are cleared and bar3 is
     * animated. Ratio 100 leaves every bar as laid out. Values over 100 land in the 80+ branch and
     * negative values in the under-20 branch.
     */
    public final void updateBarsForRatio(int batteryRatio) {
        try {
            relLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
        } catch(Exception e) { }

        if (batteryRatio == 100) {
            //완충: 애니메이션 없음
        } else if (batteryRatio >= 80) {
            animateBar(bar5);
        } else if (batteryRatio >= 60 && batteryRatio < 80) {
            bar5.setBackground(null);
            animateBar(bar4);
        } else if (batteryRatio >= 40 && batteryRatio < 60) {
            bar5.setBackground(null);
            bar4.setBackground(null);
            animateBar(bar3);
        } else if (batteryRatio >= 20 && batteryRatio < 40) {
            bar5.setBackground(null);
            bar4.setBackground(null);
            bar3.setBackground(null);
            animateBar(bar2);
        } else if (batteryRatio < 20) {
            bar5.setBackground(null);
            bar4.setBackground(null);
            bar3.setBackground(null);
            bar2.setBackground(null);
            animateBar(bar1);
        }

    }

    public final void animateBar(Button barBtn) {
        barBtn.setAnimation(AnimationUtils.loadAnimation(this, R.anim.bar_fade));
    }

    /**
     * On Android M and later, this opens the settings screen for granting notification-policy
     * access when that access is missing, or switches the ringer to silent once access exists.
     * Below M, or with a null NotificationManager, nothing happens.
     */
    public final void muteRinger() {
        NotificationManager n = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (n != null) && ( !n.isNotificationPolicyAccessGranted()) ) {
                Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                startActivity(intent);
            } else if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (n != null) && (n.isNotificationPolicyAccessGranted())) {
                AudioManager aManager = ( AudioManager ) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
                if (aManager != null) aManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void cancelVibration() {
        try {
            if (vibrator.hasVibrator()) {
                vibrator.cancel();
            }
        } catch(Exception e) { }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 2019 retries muteRinger, so silent mode is applied if policy access has
        // since been granted. resultCode and data are not checked.
        if (requestCode == 2019) {
            muteRinger();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_noti_pink_plugin);

        // Each flag is passed as both value and mask, so only these three bits change: the popup
        // shows above the lock screen, turns the screen on and dismisses the keyguard.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED|
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON|
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED|
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON|
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
        );

        // On API 29 and later, every notification this app has posted is cleared when the popup
        // opens.
        if (Build.VERSION.SDK_INT > 28) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancelAll();
        }

        TextView ratioTxt= findViewById(R.id.ratioTxt);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        relLayout = findViewById(R.id.relLayout1);
        RelativeLayout batteryRel = findViewById(R.id.batteryRelayout);

        ImageView batteryBackground = findViewById(R.id.imageView2);
        ImageView batteryTop = findViewById(R.id.imageView9);

        bar1 = findViewById(R.id.bar1);
        bar2 = findViewById(R.id.bar2);
        bar3 = findViewById(R.id.bar3);
        bar4 = findViewById(R.id.bar4);
        bar5 = findViewById(R.id.bar5);

        prefs = getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE);

        try {

            Intent intentReceived = getIntent();
            if (intentReceived != null) {
                String action = intentReceived.getStringExtra("action");
                // A missing "ratio" extra reads as 0, which updateBarsForRatio treats as the
                // under-20 case, animating bar1.
                int batteryRatio = intentReceived.getIntExtra("ratio", 0);

                // Any other action, or none, leaves the layout shown with no vibration, sound or
                // timers scheduled.
                if (action != null) {
                    if (action.equals("start")) {
                        updateBarsForRatio(batteryRatio);

                        Vibrator vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        if (vib != null) vib.vibrate(100);

                        //2초 - 3초 뒤 종료
                        popupHandler = new Handler();
                        // The Handler is created on the main thread, so the runnable runs there,
                        // and onDestroy clears it with removeCallbacksAndMessages(null). The sound
                        // comes at 500 ms and PluginFinishTask 2000 ms after that, about 2.5 s
                        // from start.
                        popupHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // A "nSndCnn" value of true means silent: the sound is skipped,
                                // but the finish timer is still scheduled.
                                boolean isMute = prefs.getBoolean("nSndCnn", false);

                                if (!isMute) {
                                    try{
                                        Uri alertSound = RingtoneManager.getActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_NOTIFICATION);

                                        // With no default notification sound set, the URI is null
                                        // and nothing plays, without the vibration fallback
                                        // either.
                                        if (alertSound != null) {
                                            Ringtone notification = RingtoneManager.getRingtone(getApplicationContext(), alertSound);

                                            //If can't find, use the fallback
                                            if (notification == null){
                                                notification = RingtoneManager.getRingtone(getApplicationContext(), Settings.System.DEFAULT_RINGTONE_URI);
                                            }

                                            notification.play();
                                        }

                                    } catch(Exception e) {
                                        // Any failure to look up or play the sound is replaced by
                                        // a 110 ms vibration.
                                        Vibrator vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                                        if (vib != null) vib.vibrate(110);
                                    }
                                }

                                // Kept in the field so that onDestroy can cancel it if the
                                // activity closes first.
                                finishTimer = new Timer();
                                finishTimer.schedule(new PluginFinishTask(PluginNotiPinkActivity.this), 2000);
                            }
                        }, 500);

                        //7초 뒤 해당 노티 제거
                        if (Build.VERSION.SDK_INT > 28) {
                            // This timer is separate from finishTimer and is not cancelled by
                            // onDestroy. It cancels itself inside run, so its thread ends after
                            // the single 7000 ms task.
                            Timer timerNoti = new Timer();
                            timerNoti.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    timerNoti.cancel();
                                    NotificationManager mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                    mManager.cancelAll();
                                }
                            }, 7000);
                        }

                    }
                }
            } else {
                finish();
            }

        } catch(Exception e) { }
    }
}
