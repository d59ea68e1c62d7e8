// Stand-in for the VisioMove 3D engine (native, not served): plain Java state, no rendering.
package com.renlevex.libVisioMove;

/** Told when a map database is loaded and when a place is selected (tapped). */
public class VgIPlaceListener {
  public void notifyMapDatabaseLoaded(VgIApplication pApplication) {}

  public void notifyPlaceSelected(VgIApplication pApplication, String pPlaceId, VgPosition pPosition) {}
}
