/*
 * Draws one row per bonded device, with its name on the check box and its address below.
 */
package net.sysarel.smartunlock;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.List;

// The bonded Bluetooth devices, each with a check box: checked ones are safe spots.
class BluetoothDeviceAdapter extends ArrayAdapter<DeviceItem>
{

    private final int resource;

    BluetoothDeviceAdapter(Context context, int resource, List<DeviceItem> devices)
    {
        super(context, resource, devices);
        this.resource = resource;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Reuses the old row when one is given, else inflates the layout passed to the
        // constructor.
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        DeviceItem item = getItem(position);
        CheckBox check = (CheckBox)row.findViewById(R.id.bt_check);
        check.setText(item.getName());
        // The check state always comes from the item, so a recycled row never keeps the previous
        // device's tick. Taps change the item, not the view.
        check.setChecked(item.isChecked());
        ((TextView)row.findViewById(R.id.bt_address)).setText(item.getAddress());
        return row;
    }
}
