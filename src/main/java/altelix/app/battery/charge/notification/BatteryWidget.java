/*
 * App widget provider that wires up a refresh button and a tap-to-open layout. It uses every
 * broadcast it receives to record that a widget exists and to start BatteryManageService.
 * onReceive saves the ibw flag as true and starts the service before handing the intent to the
 * superclass, which dispatches the standard update, delete and disable callbacks; onDeleted and
 * onDisabled reset the flag to false. A REFRESH broadcast, sent by the widget's own button, reruns
 * onUpdate for every placed widget.
 */
package altelix.app.battery.charge.notification;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.widget.RemoteViews;

public class BatteryWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for(int appWidgetId : appWidgetIds){
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.battery_widget);
            Intent intentAction = new Intent(context, BatteryWidget.class);
            intentAction.setAction("altelix.app.battery.charge.notification.REFRESH");
            // The widget id is the request code, so each widget gets its own PendingIntent for the
            // refresh broadcast.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, intentAction, 0);

            views.setOnClickPendingIntent(R.id.refresh_widget, pendingIntent);

            Intent intentMainAction = new Intent(context, PinkMainActivity.class);
            // All widgets share request code 0; FLAG_UPDATE_CURRENT refreshes the single launch
            // intent.
            PendingIntent pendingMainIntent = PendingIntent.getActivity(context, 0, intentMainAction, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.battery_widget_layout, pendingMainIntent);

            appWidgetManager.updateAppWidget(appWidgetId, views);
        }

    }

    public final void startManageService(Context context){
        // From API 26 a background start needs startForegroundService, and the service must then
        // call startForeground.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent startSvc = new Intent(context, BatteryManageService.class);
            context.startForegroundService(startSvc);
        }else {
            Intent startSvc = new Intent(context, BatteryManageService.class);
            context.startService(startSvc);
        }
    }

    @Override
    public void onEnabled(Context context) {}

    public void saveWidgetState(Context context, boolean state) {
        SharedPreferences prefs = context.getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = prefs.edit();

        prefEditor.putBoolean("ibw", state);
        prefEditor.apply();
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        saveWidgetState(context, false);
    }

    @Override
    public void onDisabled(Context context) {
        saveWidgetState(context, false);
    }


    @Override
    public void onReceive(Context context, Intent intent) {

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName widgetComponent = new ComponentName(context.getPackageName(), BatteryWidget.class.getName());
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(widgetComponent);

        String action = intent.getAction();

        // Set true on every broadcast, including a delete. Because super.onReceive runs afterwards
        // and calls onDeleted or onDisabled, the flag still ends up false in those cases.
        saveWidgetState(context, true);

        startManageService(context);

        if(action != null && action.equals("altelix.app.battery.charge.notification.REFRESH")){

            startManageService(context);

            onUpdate(context, appWidgetManager, appWidgetIds);
        }

        super.onReceive(context, intent);

    }
}
