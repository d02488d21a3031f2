/*
 * Shows a battery status screen and raises the alert each charge intent asks for. A full-charge
 * intent ("fulled" or "TRICKLE_FULL") draws the level bars and decides silence from a quiet-hours
 * window and the system Do Not Disturb setting. It then raises the chosen stream volume and plays
 * a song, ringtone or bundled sound, vibrates, or both, and waits for unplugging. A "tts" intent
 * draws the bars and speaks or plays a low-battery notice, records the reached level in
 * preferences, and closes itself. The two players, audioManager, savedVolume and the static
 * isSilent flag are shared by these paths. Unplugging, a gyroscope pickup, back, the close button
 * and onDestroy each stop playback through the same stop and restore helpers.
 */
package altelix.app.battery.charge.notification;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import app.alert.VibratingThemedActivity;
import app.alert.device.MusicPathStore;
import app.alert.device.TextToSpeechSpeaker;
import app.battery.tasks.VibrationPatterns;
import app.util.AppUtils;

import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Each play path stops the player it is about to replace before creating a new one, so a repeated
 * intent replaces the sound instead of stacking a second one.
 */
public class BatteryPinkStatusActivity extends VibratingThemedActivity {

	TextView ratioText, musicText, playStateText;
	Vibrator vibrator;
	ImageView motionImage, lineImage, plusLineImage;

	/**
	 * Loaded in handleIntent and read later by playAlarm and its completion listeners, so
	 * playAlarm depends on handleIntent having run first.
	 */
	SharedPreferences prefs;
	SensorManager sensorManager = null;
	SensorEventListener sensorListener;
	/**
	 * mediaPlayer holds the stored song or the bundled sound and ringtonePlayer holds a ringtone.
	 * Null means nothing is playing, and the pickup and unplug handlers test for that.
	 */
	MediaPlayer mediaPlayer = null, ringtonePlayer = null;

	Button levelBar1, levelBar2, levelBar3, levelBar4, levelBar5;
	RelativeLayout relativeLayout;

	/**
	 * Set only after powerReceiver is registered on the full-charge path, so onDestroy unregisters
	 * only a receiver that was registered.
	 */
	boolean receiverRegistered = false;
	AudioManager audioManager = null;
	/**
	 * The user's stream volume, read in checkSilentMode just before the alarm volume is written.
	 * restoreVolume writes it back to the stream that isRingTone selects at restore time.
	 */
	int savedVolume = 0;
	Uri alarmSongUri = null;
    private RingtoneManager ringtoneManager;
    private Ringtone ringtone;
    private AdView adView;
    private FrameLayout adContainer;
    /**
     * Static, so one value is shared by every instance. checkSilentMode recomputes it on each
     * full-charge intent, and playAlarm and the vibration branches read it.
     */
    public static boolean isSilent = false;


	//GoogleAdメソッド
	public 	void initAds() {

		// Init the Mobile Ads SDK.
		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			// The completion callback does nothing, and banner loading does not wait for it.
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
			}
		});

		adContainer = this.findViewById(R.id.ad_view_container);
		// Since we're loading the banner based on the adContainerView size, we need to wait until this
		// view is laid out before we can get the width.
		adContainer.post(new Runnable() {
			@Override
			public void run() {
				loadBannerAd();
			}
		});
	}

	//AdBannerメソッド
	private void loadBannerAd() {

		adView = new AdView(getApplicationContext());
		adView.setAdUnitId(getString(R.string.banner_ad_unit_id));
		// Clearing the container first means a second load replaces the banner instead of adding
		// another.
		adContainer.removeAllViews();
		adContainer.addView(adView);

		float density;
		AdSize adSize;
		int adWidth;
		Display display = this.getWindowManager().getDefaultDisplay();
		// Step 2 - Determine the screen width (less decorations) to use for the ad width.

		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		density = outMetrics.density;

		float adWidthPixels = adContainer.getWidth();

		// If the ad hasn't been laid out, default to the full screen width.
		if (adWidthPixels == 0) {
			adWidthPixels = outMetrics.widthPixels;
		}

		// Converts pixels to dp for the adaptive size. For example, a 1080 px width at density
		// 2.75 gives 392.7, which is truncated to 392.
		adWidth = (int) (adWidthPixels / density);


		// Step 3 - Get adaptive ad size and return for setting on the ad view.
		adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);

        adView.setAdSize(adSize);

		// Step 4 - Start loading the ad in the background.
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	/**
	 * Shows the music panel with a default second line. That line is replaced by the stored "asn"
	 * name only when the stored path resolves; any exception keeps the default. Then the motion
	 * frame animation starts.
	 */
	private void showSongInfo() {
        LinearLayout layout = findViewById(R.id.musicLayout);
        layout.setVisibility(View.VISIBLE);
		musicText.setText(getResources().getString(R.string.content_txt_49) + "\n" + getResources().getString(R.string.content_txt_50));
		SharedPreferences prefs = this.getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE);
		try {
		String musicPath = prefs.getString("alarmSongPath", "");
		Uri songUri = Uri.parse("content://media" + musicPath);
		if (MusicPathStore.uriExists(getApplicationContext(), songUri)) {
			musicText.setText(getResources().getString(R.string.content_txt_49) + "\n" + prefs.getString("asn", ""));
		}
		} catch (Exception e) {}

		motionImage.setBackgroundResource(R.drawable.music_motion_list);
		AnimationDrawable frameAnimation = (AnimationDrawable) motionImage.getBackground();
		frameAnimation.start();
	}	


 /**
  * Integrates gyroscope angular velocity (radians per second) over time into three angles, but
  * only the X angle is tested. Once it passes 3 degrees, the alarm is stopped and pickup detection
  * ends.
  */
 private final class RotationListener implements SensorEventListener {

	/**
	 * Multiplying radians by 180/π gives degrees.
	 */
	private double radiansToDegrees = 180 / Math.PI;

	private double deltaTime;

	private double lastTimestamp;
	private double rotationY;
	private double rotationX;
	private double rotationZ;

	@Override
	public void onSensorChanged(SensorEvent event) {

		double omegaX = event.values[0];
		double omegaY = event.values[1];
		double omegaZ = event.values[2];

		// Sensor timestamps are in nanoseconds, so multiplying by 1e-9 gives seconds. On the first
		// event lastTimestamp is still 0, so deltaTime is the whole timestamp.
		deltaTime = (event.timestamp - lastTimestamp) * 1.0e-9f;
		lastTimestamp = event.timestamp;
		// After the assignment above, this difference is exactly zero only on the first event,
		// where both terms are the same timestamp in seconds. That skips the huge first interval,
		// so integration starts with the second event.
		if (deltaTime - lastTimestamp * 1.0e-9f != 0) {
			rotationY += omegaY * deltaTime;
			rotationX += omegaX * deltaTime;
			rotationZ += omegaZ * deltaTime;

			double x = 0;
			try {
				// Rounds to one decimal. Locale.US keeps a dot separator so parseDouble accepts
				// the text. Example: 0.0612 rad gives 3.506 degrees, which becomes "3.5", then
				// 3.5, and that exceeds 3.
				String fvalue = String.format(Locale.US, "%.1f", rotationX * radiansToDegrees);

				x = Double.parseDouble(fvalue); // 값을 3을 올려서 실행을 멈추게 할지 아닐지 결정하게 끔 수정.
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

			// Only accumulated positive X rotation is compared, so tilting the other way makes the
			// angle negative and does not trigger.
			if (x > 3) {
				// The listener is removed first so later sensor events cannot run the stop
				// sequence again.
				unregisterSensorListener(BatteryPinkStatusActivity.this);
				// Volume is restored and the close is scheduled only when the song or ringtone
				// player is running. Vibration below is cancelled either way.
				if (mediaPlayer != null || ringtonePlayer != null) {
					stopAlarmPlayer();
					stopRingtonePlayer();
					restoreVolume();
					stopMotionAnimation();
					delayFinish(BatteryPinkStatusActivity.this, 3000);
				}
				// 진동끄기.
                cancelVibration();
			}

		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}
}

	/**
	 * Same effect as unregisterSensor, called from the inner listener with the activity passed in.
	 */
	private static void unregisterSensorListener(BatteryPinkStatusActivity batteryPinkStatusActivity) {
		if (batteryPinkStatusActivity.sensorManager != null) {
			batteryPinkStatusActivity.sensorManager.unregisterListener(batteryPinkStatusActivity.sensorListener);
		}
	}
	/**
	 * Routes to scheduleFinish; the pickup and unplug paths both use a 3000 ms delay.
	 */
	private static void delayFinish(BatteryPinkStatusActivity batteryPinkStatusActivity, int ms) {
		batteryPinkStatusActivity.scheduleFinish(ms);
	}
	/**
	 * Runs on the Timer's own background thread and calls finish() from there.
	 */
	private class FinishTask extends TimerTask {
		final BatteryPinkStatusActivity activity;

		FinishTask(BatteryPinkStatusActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			activity.finish();
		}
	}
	/**
	 * Each call creates a new Timer and its thread for the single delayed finish.
	 */
	private void scheduleFinish(int ms) {
		Timer timer = new Timer();
		timer.schedule(new FinishTask(this), ms);
	}

	/**
	 * Sets isSilent from a quiet-hours window measured in minutes since midnight, then forces
	 * silence when Do Not Disturb is on. When not silent, it saves the user's volume and sets the
	 * alert stream to nVolume.
	 */
	private void checkSilentMode() {
		boolean dnD;
		int zenMode;
		SharedPreferences  prefs = getSharedPreferences("PNK_PREF", MODE_PRIVATE);
		if(prefs.getBoolean("nSilentMode",false)) {
			Calendar cal = Calendar.getInstance();
			int currentMin = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
			String start = prefs.getString("nStartTime","23:00");
			String end = prefs.getString("nEndTime", "08:00");
			String [] startTemp = start.split(":");
			String [] endTemp = end.split(":");
			// Times are "HH:mm" strings. Text without a colon or with non-digits throws a
			// RuntimeException, which handleIntent catches by closing and opening
			// PinkMainActivity.
			int startTime = Integer.parseInt(startTemp[0]) * 60 + Integer.parseInt(startTemp[1]);
			int endTime = Integer.parseInt(endTemp[0]) * 60 + Integer.parseInt(endTemp[1]);
			int compareStartTime = Integer.parseInt(startTemp[0]);
			int compareEndTime = Integer.parseInt(endTemp[0]);
			// A start later than the end means the window wraps past midnight. With the defaults,
			// 23:00 is 1380 and 08:00 is 480: 23:30 (1410) and 07:00 (420) are silent, 12:00 (720)
			// is not. Equal start and end match neither case, so the result is not silent.
			if((startTime > endTime && ((startTime <= currentMin && currentMin <= 1440) || (currentMin <= endTime))) || (startTime < endTime && startTime <= currentMin && currentMin <= endTime)) {
				isSilent = true;
			}else {
				isSilent = false;
			}
		}else {
			isSilent = false;
		}

		try {
			// Reads the global "zen_mode" setting; when it is missing, the catch treats it as 0,
			// meaning off.
			zenMode = Settings.Global.getInt(getContentResolver(), "zen_mode");

			// The label is only logged; the decision below uses the number alone.
			String zenModeText = zenMode != 0
					? (zenMode != 1
					? (zenMode != 2
					? (zenMode != 3
					? String.format(Locale.getDefault(),
					"DnD : Some other value in the future? Or obscure mfctr implementation? [%d]",
					zenMode)
					: "DnD : ON - Alarms Only")
					: "DnD : ON - Total Silence")
					: "DnD : ON - Priority Only")
					: "DnD : OFF";
			Log.e("TAG", zenModeText);
		} catch (Settings.SettingNotFoundException e) {
			zenMode = 0;
		}
		// Any nonzero mode counts as Do Not Disturb, including values not labeled above.
		dnD = (zenMode > 0);
		if(dnD)isSilent = true;
		if (!isSilent) {
			try {
				// A repeated full-charge intent puts the user's volume back first, so savedVolume
				// never holds the alarm volume.
				restoreVolume();
				// This is where the audioManager field gets set. Until then, restoreVolume does
				// nothing and ensureRingerSilent cannot change the ringer mode.
				audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				prefs = getSharedPreferences("PNK_PREF", MODE_PRIVATE);
				// The volume defaults to 5. The stream is music for a song and ring for a
				// ringtone, matching the one restoreVolume later writes back.
				int volume = prefs.getInt("nVolume", 5);
				int stream;
				if (!prefs.getBoolean("isRingTone", false)) {
					stream = AudioManager.STREAM_MUSIC;
					savedVolume = audioManager.getStreamVolume(stream);
				} else {
					stream = AudioManager.STREAM_RING;
					savedVolume = audioManager.getStreamVolume(stream);
				}
				audioManager.setStreamVolume(stream, volume, AudioManager.FLAG_PLAY_SOUND);

			} catch (Exception e) {
				ensureRingerSilent();
			}
		}
	}

	/**
	 * Looks up the gyroscope and attaches a fresh RotationListener. Any exception is only logged,
	 * so the alarm still plays without pickup detection.
	 */
	private void registerSensor() {
		try {
			sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
			Sensor gyroSensor;
			if (sensorManager != null) {
				gyroSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
			} else {
				gyroSensor = null;
			}
			SensorEventListener gyroListener = new RotationListener();
			// The previous listener is removed before the field is replaced; otherwise the old one
			// could no longer be unregistered.
			unregisterSensor();
			sensorListener = gyroListener;
			sensorManager.registerListener(gyroListener, gyroSensor, SensorManager.SENSOR_DELAY_NORMAL);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Routes an intent by its "action" extra: full-charge alerts, "tts" low-battery notices, and
	 * anything else (or a null intent) simply finishes. A RuntimeException closes the screen and
	 * reopens the main screen on top; other exceptions only show a toast.
	 */
	private void handleIntent(Intent intent) {
		int ratio;
		String action;
		prefs = getSharedPreferences("PNK_PREF", MODE_PRIVATE);
		try {
			if (intent != null) {
				// On API levels above 28, every notification of the app is cancelled, including
				// the id passed in the extra (default 0).
				if (Build.VERSION.SDK_INT > 28) {
					NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
					int mNotificationId = intent.getIntExtra("NOTIFICATION_ID", 0);
					notificationManager.cancel(mNotificationId);
					notificationManager.cancelAll();
				}
				action = intent.getStringExtra("action");
				ratio = intent.getIntExtra("ratio", 0);
				ratioText.setText(String.valueOf(ratio) + "%");

				if (action != null && (action.equals("fulled") || action.equals("TRICKLE_FULL"))) {
					updateBatteryLevel(ratio);
					// Must run before playAlarm and the vibration branches because both read
					// isSilent, and the volume has to be raised before playback starts.
					checkSilentMode();
					// On API 28 and below, the app posts its own charge-complete notification
					// instead, only when nNotificationMode is set and the activity is not
					// finishing.
					if (Build.VERSION.SDK_INT <= 28) {
						if (prefs.getBoolean("nNotificationMode", false) && !isFinishing()) {
							AppUtils.instance.notifyChargeComplete(getApplicationContext());
						}
					}
					// nAlertMode 0 plays sound only, 1 vibrates only, and any other value does
					// both. Pickup detection is attached only when sound is used.
					int alertMode = prefs.getInt("nAlertMode", 0);
					boolean pickupMode = prefs.getBoolean("nPickupMode", false);
					if (alertMode == 0) {
						if (pickupMode) {
							registerSensor();
						}
						playAlarm();
					} else if (alertMode == 1) {
						if (!isSilent) {
							// With repeat index 0, each pattern loops until cancelVibration. Value
							// 3 is one 7000 ms pulse, and values outside 0–4 give no vibration.
							int vibrateVal = prefs.getInt("nVibrateVal", 0);
							if (vibrateVal == 0) {
								vibrator.vibrate(VibrationPatterns.offsetTimes, 0);
							} else if (vibrateVal == 1) {
								vibrator.vibrate(VibrationPatterns.durationTimes, 0);
							} else if (vibrateVal == 2) {
								vibrator.vibrate(VibrationPatterns.longPattern(), 0);
							} else if (vibrateVal == 3) {
								vibrator.vibrate(7000);
							} else if (vibrateVal == 4) {
								vibrator.vibrate(VibrationPatterns.shortPattern(), 0);
							}
						}
					} else {
						if (pickupMode) {
							registerSensor();
						}
						playAlarm();
						if (!isSilent) {
							int vibrateVal = prefs.getInt("nVibrateVal", 0);
							if (vibrateVal == 0) {
								vibrator.vibrate(VibrationPatterns.offsetTimes, 0);
							} else if (vibrateVal == 1) {
								vibrator.vibrate(VibrationPatterns.durationTimes, 0);
							} else if (vibrateVal == 2) {
								vibrator.vibrate(VibrationPatterns.longPattern(), 0);
							} else if (vibrateVal == 3) {
								vibrator.vibrate(7000);
							} else if (vibrateVal == 4) {
								vibrator.vibrate(VibrationPatterns.shortPattern(), 0);
							}
						}
					}
					// The unplug receiver is registered only on the full-charge path, so a "tts"
					// notice ignores power disconnection.
					IntentFilter ifilter = new IntentFilter(Intent.ACTION_POWER_DISCONNECTED);
					registerReceiver(powerReceiver, ifilter);

					receiverRegistered = true;
				} else if (action != null && action.equals("tts")) {
					String sType;
					// lowbMode 0 speaks the notice and closes after 15 s. Any other value plays
					// the "lbru" ringtone or the bundled sound and closes when playback completes.
					int lowBatteryMode = prefs.getInt("lowbMode", 0);

					TextView ttsTextView = findViewById(R.id.ttsTextView);
					ttsTextView.setVisibility(View.VISIBLE);
					playStateText.setVisibility(View.INVISIBLE);
					sType = intent.getStringExtra("sType");
					// A positive lowsel switches to a single custom level, nClvl (default 10). The
					// notice runs only when ratio equals it, and that level is stored under
					// nTCust.
					int lowSelection = prefs.getInt("lowsel", 0);
					updateBarImages(ratio);

					if (lowBatteryMode == 0) {
                        LinearLayout layout = findViewById(R.id.musicLayout);
						layout.setVisibility(View.INVISIBLE);
						TextToSpeechSpeaker tts = new TextToSpeechSpeaker(BatteryPinkStatusActivity.this);
						try {
							if (lowSelection > 0) {
								// For example, with nClvl 15 and ratio 15, it stores 15 and speaks
								// content_txt_25; at ratio 14 nothing is spoken or stored.
								if (prefs.getInt("nClvl", 10) == ratio) {
									putIntPref("nTCust", ratio);
									tts.speak(getResources().getString(R.string.content_txt_25));
									ttsTextView.setText(getResources().getString(R.string.content_txt_25));
								}
							} else {
								// sType picks the message, and only the two listed ratios per type
								// are stored. "VERY_LOW" with ratio 7 stores 7 under nTtsModeInt1,
								// while ratio 8 stores nothing but is still spoken. A null sType
								// throws here, so the catch opens the TTS installer.
								if (sType.equals("VERY_VERY_LOW")) {
									if (ratio == 2) {
										putIntPref("nTtsModeInt6", ratio);
									} else if (ratio == 5) {
										putIntPref("nTtsModeInt5", ratio);
									}

									tts.speak(getResources().getString(R.string.content_txt_26));
									ttsTextView.setText(getResources().getString(R.string.content_txt_26));
								} else if (sType.equals("VERY_LOW")) {
									if (ratio == 7) {
										putIntPref("nTtsModeInt1", ratio);
									} else if (ratio == 10) {
										putIntPref("nTtsModeInt2", ratio);
									}

									tts.speak(getResources().getString(R.string.content_txt_26));
									ttsTextView.setText(getResources().getString(R.string.content_txt_26));
								} else if (sType.equals("LOW")) {
									if (ratio == 15) {
										putIntPref("nTtsModeInt3", ratio);
									} else if (ratio == 20) {
										putIntPref("nTtsModeInt4", ratio);
									}

									tts.speak(getResources().getString(R.string.content_txt_25));
									ttsTextView.setText(getResources().getString(R.string.content_txt_25));
								} else if (sType.equals("FIRST_LOW")) {
									if (ratio == 25) {
										putIntPref("nTtsModeInt7", ratio);
									} else if (ratio == 30) {
										putIntPref("nTtsModeInt8", ratio);
									}

									tts.speak(getResources().getString(R.string.content_txt_25));
									ttsTextView.setText(getResources().getString(R.string.content_txt_25));
								}
							}

						} catch (Exception e) {
							e.printStackTrace();
							TextToSpeechSpeaker.openTtsInstaller(getApplicationContext());
						}
						// Closes 15000 ms later whether or not speech has finished.
						Timer timer = new Timer();
						FinishTask timerTask = new FinishTask(this);
						timer.schedule(timerTask, 15000);
					} else {
						try {
							if (lowSelection > 0) {
								if (prefs.getInt("nClvl", 10) == ratio) {
									putIntPref("nTCust", ratio);
									ttsTextView.setText(getResources().getString(R.string.content_txt_25));
								}
							} else {
								if (sType.equals("VERY_VERY_LOW")) {
									if (ratio == 2) {
										putIntPref("nTtsModeInt6", ratio);
									} else if (ratio == 5) {
										putIntPref("nTtsModeInt5", ratio);
									}
									ttsTextView.setText(getResources().getString(R.string.content_txt_26));
								} else if (sType.equals("VERY_LOW")) {
									if (ratio == 7) {
										putIntPref("nTtsModeInt1", ratio);
									} else if (ratio == 10) {
										putIntPref("nTtsModeInt2", ratio);
									}
									ttsTextView.setText(getResources().getString(R.string.content_txt_26));
								} else if (sType.equals("LOW")) {
									if (ratio == 15) {
										putIntPref("nTtsModeInt3", ratio);
									} else if (ratio == 20) {
										putIntPref("nTtsModeInt4", ratio);
									}
									ttsTextView.setText(getResources().getString(R.string.content_txt_25));
								} else if (sType.equals("FIRST_LOW")) {
									if (ratio == 25) {
										putIntPref("nTtsModeInt7", ratio);
									} else if (ratio == 30) {
										putIntPref("nTtsModeInt8", ratio);
									}
									ttsTextView.setText(getResources().getString(R.string.content_txt_25));
								}
							}
							motionImage.setBackgroundResource(R.drawable.music_motion_list);
							AnimationDrawable frameAnimation = (AnimationDrawable) motionImage.getBackground();
							frameAnimation.start();
							// An empty "lbru" selects the bundled sound; otherwise the value is
							// parsed as a ringtone URI.
							String uriPath = prefs.getString("lbru", "");

							if (AppUtils.instance.isEmpty(uriPath)) {

								stopAlarmPlayer();

								mediaPlayer = MediaPlayer.create(BatteryPinkStatusActivity.this, R.raw.frog_hongnanpa);

								if (mediaPlayer != null) {

									mediaPlayer.start();

								}
								if (mediaPlayer != null) {

									mediaPlayer.setOnCompletionListener(new OnCompletionListener() {

										@Override

										public void onCompletion(MediaPlayer mp) {

											mediaPlayer.stop();
											mediaPlayer.release();
											mediaPlayer = null;
											stopMotionAnimation();
											stopAndFinish();

										}

									});
									// Returning false lets MediaPlayer follow an error with the
									// completion callback, which stops and closes the screen.
									mediaPlayer.setOnErrorListener(new OnErrorListener() {
										@Override
										public boolean onError(MediaPlayer mp, int what, int extra) {
											return false;
										}
									});

								}



							} else {
								stopRingtonePlayer();
								Uri uri = Uri.parse(uriPath);
								ringtoneManager = new RingtoneManager(this);
								ringtone = RingtoneManager.getRingtone(this, uri);
								ringtonePlayer = new MediaPlayer();
								ringtonePlayer.setDataSource(this, uri);
								AudioManager audioManager = (AudioManager) BatteryPinkStatusActivity.this
										.getSystemService(Context.AUDIO_SERVICE);
								if (audioManager != null) {
									int volume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
									// At ring volume 0 nothing is prepared or started, so
									// completion never fires and the screen stays until closed by
									// hand. The title is still shown.
									if (volume != 0) {
	                                    ringtonePlayer.setAudioStreamType(AudioManager.STREAM_RING);
										ringtonePlayer.setLooping(false);
										ringtonePlayer.prepare();
	                                    ringtonePlayer.start();
									}
								}
								String songName = ringtone.getTitle(BatteryPinkStatusActivity.this);
								LinearLayout layout = findViewById(R.id.musicLayout);
								layout.setVisibility(View.VISIBLE);
								musicText.setText(songName);
								ringtonePlayer.setOnCompletionListener(new OnCompletionListener() {
									@Override
									public void onCompletion(MediaPlayer mp) {
	                                    unregisterSensorListener(BatteryPinkStatusActivity.this);
										stopRingtonePlayer();
										stopMotionAnimation();
										stopAndFinish();

									}
								});
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else finish();
			} else finish();
		} catch (RuntimeException re) {
			stopAndFinish();
			Intent mainIntent = new Intent(getApplicationContext(), PinkMainActivity.class);
			mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(mainIntent);
		} catch (Exception e) {
			Toast toast = Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.content_txt_100), Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	/**
	 * Fades the layout in, then clears the bars above the ratio's 20-point band and animates the
	 * highest bar left. For example, 65 clears bar 5 and animates bar 4, and 10 clears bars 2–5
	 * and animates bar 1. A ratio of exactly 100 changes no bar.
	 */
	private void updateBatteryLevel(int ratio) {
		try {
			relativeLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
		} catch (Exception ignored) {}
		if(ratio != 100) {
			if(ratio >= 80) {
				animateBar(levelBar5);
			}else if(ratio >= 60) {
				levelBar5.setBackground(null);
				animateBar(levelBar4);
			}else if(ratio >= 40) {
				levelBar5.setBackground(null);
				levelBar4.setBackground(null);
				animateBar(levelBar3);
			}else if(ratio >= 20) {
				levelBar5.setBackground(null);
				levelBar4.setBackground(null);
				levelBar3.setBackground(null);
				animateBar(levelBar2);
			}else if (ratio < 20){
				levelBar5.setBackground(null);
				levelBar4.setBackground(null);
				levelBar3.setBackground(null);
				levelBar2.setBackground(null);
				animateBar(levelBar1);
			}
		}
	}
	private void animateBar(Button barImage) {
		barImage.setAnimation(AnimationUtils.loadAnimation(this, R.anim.bar_fade));
	}

	/**
	 * Fills bars from the bottom for the low-battery screen. 30 and above fills bars 1–3, 20 to 29
	 * fills bars 1–2, and below 20 fills bar 1 only.
	 */
	private void updateBarImages(int ratio) {
		plusLineImage.setBackgroundResource(R.drawable.battery_line_sero_plus_xml);
		lineImage.setBackgroundResource(R.drawable.battery_line_sero_xml);
		if (ratio >= 30) {
			levelBar5.setBackground(null);
			levelBar4.setBackground(null);
			levelBar3.setBackgroundResource(R.drawable.battery_line_sero_gauge_xml);
			levelBar2.setBackgroundResource(R.drawable.battery_line_sero_gauge_xml);
		} else if (ratio < 20) {
			if (ratio < 20) {
				levelBar5.setBackground(null);
				levelBar4.setBackground(null);
				levelBar3.setBackground(null);
				levelBar2.setBackground(null);
			} else return;
		} else {
			levelBar5.setBackground(null);
			levelBar4.setBackground(null);
			levelBar3.setBackground(null);
			levelBar2.setBackgroundResource(R.drawable.battery_line_sero_gauge_xml);
		}
		levelBar1.setBackgroundResource(R.drawable.battery_line_sero_gauge_xml);
	}


	/**
	 * Plays the full-charge alarm. In silent mode it only shows the song or ringtone title.
	 * Otherwise it plays the stored song or ringtone, or the bundled sound when that cannot be
	 * played.
	 * With isRingTone set, it falls through to the ringtone block after the first try.
	 */
	private void playAlarm() {
		try {
			stopAlarmPlayer();
				// alarmSongUri changes only for a non-empty path, so an empty path leaves any
				// earlier value in place.
				String alarmSongPath = prefs.getString("alarmSongPath","");
				if(!AppUtils.instance.isEmpty(alarmSongPath)) {
					alarmSongUri = Uri.parse("content://media" + alarmSongPath);
				}
				// When silent, the song or ringtone title is shown and the motion image is set to
				// its stop frames, but nothing plays, and the method returns.
				if (isSilent) {
					if (!prefs.getBoolean("isRingTone", false)) {
						showSongInfo();
						stopMotionAnimation();
					} else {
						stopMotionAnimation();
						LinearLayout layout = findViewById(R.id.musicLayout);
						layout.setVisibility(View.VISIBLE);
						Uri uri = Uri.parse(prefs.getString("ringToneUri", ""));
						ringtoneManager = new RingtoneManager(this);
						ringtone = RingtoneManager.getRingtone(this, uri);
						String title = ringtone.getTitle(this);
						musicText.setText(title);
					}
					return;
				}
				if (!prefs.getBoolean("isRingTone", false)) {
					// The stored song is used only when its URI resolves; otherwise the bundled
					// sound plays.
					if (!AppUtils.instance.isEmpty(alarmSongPath) && MusicPathStore.uriExists(getApplicationContext(), alarmSongUri)) {
							mediaPlayer = new MediaPlayer();
							mediaPlayer.setDataSource(BatteryPinkStatusActivity.this, alarmSongUri);
                            mediaPlayer.prepare();


					} else {
						mediaPlayer = MediaPlayer.create(BatteryPinkStatusActivity.this, R.raw.frog_hongnanpa);

					}

					if (mediaPlayer != null && (mediaPlayer.isPlaying() == false)) {
						mediaPlayer.start();
					}

					// For a stored song without nIsRepeat, playback ends and pickup detection is
					// removed. The screen closes only when nBatteryLevel is below 100; at the
					// default 100 it stays open. With repeat on, or for the bundled sound, the
					// player restarts and keeps playing until stopped.
					mediaPlayer.setOnCompletionListener(new OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {

							if (!AppUtils.instance.isEmpty(alarmSongPath) && MusicPathStore.uriExists(getApplicationContext(), alarmSongUri)) {

								if (!prefs.getBoolean("nIsRepeat", false)) {
									unregisterSensor();
									mediaPlayer.stop();
									mediaPlayer.release();
									mediaPlayer = null;
									stopMotionAnimation();
									int targetLevel = prefs.getInt("nBatteryLevel", 100);
									if (targetLevel < 100)
										stopAndFinish();
								} else {
									if (mp == null)
										return;
									mp.start();
								}
							} else {
								if (mp == null)
									return;
								mp.start();
							}

						}

					});
					mediaPlayer.setOnErrorListener(new OnErrorListener() {
						@Override
						public boolean onError(MediaPlayer mp, int what, int extra) {
							return false;
						}
					});
					showSongInfo();
					// Returning here keeps the song path from also running the ringtone block
					// below.
					return;
				}

		} catch (Exception e) {
			// On any failure above, the half-built player is released and, unless silent, the
			// bundled sound loops without end until unplug, back, close or pickup stops it.
			if (mediaPlayer != null) mediaPlayer.release();
			// The exception also covers failures thrown by the bundled-sound setup above. Silence
			// then means no sound at all.
			mediaPlayer = null;
			if (isSilent) return;
			mediaPlayer = MediaPlayer.create(BatteryPinkStatusActivity.this, R.raw.frog_hongnanpa);

			if (mediaPlayer != null && (mediaPlayer.isPlaying() == false)) {
				mediaPlayer.start();
			}

			mediaPlayer.setOnCompletionListener(new OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					if (mp == null)
						return;
					mp.start();

				}

			});
			mediaPlayer.setOnErrorListener(new OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					return false;
				}
			});
			showSongInfo();
			return;
		}
		// Reached only when isRingTone is set and the song block threw nothing.
		try {
			stopRingtonePlayer();

			Uri uri = Uri.parse(prefs.getString("ringToneUri", ""));
			ringtoneManager = new RingtoneManager(this);
			ringtone = RingtoneManager.getRingtone(this, uri);
			ringtonePlayer = new MediaPlayer();
			ringtonePlayer.setDataSource(this, uri);
			AudioManager audioManager = (AudioManager) BatteryPinkStatusActivity.this
					.getSystemService(Context.AUDIO_SERVICE);
			if (audioManager != null) {
				int volume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
				// As in the low-battery path, a ring volume of 0 skips playback but still shows
				// the title and starts the animation.
				if (volume != 0) {
					ringtonePlayer.setAudioStreamType(AudioManager.STREAM_RING);
					ringtonePlayer.setLooping(false);
					ringtonePlayer.prepare();
					ringtonePlayer.start();
				}
			}
			String songName = ringtone.getTitle(BatteryPinkStatusActivity.this);
			LinearLayout layout = findViewById(R.id.musicLayout);
			layout.setVisibility(View.VISIBLE);
			musicText.setText(songName);
			motionImage.setBackgroundResource(R.drawable.music_motion_list);
			AnimationDrawable frameAnimation = (AnimationDrawable) motionImage.getBackground();
			frameAnimation.start();
			ringtonePlayer.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// nIsRepeat restarts the ringtone on each completion. Without it, the ringtone
					// stops and the screen closes only when nBatteryLevel is below 100.
					if (prefs.getBoolean("nIsRepeat", false)) {
						if (mp == null)
							return;
						mp.start();
					} else {
						unregisterSensor();
						stopRingtonePlayer();
						stopMotionAnimation();
						int targetLevel = prefs.getInt("nBatteryLevel", 100);
						if (targetLevel < 100)
							stopAndFinish();
					}
				}

			});
		} catch (Exception ex) {
			// A ringtone that cannot be played falls back to the bundled sound, looping until
			// stopped.
			mediaPlayer = MediaPlayer.create(BatteryPinkStatusActivity.this, R.raw.frog_hongnanpa);
			if (mediaPlayer != null) {
				mediaPlayer.setLooping(true);
				mediaPlayer.start();
			}
		}
	}
	private void unregisterSensor() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorListener);
        }
    }
    /**
     * Swaps to the stop frame list and starts it. Any failure, such as a background that is not an
     * AnimationDrawable, is only logged.
     */
    private void stopMotionAnimation() {
		try {
			motionImage.setBackgroundResource(R.drawable.music_motion_stop_list);
			AnimationDrawable frameAnimation = (AnimationDrawable) motionImage.getBackground();
			frameAnimation.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Nulling the field after release makes repeated calls harmless and tells the pickup and
	 * unplug handlers nothing is playing.
	 */
	private void stopAlarmPlayer() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	private void stopRingtonePlayer() {
		if (ringtonePlayer != null) {
			ringtonePlayer.stop();
			ringtonePlayer.release();
			ringtonePlayer = null;
		}
	}
	/**
	 * Clears "isc" with commit, which writes synchronously before finish. If anything throws, the
	 * activity still finishes.
	 */
	private void stopAndFinish() {
		try {
			stopAlarmPlayer();
			stopRingtonePlayer();
			SharedPreferences prefs = getSharedPreferences("PNK_PREF", MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("isc", false);
			editor.commit();
			finish();
		} catch (Exception e) {
			finish();
		}
	}

	/**
	 * Any exception from the vibrator is swallowed, so callers on stop paths are not interrupted.
	 */
	public void cancelVibration() {
		try {
			if (vibrator.hasVibrator()) {
				vibrator.cancel();
			}
		} catch (Exception e) {}
	}

    /**
     * A newly delivered intent takes the same handleIntent path as the launching one in onCreate.
     */
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }
	/**
	 * Writes savedVolume back to the stream selected by the current isRingTone value. It does
	 * nothing until checkSilentMode has set audioManager, and a failure falls back to
	 * ensureRingerSilent.
	 */
	private void restoreVolume() {
		try {
			if (audioManager != null) {
				int stream;
				boolean useRingtone = getSharedPreferences("PNK_PREF", MODE_PRIVATE).getBoolean("isRingTone", false);
				if (!useRingtone) {
					stream = AudioManager.STREAM_MUSIC;
					audioManager.setStreamVolume(stream, savedVolume, AudioManager.FLAG_PLAY_SOUND);
				} else {
					stream = AudioManager.STREAM_RING;
					audioManager.setStreamVolume(stream, savedVolume, AudioManager.FLAG_PLAY_SOUND);
				}
			}
		} catch (Exception e) {
			ensureRingerSilent();
		}
	}
	/**
	 * Request code 2019 retries ensureRingerSilent; other codes are ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 2019:
				ensureRingerSilent();
				break;
		}
	}
	// If unable to set to silent mode without asking the permission, we ask it here
	private void ensureRingerSilent() {

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

			try {
				// On API 23 and above, without notification-policy access it opens the access
				// settings screen, and with access it sets the ringer to silent. Below API 23 it
				// does nothing.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && notificationManager != null && !notificationManager.isNotificationPolicyAccessGranted()) {
					Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
					startActivity(intent);
				} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && notificationManager != null && notificationManager.isNotificationPolicyAccessGranted()) {
					if (audioManager != null)
						audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

	}
	/**
	 * commit writes synchronously, so the stored level is in place before the 15 s close.
	 */
	public void putIntPref(String key, int value) {
		SharedPreferences prefs = getSharedPreferences("PNK_PREF", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key, value);
		editor.commit();
	}
	/**
	 * Back stops any sound and clears "isc" before finishing instead of only closing.
	 */
	@Override
	public void onBackPressed() {

		stopAndFinish();

	}

	public void onCloseBtnClicked(View view) {
		stopAndFinish();
	}

	/**
	 * Every view field is bound before handleIntent runs, because handleIntent writes to the text,
	 * image and bar views immediately.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pink_battery_status);

		ratioText = findViewById(R.id.ratioTxt);
		musicText = findViewById(R.id.musicTxt);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		playStateText = findViewById(R.id.tv_playState);
		motionImage = findViewById(R.id.imgViewMotion);
		relativeLayout = findViewById(R.id.relLayout1);
		RelativeLayout relayout2 = findViewById(R.id.batteryRelayout);

		lineImage = findViewById(R.id.imageView2);
		plusLineImage = findViewById(R.id.imageView9);

		levelBar1 = findViewById(R.id.bar1);
		levelBar2 = findViewById(R.id.bar2);
		levelBar3 = findViewById(R.id.bar3);
		levelBar4 = findViewById(R.id.bar4);
		levelBar5 = findViewById(R.id.bar5);

		initAds();
		handleIntent(getIntent());
	}

	@Override
	protected void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
	}

	/**
	 * Players are stopped now and again 2 s later through a main-thread Handler. The receiver and
	 * sensor listener are detached, the user's volume is restored and vibration is cancelled
	 * before the superclass call.
	 */
	@Override
	protected void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		stopAlarmPlayer();
		stopRingtonePlayer();
		SharedPreferences prefs = getSharedPreferences("PNK_PREF", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("isc", false);
		editor.commit();
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				stopAlarmPlayer();
				stopRingtonePlayer();
			}
		}, 2000);
		if (receiverRegistered) {

			unregisterReceiver(powerReceiver);

		}
		if (sensorManager != null) {
			sensorManager.unregisterListener(sensorListener);
		}

        restoreVolume();
        cancelVibration();
        stopAlarmPlayer();
		stopRingtonePlayer();
		super.onDestroy();
	}
	/**
	 * On power disconnection, it stops whichever players are running and restores the volume for
	 * each one found. It also cancels vibration and closes the screen after 3 s. With vibration
	 * only, the volume is left as it is.
	 */
	private final BroadcastReceiver powerReceiver = new BroadcastReceiver() {
		private Intent intent;

		@Override
		public void onReceive(Context context, Intent intent) {
			this.intent = intent;
			if (this.intent != null) {
				String action = this.intent.getAction();
				if (action != null)
					if (action.equals(Intent.ACTION_POWER_DISCONNECTED)) {
						if (mediaPlayer != null) {
							mediaPlayer.stop();
							mediaPlayer.release();
							mediaPlayer = null;
							restoreVolume();
						}
						if (ringtonePlayer != null) {
							ringtonePlayer.stop();
							ringtonePlayer.release();
							ringtonePlayer = null;
							restoreVolume();

						}

                        cancelVibration();
                        stopMotionAnimation();
						delayFinish(BatteryPinkStatusActivity.this, 3000);

					}

			}
		}
	};

}
