// Stand-in for the VisioMove 3D engine (native, not served): plain Java state, no rendering.
package com.renlevex.libVisioMove;

import java.util.Map;

/** The 2D (top view) manipulator; its boundaries are those of the map's places. */
public class Vg2DManipulator extends VgManipulator {
  private final VgIApplication mApplication;

  Vg2DManipulator(VgIApplication pApplication) {
    super(libVisioMoveJNI.handle("2D"), false);
    mApplication = pApplication;
  }

  public boolean getBoundaries(VgPosition pMin, VgPosition pMax) {
    Map<String, VgIMapModule.Place> lPlaces = mApplication.mapModule().places();
    if (lPlaces.isEmpty()) {
      return false;
    }
    double[] lMin = {Double.MAX_VALUE, Double.MAX_VALUE};
    double[] lMax = {-Double.MAX_VALUE, -Double.MAX_VALUE};
    for (VgIMapModule.Place lPlace : lPlaces.values()) {
      lMin[0] = Math.min(lMin[0], lPlace.mPosition.getMXOrLongitude());
      lMin[1] = Math.min(lMin[1], lPlace.mPosition.getMYOrLatitude());
      lMax[0] = Math.max(lMax[0], lPlace.mPosition.getMXOrLongitude());
      lMax[1] = Math.max(lMax[1], lPlace.mPosition.getMYOrLatitude());
    }
    pMin.setMXOrLongitude(lMin[0]);
    pMin.setMYOrLatitude(lMin[1]);
    pMax.setMXOrLongitude(lMax[0]);
    pMax.setMYOrLatitude(lMax[1]);
    return true;
  }
}
