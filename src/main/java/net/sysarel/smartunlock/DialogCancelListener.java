/*
 * Cancel button of MainActivity's dialogs: it only dismisses, saves nothing, and so leaves the
 * previous preference in place.
 */
package net.sysarel.smartunlock;

import android.app.Dialog;
import android.view.View;

class DialogCancelListener
    implements View.OnClickListener
{

    final MainActivity activity;
    final Dialog dialog;

    DialogCancelListener(MainActivity activity, Dialog dialog)
    {
        super();
        this.activity = activity;
        this.dialog = dialog;
    }

    public void onClick(View v)
    {
        dialog.dismiss();
    }
}
