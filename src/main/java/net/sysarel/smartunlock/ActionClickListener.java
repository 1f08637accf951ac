/*
 * Dialog button handler that, on any button, calls MainActivity.uninstallApp and ignores which
 * button was pressed.
 */
package net.sysarel.smartunlock;

import android.content.DialogInterface;

class ActionClickListener
    implements DialogInterface.OnClickListener
{

    final MainActivity activity;

    ActionClickListener(MainActivity activity)
    {
        super();
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        activity.uninstallApp();
    }
}
