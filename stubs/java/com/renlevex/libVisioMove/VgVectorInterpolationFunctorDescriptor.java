// Stand-in for the VisioMove 3D engine (native, not served): plain Java state, no rendering.
package com.renlevex.libVisioMove;

/** Moves a vector (a position) from a start to an end between two times. */
public class VgVectorInterpolationFunctorDescriptor extends VgFunctorDescriptor {
  float mStartTime;
  float mEndTime;
  VgPosition mStartPosition;
  VgPosition mEndPosition;
  boolean mCubic;

  public static VgVectorInterpolationFunctorDescriptorRefPtr create() {
    return new VgVectorInterpolationFunctorDescriptorRefPtr(new VgVectorInterpolationFunctorDescriptor());
  }

  public VgPosition getMEndPosition() { return mEndPosition; }
}
