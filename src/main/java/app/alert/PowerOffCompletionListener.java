/*
 * On playback completion, calls the static stopRingtone for the activity and only then
 * showStoppedMotion, so the sound is stopped before the display changes.
 */
package app.alert;

import android.media.MediaPlayer;

import altelix.app.battery.charge.notification.PinkPowerOffActivity;

public class PowerOffCompletionListener implements MediaPlayer.OnCompletionListener {
	public final PinkPowerOffActivity activity;
	
	public PowerOffCompletionListener(PinkPowerOffActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		PinkPowerOffActivity.stopRingtone(activity);			
		activity.showStoppedMotion();
	}
}
