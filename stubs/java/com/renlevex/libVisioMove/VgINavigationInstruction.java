// Stand-in for the VisioMove 3D engine (native, not served): plain Java state, no rendering.
package com.renlevex.libVisioMove;

/** One leg of a navigation: on which layer it ends, and how long it is. */
public class VgINavigationInstruction {
  private final String mLayer;
  private final double mDistance;

  VgINavigationInstruction(String pLayer, double pDistance) {
    mLayer = pLayer;
    mDistance = pDistance;
  }

  public String getLayer() { return mLayer; }
  public double getDistance() { return mDistance; }
}
