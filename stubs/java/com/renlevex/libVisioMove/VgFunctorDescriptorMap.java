// Stand-in for the VisioMove 3D engine (native, not served): plain Java state, no rendering.
package com.renlevex.libVisioMove;

import java.util.HashMap;

/** An animation's functor for each channel. */
public class VgFunctorDescriptorMap extends HashMap<String, VgFunctorDescriptorRefPtr> {
  public void set(String pChannel, VgFunctorDescriptorRefPtr pFunctor) {
    put(pChannel, pFunctor);
  }
}
