// Stand-in for the VisioMove 3D engine (native, not served): plain Java state, no rendering.
package com.renlevex.libVisioMove;

public class VgIEnginePostDrawCallbackRefPtr {
  private VgIEnginePostDrawCallback mCallback;

  public VgIEnginePostDrawCallbackRefPtr(VgIEnginePostDrawCallback pCallback) { mCallback = pCallback; }
  public boolean isValid() { return mCallback != null; }
  public void set(VgIEnginePostDrawCallback pCallback) { mCallback = pCallback; }
  public VgIEnginePostDrawCallback get() { return mCallback; }
}
