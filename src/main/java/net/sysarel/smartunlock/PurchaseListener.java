/*
 * Ends a purchase flow. A failure is shown to the user with the billing error; a success upgrades
 * the app after the payload check.
 */
package net.sysarel.smartunlock;

import net.sysarel.smartunlock.billing.OnIabPurchaseFinishedListener;
import net.sysarel.smartunlock.billing.PurchaseItem;

class PurchaseListener
    implements OnIabPurchaseFinishedListener
{

    final MainActivity activity;

    PurchaseListener(MainActivity activity)
    {
        super();
        this.activity = activity;
    }

    public void onIabPurchaseFinished(String error, PurchaseItem purchase)
    {
        // A purchase that fails verification is neither shown nor applied.
        if(error != null)
            activity.showMessage(activity.getString(R.string.purchase_failed) + " " + error);
        else
        if(activity.verifyDeveloperPayload(purchase))
            activity.upgradeToPremium();
    }
}
