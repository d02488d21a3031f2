/*
 * Robolectric tests for the broadcast side of the app: the home-screen widget, boot, power
 * connection and the watchdog alarm. Each test sends a broadcast to the application, drains the
 * main looper, and then checks the ibw preference, the service start recorded by the application,
 * or the alarms held by the shadow AlarmManager. The widget test also runs BatteryManageService
 * with the intent the widget started. A proxy stands in for the widget service binder and captures
 * the RemoteViews the service pushes to this provider.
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
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.android.internal.appwidget.IAppWidgetService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import altelix.app.battery.charge.notification.common.ServiceAlarmReceiver;

/** The home-screen widget, boot and the watchdog. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    /**
     * The one application whose shadow records every service and activity start checked below.
     */
    private final Application app = (Application) TestBattery.context();
    /**
     * Provider component used both to bind widget id 7 and to match the captured provider updates.
     */
    private final ComponentName widget = new ComponentName(app, BatteryWidget.class);

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Takes the next recorded service start off the queue and requires it to be
     * BatteryManageService. If no start is recorded, the call throws.
     */
    private Intent serviceStarted() {
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BatteryManageService.class.getName(), started.getComponent().getClassName());
        return started;
    }

    /**
     * Returns the resource id that the ImageView's drawable was inflated from, so bar images can
     * be compared to drawable ids.
     */
    private int drawn(View view, int bar) {
        return shadowOf(((ImageView) view.findViewById(bar)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void widgetUpdateRefreshDrawAndRemove() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Binds id 7 to this provider, so the update broadcast carries a real placed widget and
        // getViewFor(7) can return its views.
        widgets.bindAppWidgetId(7, widget);
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(widget)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{7}));
        idle();
        // An update sets ibw to true and starts the service. The service intent is kept and used
        // below to run the service.
        assertTrue(TestBattery.prefs().getBoolean("ibw", false));
        Intent started = serviceStarted();
        View view = widgets.getViewFor(7);
        view.findViewById(R.id.battery_widget_layout).performClick();
        assertEquals(PinkMainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // ibw is cleared and earlier starts are dropped, so the refresh button must set the flag
        // again and start the service once more.
        TestBattery.prefs().edit().putBoolean("ibw", false).commit();
        shadowOf(app).clearStartedServices();
        view.findViewById(R.id.refresh_widget).performClick();
        idle();
        assertTrue(TestBattery.prefs().getBoolean("ibw", false));
        serviceStarted();

        // The started service draws the level into every placed widget (by provider name).
        final RemoteViews[] views = new RemoteViews[1];
        ServiceController<BatteryManageService> service = Robolectric.buildService(BatteryManageService.class, started).create();
        // Swaps the manager's binder for a proxy that records the RemoteViews passed to
        // updateAppWidgetProvider for this provider and returns null for every call.
        ReflectionHelpers.setField(AppWidgetManager.getInstance(service.get()), "mService",
                Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{IAppWidgetService.class}, (p, m, a) -> {
                    if (m.getName().equals("updateAppWidgetProvider") && widget.equals(a[0])) views[0] = (RemoteViews) a[1];
                    return null;
                }));
        // The service starts with the widget's intent, then receives a 57% discharging broadcast.
        service.startCommand(0, 1);
        app.sendBroadcast(TestBattery.discharging(57));
        idle();
        // Inflates the captured RemoteViews. At 57% the text reads 57%, bar 6 shows the pink
        // drawable and bar 7 the empty one.
        View levels = views[0].apply(app, null);
        assertEquals("57%", ((TextView) levels.findViewById(R.id.widget_ratioTxt)).getText().toString());
        assertEquals(R.drawable.battery_widget_pink_xml, drawn(levels, R.id.widet_bar6));
        assertEquals(R.drawable.battery_widget_empty_xml, drawn(levels, R.id.widet_bar7));

        // After the delete broadcast ibw is false, and a later battery broadcast no longer pushes
        // an update for this provider.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setComponent(widget)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7));
        idle();
        assertFalse(TestBattery.prefs().getBoolean("ibw", true));
        views[0] = null;
        app.sendBroadcast(TestBattery.discharging(56));
        idle();
        assertNull(views[0]);
    }

    @Test
    public void bootStartsServiceAndWatchdogAlarmRestartsIt() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Boot starts the service at once. The watchdog alarm is scheduled only after 60 seconds
        // of main-looper time.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        serviceStarted();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        long before = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        long after = System.currentTimeMillis();
        List<ShadowAlarmManager.ScheduledAlarm> list = alarms.getScheduledAlarms();
        assertEquals(1, list.size());
        ShadowAlarmManager.ScheduledAlarm alarm = list.get(0);
        // One alarm, due 1800000 ms (30 minutes) after a moment between the two readings taken
        // around the idle, with request code 2010 and aimed at ServiceAlarmReceiver.
        assertTrue(alarm.triggerAtTime >= before + 1800000 && alarm.triggerAtTime <= after + 1800000);
        assertEquals(2010, shadowOf(alarm.operation).getRequestCode());
        assertEquals(ServiceAlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // Firing the alarm starts the service again, since no running service is reported here.
        alarms.fireAlarm(alarm);
        idle();
        serviceStarted();
    }

    @Test
    public void powerConnectedSchedulesWatchdogWhichSkipsRunningService() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        idle();
        serviceStarted();
        // Unlike boot, a power connection schedules the watchdog without the 60-second wait, so
        // peek finds it at once.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(ServiceAlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // Once the activity manager reports the service as running, firing the same alarm records
        // no new service start.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, BatteryManageService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        alarms.fireAlarm(alarm);
        idle();
        assertNull(shadowOf(app).getNextStartedService());
    }
}
