// Part of the billing stand-in (see IabUtil): told the products owned; error is null on success.
package net.sysarel.smartunlock.billing;

import java.util.List;

public interface QueryInventoryFinishedListener
{
    void onQueryInventoryFinished(String error, List<PurchaseItem> owned);
}
