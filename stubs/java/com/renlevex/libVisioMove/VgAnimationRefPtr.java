// Stand-in for the VisioMove 3D engine (native, not served): plain Java state, no rendering.
package com.renlevex.libVisioMove;

/**
 * An animation instance. Started on a point, a position channel moves the point to the end of
 * its interpolation at once (nothing is drawn in between); it plays for its duration, or for ever
 * when it loops.
 */
public class VgAnimationRefPtr {
  private final VgAnimationDescriptor mDescriptor;
  VgPointRefPtr mTarget;
  private long mStartTime = -1;

  VgAnimationRefPtr(VgAnimationDescriptor pDescriptor) { mDescriptor = pDescriptor; }

  public void start() {
    mStartTime = System.currentTimeMillis();
    VgFunctorDescriptorRefPtr lPosition = mDescriptor.mFunctorDescriptors.get(VgAnimationChannels.getMscPositionChannel());
    if (mTarget != null && lPosition != null && lPosition.get() instanceof VgVectorInterpolationFunctorDescriptor) {
      VgPosition lEnd = ((VgVectorInterpolationFunctorDescriptor) lPosition.get()).getMEndPosition();
      if (lEnd != null) {
        mTarget.setPosition(lEnd);
      }
    }
  }

  public boolean isPlaying() {
    if (mStartTime < 0) {
      return false;
    }
    return VgLoopModes.getMscLoop().equals(mDescriptor.mLoopMode)
        || System.currentTimeMillis() - mStartTime < mDescriptor.mDuration * 1000;
  }
}
