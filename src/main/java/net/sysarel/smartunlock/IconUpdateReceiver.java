/*
 * Each broadcast replaces the main list adapter's connected ids and redraws the list.
 */
package net.sysarel.smartunlock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Takes the service's "icon-connect" broadcast and marks the connected safe spot in the main list.
class IconUpdateReceiver extends BroadcastReceiver
{

    final MainActivity activity;

    IconUpdateReceiver(MainActivity activity)
    {
        super();
        this.activity = activity;
    }

    public void onReceive(Context context, Intent intent)
    {
        // The list may not exist yet; the broadcast is then dropped, not stored.
        if(activity.itemAdapter == null)
            return;
        // Order matters: WifiListAdapter reads index 0 for Wi-Fi spots and index 1 for Bluetooth.
        activity.itemAdapter.connectedIds = new String[] {
            intent.getStringExtra(PrefKey.ID_WIFI_CONN.toString()), intent.getStringExtra(PrefKey.ID_BT_CONN.toString())
        };
        activity.itemAdapter.notifyDataSetChanged();
    }
}
