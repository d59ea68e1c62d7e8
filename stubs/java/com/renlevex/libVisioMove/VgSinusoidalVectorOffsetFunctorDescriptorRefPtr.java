// Stand-in for the VisioMove 3D engine (native, not served): plain Java state, no rendering.
package com.renlevex.libVisioMove;

public class VgSinusoidalVectorOffsetFunctorDescriptorRefPtr {
  private final VgSinusoidalVectorOffsetFunctorDescriptor mDescriptor;

  VgSinusoidalVectorOffsetFunctorDescriptorRefPtr(VgSinusoidalVectorOffsetFunctorDescriptor pDescriptor) { mDescriptor = pDescriptor; }
  public VgSinusoidalVectorOffsetFunctorDescriptor get() { return mDescriptor; }
  public void setMStartPhase(double pPhase) { mDescriptor.mStartPhase = pPhase; }
  public void setMEndPhase(double pPhase) { mDescriptor.mEndPhase = pPhase; }
  public void setMBaseVector(float[] pVector) { mDescriptor.mBaseVector = pVector.clone(); }
  public void setMVector(float[] pVector) { mDescriptor.mVector = pVector.clone(); }
}
