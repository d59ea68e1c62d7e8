// Stand-in for the VisioMove 3D engine (native, not served): plain Java state, no rendering.
package com.renlevex.libVisioMove;

/** How a point is shown: its markers, altitude mode, visibility ramp and drawing order. */
public class VgPointDescriptor {
  VgAltitudeMode mAltitudeMode = VgAltitudeMode.eRelative;
  float mVisibilityRampStartVisible;
  float mVisibilityRampFullyVisible;
  float mGeometryConstantSizeDistance;
  boolean mDrawOnTop;
  int mZIndex;
  final VgMarkerDescriptorRefPtrVector mMarkerDescriptors = new VgMarkerDescriptorRefPtrVector();

  public static VgPointDescriptorRefPtr create() {
    return new VgPointDescriptorRefPtr(new VgPointDescriptor());
  }
}
