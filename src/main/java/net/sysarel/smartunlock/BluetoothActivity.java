/*
 * Screen that lists bonded Bluetooth devices with checkboxes and returns the whole list, with each
 * device's check state, to the caller as an activity result. onCreate switches the adapter on if
 * it is off, and in that case defers loadDevices to a task posted on a Handler. Check states are
 * kept in shared preferences keyed by device address, so the boxes come back checked on the next
 * visit. Back and Up both go through saveResult before finishing.
 */
package net.sysarel.smartunlock;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.widget.ListView;

import java.util.ArrayList;

public class BluetoothActivity extends android.support.v7.app.AppCompatActivity
{

    SharedPreferences prefs;
    ArrayList<DeviceItem> devices = new ArrayList<>();
    BluetoothDeviceAdapter deviceAdapter;
    BluetoothAdapter bluetoothAdapter;
    Handler handler;
    ProgressDialog progressDialog;
    Bundle extras;
    /**
     * Built once per activity and posted only from onCreate, when the adapter started out
     * disabled; it is given this activity to continue the load.
     */
    final Runnable adapterWaitTask = new BluetoothEnableWaiter(this);

    public BluetoothActivity()
    {
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth);
        extras = getIntent().getExtras();
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if(bluetoothAdapter != null)
        {
            // enable() does not wait for the adapter to come up, so the list is not loaded here.
            // An indeterminate progress dialog covers the wait, and the task is posted on a
            // Handler tied to the main thread.
            if(!bluetoothAdapter.isEnabled())
            {
                bluetoothAdapter.enable();
                progressDialog = ProgressDialog.show(this, getText(R.string.loading), getText(R.string.please_wait), true);
                handler = new Handler();
                handler.post(adapterWaitTask);
            } else
            {
                loadDevices();
            }
        } else
        {
            // With no adapter the list is never filled. Leaving the screen still returns a result,
            // with NUM_BT_ITEMS set to 0.
            showDialog(R.string.bt_no_exist_title, R.string.bt_no_exist_text);
        }
    }

    void loadDevices()
    {
        for(BluetoothDevice device : bluetoothAdapter.getBondedDevices())
        {
            // Type 1 marks a Bluetooth item. Servicio.currentWifiId matches only types 0 and 2, so
            // these items never match a network.
            DeviceItem item = new DeviceItem(device.getName(), device.getAddress(), 1);
            devices.add(item);
            // A device never saved before defaults to unchecked. The preference key is the bare
            // device address.
            item.setChecked(prefs.getBoolean(device.getAddress(), false));
        }

        ListView listview = (ListView)findViewById(R.id.listView2);
        deviceAdapter = new BluetoothDeviceAdapter(this, R.layout.row_bt, devices);
        listview.setOnItemClickListener(new BluetoothItemClickListener(this));
        listview.setAdapter(deviceAdapter);
    }

    public void showDialog(int title, int text)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(text);
        builder.setPositiveButton(android.R.string.ok, new BluetoothDialogNoOpListener(this));
        builder.create().show();
    }

    /**
     * Puts every listed device, checked or not, into the result as ITEM_BT_<index> =
     * name,address,checked, plus NUM_BT_ITEMS with the count. For example, two devices give
     * ITEM_BT_0, ITEM_BT_1 and NUM_BT_ITEMS=2. It always returns true, so the callers' dialog
     * branch never runs.
     */
    boolean saveResult()
    {
        Intent result = new Intent();
        for(int i = 0; i < devices.size(); i++)
        {
            DeviceItem item = devices.get(i);
            // Commas in the name become dots so the value splits into exactly three
            // comma-separated fields. Bluetooth addresses use colons, not commas.
            result.putExtra(PrefKey.ITEM_BT_.toString() + i, item.getName().replaceAll(",", ".") + "," + item.getAddress() + "," + item.isChecked());
            // commit() writes synchronously for each device, so the check states are stored before
            // finish() runs.
            prefs.edit().putBoolean(item.getAddress(), item.isChecked()).commit();
        }

        result.putExtra(PrefKey.NUM_BT_ITEMS.toString(), devices.size());
        setResult(RESULT_OK, result);
        return true;
    }

    public void onBackPressed()
    {
        if(saveResult())
            finish();
        else
            showDialog(R.string.xda_diag_title, R.string.xda_diag_text);
    }

    /**
     * The home branch finishes with a result and then still passes the item on to super.
     */
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
        case android.R.id.home:
            if(saveResult())
                finish();
            else
                showDialog(R.string.xda_diag_title, R.string.xda_diag_text);
            break;
        default:
            break;
        }
        return super.onOptionsItemSelected(item);
    }
}
