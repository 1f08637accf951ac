/*
 * Holds one safe spot's name, address and type, plus the check state used by the Bluetooth picker.
 */
package net.sysarel.smartunlock;

// A safe spot: type 0 a Wi-Fi by BSSID, 1 a Bluetooth device by address, 2 any Wi-Fi with this SSID.
class DeviceItem
{

    private final String name;
    /**
     * For type 2 this holds the network name instead of a BSSID.
     */
    private String mac;
    private int type;
    /**
     * Starts false, so a new item shows unchecked until it is set.
     */
    private boolean checked;

    DeviceItem(String name, String mac, int type)
    {
        this.name = name;
        this.mac = mac;
        this.type = type;
    }

    String getName()
    {
        return name;
    }

    String getAddress()
    {
        return mac;
    }

    void setAddress(String mac)
    {
        this.mac = mac;
    }

    int getType()
    {
        return type;
    }

    void setType(int type)
    {
        this.type = type;
    }

    boolean isChecked()
    {
        return checked;
    }

    void setChecked(boolean checked)
    {
        this.checked = checked;
    }
}
