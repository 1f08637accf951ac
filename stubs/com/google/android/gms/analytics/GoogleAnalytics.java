/*
 * Stand-in for Google Analytics (play-services-analytics is not served here, and its service is not
 * rebuilt): trackers only write their hits to the log; nothing leaves the device.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics
{

    private static GoogleAnalytics instance;
    private final Logger logger = new Logger();
    boolean dryRun;

    public static synchronized GoogleAnalytics getInstance(Context context)
    {
        if(instance == null)
            instance = new GoogleAnalytics();
        return instance;
    }

    public void setDryRun(boolean dryRun)
    {
        this.dryRun = dryRun;
    }

    public Logger getLogger()
    {
        return logger;
    }

    public Tracker newTracker(String trackingId)
    {
        return new Tracker(this, trackingId);
    }

    /**
     * This stub ignores the config resource, which the library reads tracker settings from.
     */
    public Tracker newTracker(int configResId)
    {
        return new Tracker(this, "config:" + configResId);
    }
}
