/*
 * Renders each saved safe spot with its name, address, type label and a connected marker.
 */
package net.sysarel.smartunlock;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

// The saved safe spots in the main list; the connected one, by the ids of the last "icon-connect", is marked.
class WifiListAdapter extends ArrayAdapter<DeviceItem>
{

    private final int resource;
    private final String[] typeLabels;
    // {Wi-Fi id, Bluetooth id} that the service reported connected, "NOCONN" for none
    String[] connectedIds;

    WifiListAdapter(Context context, int resource, List<DeviceItem> items, String[] connectedIds)
    {
        super(context, resource, items);
        this.resource = resource;
        this.connectedIds = connectedIds;
        // The labels are indexed by DeviceItem type, so the array needs an entry for each of 0, 1
        // and 2.
        typeLabels = context.getResources().getStringArray(R.array.device_types);
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        DeviceItem item = getItem(position);
        // Type 1 is matched against connectedIds[1], types 0 and 2 against connectedIds[0]. The
        // match is exact, character for character, so the stored address must equal the reported
        // id.
        boolean connected = item.getAddress().contentEquals(connectedIds[item.getType() == 1 ? 1 : 0]);
        ((TextView)row.findViewById(R.id.item_name)).setText(item.getName());
        ((TextView)row.findViewById(R.id.item_mac)).setText(item.getAddress());
        ((TextView)row.findViewById(R.id.item_type)).setText(typeLabels[item.getType()]);
        // Set both ways every time, so a recycled row never keeps another item's marker.
        row.findViewById(R.id.item_connected).setVisibility(connected ? View.VISIBLE : View.GONE);
        return row;
    }
}
