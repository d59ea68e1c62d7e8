// Stand-in for the VisioMove 3D engine (native, not served): plain Java state, no rendering.
package com.renlevex.libVisioMove;

/** A spatial reference system; the stand-in has a single one, so conversions are identities. */
public class VgSRSConstRefPtr {
  private static final VgSRSConstRefPtr NULL = new VgSRSConstRefPtr();

  public static VgSRSConstRefPtr getNull() {
    return NULL;
  }
}
