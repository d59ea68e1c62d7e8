// Stand-in for the VisioMove 3D engine (native, not served): plain Java state, no rendering.
package com.renlevex.libVisioMove;

public class VgMarkerDescriptorRefPtr {
  private final VgMarkerDescriptor mDescriptor;

  public VgMarkerDescriptorRefPtr(VgMarkerDescriptor pDescriptor) { mDescriptor = pDescriptor; }
  public VgMarkerDescriptor get() { return mDescriptor; }
}
