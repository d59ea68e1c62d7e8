// Stand-in for the VisioMove 3D engine (native, not served): plain Java state, no rendering.
package com.renlevex.libVisioMove;

public class VgIRouteGeometryDescriptor {
  protected VgIRouteGeometryDescriptor(long pHandle, boolean pOwn) {}

  protected static long getCPtr(VgIRouteGeometryDescriptor pDescriptor) {
    return libVisioMoveJNI.handle(pDescriptor);
  }
}
