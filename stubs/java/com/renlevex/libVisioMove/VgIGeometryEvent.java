// Stand-in for the VisioMove 3D engine (native, not served): plain Java state, no rendering.
package com.renlevex.libVisioMove;

/** A touch on a geometry (a point) of the map. */
public class VgIGeometryEvent {
}
