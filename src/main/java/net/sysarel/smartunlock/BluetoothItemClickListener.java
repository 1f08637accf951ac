/*
 * Toggles a bonded device's check when its row is tapped.
 */
package net.sysarel.smartunlock;

import android.view.View;
import android.widget.AdapterView;

class BluetoothItemClickListener
    implements android.widget.AdapterView.OnItemClickListener
{

    final BluetoothActivity activity;

    BluetoothItemClickListener(BluetoothActivity activity)
    {
        super();
        this.activity = activity;
    }

    public void onItemClick(AdapterView parent, View view, int position, long id)
    {
        // The position indexes activity.devices directly, so the adapter must show that same list
        // in the same order.
        DeviceItem item = activity.devices.get(position);
        item.setChecked(!item.isChecked());
        // Redraws the rows so the check box shows the new state.
        activity.deviceAdapter.notifyDataSetChanged();
    }
}
