/*
 * Handles the Bluetooth choice in the add dialog. It closes the dialog, then opens
 * BluetoothActivity for a result, passing MainActivity's itemCount and premium flag as extras.
 */
package net.sysarel.smartunlock;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

class BluetoothOptionClickListener
    implements View.OnClickListener
{

    final FabClickListener parent;
    final Dialog dialog;

    BluetoothOptionClickListener(FabClickListener parent, Dialog dialog)
    {
        super();
        this.parent = parent;
        this.dialog = dialog;
    }

    public void onClick(View v)
    {
        dialog.dismiss();
        Intent intent = new Intent(parent.activity, BluetoothActivity.class);
        intent.putExtra(PrefKey.SEND_NUM_DEVICES.toString(), parent.activity.itemCount);
        intent.putExtra(PrefKey.SEND_ISPREMIUM.toString(), parent.activity.premium);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 164 lets MainActivity's result handling tell this reply apart from the
        // Wi-Fi picker's 163.
        parent.activity.startActivityForResult(intent, 164);
    }
}
