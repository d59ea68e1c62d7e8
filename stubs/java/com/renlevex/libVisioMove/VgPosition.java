// Stand-in for the VisioMove 3D engine (native, not served): plain Java state, no rendering.
package com.renlevex.libVisioMove;

/** A point in the map's coordinates (x, y, z) or in longitude, latitude, altitude. */
public class VgPosition {
  private double mX;
  private double mY;
  private double mZ;

  public VgPosition() {}

  public VgPosition(double pX, double pY, double pZ) {
    mX = pX;
    mY = pY;
    mZ = pZ;
  }

  public VgPosition(VgPosition pOther) {
    this(pOther.mX, pOther.mY, pOther.mZ);
  }

  protected VgPosition(long pHandle, boolean pOwn) {
    VgPosition lSource = (VgPosition) libVisioMoveJNI.object(pHandle);
    if (lSource != null) {
      mX = lSource.mX;
      mY = lSource.mY;
      mZ = lSource.mZ;
    }
  }

  protected static long getCPtr(VgPosition pPosition) {
    return libVisioMoveJNI.handle(pPosition);
  }

  public double getMXOrLongitude() { return mX; }
  public double getMYOrLatitude() { return mY; }
  public double getMZOrAltitude() { return mZ; }
  public void setMXOrLongitude(double pX) { mX = pX; }
  public void setMYOrLatitude(double pY) { mY = pY; }
  public void setMZOrAltitude(double pZ) { mZ = pZ; }
}
