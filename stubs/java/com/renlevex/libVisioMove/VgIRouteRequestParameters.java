// Stand-in for the VisioMove 3D engine (native, not served): plain Java state, no rendering.
package com.renlevex.libVisioMove;

import java.util.ArrayList;
import java.util.List;

/** The points a route goes through, in order, each with its layer. */
public class VgIRouteRequestParameters {
  final List<VgPosition> mPositions = new ArrayList<VgPosition>();
  final List<String> mLayers = new ArrayList<String>();

  public void addPoint(VgPosition pPosition, String pLayer) {
    mPositions.add(new VgPosition(pPosition));
    mLayers.add(pLayer);
  }

  public void clearPoints() {
    mPositions.clear();
    mLayers.clear();
  }
}
