package app.alert;

import altelix.app.battery.charge.notification.PinkMainActivity;

public class PinkMainRunnable implements Runnable {
	public final PinkMainActivity activity;
	
	public PinkMainRunnable(PinkMainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {		
		// Forwards to the activity's static scheduleAlarm each time it runs.
		PinkMainActivity.scheduleAlarm(activity);
    } 
};
