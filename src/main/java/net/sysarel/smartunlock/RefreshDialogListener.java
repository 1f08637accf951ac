/*
 * Positive button handler that hands over to MainActivity.onUpgradeClicked; the which argument is
 * ignored.
 */
package net.sysarel.smartunlock;

import android.content.DialogInterface;

// "Buy the full version" in the trial expired dialog.
class RefreshDialogListener
    implements DialogInterface.OnClickListener
{

    final MainActivity activity;

    RefreshDialogListener(MainActivity activity)
    {
        super();
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        activity.onUpgradeClicked();
    }
}
