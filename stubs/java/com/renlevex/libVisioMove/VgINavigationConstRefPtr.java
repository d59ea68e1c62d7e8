// Stand-in for the VisioMove 3D engine (native, not served): plain Java state, no rendering.
package com.renlevex.libVisioMove;

import java.util.ArrayList;
import java.util.List;

public class VgINavigationConstRefPtr {
  final List<VgINavigationInstruction> mInstructions = new ArrayList<VgINavigationInstruction>();

  public long getNumInstructions() { return mInstructions.size(); }
  public VgINavigationInstruction getInstruction(long pIndex) { return mInstructions.get((int) pIndex); }
}
