/*
 * Static helpers that read the app's version name, the ANDROID_ID setting and the active network's
 * state, asking the system again on every call.
 */
package br.com.obvovik.passenger.drivermachine.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

/**
 * Facts about the app and the device: version, device id and network state.
 */
public class ManagerUtil {

    public static String getAppVersion(Context ctx) {
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The package name is the app's own, but the checked exception still yields "" instead
            // of propagating.
            return "";
        }
    }

    public static String getDeviceId(Context ctx) {
        return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @SuppressWarnings("deprecation")
    public static boolean isDeviceOnline(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network gives null, hence false. CoreCommJ.enviar uses this to fail before
        // starting a thread.
        return info != null && info.isConnected();
    }

}
