/*
 * Turns system broadcasts into Servicio state changes. The stop and screen events only set service
 * fields and return. Bluetooth link events update lastBtDevice; those, and every other action, end
 * in UpdateLockDevice recomputing the lock.
 */
package net.sysarel.smartunlock;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// The system events that Servicio registers for in onCreate.
class ServiceEventReceiver extends BroadcastReceiver
{

    final Servicio service;

    ServiceEventReceiver(Servicio service)
    {
        super();
        this.service = service;
    }

    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // Checked first, so a stop request never also triggers a lock update.
        if(service.stopAction.equals(action))
        {
            service.stopMonitoring();
            return;
        }
        if(Intent.ACTION_SCREEN_OFF.equals(action))
        {
            // Only the time is recorded; screen events never run a lock update.
            service.screenOffLockStart = System.currentTimeMillis();
            return;
        }
        if(Intent.ACTION_SCREEN_ON.equals(action))
        {
            service.screenOffLockPending = false;
            return;
        }
        if(BluetoothDevice.ACTION_ACL_CONNECTED.equals(action))
            service.lastBtDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        else
        if(BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action))
            service.lastBtDevice = null;
        service.UpdateLockDevice();
    }
}
