/*
 * Rebuilds the saved safe-spot list from preferences, in saved order.
 */
package net.sysarel.smartunlock;

import android.content.SharedPreferences;

import java.util.ArrayList;

class DeviceListLoader
{

    /**
     * Log tag shared with the other classes.
     */
    static final String TAG = "SmartUnlock";

    // Reads the safe spots that MainActivity.addItem saved as ITEM_n = "name,mac,type".
    static ArrayList<DeviceItem> loadDevices(SharedPreferences prefs)
    {
        ArrayList<DeviceItem> devices = new ArrayList<>();
        int count = prefs.getInt(PrefKey.NUM_ITEMS.toString(), 0);
        for(int i = 0; i < count; i++)
        {
            // A missing entry reads as "" and splits into one part, so it is skipped, as is any
            // entry that does not give exactly three parts. A type that is not a number throws
            // NumberFormatException.
            String[] reg = prefs.getString(PrefKey.ITEM_.toString() + i, "").split(",");
            if(reg.length == 3)
                devices.add(new DeviceItem(reg[0], reg[1], Integer.parseInt(reg[2])));
        }
        return devices;
    }
}
