// Stand-in for the VisioMove 3D engine (native, not served): plain Java state, no rendering.
package com.renlevex.libVisioMove;

public class VgINavigationRequestParameters {
  private VgIRouteConstRefPtr mRoute;

  public void setMRoute(VgIRouteConstRefPtr pRoute) { mRoute = pRoute; }
  public VgIRouteConstRefPtr getMRoute() { return mRoute; }
}
