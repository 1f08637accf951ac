/*
 * Casting the IBinder back to this class works only within the same process.
 */
package net.sysarel.smartunlock;

import android.os.Binder;

// Hands the running Servicio to the activity that binds it (same process).
class ServiceBinder extends Binder
{

    final Servicio service;

    ServiceBinder(Servicio service)
    {
        super();
        this.service = service;
    }
}
