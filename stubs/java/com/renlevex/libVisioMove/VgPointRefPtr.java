// Stand-in for the VisioMove 3D engine (native, not served): plain Java state, no rendering.
package com.renlevex.libVisioMove;

public class VgPointRefPtr {
  private final VgPoint mPoint;

  VgPointRefPtr(VgPoint pPoint) { mPoint = pPoint; }

  public boolean isValid() { return mPoint != null; }
  public VgPoint get() { return mPoint; }

  public VgPosition getPosition() { return new VgPosition(mPoint.mPosition); }
  public void setPosition(VgPosition pPosition) { mPoint.mPosition = new VgPosition(pPosition); }
  public void setLayer(VgLayerRefPtr pLayer) { mPoint.mLayer = pLayer; }

  public void addListener(VgIGeometryCallbackRefPtr pListener) { mPoint.mListeners.add(pListener); }

  public void setAnimation(String pName, VgAnimationRefPtr pAnimation) {
    mPoint.mAnimations.put(pName, pAnimation);
    if (pAnimation != null) {
      pAnimation.mTarget = this;
    }
  }

  public VgAnimationRefPtr getAnimation(String pName) { return mPoint.mAnimations.get(pName); }

  public VgMarkerRefPtr editMarker(int pIndex) {
    return pIndex < mPoint.mMarkers.size() ? mPoint.mMarkers.get(pIndex) : new VgMarkerRefPtr(null);
  }

  /** Tells the point's listeners that it was touched. */
  void touch() {
    for (VgIGeometryCallbackRefPtr lListener : new java.util.ArrayList<VgIGeometryCallbackRefPtr>(mPoint.mListeners)) {
      lListener.get().handleGeometryEvent(new VgIGeometryEvent());
    }
  }
}
