// Stand-in for the VisioMove 3D engine (native, not served): plain Java state, no rendering.
package com.renlevex.libVisioMove;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A point instance on the map: position, layer, visibility, markers, animations, listeners. */
public class VgPoint {
  final VgPointDescriptor mDescriptor;
  VgPosition mPosition = new VgPosition();
  VgLayerRefPtr mLayer;
  boolean mVisible = true;
  final List<VgMarkerRefPtr> mMarkers = new ArrayList<VgMarkerRefPtr>();
  final Map<String, VgAnimationRefPtr> mAnimations = new HashMap<String, VgAnimationRefPtr>();
  final List<VgIGeometryCallbackRefPtr> mListeners = new ArrayList<VgIGeometryCallbackRefPtr>();

  VgPoint(VgPointDescriptor pDescriptor) {
    mDescriptor = pDescriptor;
    for (VgMarkerDescriptorRefPtr lMarker : pDescriptor.mMarkerDescriptors) {
      VgIconMarkerDescriptor lIcon = libVisioMove.castToIconMarkerDescriptor(lMarker.get());
      mMarkers.add(new VgMarkerRefPtr(lIcon == null ? null : new VgIconMarker(lIcon.getMIcon())));
    }
  }

  public void setVisible(boolean pVisible) { mVisible = pVisible; }
  public boolean isVisible() { return mVisible; }

  public void removeMarker(int pIndex) {
    if (pIndex >= 0 && pIndex < mMarkers.size()) {
      mMarkers.remove(pIndex);
    }
  }
}
