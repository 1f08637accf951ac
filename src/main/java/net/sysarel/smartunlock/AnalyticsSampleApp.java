/*
 * Application subclass that creates one analytics Tracker per AppTrackerType on first request and
 * keeps it in a map for the life of the process.
 */
package net.sysarel.smartunlock;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class AnalyticsSampleApp extends Application {

  public static int sampleCount = 0;
  
  HashMap<AppTrackerType, Tracker> trackers = new HashMap<AppTrackerType, Tracker>();

  /**
   * Synchronized, so two callers cannot both miss the cache and build duplicate trackers for the
   * same type. The first call for each type also sets the shared GoogleAnalytics instance to live
   * sending (not dry run) with log level 0.
   */
  synchronized Tracker getTracker(AppTrackerType trackerId) {
    if (!trackers.containsKey(trackerId)) {

      GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
      analytics.setDryRun(false);
      analytics.getLogger().setLogLevel(0);
      Tracker t;
      // APP_TRACKER uses a literal ID string and GLOBAL_TRACKER its XML config. Any other value,
      // which here is ECOMMERCE_TRACKER, gets the ecommerce XML config.
      if (trackerId == AppTrackerType.APP_TRACKER) {
        t = analytics.newTracker("UA-0000000-0");
      } else if (trackerId == AppTrackerType.GLOBAL_TRACKER) {
        t = analytics.newTracker(R.xml.global_tracker);
      } else {
        t = analytics.newTracker(R.xml.ecommerce_tracker);
      }
      t.enableAdvertisingIdCollection(true);
      trackers.put(trackerId, t);

    }
    return trackers.get(trackerId);
  }
}
