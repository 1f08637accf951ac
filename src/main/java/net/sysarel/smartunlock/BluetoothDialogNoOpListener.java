/*
 * Dialog button handler that does nothing, so pressing the button only closes the dialog.
 */
package net.sysarel.smartunlock;

import android.content.DialogInterface;

class BluetoothDialogNoOpListener
    implements DialogInterface.OnClickListener
{

    final BluetoothActivity activity;

    BluetoothDialogNoOpListener(BluetoothActivity activity)
    {
        super();
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which)
    {
    }
}
