/*
 * Runs when the 30-minute alarm set by ConnectReceiver or StartupReceiver fires, and starts
 * BatteryManageService only if it is not found among the running services. It schedules no further
 * alarm itself.
 */
package altelix.app.battery.charge.notification.common;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import altelix.app.battery.charge.notification.BatteryManageService;

public class ServiceAlarmReceiver extends BroadcastReceiver {

    /**
     * Uses the same lookup as AlwaysTopTouchService.isServiceRunning, comparing fully qualified
     * class names. Any exception yields false, which leads to a start attempt.
     */
    public boolean isBatteryServiceRunning(Context context) {
        boolean isServiceFound = false;
        try {

            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
            {
                if ("altelix.app.battery.charge.notification.BatteryManageService".equals(service.service.getClassName()))
                    isServiceFound = true;
            }
        } catch(Exception e) { }

        return isServiceFound;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (!isBatteryServiceRunning(context)) { //살아있지 않는 경우에만 시작
                // A foreground start is used from O on, where background starts are restricted.
                // Exceptions are printed and dropped.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Intent runAlertServiceIntent =
                            new Intent(context, BatteryManageService.class);

                    context.startForegroundService(runAlertServiceIntent);
                } else {
                    Intent runAlertServiceIntent =
                            new Intent(context, BatteryManageService.class);

                    context.startService(runAlertServiceIntent);
                }
            }
        } catch(Exception e) { e.printStackTrace(); }
    }
}
