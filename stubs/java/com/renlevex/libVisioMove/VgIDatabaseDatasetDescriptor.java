// Stand-in for the VisioMove 3D engine (native, not served): plain Java state, no rendering.
package com.renlevex.libVisioMove;

/** The bounds of one data set of the map. */
public class VgIDatabaseDatasetDescriptor {
  private VgPosition mMinimum = new VgPosition();
  private VgPosition mMaximum = new VgPosition();

  VgIDatabaseDatasetDescriptor(VgPosition pMinimum, VgPosition pMaximum) {
    mMinimum = pMinimum;
    mMaximum = pMaximum;
  }

  protected VgIDatabaseDatasetDescriptor(long pHandle, boolean pOwn) {
    VgIDatabaseDatasetDescriptor lSource = (VgIDatabaseDatasetDescriptor) libVisioMoveJNI.object(pHandle);
    if (lSource != null) {
      mMinimum = lSource.mMinimum;
      mMaximum = lSource.mMaximum;
    }
  }

  protected static long getCPtr(VgIDatabaseDatasetDescriptor pDescriptor) {
    return libVisioMoveJNI.handle(pDescriptor);
  }

  public VgPosition getMMinimum() { return mMinimum; }
  public VgPosition getMMaximum() { return mMaximum; }
}
