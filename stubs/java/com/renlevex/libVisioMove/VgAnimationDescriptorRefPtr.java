// Stand-in for the VisioMove 3D engine (native, not served): plain Java state, no rendering.
package com.renlevex.libVisioMove;

public class VgAnimationDescriptorRefPtr {
  final VgAnimationDescriptor mDescriptor;

  VgAnimationDescriptorRefPtr(VgAnimationDescriptor pDescriptor) { mDescriptor = pDescriptor; }
  public void setMDuration(float pDuration) { mDescriptor.mDuration = pDuration; }
  public void setMLoopMode(String pLoopMode) { mDescriptor.mLoopMode = pLoopMode; }
  public VgFunctorDescriptorMap getMFunctorDescriptors() { return mDescriptor.mFunctorDescriptors; }
}
