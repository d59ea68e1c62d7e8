// Stand-in for the VisioMove 3D engine (native, not served): plain Java state, no rendering.
package com.renlevex.libVisioMove;

/**
 * The camera: its viewpoint, and a flat projection in which the screen shows a square of
 * VIEW_SPAN map units around the viewpoint's position (screen coordinates from 0 to 1, y from the
 * bottom as GL's).
 */
public class VgICamera {
  static final double VIEW_SPAN = 250;
  private VgIViewPoint mViewPoint = new VgIViewPoint();

  public VgIViewPoint getViewpoint() { return new VgIViewPoint(mViewPoint); }

  public void setViewpoint(VgIViewPoint pViewPoint) { mViewPoint = new VgIViewPoint(pViewPoint); }

  public VgPosition getPosition() { return new VgPosition(mViewPoint.getMPosition()); }

  public double getPitch() { return mViewPoint.getMPitch(); }

  public double getHeading() { return mViewPoint.getMHeading(); }

  public void projectOnScreen(VgPosition pPosition, double[] pX, double[] pY, double[] pZ) {
    VgPosition lCenter = mViewPoint.getMPosition();
    pX[0] = 0.5 + (pPosition.getMXOrLongitude() - lCenter.getMXOrLongitude()) / VIEW_SPAN;
    pY[0] = 0.5 + (pPosition.getMYOrLatitude() - lCenter.getMYOrLatitude()) / VIEW_SPAN;
    pZ[0] = 0.5;
  }

  public VgIViewPoint getViewpointFromPositions(VgPositionVector pPositions, long pTop, long pBottom, long pLeft, long pRight) {
    return getViewpointFromPositions(pPositions, pTop, pBottom, pLeft, pRight, getPitch(), getHeading());
  }

  /** The centroid of the positions, seen with the given pitch and heading. */
  public VgIViewPoint getViewpointFromPositions(VgPositionVector pPositions, long pTop, long pBottom, long pLeft, long pRight,
      double pPitch, double pHeading) {
    double lX = 0;
    double lY = 0;
    double lZ = 0;
    for (VgPosition lPosition : pPositions) {
      lX += lPosition.getMXOrLongitude();
      lY += lPosition.getMYOrLatitude();
      lZ += lPosition.getMZOrAltitude();
    }
    int lCount = Math.max(1, pPositions.size());
    VgIViewPoint lResult = new VgIViewPoint();
    lResult.setMPosition(new VgPosition(lX / lCount, lY / lCount, lZ / lCount));
    lResult.setMPitch(pPitch);
    lResult.setMHeading(pHeading);
    return lResult;
  }
}
