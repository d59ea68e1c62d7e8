// Stand-in for the VisioMove 3D engine (native, not served): plain Java state, no rendering.
package com.renlevex.libVisioMove;

import java.util.ArrayList;
import java.util.List;

public class VgLayerManager {
  private final List<VgLayerRefPtr> mLayers = new ArrayList<VgLayerRefPtr>();

  synchronized void setLayers(List<String> pNames) {
    mLayers.clear();
    for (String lName : pNames) {
      mLayers.add(new VgLayerRefPtr(lName, true));
    }
  }

  public synchronized VgLayerVector editLayers() {
    VgLayerVector lResult = new VgLayerVector();
    for (VgLayerRefPtr lLayer : mLayers) {
      lResult.add(lLayer);
    }
    return lResult;
  }

  public synchronized VgLayerRefPtr editLayer(String pName) {
    for (VgLayerRefPtr lLayer : mLayers) {
      if (lLayer.getName().equals(pName)) {
        return lLayer;
      }
    }
    return new VgLayerRefPtr(pName, false);
  }
}
