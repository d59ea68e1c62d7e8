// Stand-in for the VisioMove 3D engine (native, not served): plain Java state, no rendering.
package com.renlevex.libVisioMove;

public class VgIconMarkerDescriptorRefPtr {
  private final VgIconMarkerDescriptor mDescriptor;

  VgIconMarkerDescriptorRefPtr(VgIconMarkerDescriptor pDescriptor) { mDescriptor = pDescriptor; }
  public VgIconMarkerDescriptor get() { return mDescriptor; }
  public void setMScale(float pScale) { mDescriptor.setMScale(pScale); }
  public void setMIcon(VgITextureRefPtr pIcon) { mDescriptor.setMIcon(pIcon); }
}
