/*
 * Dialog button handler that stops monitoring through MainActivity and then closes that activity.
 */
package net.sysarel.smartunlock;

import android.content.DialogInterface;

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
        activity.stopMonitoring();
        activity.finish();
    }
}
