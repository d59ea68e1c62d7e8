// Stand-in for the VisioMove 3D engine (native, not served): plain Java state, no rendering.
package com.renlevex.libVisioMove;

public class VgIGeometryCallbackRefPtr {
  private final VgIGeometryCallback mCallback;

  public VgIGeometryCallbackRefPtr(VgIGeometryCallback pCallback) { mCallback = pCallback; }
  public VgIGeometryCallback get() { return mCallback; }
}
