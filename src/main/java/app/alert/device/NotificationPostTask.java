/*
 * Timer task that posts a prepared notification through the given manager when the timer fires.
 */
package app.alert.device;

import android.app.Notification;
import android.app.NotificationManager;

import java.util.TimerTask;

public class NotificationPostTask extends TimerTask {
	public final NotificationManager manager;
	public final Notification notification;
	
	public NotificationPostTask(NotificationManager manager, Notification notification) {
		this.manager = manager;
		this.notification = notification;
	}
	
	@Override
	public void run() {
		// The fixed id 1006 means each run replaces the earlier notification with that id instead
		// of adding another.
		this.manager.notify(1006, this.notification);
	}
}
