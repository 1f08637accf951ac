/*
 * Handles the Wi-Fi choice in the add dialog. It closes the dialog and opens WifiActivity for a
 * result under request code 163, with no extras, unlike the Bluetooth option.
 */
package net.sysarel.smartunlock;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

class WifiOptionClickListener
    implements View.OnClickListener
{

    final FabClickListener parent;
    final Dialog dialog;

    WifiOptionClickListener(FabClickListener parent, Dialog dialog)
    {
        super();
        this.parent = parent;
        this.dialog = dialog;
    }

    public void onClick(View v)
    {
        dialog.dismiss();
        Intent intent = new Intent(parent.activity, WifiActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        parent.activity.startActivityForResult(intent, 163);
    }
}
