// Stand-in for the VisioMove 3D engine (native, not served): plain Java state, no rendering.
package com.renlevex.libVisioMove;

public class VgMarkerRefPtr {
  private final VgIconMarker mIconMarker;

  VgMarkerRefPtr(VgIconMarker pIconMarker) { mIconMarker = pIconMarker; }
  public VgIconMarker asIconMarker() { return mIconMarker; }
}
