// Stand-in for the VisioMove 3D engine (native, not served): plain Java state, no rendering.
package com.renlevex.libVisioMove;

/** Routing: the route goes straight from point to point (the stand-in has no path network). */
public class VgIRoutingModule extends VgIModule {
  VgIRoutingModule(VgIApplication pApplication) {
  }

  /** Null when fewer than two points are given. */
  public VgIRouteRefPtr computeRoute(VgIRouteRequestParameters pParameters) {
    if (pParameters.mPositions.size() < 2) {
      return null;
    }
    return new VgIRouteRefPtr(pParameters.mPositions, pParameters.mLayers);
  }
}
