// Stand-in for the VisioMove 3D engine (native, not served): plain Java state, no rendering.
package com.renlevex.libVisioMove;

public class VgPointDescriptorRefPtr {
  final VgPointDescriptor mDescriptor;

  VgPointDescriptorRefPtr(VgPointDescriptor pDescriptor) { mDescriptor = pDescriptor; }
  public VgPointDescriptorRefPtr(VgPointDescriptorRefPtr pOther) { mDescriptor = pOther.mDescriptor; }

  public void setMAltitudeMode(VgAltitudeMode pMode) { mDescriptor.mAltitudeMode = pMode; }
  public void setMVisibilityRampStartVisible(float pValue) { mDescriptor.mVisibilityRampStartVisible = pValue; }
  public void setMVisibilityRampFullyVisible(float pValue) { mDescriptor.mVisibilityRampFullyVisible = pValue; }
  public void setMGeometryConstantSizeDistance(float pValue) { mDescriptor.mGeometryConstantSizeDistance = pValue; }
  public VgMarkerDescriptorRefPtrVector getMMarkerDescriptors() { return mDescriptor.mMarkerDescriptors; }
  public void setMDrawOnTop(boolean pValue) { mDescriptor.mDrawOnTop = pValue; }
  public void setMZIndex(int pValue) { mDescriptor.mZIndex = pValue; }
}
