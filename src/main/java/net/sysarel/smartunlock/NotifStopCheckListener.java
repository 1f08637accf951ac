/*
 * Stores a checkbox's state inverted in SHOW_NOTIF_STOP, so checking the box turns that preference
 * off.
 */
package net.sysarel.smartunlock;

import android.widget.CompoundButton;

class NotifStopCheckListener
    implements android.widget.CompoundButton.OnCheckedChangeListener
{

    final MainActivity activity;

    NotifStopCheckListener(MainActivity activity)
    {
        super();
        this.activity = activity;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // commit() writes synchronously on the UI thread before the listener returns.
        activity.prefs.edit().putBoolean(PrefKey.SHOW_NOTIF_STOP.toString(), !isChecked).commit();
    }
}
