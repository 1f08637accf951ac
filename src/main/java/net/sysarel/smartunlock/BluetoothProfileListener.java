/*
 * Receives the headset profile proxy requested in Servicio.onCreate and stores it in
 * Servicio.headset, which currentBtId reads to find connected known devices. When the proxy is
 * lost, the field is cleared and the lock state is recomputed.
 */
package net.sysarel.smartunlock;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

class BluetoothProfileListener
    implements BluetoothProfile.ServiceListener
{

    final Servicio service;

    BluetoothProfileListener(Servicio service)
    {
        super();
        this.service = service;
    }

    public void onServiceConnected(int profile, BluetoothProfile proxy)
    {
        service.headset = (BluetoothHeadset)proxy;
        Log.d(DeviceListLoader.TAG, "OnServiceReciver BT, Servicio conectado");
        // Re-evaluates only when a device is already connected; with no connections, the current
        // state stands.
        if(proxy.getConnectedDevices().size() > 0)
        {
            Log.d(DeviceListLoader.TAG, "OnServiceReciver BT, UpdateLockDevice()");
            service.UpdateLockDevice();
        }
    }

    public void onServiceDisconnected(int profile)
    {
        service.headset = null;
        service.UpdateLockDevice();
        Log.d(DeviceListLoader.TAG, "OnServiceDisconnected BT");
    }
}
