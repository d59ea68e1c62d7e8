// Stand-in for the VisioMove 3D engine (native, not served): plain Java state, no rendering.
package com.renlevex.libVisioMove;

import java.util.List;

public class VgIRouteRefPtr extends VgIRouteConstRefPtr {
  VgIRouteRefPtr(List<VgPosition> pPositions, List<String> pLayers) {
    super(pPositions, pLayers);
  }
}
