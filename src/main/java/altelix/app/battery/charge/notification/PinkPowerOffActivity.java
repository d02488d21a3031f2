/*
 * Shows a full-screen alert over the lock screen and, unless the current time falls inside the
 * saved do-not-disturb window, raises a stream volume and plays the melody stored under "pfrt",
 * falling back to a bundled frog sound when none is set or it fails to play. onCreate first
 * decides the window, then calls applyAlarmVolume, then starts one of the two players.
 * applyAlarmVolume records the old volume in savedVolume and sets audioManager, which onDestroy
 * treats as the sign that a volume must be written back. The close controls call muteRinger before
 * finishing, and onDestroy releases both players and restores the ringer mode that muteRinger
 * saved.
 */
package altelix.app.battery.charge.notification;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.alert.PowerOffCompletionListener;
import app.alert.VibratingThemedActivity;
import app.util.AppUtils;

import java.util.Calendar;

public class PinkPowerOffActivity extends VibratingThemedActivity {

    // 무음(방해금지) 구간 판정 결과
    public static boolean inSilentPeriod = false;

    /**
     * Carries the playing animation, swapped for the stopped one by showStoppedMotion when the
     * frog sound ends.
     */
    public ImageView motionImage;
    /**
     * Level of the stream applyAlarmVolume is about to change, read just before it changes it;
     * onDestroy writes it back to that same stream.
     */
    public int savedVolume = 0;

    /** 실제 멜로디 재생기. 예외 발생 시 해제하고 개구리 음으로 대체. */
    public MediaPlayer ringtonePlayer = null;

    /**
     * Assigned only inside applyAlarmVolume, so a non-null value means a volume was changed.
     */
    public AudioManager audioManager = null;
    /**
     * Fallback player; it is set to null after each release so stopPlayer and the completion
     * callback never release it twice.
     */
    public MediaPlayer frogPlayer = null;
    public SharedPreferences prefs;
    /** The ringer mode muteRinger found, put back in onDestroy; -1 while it has muted nothing. */
    public int savedRingerMode = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pink_power_off);

        // Android 9(API 28) 초과: 기존 Notification 제거
        if (android.os.Build.VERSION.SDK_INT > 28) {
            NotificationManager nm =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancelAll();
        }

        motionImage = findViewById(R.id.imgMotionPo);
        prefs = getSharedPreferences("PNK_PREF", MODE_PRIVATE);

        // 화면에 표시할 멜로디 제목
        TextView contentText = findViewById(R.id.txtContentPo);
        String melodyTitle = "";
        // Any failure, such as getRingtone returning null for an empty or unknown URI, is
        // swallowed and leaves the title empty.
        try {
            String uriStr = getSharedPreferences("PNK_PREF", MODE_PRIVATE)
                    .getString("pfrt", "");
            Uri ringtoneUri = Uri.parse(uriStr);
            new RingtoneManager(this);
            melodyTitle = RingtoneManager.getRingtone(this, ringtoneUri).getTitle(this);
        } catch (Exception ignored) {}
        contentText.setText(melodyTitle);

        // 잠금화면 위 표시, 키가드 해제, 화면 켜기
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        TextView closeText = findViewById(R.id.close_text);
        closeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                muteRinger();
                finish();
            }
        });

        Button btnClose = findViewById(R.id.btnClosePo);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.btnClosePo) {
                    muteRinger();
                    finish();
                }
            }
        });

        // 방해금지 구간 판정
        //--- 시간 설정 ---
        if (prefs.getBoolean("nSilentMode", false)) {

            Calendar c = Calendar.getInstance();
            int currentHour = c.get(Calendar.HOUR_OF_DAY);
            int currentMin = c.get(Calendar.MINUTE);
            // Minutes since midnight, e.g. 14:35 gives 875, so it compares directly with the start
            // and end converted the same way.
            int currentTime = (currentHour * 60) + currentMin;

            String start = prefs.getString("nStartTime", "23:00");
            String end = prefs.getString("nEndTime", "08:00");

            // The stored times must look like "H:MM"; a value with no colon or with non-digits
            // throws here, and onCreate does not catch it.
            String[] startParts = start.split(":");
            String[] endParts = end.split(":");
            int startHour = Integer.parseInt(startParts[0]);
            int startMin = Integer.parseInt(startParts[1]);
            int startTime = (startHour * 60) + startMin;
            int endHour = Integer.parseInt(endParts[0]);
            int endMin = Integer.parseInt(endParts[1]);
            int endTime = (endHour * 60) + endMin;
            int nStartHour = Integer.parseInt(startParts[0]);
            int nEndHour = Integer.parseInt(endParts[0]);

            // With defaults 23:00 (1380) to 08:00 (480) the window wraps midnight, so 02:30 (150)
            // is silent because 150 <= 480, and 23:30 (1410) is silent because it is >= 1380. A
            // same-day window like 13:00 to 15:00 uses the second test. Equal start and end match
            // neither test, so that case is never silent.
            if (((startTime > endTime) && ((startTime <= currentTime && currentTime <= 1440) || (currentTime <= endTime)))
                    || (startTime < endTime && startTime <= currentTime && currentTime <= endTime)) {
                // 무음 구간: 볼륨을 바꾸지 않으므로 audioManager는 null 유지
                inSilentPeriod = true;
            } else {
                // 활성 시간대: 벨소리 재생
                inSilentPeriod = false;
                applyAlarmVolume();  // 알림 볼륨 적용
            }
        } else {
            // 설정 자체가 꺼져 있을 경우도 동일하게 처리
            inSilentPeriod = false;
            applyAlarmVolume();
        }

        // 활성 시간대일 때만 벨소리 재생
        stopPlayer();
        // In the silent window nothing is animated or played; only the screen is shown.
        if (!inSilentPeriod) {
            motionImage.setBackgroundResource(R.drawable.music_motion_list);
            AnimationDrawable motionAnimation = (AnimationDrawable) motionImage.getBackground();
            motionAnimation.start();

            String uriStr = prefs.getString("pfrt", "");
            // An empty URI selects the frog sound, the same test applyAlarmVolume used to pick the
            // music stream.
            if (AppUtils.instance.isEmpty(uriStr)) {
            	playFrogSound();
            } else {
                try {
                    // Releases any earlier melody player so the field holds only the new one.
                    stopRingtone();
                    Uri ringtoneUri = Uri.parse(uriStr);
                    ringtonePlayer = new MediaPlayer();
                    ringtonePlayer.setDataSource(this, ringtoneUri);
                    AudioManager audioService = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    // If the ring stream is at zero, the player is never prepared or started, so
                    // nothing plays and the frog fallback is not used either.
                    if (audioService != null && audioService.getStreamVolume(AudioManager.STREAM_RING) != 0) {
                        ringtonePlayer.setAudioStreamType(AudioManager.STREAM_RING);
                        ringtonePlayer.setLooping(false);
                        ringtonePlayer.prepare();
                        ringtonePlayer.start();
                    }
                    // Attached whether or not playback started.
                    ringtonePlayer.setOnCompletionListener(new PowerOffCompletionListener(this));
                } catch (Exception e) {
                    // A bad URI or a failed prepare lands here; the half-built player is released
                    // before the fallback starts.
                    stopRingtone();
                    playFrogSound();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // The inner try lets a failed volume restore still mute the ringer and release both
        // players; the ringer mode is then put back as it was. The outer try makes sure
        // super.onDestroy always runs.
        try {
            try {
                // 무음 구간에서는 audioManager == null 이므로 복원하지 않음
                if (audioManager != null) {
                    // This must choose the same stream as applyAlarmVolume; both decide it from
                    // "pfrt" with AppUtils.instance.isEmpty.
                    String uriStr = prefs.getString("pfrt", "");
                    if (AppUtils.instance.isEmpty(uriStr)) {
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, AudioManager.FLAG_PLAY_SOUND);
                    } else {
                        audioManager.setStreamVolume(AudioManager.STREAM_RING, savedVolume, AudioManager.FLAG_PLAY_SOUND);
                    }
                }
            } catch (Exception e) {
                muteRinger();  // 소리 끄는 예외처리
            }
            stopPlayer();
            stopRingtone();
            if (savedRingerMode >= 0) {
                ((AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE)).setRingerMode(savedRingerMode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Static entry that releases the melody player of the given activity.
     */
    public static void stopRingtone(PinkPowerOffActivity activity) {
        activity.stopRingtone();
    }

    /**
     * On API 23 and up, without notification policy access this only opens the settings screen,
     * and a later call does the muting, which onDestroy undoes. Below API 23 it does nothing.
     */
    public final void muteRinger() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && notificationManager != null && !notificationManager.isNotificationPolicyAccessGranted()) {
                Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                startActivity(intent);

            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && notificationManager != null && notificationManager.isNotificationPolicyAccessGranted()) {
                AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
                if (audioManager != null) {
                    // Saved only on the first mute, so a second call cannot overwrite the original
                    // mode with silent.
                    if (savedRingerMode < 0) savedRingerMode = audioManager.getRingerMode();
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void playFrogSound() {
        // MediaPlayer.create returns null when the resource cannot be prepared, so both blocks
        // below are guarded.
        frogPlayer = MediaPlayer.create(this, R.raw.frog_hongnanpa);
        if (frogPlayer != null) {
            frogPlayer.start();
        }

        if (frogPlayer != null) {
            // When the sound ends the player is released and the motion changes to the stopped
            // animation.
            frogPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    frogPlayer.release();
                    frogPlayer = null;
                    showStoppedMotion();
                }
            });

            frogPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Returning false means MediaPlayer then calls the completion listener, so an
                    // error also releases the player and shows the stopped motion.
                    return false;
                }
            });
        }
    }


    public final void stopPlayer() {
        // Safe to call repeatedly; the null check makes later calls no-ops.
        if (frogPlayer != null) {
            frogPlayer.release();
            frogPlayer = null;
        }
    }
    public final void stopRingtone() {
        // Same release-then-null pattern as stopPlayer, for the melody player.
        if (ringtonePlayer != null) {
            ringtonePlayer.release();
            ringtonePlayer = null;
        }
    }

    public final void showStoppedMotion() {
        // The cast throws if the drawable is not an AnimationDrawable; the failure is only logged.
        try {
            motionImage.setBackgroundResource(R.drawable.music_motion_stop_list);
            AnimationDrawable motionAnimation = (AnimationDrawable) motionImage.getBackground();
            motionAnimation.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // 설정 볼륨 적용 및 복원용 기존 볼륨 백업
    public final void applyAlarmVolume() {
        try {


            // Assigned before anything that can throw, so even if setting the volume fails,
            // onDestroy still tries to write savedVolume back.
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            int nVolume = prefs.getInt("nVolume", 5);   // 기본값은 5
            String uriStr = prefs.getString("pfrt", "");
            // Frog playback via MediaPlayer.create uses the music stream, while the melody player
            // is set to the ring stream, so the level goes to whichever stream will sound.
            if (AppUtils.instance.isEmpty(uriStr)) {
                savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, nVolume, AudioManager.FLAG_PLAY_SOUND);
            } else {
                savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
                audioManager.setStreamVolume(AudioManager.STREAM_RING, nVolume, AudioManager.FLAG_PLAY_SOUND);
            }
        } catch (Exception e) {
            // If the volume cannot be read or set, the ringer is muted instead.
            muteRinger();
        }
    }
    @Override
    public void onBackPressed() {
        // Finishes without calling muteRinger; onDestroy still restores the volume and releases
        // the players.
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


}
