// Stand-in for the VisioMove 3D engine (native, not served): plain Java state, no rendering.
package com.renlevex.libVisioMove;

/** A layer (a floor) of the loaded map, by name; invalid when the map has no such layer. Copies share its visibility. */
public class VgLayerRefPtr {
  private String mName;
  private boolean mValid;
  private boolean[] mVisible = {true};

  VgLayerRefPtr(String pName, boolean pValid) {
    mName = pName;
    mValid = pValid;
  }

  protected VgLayerRefPtr(long pHandle, boolean pOwn) {
    VgLayerRefPtr lSource = (VgLayerRefPtr) libVisioMoveJNI.object(pHandle);
    if (lSource != null) {
      mName = lSource.mName;
      mValid = lSource.mValid;
      mVisible = lSource.mVisible;
    }
  }

  protected static long getCPtr(VgLayerRefPtr pLayer) {
    return libVisioMoveJNI.handle(pLayer);
  }

  public String getName() { return mName; }
  public boolean isValid() { return mValid; }
  public void setVisible(boolean pVisible) { mVisible[0] = pVisible; }
  public boolean isVisible() { return mVisible[0]; }
}
