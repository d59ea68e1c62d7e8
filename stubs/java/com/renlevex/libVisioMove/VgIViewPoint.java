// Stand-in for the VisioMove 3D engine (native, not served): plain Java state, no rendering.
package com.renlevex.libVisioMove;

/** Where the camera looks from: a position, a pitch and a heading in degrees. */
public class VgIViewPoint {
  private VgPosition mPosition = new VgPosition();
  private double mPitch = -90;
  private double mHeading;

  public VgIViewPoint() {}

  public VgIViewPoint(VgIViewPoint pOther) {
    mPosition = new VgPosition(pOther.mPosition);
    mPitch = pOther.mPitch;
    mHeading = pOther.mHeading;
  }

  public VgPosition getMPosition() { return mPosition; }
  public void setMPosition(VgPosition pPosition) { mPosition = new VgPosition(pPosition); }
  public double getMPitch() { return mPitch; }
  public void setMPitch(double pPitch) { mPitch = pPitch; }
  public double getMHeading() { return mHeading; }
  public void setMHeading(double pHeading) { mHeading = pHeading; }
}
