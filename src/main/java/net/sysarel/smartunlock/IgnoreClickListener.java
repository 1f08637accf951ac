/*
 * Dialog button handler whose click does nothing beyond the dialog's default dismissal, so app
 * state is left unchanged.
 */
package net.sysarel.smartunlock;

import android.content.DialogInterface;

class IgnoreClickListener
    implements DialogInterface.OnClickListener
{

    final MainActivity activity;

    IgnoreClickListener(MainActivity activity)
    {
        super();
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which)
    {
    }
}
