// Stand-in for the VisioMove 3D engine (native, not served): plain Java state, no rendering.
package com.renlevex.libVisioMove;

public class VgISimpleGestureManipulatorListener {
  protected VgISimpleGestureManipulatorListener(long pHandle, boolean pOwn) {}

  protected static long getCPtr(VgISimpleGestureManipulatorListener pListener) {
    return libVisioMoveJNI.handle(pListener);
  }
}
