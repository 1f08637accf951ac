/*
 * Each constant's name is the stored string, so renaming one orphans values already saved under
 * the old name.
 */
package net.sysarel.smartunlock;

// Keys of the preferences and of the extras that the activities hand each other.
public enum PrefKey
{
    ALL_NET_NAME, HIDE_NOTIFICATION, ID_BT_CONN, ID_WIFI_CONN, ITEM_, ITEM_BT_, LOCK_CHANGED, NO_SERVICE,
    NUM_BT_ITEMS, NUM_ITEMS, SEND_ISPREMIUM, SEND_NUM_DEVICES, SHOW_NOTIF_STOP, START_ON_BOOT, USERDELAY_LOCK,
    WIFI_CONN_MAC, WIFI_MAC, WIFI_NAME, XDA_WELCM_SHOWED
}
