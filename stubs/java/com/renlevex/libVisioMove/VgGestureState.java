// Stand-in for the VisioMove 3D engine (native, not served): plain Java state, no rendering.
package com.renlevex.libVisioMove;

public enum VgGestureState {
  eGestureBegan,
  eGestureChanged,
  eGestureEnded;

  public int swigValue() {
    return ordinal();
  }
}
