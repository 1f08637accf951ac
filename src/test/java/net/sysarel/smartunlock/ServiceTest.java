/*
 * Robolectric tests that drive Servicio and check when it unlocks and relocks. Each test starts
 * from setUp's three saved spots and a running service, changes the connection with Host.wifi or a
 * broadcast, then moves the main looper's clock forward so the service's delayed work runs. Lock
 * state comes from the shadow of the service's keyguardLock, and the status from its last
 * foreground notification.
 */
package net.sysarel.smartunlock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.view.View;
import android.widget.ListView;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

// The monitoring service unlocks in a safe spot and locks again after the delay.
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

    Servicio service;

    @Before
    public void setUp() throws Exception {
        Host.install();
        // Each spot is name, address and type: the assertions below show type 0 must match the
        // BSSID, type 2 takes any network with that name (Cafe repeats its name as the address),
        // and type 1 holds a Bluetooth device address.
        Host.save("Home,aa:aa:aa:aa:aa:aa,0", "Cafe,Cafe,2", "Car,00:11:22:33:44:55,1");
        service = Host.service();
    }

    boolean unlocked() {
        // Disabling the keyguard lock is what unlocks, so a lock that is not enabled means
        // unlocked.
        return !shadowOf(service.keyguardLock).isEnabled();
    }

    String notificationText() {
        // Assumes the service is in the foreground; with no notification posted, n is null and
        // this throws.
        Notification n = shadowOf(service).getLastForegroundNotification();
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    static void advance(long seconds) {
        // Runs every main-looper task due within the given seconds of simulated time, so a delayed
        // lock fires without real waiting.
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    static void send(Intent intent) {
        Host.app().sendBroadcast(intent);
        // Idling after the broadcast lets the receivers run before the caller's next assertion.
        Host.idle();
    }

    @Test
    public void savedWifiUnlocksAndLeavingLocksAfterTheDelay() {
        assertEquals(service.getString(R.string.device_locked), notificationText());
        Host.wifi("Home", "aa:aa:aa:aa:aa:aa");
        assertTrue(unlocked());
        assertEquals(service.getString(R.string.device_unlocked), notificationText());

        Host.wifi(null, null);
        // Leaving at 0 s: still unlocked at 9 s and locked by 11 s, which brackets the 10 s delay.
        advance(9);
        assertTrue("the default delay is 10 s", unlocked());
        advance(2);
        assertFalse(unlocked());
        assertEquals(service.getString(R.string.device_locked), notificationText());
    }

    @Test
    public void byBssidOrByNameEachSpotMatchesByItsOwnRule() {
        // Same name as the saved Home, but another BSSID.
        Host.wifi("Home", "bb:bb:bb:bb:bb:bb");
        assertFalse("type 0 needs its BSSID", unlocked());
        Host.wifi("Cafe", "cc:cc:cc:cc:cc:cc");
        assertTrue("type 2 takes any network with its name", unlocked());
    }

    @Test
    public void savedBluetoothDeviceUnlocksWhileConnected() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice car = adapter.getRemoteDevice("00:11:22:33:44:55");
        send(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice("66:66:66:66:66:66")));
        assertFalse(unlocked());
        send(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, car));
        assertTrue(unlocked());
        advance(1);
        // The delay counts from the disconnect, so 11 s later the lock is back.
        send(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, car));
        advance(11);
        assertFalse(unlocked());
    }

    @Test
    public void withTheScreenOffItLocksNowAfterTheSystemTimeoutUnlessTheScreenComesOn() {
        KeyguardManager keyguard = (KeyguardManager) service.getSystemService(Context.KEYGUARD_SERVICE);
        PowerManager power = (PowerManager) service.getSystemService(Context.POWER_SERVICE);
        Host.wifi("Home", "aa:aa:aa:aa:aa:aa");
        Host.wifi(null, null);
        shadowOf(power).turnScreenOn(false);
        advance(8);
        // Screen off at 8 s after leaving; the 10 s delay ends 2 s later, inside the next 3 s
        // advance.
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        advance(3);
        assertFalse(unlocked());
        assertFalse("lockNow waits 5 s from screen off", keyguard.isKeyguardLocked());
        // The screen comes on before 5 s have passed, and 5 s on the keyguard is still not locked.
        send(new Intent(Intent.ACTION_SCREEN_ON));
        advance(5);
        assertFalse(keyguard.isKeyguardLocked());

        // Here the screen goes off while unlocked on the spot and the spot is left afterwards; 11
        // s later the keyguard is locked.
        Host.wifi("Home", "aa:aa:aa:aa:aa:aa");
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        Host.wifi(null, null);
        advance(11);
        assertTrue(keyguard.isKeyguardLocked());
    }

    @Test
    public void stopBroadcastStopsMonitoringAndLocks() {
        Host.wifi("Home", "aa:aa:aa:aa:aa:aa");
        send(new Intent("net.sysarel.stopapp"));
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(unlocked());
    }

    @Test
    public void theMainListMarksTheConnectedSpot() {
        Host.grantAdmin();
        MainActivity activity = Host.launch();
        Host.wifi("Home", "aa:aa:aa:aa:aa:aa");
        ListView list = (ListView) activity.findViewById(R.id.listView);
        // Row 0 is Home, the first spot saved and the one connected; row 1, Cafe, shows no marker.
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.item_connected).getVisibility());
        assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.item_connected).getVisibility());
    }
}
