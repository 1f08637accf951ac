/*
 * Stand-in for the in-app billing helper: Google Play's billing service is not rebuilt here.
 * Setup always succeeds and nothing is ever paid: the inventory is empty and a purchase is answered
 * unpaid. Only a test's own call to setPaidForTest makes it answer that the product is paid.
 */
package net.sysarel.smartunlock.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class IabUtil
{

    private static boolean paidForTest = false;

    public IabUtil(Context context, String base64PublicKey)
    {
    }

    public static void setPaidForTest(boolean paid)
    {
        paidForTest = paid;
    }

    public void startSetup(OnIabSetupFinishedListener listener)
    {
        listener.onIabSetupFinished(null);
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener)
    {
        List<PurchaseItem> owned = new ArrayList<>();
        if(paidForTest)
            owned.add(new PurchaseItem(""));
        listener.onQueryInventoryFinished(null, owned);
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String developerPayload)
    {
        if(paidForTest)
            listener.onIabPurchaseFinished(null, new PurchaseItem(developerPayload));
        else
            listener.onIabPurchaseFinished("Billing stand-in: " + sku + " is not paid", null);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        return false;
    }

    public void flagEndAsync()
    {
    }

    public void dispose()
    {
    }
}
