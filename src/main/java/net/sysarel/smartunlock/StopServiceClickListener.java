package net.sysarel.smartunlock;

import android.content.DialogInterface;
import android.content.Intent;

class StopServiceClickListener
    implements DialogInterface.OnClickListener
{

    final MainActivity activity;

    StopServiceClickListener(MainActivity activity)
    {
        super();
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        if(activity.service != null)
            activity.service.stopMonitoring();
        else
            activity.sendBroadcast(new Intent("net.sysarel.stopapp"));
        activity.finish();
    }
}
