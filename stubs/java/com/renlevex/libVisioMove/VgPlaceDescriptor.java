// Stand-in for the VisioMove 3D engine (native, not served): plain Java state, no rendering.
package com.renlevex.libVisioMove;

/** What the map module tells of a place: its layer and the viewpoint that shows it. */
public class VgPlaceDescriptor {
  private String mLayerName;
  private VgIViewPoint mViewpoint = new VgIViewPoint();

  public String getMLayerName() { return mLayerName; }
  public void setMLayerName(String pLayerName) { mLayerName = pLayerName; }
  public VgIViewPoint getMViewpoint() { return mViewpoint; }
  public void setMViewpoint(VgIViewPoint pViewpoint) { mViewpoint = new VgIViewPoint(pViewpoint); }
}
