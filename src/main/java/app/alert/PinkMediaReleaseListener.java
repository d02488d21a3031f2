package app.alert;

import android.media.MediaPlayer;

import altelix.app.battery.charge.notification.PinkMainActivity;

public class PinkMediaReleaseListener implements MediaPlayer.OnCompletionListener {
	public final PinkMainActivity activity;
	
	public PinkMediaReleaseListener(PinkMainActivity activity) {
		this.activity = activity;
	}
	
    @Override
    public void onCompletion(MediaPlayer mPlayer) {
        // Release first, then clear the field, then show the stopped motion frame.
        activity.mediaPlayer.release();
        activity.mediaPlayer = null;
		activity.stopMotionAnimation();
   }
};
