/*
 * Wraps system sync, Wi-Fi, Bluetooth, screen brightness and screen-off timeout settings for one
 * Context, plus queries of their current state. Setters other than the Bluetooth ones catch any
 * Exception, so a missing permission or absent service leaves the setting unchanged with no signal
 * to the caller. Most getters return a fixed fallback (0, false or 15000) when the value can't be
 * read. The Bluetooth adapter is shared statically by every instance.
 */
package app.alert.device;

import android.accounts.AccountManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

public class DeviceSettingsController {
    /**
     * Source of system services and the content resolver for the Wi-Fi, brightness, timeout and
     * network methods.
     */
    public Context context;
    /**
     * Looked up once when the class loads and shared by every instance, so each Bluetooth method
     * null-checks it before use.
     */
    public static BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    public DeviceSettingsController(Context ctx) { context = ctx; }

    /**
     * Sets the global sync-automatically flag for all accounts; this pair of methods does not use
     * context.
     */
    public void enableAutoSync() {
        try { ContentResolver.setMasterSyncAutomatically(true); } catch (Exception e){}
    }

    public void disableAutoSync() {
        try { ContentResolver.setMasterSyncAutomatically(false); } catch (Exception e){}
    }

    public void enableWifi() {
        try {
            // The null check covers devices with no Wi-Fi service; any exception from
            // setWifiEnabled is dropped.
            if (context.getSystemService(Context.WIFI_SERVICE) != null) {
                ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
            }
        } catch (Exception e){}
    }

    public void disableWifi() {
        try {
            if (context.getSystemService(Context.WIFI_SERVICE) != null) {
                ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
            }
        } catch (Exception e){}
    }

    public void enableBluetooth() {
        // Devices without Bluetooth have no default adapter
        if (bluetoothAdapter != null) {
            bluetoothAdapter.isEnabled();
            bluetoothAdapter.enable();
        }
    }

    public void disableBluetooth() {
        if (bluetoothAdapter != null) {
            bluetoothAdapter.isEnabled();
            bluetoothAdapter.disable();
        }
    }

    /**
     * Writing system settings needs the change-system-settings permission; without it the
     * exception is swallowed and the mode stays as it was.
     */
    public void setBrightnessAuto() {
        try { Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC); } catch (Exception e){}
    }

    public void setBrightnessManual() {
        try { Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL); } catch (Exception e){}
    }

    /**
     * Writes a fixed level of 10 and leaves the brightness mode as it is.
     */
    public void setMinimumBrightness() {
        try { Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 10); } catch (Exception e){}
    }

    /**
     * The value is in milliseconds, e.g. 30000 turns the screen off 30 seconds after the last
     * input.
     */
    public void setScreenTimeout(int milliseconds) {
        try { Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, milliseconds); } catch (Exception e){}
    }

    /**
     * Returns the stored integer level widened to float, or 0 when the setting has never been
     * written.
     */
    public float getScreenBrightness() {
        try { return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS); } catch (Settings.SettingNotFoundException e) { return 0; }
    }

    /**
     * The cast truncates, so 127.9 is stored as 127.
     */
    public void setScreenBrightness(float current) {
        try { Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, (int) current); } catch (Exception e){}
    }

    /**
     * A missing setting or any failure yields 15000, i.e. 15 seconds.
     */
    public int getScreenTimeout() {
        try { return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 15000); } catch (Exception e){ return 15000; }
    }

    /**
     * Reads the global sync flag; any failure returns false, the same as sync being off.
     */
    public boolean isAutoSyncEnabled() {
        try { AccountManager.get(context); return ContentResolver.getMasterSyncAutomatically(); } catch (Exception e){ return false; }
    }

    /**
     * True only when the active network is Wi-Fi; if another network is the active one, a
     * connected Wi-Fi link still yields false.
     */
    public boolean isWifiConnected() {
        try {
            NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if(networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
            }
        } catch (Exception e){}
        return false;
    }

    public boolean isBluetoothEnabled() {
        try {
            if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) return true;
        } catch (Exception e){}
        return false;
    }

    /**
     * Same check as isWifiConnected but for TYPE_MOBILE; having no active network gives false.
     */
    public boolean isMobileDataConnected() {
        try {
            NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if(networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                return true;
            }
        } catch (Exception e){}
        return false;
    }

    /**
     * Returns false both when the mode is manual and when the setting does not exist.
     */
    public boolean isBrightnessAuto() {
        try { return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC; } catch (Settings.SettingNotFoundException e) { return false; }
    }
}
