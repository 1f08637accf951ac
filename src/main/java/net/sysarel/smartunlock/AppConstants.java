/*
 * Preference keys for the purchase and the trial start, and the no-delay mark.
 */
package net.sysarel.smartunlock;

class AppConstants
{

    static final String premiumKey = "PREMIUM";
    // first day of the trial, in days since 1970
    static final String iniKey = "TRIAL_INI";
    // "no value" mark of a day count
    static final int noDelay = -1;
}
