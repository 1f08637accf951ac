/*
 * When the floating button is tapped, opens a dialog anchored at the bottom that offers Wi-Fi or
 * Bluetooth as the kind of entry to add. Each option listener receives this object as its parent,
 * reading activity from it to launch the picker, and receives the dialog so it can dismiss it
 * first.
 */
package net.sysarel.smartunlock;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

class FabClickListener
    implements View.OnClickListener
{

    final MainFragment fragment;
    final MainActivity activity;
    final ListView listView;

    FabClickListener(MainFragment fragment, MainActivity activity, ListView listView)
    {
        super();
        this.fragment = fragment;
        this.activity = activity;
        this.listView = listView;
    }

    public void onClick(View v)
    {
        // A new dialog and new option listeners are built on every tap, so each listener only ever
        // closes the dialog it was created with.
        final Dialog dialog = new Dialog(fragment.getActivity(), R.style.DialogSlideAnim);
        dialog.setContentView(R.layout.floating_window);
        ((ImageButton)dialog.findViewById(R.id.select_wifi)).setOnClickListener(new WifiOptionClickListener(this, dialog));
        ((ImageButton)dialog.findViewById(R.id.select_bt)).setOnClickListener(new BluetoothOptionClickListener(this, dialog));
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.setTitle(fragment.getText(R.string.add_safe_spot));
        dialog.show();
    }
}
