/*
 * Starts AlwaysTopTouchService when the alarm fires on a day enabled in the "weekday" extra, and
 * does nothing on other days.
 */
package altelix.app.battery.charge.notification.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        boolean[] dayArr = intent.getBooleanArrayExtra("weekday");
        Calendar calendar = Calendar.getInstance();

        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        // The array is indexed by Calendar.DAY_OF_WEEK, which runs from 1 for Sunday to 7 for
        // Saturday, so it needs at least eight entries and index 0 is never read.
        if (!dayArr[dayOfWeek]) return;

        try {
            Intent runTouchServiceIntent =
                    new Intent(context, AlwaysTopTouchService.class);

            context.startService(runTouchServiceIntent);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
