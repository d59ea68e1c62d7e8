// Stand-in for the VisioMove 3D engine (native, not served): plain Java state, no rendering.
package com.renlevex.libVisioMove;

/** How an animation channel changes over time. */
public class VgFunctorDescriptor {
}
