// Part of the billing stand-in (see IabUtil): told how a purchase ended; error is null when it was paid.
package net.sysarel.smartunlock.billing;

public interface OnIabPurchaseFinishedListener
{
    void onIabPurchaseFinished(String error, PurchaseItem purchase);
}
