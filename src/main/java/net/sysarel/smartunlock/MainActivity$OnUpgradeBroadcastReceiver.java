package net.sysarel.smartunlock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MainActivity$OnUpgradeBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(DeviceListLoader.TAG,"App actualizada, lanzando servicio");
        context.startService(new Intent(context,Servicio.class));
    }

}
