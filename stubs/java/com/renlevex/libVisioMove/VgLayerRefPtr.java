// Stand-in for the VisioMove 3D engine (native, not served): plain Java state, no rendering.
package com.renlevex.libVisioMove;

/** A layer (a floor) of the loaded map, by name; invalid when the map has no such layer. */
public class VgLayerRefPtr {
  private String mName;
  private boolean mValid;

  VgLayerRefPtr(String pName, boolean pValid) {
    mName = pName;
    mValid = pValid;
  }

  protected VgLayerRefPtr(long pHandle, boolean pOwn) {
    VgLayerRefPtr lSource = (VgLayerRefPtr) libVisioMoveJNI.object(pHandle);
    if (lSource != null) {
      mName = lSource.mName;
      mValid = lSource.mValid;
    }
  }

  protected static long getCPtr(VgLayerRefPtr pLayer) {
    return libVisioMoveJNI.handle(pLayer);
  }

  public String getName() { return mName; }
  public boolean isValid() { return mValid; }
}
