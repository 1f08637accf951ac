/*
 * Forwards the tap to MainActivity.onUpgradeClicked and holds no state of its own.
 */
package net.sysarel.smartunlock;

import android.view.View;

// A tap on the trial footer starts the purchase of the full version.
class LayoutClickListener
    implements View.OnClickListener
{

    final MainActivity activity;

    LayoutClickListener(MainActivity activity)
    {
        super();
        this.activity = activity;
    }

    public void onClick(View v)
    {
        activity.onUpgradeClicked();
    }
}
