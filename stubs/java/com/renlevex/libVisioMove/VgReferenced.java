// Stand-in for the VisioMove 3D engine (native, not served): plain Java state, no rendering.
package com.renlevex.libVisioMove;

/** Base of the engine's reference-counted objects; the handle is freed once, when owned. */
public class VgReferenced {
  private long mHandle;
  private boolean mOwn;

  protected VgReferenced(long pHandle, boolean pOwn) {
    mHandle = pHandle;
    mOwn = pOwn;
  }

  protected synchronized void delete() {
    if (mHandle != 0 && mOwn) {
      libVisioMoveJNI.delete_VgReferenced(mHandle);
    }
    mOwn = false;
    mHandle = 0;
  }
}
