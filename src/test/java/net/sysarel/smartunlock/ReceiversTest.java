/*
 * Sends system broadcasts into the app and checks their effects: which service was started,
 * toasts, preferences and the service's keyguard lock. Only permissions are set up by default;
 * tests that need the service, admin rights or an activity create them themselves.
 */
package net.sysarel.smartunlock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.admin.DeviceAdminReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

// The broadcasts that start and steer the app.
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    @Before
    public void setUp() throws Exception {
        Host.install();
    }

    static void systemSends(String action) {
        Host.app().sendBroadcast(new Intent(action));
        Host.idle();
    }

    static Intent nextStartedService() {
        // Pops the next started service, or null when none was started since the last call.
        return shadowOf(Host.app()).getNextStartedService();
    }

    @Test
    public void bootStartsTheServiceOnlyWhenStartOnBootIsOn() {
        systemSends(Intent.ACTION_BOOT_COMPLETED);
        // Boot starts Servicio while start on boot is unset, and no longer once it is false.
        assertEquals(Servicio.class.getName(), nextStartedService().getComponent().getClassName());
        Host.prefs().edit().putBoolean(PrefKey.START_ON_BOOT.toString(), false).commit();
        systemSends(Intent.ACTION_BOOT_COMPLETED);
        assertNull(nextStartedService());
    }

    @Test
    public void packageUpgradeStartsTheService() {
        systemSends(Intent.ACTION_MY_PACKAGE_REPLACED);
        assertEquals(Servicio.class.getName(), nextStartedService().getComponent().getClassName());
    }

    @Test
    public void deviceAdminEnabledShowsItsToast() {
        systemSends(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED);
        assertEquals(Host.app().getString(R.string.admin_receiver_status_enabled), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void passwordChangeRenewsTheServicesKeyguardLock() {
        Servicio service = Host.service();
        // Kept to show that the password change replaces the lock object, not just a flag.
        Object lock = service.keyguardLock;
        systemSends(DeviceAdminReceiver.ACTION_PASSWORD_CHANGED);
        assertTrue(Host.prefs().getBoolean(PrefKey.LOCK_CHANGED.toString(), false));
        assertNotSame(lock, service.keyguardLock);
    }

    @Test
    public void anotherEditionsServiceRunningAsksToStop() {
        Servicio service = Host.service();
        // Pretends another edition of the app has its Servicio running.
        ActivityManager.RunningServiceInfo other = new ActivityManager.RunningServiceInfo();
        other.service = new ComponentName("net.sysarel.smartunlockuniversal", "net.sysarel.smartunlockuniversal.Servicio");
        shadowOf((ActivityManager) Host.app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(other));
        Host.grantAdmin();
        MainActivity activity = Host.launch();
        // The launch shows a dialog asking to stop the other app; confirming stops this app's
        // service and closes the activity.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.title_stop_otherapp), shadowOf(dialog).getTitle());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(activity.isFinishing());
    }
}
