// Stand-in for the VisioMove 3D engine (native, not served): plain Java state, no rendering.
package com.renlevex.libVisioMove;

public class VgVectorInterpolationFunctorDescriptorRefPtr {
  private final VgVectorInterpolationFunctorDescriptor mDescriptor;

  VgVectorInterpolationFunctorDescriptorRefPtr(VgVectorInterpolationFunctorDescriptor pDescriptor) { mDescriptor = pDescriptor; }
  public VgVectorInterpolationFunctorDescriptor get() { return mDescriptor; }
  public void setMStartTime(float pTime) { mDescriptor.mStartTime = pTime; }
  public void setMEndTime(float pTime) { mDescriptor.mEndTime = pTime; }
  public void setMStartPosition(VgPosition pPosition) { mDescriptor.mStartPosition = new VgPosition(pPosition); }
  public void setMEndPosition(VgPosition pPosition) { mDescriptor.mEndPosition = new VgPosition(pPosition); }
  public void setMCubic(boolean pCubic) { mDescriptor.mCubic = pCubic; }
}
