/*
 * Dialog button handler with an empty body, so pressing the button only closes the dialog through
 * its default behaviour.
 */
package net.sysarel.smartunlock;

import android.content.DialogInterface;

class EmptyDialogClickListener
    implements DialogInterface.OnClickListener
{

    final MainActivity activity;

    EmptyDialogClickListener(MainActivity activity)
    {
        super();
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which)
    {
    }
}
