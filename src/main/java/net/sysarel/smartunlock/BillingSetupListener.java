/*
 * Continues billing start-up. On success it queries the owned purchases with MainActivity's
 * inventory listener; on failure it only logs.
 */
package net.sysarel.smartunlock;

import android.util.Log;

import net.sysarel.smartunlock.billing.OnIabSetupFinishedListener;

// Billing is set up: ask what the user owns.
class BillingSetupListener
    implements OnIabSetupFinishedListener
{

    final MainActivity activity;

    BillingSetupListener(MainActivity activity)
    {
        super();
        this.activity = activity;
    }

    public void onIabSetupFinished(String error)
    {
        // A failed setup stops here, so no inventory query is made.
        if(error != null)
        {
            Log.e(DeviceListLoader.TAG, "Billing setup failed: " + error);
            return;
        }
        // The helper can be null by now, and then nothing is queried.
        if(activity.mHelper != null)
            activity.mHelper.queryInventoryAsync(activity.mGotInventoryListener);
    }
}
