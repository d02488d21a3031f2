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
		// Finishes playback through the activity's static helper before reporting that playback
		// ended.
		PinkMainActivity.finishPlayback(activity);
		this.activity.onPlaybackFinished();
	}
};
