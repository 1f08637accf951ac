/*
 * Exercises the safe-spot flows end to end: MainActivity starts the Wi-Fi or Bluetooth picker for
 * a result, the picker activity is built from that intent, and its result is fed back. The checks
 * then look at the saved ITEM_n strings, the main list and the bound Servicio. Items are saved as
 * name,mac,type, so the tests also pin down how a name with a comma is stored.
 */
package net.sysarel.smartunlock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// Adding the current Wi-Fi, adding and removing Bluetooth devices, deleting a spot.
@RunWith(RobolectricTestRunner.class)
public class SafeSpotsTest {

    Servicio service;
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        Host.install();
        Host.grantAdmin();
        service = Host.service();
        main = Host.launch();
    }

    // "+" -> floating window -> Wi-Fi or Bluetooth: the request MainActivity starts for its result.
    ShadowActivity.IntentForResult choose(int option) {
        main.findViewById(R.id.fab).performClick();
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
        // The next started-for-result request, whose code tells Wi-Fi (163) from Bluetooth (164).
        return shadowOf(main).getNextStartedActivityForResult();
    }

    void returnResult(ShadowActivity.IntentForResult request, Activity picker) {
        // Feeds the picker's own result code and intent back to MainActivity, then drains the
        // looper so it saves and updates the service.
        shadowOf(main).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Host.idle();
    }

    /**
     * Runs one full Wi-Fi add: request, picker, check box, add button, result.
     */
    void addCurrentWifi(boolean anyWithThisName) {
        ShadowActivity.IntentForResult request = choose(R.id.select_wifi);
        assertEquals(163, request.requestCode);
        WifiActivity wifi = Robolectric.buildActivity(WifiActivity.class, request.intent).setup().get();
        ((CheckBox) wifi.findViewById(R.id.wifi_all_net)).setChecked(anyWithThisName);
        wifi.findViewById(R.id.wifi_add).performClick();
        returnResult(request, wifi);
    }

    static String saved(int i) {
        // null when no entry exists at that index.
        return Host.prefs().getString(PrefKey.ITEM_.toString() + i, null);
    }

    @Test
    public void addTheCurrentWifiByBssidThenByName() {
        // Built before any Wi-Fi is set, so it shows not connected and the add button stays
        // disabled.
        WifiActivity offline = Robolectric.buildActivity(WifiActivity.class).setup().get();
        assertEquals(offline.getString(R.string.wifi_not_connected), ((TextView) offline.findViewById(R.id.wifi_ssid)).getText().toString());
        assertFalse(offline.findViewById(R.id.wifi_add).isEnabled());

        Host.wifi("Home", "aa:aa:aa:aa:aa:aa");
        addCurrentWifi(false);
        assertEquals("Home,aa:aa:aa:aa:aa:aa,0", saved(0));
        // Now on the new safe spot, the service disables its keyguard lock.
        assertFalse("the service was told", shadowOf(service.keyguardLock).isEnabled());
        // Adding the same BSSID again only shows a toast and adds no second entry.
        addCurrentWifi(false);
        assertEquals(main.getString(R.string.wifi_existe), ShadowToast.getTextOfLatestToast());
        // Adding by name changes the existing entry in place: type 0 becomes 2, the address
        // becomes the SSID, and there is still one item.
        addCurrentWifi(true);
        assertEquals(main.getString(R.string.wifi_modified), ShadowToast.getTextOfLatestToast());
        assertEquals(1, Host.prefs().getInt(PrefKey.NUM_ITEMS.toString(), 0));
        assertEquals("Home,Home,2", saved(0));
        assertEquals(1, ((ListView) main.findViewById(R.id.listView)).getAdapter().getCount());
    }

    BluetoothActivity pickBluetooth(ShadowActivity.IntentForResult request) {
        assertEquals(164, request.requestCode);
        return Robolectric.buildActivity(BluetoothActivity.class, request.intent).setup().get();
    }

    @Test
    public void addTwoBluetoothDevicesThenUncheckOne() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> bonded = new LinkedHashSet<>();
        // Two bonded devices whose names contain a comma.
        for (String address : new String[] {"00:00:00:00:00:01", "00:00:00:00:00:02"}) {
            BluetoothDevice device = adapter.getRemoteDevice(address);
            shadowOf(device).setName("Car, " + address.substring(16));
            bonded.add(device);
        }
        shadowOf(adapter).setBondedDevices(bonded);

        ShadowActivity.IntentForResult request = choose(R.id.select_bt);
        BluetoothActivity picker = pickBluetooth(request);
        ListView list = (ListView) picker.findViewById(R.id.listView2);
        // Each tap toggles one check; both start unchecked.
        Host.tap(list, 0);
        Host.tap(list, 1);
        // Back returns the checked devices as the result.
        picker.onBackPressed();
        returnResult(request, picker);
        // The comma in the name is saved as a dot, which keeps each entry at three comma-separated
        // parts for DeviceListLoader.
        assertEquals("Car. 1,00:00:00:00:00:01,1", saved(0));
        assertEquals("Car. 2,00:00:00:00:00:02,1", saved(1));

        request = choose(R.id.select_bt);
        picker = pickBluetooth(request);
        list = (ListView) picker.findViewById(R.id.listView2);
        // Saved devices open checked.
        assertTrue(((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.bt_check)).isChecked());
        // Unchecking the first removes it: the second moves up to index 0 and ITEM_1 is removed.
        Host.tap(list, 0);
        picker.onBackPressed();
        returnResult(request, picker);
        assertEquals(1, Host.prefs().getInt(PrefKey.NUM_ITEMS.toString(), 0));
        assertEquals("Car. 2,00:00:00:00:00:02,1", saved(0));
        assertNull(saved(1));
        assertEquals(1, ((ListView) main.findViewById(R.id.listView)).getAdapter().getCount());
    }

    @Test
    public void bluetoothOffIsTurnedOnAndNoBluetoothIsSaid() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // With Bluetooth off, the picker shows its progress dialog and turns the adapter on, then
        // dismisses the dialog and loads the devices.
        shadowOf(adapter).setEnabled(false);
        BluetoothActivity picker = pickBluetooth(choose(R.id.select_bt));
        assertTrue(ShadowDialog.getShownDialogs().contains(picker.progressDialog));
        assertTrue(adapter.isEnabled());
        assertTrue(shadowOf(picker.progressDialog).hasBeenDismissed());
        assertNotNull(picker.deviceAdapter);

        // With no Bluetooth at all, the picker shows the no-Bluetooth dialog instead.
        org.robolectric.shadows.ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        pickBluetooth(choose(R.id.select_bt));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.bt_no_exist_title), shadowOf(dialog).getTitle());
    }

    @Test
    public void tapHintsAndLongPressDeletes() {
        Host.wifi("Home", "aa:aa:aa:aa:aa:aa");
        addCurrentWifi(false);
        ListView list = (ListView) main.findViewById(R.id.listView);
        // A plain tap only hints that a long press deletes.
        Host.tap(list, 0);
        assertEquals(main.getString(R.string.long_press_delete), ShadowToast.getTextOfLatestToast());

        list.getChildAt(0).performLongClick();
        // The first item of the long-press dialog deletes the spot from the preferences, the list
        // and the service.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Host.idle();
        assertEquals(0, Host.prefs().getInt(PrefKey.NUM_ITEMS.toString(), -1));
        assertNull(saved(0));
        assertEquals(0, list.getAdapter().getCount());
        assertTrue("the service was told", service.savedDevices.isEmpty());

        addCurrentWifi(false);
        // Deleting while unbound still updates the preferences.
        main.serviceConnection.onServiceDisconnected(null);
        list.getChildAt(0).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(0, Host.prefs().getInt(PrefKey.NUM_ITEMS.toString(), -1));
        // Rebinds, so the activity runs what waited for the service.
        main.serviceConnection.onServiceConnected(null, service.onBind(null));
    }
}
