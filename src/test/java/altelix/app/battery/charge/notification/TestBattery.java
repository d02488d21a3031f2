/*
 * Supplies the Robolectric application context, the PNK_PREF preferences the tests seed and read,
 * and ACTION_BATTERY_CHANGED intents. Every intent has scale 100, so the level passed is a
 * percentage, plus a fixed temperature, voltage and technology. charging and discharging fill in
 * plugged, status and health for the two common cases.
 */
package altelix.app.battery.charge.notification;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;

import org.robolectric.RuntimeEnvironment;

/** Battery broadcasts and the app's preferences, as the tests hand them to the app. */
final class TestBattery {

    /**
     * Private, so the class only carries static helpers.
     */
    private TestBattery() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        // Each call fetches the file by name from the same application, so seeds and reads in a
        // test see the same values.
        return context().getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE);
    }

    /** An ACTION_BATTERY_CHANGED intent; plugged 0 means on battery. */
    static Intent changed(int level, int plugged, int status, int health) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PRESENT, true)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_HEALTH, health)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 300)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4100)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion");
    }

    static Intent charging(int level) {
        // AC power, charging status, good health; for example, charging(50) reports 50 of 100.
        return changed(level, BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_STATUS_CHARGING,
                BatteryManager.BATTERY_HEALTH_GOOD);
    }

    static Intent discharging(int level) {
        // Plugged 0 with discharging status, the on-battery case.
        return changed(level, 0, BatteryManager.BATTERY_STATUS_DISCHARGING, BatteryManager.BATTERY_HEALTH_GOOD);
    }
}
