// Stand-in for the VisioMove 3D engine (native, not served): plain Java state, no rendering.
package com.renlevex.libVisioMove;

import java.util.ArrayList;

public class VgStringVector {
  private final ArrayList<String> mItems = new ArrayList<String>();

  public long size() { return mItems.size(); }
  public String get(int pIndex) { return mItems.get(pIndex); }
  public void add(String pItem) { mItems.add(pItem); }
  public boolean isEmpty() { return mItems.isEmpty(); }
  public void clear() { mItems.clear(); }
}
