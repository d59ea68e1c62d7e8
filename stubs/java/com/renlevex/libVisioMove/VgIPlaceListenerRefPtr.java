// Stand-in for the VisioMove 3D engine (native, not served): plain Java state, no rendering.
package com.renlevex.libVisioMove;

public class VgIPlaceListenerRefPtr {
  private VgIPlaceListener mListener;

  public VgIPlaceListenerRefPtr(VgIPlaceListener pListener) { mListener = pListener; }
  public boolean isValid() { return mListener != null; }
  public void set(VgIPlaceListener pListener) { mListener = pListener; }
  public VgIPlaceListener get() { return mListener; }
}
