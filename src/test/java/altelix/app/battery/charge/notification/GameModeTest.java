/*
 * Exercises the game-mode overlay. A broadcast to AlarmReceiver whose weekday extra marks today
 * starts AlwaysTopTouchService, which adds one draggable view to the window manager. linearLayout3
 * stops the service. linearLayout4 also clears the nGameMode pref and the alarm, and it starts
 * BatteryManageService unless that service is listed as running. The started service intent is
 * captured from Robolectric and replayed through a ServiceController, and destroying that
 * controller must leave no window views; Refused checks the same teardown when adding the window
 * throws.
 */
package altelix.app.battery.charge.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Proxy;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import altelix.app.battery.charge.notification.common.AlarmReceiver;
import altelix.app.battery.charge.notification.common.AlwaysTopTouchService;

/** The game-mode overlay. */
@RunWith(RobolectricTestRunner.class)
public class GameModeTest {

    private final Application app = (Application) TestBattery.context();

    private Intent weekday(boolean today) {
        // Indexed by Calendar.DAY_OF_WEEK, which runs from 1 to 7, so the array has eight slots;
        // only today's slot is set, to the given flag.
        boolean[] days = new boolean[8];
        days[Calendar.getInstance().get(Calendar.DAY_OF_WEEK)] = today;
        return new Intent(app, AlarmReceiver.class).putExtra("weekday", days);
    }

    /** The overlay service on a device that refuses the overlay window (no overlay permission). */
    public static class Refused extends AlwaysTopTouchService {
        @Override
        public Object getSystemService(String name) {
            // Calls for any other service name get the real service back. For the window service,
            // a proxy throws BadTokenException from addView and passes every other call, such as
            // removeView, through to the real manager.
            Object service = super.getSystemService(name);
            return !WINDOW_SERVICE.equals(name) ? service : Proxy.newProxyInstance(getClassLoader(), new Class<?>[]{WindowManager.class}, (p, m, a) -> {
                if (m.getName().equals("addView")) throw new WindowManager.BadTokenException("permission denied for window type 2002");
                return m.invoke(service, a);
            });
        }
    }

    private List<View> views() {
        // All views currently added through the app's window manager, as Robolectric's shadow
        // records them.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews();
    }

    /** The overlay the service started by the alarm shows. */
    private View overlay(ServiceController<AlwaysTopTouchService> service) {
        List<View> views = views();
        // Exactly one view may be showing, and it must be the same layoutView instance the service
        // holds.
        assertEquals(1, views.size());
        assertTrue(views.get(0) == service.get().layoutView);
        return views.get(0);
    }

    private void touch(View view, int action, float x, float y) {
        // Down time and meta state are 0; the drag reads only the action and the coordinates.
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    private ServiceController<AlwaysTopTouchService> alarmOnEnabledDay() {
        app.sendBroadcast(weekday(true));
        // The looper is drained so the receiver runs, and the service it started is then built
        // with that same intent.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AlwaysTopTouchService.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildService(AlwaysTopTouchService.class, started).create().startCommand(0, 1);
    }

    @Test
    public void overlayShownDraggedAndClosed() {
        ServiceController<AlwaysTopTouchService> service = alarmOnEnabledDay();
        View view = overlay(service);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        // A move of (+40, +70) from the down point shifts the window params by the same amounts,
        // from 0,0 to 40,70.
        touch(view, MotionEvent.ACTION_MOVE, 140, 170);
        assertEquals(40, params.x);
        assertEquals(70, params.y);
        touch(view, MotionEvent.ACTION_UP, 140, 170);

        view.findViewById(R.id.linearLayout3).performClick();
        // Closing stops the service; the test then destroys it through its controller, and the
        // overlay must be gone.
        assertEquals(AlwaysTopTouchService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertTrue(views().isEmpty());
    }

    @Test
    public void noMoreTodayClearsGameModeAndAlarm() {
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Request code 2018 with an AlarmReceiver intent; the empty scheduled-alarm list checked
        // later shows that the no-more-today button cancelled this alarm.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60000,
                PendingIntent.getBroadcast(app, 2018, new Intent(app, AlarmReceiver.class), 0));
        TestBattery.prefs().edit().putBoolean("nGameMode", true).commit();
        View view = overlay(alarmOnEnabledDay());
        // Cleared so that the next started service checked is the one the button starts.
        shadowOf(app).clearStartedServices();
        view.findViewById(R.id.linearLayout4).performClick();
        assertFalse(TestBattery.prefs().getBoolean("nGameMode", true));
        assertEquals(AlwaysTopTouchService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(shadowOf(alarmManager).getScheduledAlarms().isEmpty());
        assertEquals(BatteryManageService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void disabledDaySmallMovesAndRunningServiceLeftAlone() {
        // With today's slot false, the receiver starts no service.
        app.sendBroadcast(weekday(false));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());

        View view = overlay(alarmOnEnabledDay());
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        // A move of (+4, −3) leaves the params at 0,0, so small moves do not drag the overlay.
        touch(view, MotionEvent.ACTION_MOVE, 104, 97);
        assertEquals(0, params.x);
        assertEquals(0, params.y);

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, BatteryManageService.class);
        // With BatteryManageService listed as running, the same button starts nothing.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        view.findViewById(R.id.linearLayout4).performClick();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void refusedOverlayStopsItsServiceCleanly() {
        ServiceController<Refused> service = Robolectric.buildService(Refused.class).create().startCommand(0, 1);
        // Creating and starting must not throw even though addView fails, and destroying must
        // leave the window manager empty.
        service.destroy();
        assertTrue(views().isEmpty());
    }
}
