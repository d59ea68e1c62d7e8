// Stand-in for the VisioMove 3D engine (native, not served): plain Java state, no rendering.
package com.renlevex.libVisioMove;

/** An animation: its duration, loop mode and a functor per channel. */
public class VgAnimationDescriptor {
  float mDuration;
  String mLoopMode;
  final VgFunctorDescriptorMap mFunctorDescriptors = new VgFunctorDescriptorMap();

  public static VgAnimationDescriptorRefPtr create() {
    return new VgAnimationDescriptorRefPtr(new VgAnimationDescriptor());
  }
}
