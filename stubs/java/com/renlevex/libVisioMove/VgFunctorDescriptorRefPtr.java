// Stand-in for the VisioMove 3D engine (native, not served): plain Java state, no rendering.
package com.renlevex.libVisioMove;

public class VgFunctorDescriptorRefPtr {
  private final VgFunctorDescriptor mDescriptor;

  public VgFunctorDescriptorRefPtr(VgFunctorDescriptor pDescriptor) { mDescriptor = pDescriptor; }
  public VgFunctorDescriptor get() { return mDescriptor; }
}
