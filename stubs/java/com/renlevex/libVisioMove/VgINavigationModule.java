// Stand-in for the VisioMove 3D engine (native, not served): plain Java state, no rendering.
package com.renlevex.libVisioMove;

/** Navigation: one instruction for each leg of the route, ending at the leg's point. */
public class VgINavigationModule extends VgIModule {
  VgINavigationModule() {
  }

  public VgINavigationRefPtr computeNavigation(VgINavigationRequestParameters pParameters) {
    VgIRouteConstRefPtr lRoute = pParameters.getMRoute();
    if (lRoute == null || !lRoute.isValid()) {
      return null;
    }
    VgINavigationRefPtr lResult = new VgINavigationRefPtr();
    VgPositionToolbox lToolbox = new VgPositionToolbox();
    for (int i = 1; i < lRoute.getNumPoints(); i++) {
      lResult.mInstructions.add(new VgINavigationInstruction(lRoute.getLayer(i),
          lToolbox.computeDistance(lRoute.getPosition(i - 1), lRoute.getPosition(i))));
    }
    return lResult;
  }
}
