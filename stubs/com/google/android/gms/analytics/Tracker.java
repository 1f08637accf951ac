// Part of the Google Analytics stand-in (see GoogleAnalytics): a hit is written to the log, not sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker
{

    private final GoogleAnalytics analytics;
    private final String trackingId;
    private String screenName;

    Tracker(GoogleAnalytics analytics, String trackingId)
    {
        this.analytics = analytics;
        this.trackingId = trackingId;
    }

    public void enableAdvertisingIdCollection(boolean enabled)
    {
    }

    public void setScreenName(String screenName)
    {
        this.screenName = screenName;
    }

    /**
     * The library sends the hit to Analytics; this stub only logs it.
     */
    public void send(Map<String, String> hit)
    {
        if(!analytics.dryRun)
            Log.v("GAv4", trackingId + " " + screenName + " " + hit);
    }
}
