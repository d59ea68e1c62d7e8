// Stand-in for the VisioMove 3D engine (native, not served): plain Java state, no rendering.
package com.renlevex.libVisioMove;

/** One leg of a navigation: where it ends, on which layer, and how long it is. */
public class VgINavigationInstruction {
  private final VgPosition mPosition;
  private final String mLayer;
  private final double mDistance;

  VgINavigationInstruction(VgPosition pPosition, String pLayer, double pDistance) {
    mPosition = pPosition;
    mLayer = pLayer;
    mDistance = pDistance;
  }

  public VgPosition getPosition() { return new VgPosition(mPosition); }
  public String getLayer() { return mLayer; }
  public double getDistance() { return mDistance; }
}
