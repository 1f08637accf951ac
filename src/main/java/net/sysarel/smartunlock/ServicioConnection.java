/*
 * The system calls this when the bind completes or breaks. On connect it replays work the activity
 * flagged while unbound: the trial-expired notice, a pending upgrade and a changed device list.
 */
package net.sysarel.smartunlock;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Keeps MainActivity's handle on the bound Servicio and carries out what waited for it.
class ServicioConnection
    implements ServiceConnection
{

    final MainActivity activity;

    ServicioConnection(MainActivity activity)
    {
        super();
        this.activity = activity;
    }

    public void onServiceConnected(ComponentName name, IBinder binder)
    {
        activity.service = ((ServiceBinder)binder).service;
        activity.serviceBound = true;
        // Runs before the pending upgrade, so a purchase completed while unbound is applied after
        // the service hears that the trial ended.
        if(activity.trialOver && !activity.premium)
            activity.service.onTrialExpired();
        if(activity.premiumPending)
        {
            // Each flag is cleared before its work runs.
            activity.premiumPending = false;
            activity.upgradeToPremium();
        }
        if(activity.wifiPending)
        {
            activity.wifiPending = false;
            activity.service.setDevices(MainActivity.items);
            activity.service.UpdateLockDevice();
        }
    }

    public void onServiceDisconnected(ComponentName name)
    {
        // Later callers must check for null.
        activity.service = null;
        activity.serviceBound = false;
    }
}
