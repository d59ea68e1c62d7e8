// Stand-in for the VisioMove 3D engine (native, not served): plain Java state, no rendering.
package com.renlevex.libVisioMove;

import java.util.ArrayList;
import java.util.List;

/** A computed route: its points with their layers. */
public class VgIRouteConstRefPtr {
  final List<VgPosition> mPositions;
  final List<String> mLayers;

  VgIRouteConstRefPtr(List<VgPosition> pPositions, List<String> pLayers) {
    mPositions = new ArrayList<VgPosition>(pPositions);
    mLayers = new ArrayList<String>(pLayers);
  }

  public boolean isValid() { return mPositions.size() > 1; }
  public int getNumPoints() { return mPositions.size(); }
  public VgPosition getPosition(int pIndex) { return new VgPosition(mPositions.get(pIndex)); }
  public String getLayer(int pIndex) { return mLayers.get(pIndex); }
}
