// Stand-in for the VisioMove 3D engine (native, not served): plain Java state, no rendering.
package com.renlevex.libVisioMove;

import java.util.ArrayList;
import java.util.List;

/** Makes point and animation instances; it keeps the points so that a touch can find them. */
public class VgInstanceFactory {
  private final List<VgPointRefPtr> mPoints = new ArrayList<VgPointRefPtr>();

  public synchronized VgPointRefPtr instantiate(VgPointDescriptorRefPtr pDescriptor) {
    VgPointRefPtr lPoint = new VgPointRefPtr(new VgPoint(pDescriptor.mDescriptor));
    mPoints.add(lPoint);
    return lPoint;
  }

  public VgAnimationRefPtr instantiate(VgAnimationDescriptorRefPtr pDescriptor) {
    return new VgAnimationRefPtr(pDescriptor.mDescriptor);
  }

  synchronized List<VgPointRefPtr> points() {
    return new ArrayList<VgPointRefPtr>(mPoints);
  }
}
