// Stand-in for the VisioMove 3D engine (native, not served): plain Java state, no rendering.
package com.renlevex.libVisioMove;

/** Distances and offsets in the map's plane; the single reference system makes conversions identities. */
public class VgPositionToolbox {
  public double computeDistance(VgPosition pA, VgPosition pB) {
    double lX = pA.getMXOrLongitude() - pB.getMXOrLongitude();
    double lY = pA.getMYOrLatitude() - pB.getMYOrLatitude();
    double lZ = pA.getMZOrAltitude() - pB.getMZOrAltitude();
    return Math.sqrt(lX * lX + lY * lY + lZ * lZ);
  }

  public void geoConvert(VgPosition pPosition, VgSRSConstRefPtr pSRS) {}

  public void convert(VgPosition pPosition, VgSRSConstRefPtr pSRS) {}

  /** Heading in degrees clockwise from north (+y), pitch in degrees below the horizon when negative. */
  public VgPosition offsetPosition(VgPosition pPosition, double pHeading, double pPitch, double pDistance) {
    double lHeading = Math.toRadians(pHeading);
    double lPitch = Math.toRadians(pPitch);
    double lFlat = pDistance * Math.cos(lPitch);
    return new VgPosition(pPosition.getMXOrLongitude() + lFlat * Math.sin(lHeading),
        pPosition.getMYOrLatitude() + lFlat * Math.cos(lHeading),
        pPosition.getMZOrAltitude() + pDistance * Math.sin(lPitch));
  }
}
