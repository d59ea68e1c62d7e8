// Stand-in for the VisioMove 3D engine (native, not served): plain Java state, no rendering.
package com.renlevex.libVisioMove;

/** An engine module, found by name through the module manager. */
public class VgIModule {
  private final String mName;

  VgIModule(String pName) {
    mName = pName;
  }

  public String getName() {
    return mName;
  }
}
