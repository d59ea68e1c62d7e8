// Stand-in for the VisioMove 3D engine (native, not served): plain Java state, no rendering.
package com.renlevex.libVisioMove;

/** A marker drawn as an icon, with a scale. */
public class VgIconMarkerDescriptor extends VgMarkerDescriptor {
  private VgITextureRefPtr mIcon = new VgITextureRefPtr(null);
  private float mScale = 1;

  VgIconMarkerDescriptor() {
    super(libVisioMoveJNI.handle(new int[] {VgMarkerType.eMarkerTypeIcon.swigValue()}), true);
  }

  public static VgIconMarkerDescriptorRefPtr create() {
    return new VgIconMarkerDescriptorRefPtr(new VgIconMarkerDescriptor());
  }

  public VgITextureRefPtr getMIcon() { return mIcon; }
  public void setMIcon(VgITextureRefPtr pIcon) { mIcon = pIcon == null ? new VgITextureRefPtr(null) : pIcon; }
  public void setMScale(float pScale) { mScale = pScale; }
}
