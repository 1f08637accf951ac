/*
 * Static helpers shared by the tests. Those that simulate a system action drain the main looper
 * before returning, so the app's reaction is already visible to the caller.
 */
package net.sysarel.smartunlock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

// Plays the part of Android around the app: install-time permissions, the device admin grant, the
// service that bindService connects to, and the launcher.
final class Host {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    // Android grants the manifest's permissions at install (target 22); Robolectric grants none by itself.
    static void install() throws Exception {
        // Grants every permission the package's manifest requests, read back through the package
        // manager.
        shadowOf(app()).grantPermissions(app().getPackageManager()
                .getPackageInfo(app().getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    static void grantAdmin() {
        // Marks MainActivity's receiver as an active device admin; without it the activity does
        // not bind the service.
        DevicePolicyManager dpm = (DevicePolicyManager) app().getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(dpm).setActiveAdmin(new ComponentName(app(), MainActivity.DeviceAdminSampleReceiver.class));
    }

    // Creates Servicio as the system would and registers it for bindService.
    static Servicio service() {
        Servicio service = Robolectric.buildService(Servicio.class).create().get();
        // Registers the service's own binder, so a later bindService hands the activity this very
        // instance and tests can inspect its fields.
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), Servicio.class), service.onBind(null));
        return service;
    }

    static MainActivity launch() {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // setup runs create, start and resume and makes the activity visible, so it binds and
        // shows its first dialogs.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        idle();
        return activity;
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    // Safe spots as MainActivity saves them: "name,mac,type" each.
    static void save(String... spots) {
        // Uses the literal key strings, which match the PrefKey names that DeviceListLoader reads.
        SharedPreferences.Editor editor = prefs().edit().putInt("NUM_ITEMS", spots.length);
        for (int i = 0; i < spots.length; i++) editor.putString("ITEM_" + i, spots[i]);
        editor.commit();
    }

    // Joins the Wi-Fi network (bssid null: leaves Wi-Fi) and tells the app, as Android does.
    static void wifi(String ssid, String bssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        // With bssid null none of the fields are set, so the blank info means no network.
        if (bssid != null) {
            shadowOf(info).setSSID(ssid);
            shadowOf(info).setBSSID(bssid);
            shadowOf(info).setNetworkId(1);
        }
        shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        // The connectivity broadcast lets registered receivers react to the change.
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    static void tap(ListView list, int position) {
        // Builds a fresh row view and passes the position as both position and id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    static void idle() {
        // Runs the tasks queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
