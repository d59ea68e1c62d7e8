// Stand-in for the VisioMove 3D engine (native, not served): plain Java state, no rendering.
package com.renlevex.libVisioMove;

public class VgPlaceColorDescriptor {
  private VgColor mTopColor;
  private VgColor mBottomColor;

  public void setMTopColor(VgColor pColor) { mTopColor = pColor; }
  public VgColor getMTopColor() { return mTopColor; }
  public void setMBottomColor(VgColor pColor) { mBottomColor = pColor; }
}
