/*
 * Polling task for the user delay, run on Servicio.userDelayHandler. Every 100 ms it checks
 * whether userDelayMillis has passed since userDelayStart, and once it has, it calls
 * lockImmediately with lockAfterDelay. Clearing userDelayActive cancels it.
 */
package net.sysarel.smartunlock;

import android.util.Log;

class UserDelayLockRunnable
    implements Runnable
{

    final Servicio service;

    UserDelayLockRunnable(Servicio service)
    {
        super();
        this.service = service;
    }

    public void run()
    {
        if(service.userDelayActive)
        {
            // For example, a 30000 ms delay keeps reposting until the first run more than 30000 ms
            // after the start. The fields are then reset so StartUserDelayLock can start again.
            if(System.currentTimeMillis() - service.userDelayStart > service.userDelayMillis)
            {
                service.userDelayStart = 0L;
                service.userDelayActive = false;
                service.userDelayHandler = null;
                Log.d(DeviceListLoader.TAG, service.userDelayMillis + " tiempo delay terminado, ReenableKeyguard inmediato...");
                service.lockImmediately(service.lockAfterDelay);
            } else
            {
                service.userDelayHandler.postDelayed(this, 100L);
            }
        } else
        {
            Log.e(DeviceListLoader.TAG, "Cancelado UserDelayLock");
            service.userDelayStart = 0L;
            service.userDelayHandler = null;
        }
    }
}
