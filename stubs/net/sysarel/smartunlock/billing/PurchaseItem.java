// Part of the billing stand-in (see IabUtil): a paid purchase.
package net.sysarel.smartunlock.billing;

public class PurchaseItem
{

    private final String developerPayload;

    PurchaseItem(String developerPayload)
    {
        this.developerPayload = developerPayload;
    }

    public String getDeveloperPayload()
    {
        return developerPayload;
    }
}
