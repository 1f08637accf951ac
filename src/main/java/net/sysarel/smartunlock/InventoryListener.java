/*
 * Handles the answer about owned purchases: the first purchase that passes MainActivity's payload
 * check upgrades the app to premium.
 */
package net.sysarel.smartunlock;

import android.util.Log;

import net.sysarel.smartunlock.billing.PurchaseItem;
import net.sysarel.smartunlock.billing.QueryInventoryFinishedListener;

import java.util.List;

// A full version bought before (on this or another device) is restored.
class InventoryListener
    implements QueryInventoryFinishedListener
{

    final MainActivity activity;

    InventoryListener(MainActivity activity)
    {
        super();
        this.activity = activity;
    }

    public void onQueryInventoryFinished(String error, List<PurchaseItem> owned)
    {
        // On error there is only a log line, and the app is left unchanged.
        if(error != null)
        {
            Log.e(DeviceListLoader.TAG, "Failed to query inventory: " + error);
            return;
        }
        // Stops at the first verified purchase, so upgradeToPremium runs at most once per answer.
        // Unverified purchases are skipped, and an empty list does nothing.
        for(PurchaseItem purchase : owned)
            if(activity.verifyDeveloperPayload(purchase))
            {
                activity.upgradeToPremium();
                return;
            }
    }
}
