package app.alert;

import android.media.MediaPlayer;

import altelix.app.battery.charge.notification.PinkMainActivity;

public class PinkMainCompletionListener implements MediaPlayer.OnCompletionListener {
	public final PinkMainActivity activity;
	
	public PinkMainCompletionListener(PinkMainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		// Releases the ringtone player, then shows the stopped motion frame.
		activity.stopRingtonePlayer();
		this.activity.stopMotionAnimation();
	}
};
