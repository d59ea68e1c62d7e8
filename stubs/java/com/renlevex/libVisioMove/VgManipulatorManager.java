// Stand-in for the VisioMove 3D engine (native, not served): plain Java state, no rendering.
package com.renlevex.libVisioMove;

public class VgManipulatorManager {
  private final Vg2DManipulator m2D;

  VgManipulatorManager(VgIApplication pApplication) {
    m2D = new Vg2DManipulator(pApplication);
  }

  public VgManipulator editManipulatorObject(String pName) {
    return "2D".equals(pName) ? m2D : null;
  }
}
