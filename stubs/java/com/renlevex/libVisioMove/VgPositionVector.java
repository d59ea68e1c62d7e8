// Stand-in for the VisioMove 3D engine (native, not served): plain Java state, no rendering.
package com.renlevex.libVisioMove;

import java.util.ArrayList;

public class VgPositionVector extends ArrayList<VgPosition> {
}
