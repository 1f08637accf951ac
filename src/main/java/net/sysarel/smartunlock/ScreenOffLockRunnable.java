/*
 * Polling task run on Servicio.screenOffHandler after a relock with the screen off. Each run
 * compares the time elapsed since screenOffLockStart with screenOffDelay. Once that delay has
 * passed it calls lockNow; otherwise it reposts itself 100 ms later. Clearing screenOffLockPending
 * cancels it on the next run.
 */
package net.sysarel.smartunlock;

import android.util.Log;

class ScreenOffLockRunnable
    implements Runnable
{

    final Servicio service;

    ScreenOffLockRunnable(Servicio service)
    {
        super();
        this.service = service;
    }

    public void run()
    {
        if(service.screenOffLockPending)
        {
            if(System.currentTimeMillis() - service.screenOffLockStart > service.screenOffDelay)
            {
                // The fields are reset before lockNow so a later lockImmediately finds a null
                // handler and can queue a fresh task.
                service.screenOffLockStart = 0L;
                service.screenOffLockPending = false;
                service.screenOffHandler = null;
                service.devicePolicyManager.lockNow();
                Log.e(DeviceListLoader.TAG, "Tiempo delay consumido, locknow desde thread");
            } else
            {
                service.screenOffHandler.postDelayed(this, 100L);
            }
        } else
        {
            Log.e(DeviceListLoader.TAG, "Cancelado thread");
            service.screenOffLockStart = 0L;
            service.screenOffHandler = null;
        }
    }
}
