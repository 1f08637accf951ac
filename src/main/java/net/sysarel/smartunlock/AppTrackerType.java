/*
 * Keys that choose which cached tracker AnalyticsSampleApp.getTracker builds and returns.
 */
package net.sysarel.smartunlock;

public enum AppTrackerType {
  APP_TRACKER,

  GLOBAL_TRACKER, ECOMMERCE_TRACKER,

}
