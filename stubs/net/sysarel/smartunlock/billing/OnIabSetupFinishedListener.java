// Part of the billing stand-in (see IabUtil): told when setup ends; error is null on success.
package net.sysarel.smartunlock.billing;

public interface OnIabSetupFinishedListener
{
    void onIabSetupFinished(String error);
}
