package app.alert;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import altelix.app.battery.charge.notification.BatteryPinkStatusAlertActivity;
import altelix.app.battery.charge.notification.R;

import java.util.TimerTask;

public class BatteryAlertAnimationTask extends TimerTask {
	public final BatteryPinkStatusAlertActivity activity;
	
	public BatteryAlertAnimationTask(BatteryPinkStatusAlertActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		// Loads a fresh animation on every run and attaches it to batteryLayout on the UI thread,
		// not the Timer thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Animation animation = AnimationUtils.loadAnimation(activity, R.anim.bar_fade);
				activity.batteryLayout.setAnimation(animation);
			}
		});
	}	
}
