// Stand-in for the VisioMove 3D engine (native, not served): plain Java state, no rendering.
package com.renlevex.libVisioMove;

/** Adds a sine-weighted offset vector to a base vector (a pulse). */
public class VgSinusoidalVectorOffsetFunctorDescriptor extends VgFunctorDescriptor {
  double mStartPhase;
  double mEndPhase;
  float[] mBaseVector;
  float[] mVector;

  public static VgSinusoidalVectorOffsetFunctorDescriptorRefPtr create() {
    return new VgSinusoidalVectorOffsetFunctorDescriptorRefPtr(new VgSinusoidalVectorOffsetFunctorDescriptor());
  }
}
