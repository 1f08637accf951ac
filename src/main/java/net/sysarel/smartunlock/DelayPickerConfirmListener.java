/*
 * OK button of the delay picker dialog: passes the chosen index to the service and closes the
 * dialog.
 */
package net.sysarel.smartunlock;

import android.app.Dialog;
import android.view.View;
import android.widget.NumberPicker;

class DelayPickerConfirmListener
    implements View.OnClickListener
{

    final MainActivity activity;
    final NumberPicker picker;
    final Dialog dialog;

    DelayPickerConfirmListener(MainActivity activity, NumberPicker picker, Dialog dialog)
    {
        super();
        this.activity = activity;
        this.picker = picker;
        this.dialog = dialog;
    }

    public void onClick(View v)
    {
        // The picker value is the DelayOptions index, not seconds; the service turns it into
        // milliseconds.
        activity.service.setUserDelay(picker.getValue());
        dialog.dismiss();
    }
}
