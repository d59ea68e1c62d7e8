// Stand-in for the VisioMove 3D engine (native, not served): plain Java state, no rendering.
package com.renlevex.libVisioMove;

public class VgIconMarker {
  private VgITextureRefPtr mIcon;

  VgIconMarker(VgITextureRefPtr pIcon) { mIcon = pIcon; }
  public void setIcon(VgITextureRefPtr pIcon) { mIcon = pIcon; }
}
