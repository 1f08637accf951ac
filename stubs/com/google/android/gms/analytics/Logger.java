// Part of the Google Analytics stand-in (see GoogleAnalytics): the stand-in keeps no log of its own.
package com.google.android.gms.analytics;

public class Logger
{

    /**
     * Empty here; the library applies this level.
     */
    public void setLogLevel(int level)
    {
    }
}
