// Stand-in for the VisioMove 3D engine (native, not served): plain Java state, no rendering.
package com.renlevex.libVisioMove;

/** An engine module, found by name through the module manager. */
public class VgIModule {
}
