// Stand-in for the VisioMove 3D engine (native, not served): plain Java state, no rendering.
package com.renlevex.libVisioMove;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The map module: the places of the loaded map (id, layer, position, name, colour) and the
 * listeners told when one is selected.
 */
public class VgIMapModule extends VgIModule {
  static final class Place {
    final String mLayer;
    final VgPosition mPosition;
    String mName;
    VgPlaceColorDescriptor mColor;

    Place(String pLayer, VgPosition pPosition, String pName) {
      mLayer = pLayer;
      mPosition = pPosition;
      mName = pName;
    }
  }

  private final VgIApplication mApplication;
  private final Map<String, Place> mPlaces = new LinkedHashMap<String, Place>();
  private final Map<String, float[]> mLayerHeights = new HashMap<String, float[]>();
  private final List<VgIPlaceListenerRefPtr> mListeners = new ArrayList<VgIPlaceListenerRefPtr>();

  VgIMapModule(VgIApplication pApplication) {
    mApplication = pApplication;
  }

  /** A map (un)loaded: the module starts afresh, without the places and the place listeners of the one before. */
  synchronized void clear() {
    mPlaces.clear();
    mLayerHeights.clear();
    mListeners.clear();
  }

  synchronized void addLayer(String pLayer, float pMin, float pMax) {
    mLayerHeights.put(pLayer, new float[] {pMin, pMax});
  }

  synchronized void addPlace(String pId, String pLayer, VgPosition pPosition, String pName) {
    mPlaces.put(pId, new Place(pLayer, pPosition, pName));
  }

  synchronized Map<String, Place> places() {
    return new LinkedHashMap<String, Place>(mPlaces);
  }

  public synchronized boolean queryPlaceDescriptor(String pId, VgPlaceDescriptor pDescriptor) {
    Place lPlace = mPlaces.get(pId);
    if (lPlace == null) {
      return false;
    }
    VgIViewPoint lViewPoint = new VgIViewPoint();
    lViewPoint.setMPosition(lPlace.mPosition);
    pDescriptor.setMLayerName(lPlace.mLayer);
    pDescriptor.setMViewpoint(lViewPoint);
    return true;
  }

  public synchronized boolean getPlaceName(String pId, String[] pName) {
    Place lPlace = mPlaces.get(pId);
    if (lPlace == null || lPlace.mName == null) {
      return false;
    }
    pName[0] = lPlace.mName;
    return true;
  }

  public synchronized void setPlaceName(String pId, String pName) {
    Place lPlace = mPlaces.get(pId);
    if (lPlace != null) {
      lPlace.mName = pName;
    }
  }

  public synchronized void queryAllPlaceIDs(VgStringVector pIds) {
    for (String lId : mPlaces.keySet()) {
      pIds.add(lId);
    }
  }

  public synchronized boolean getHeightRangeForLayer(String pLayer, float[] pMax, float[] pMin) {
    float[] lRange = mLayerHeights.get(pLayer);
    if (lRange == null) {
      return false;
    }
    pMin[0] = lRange[0];
    pMax[0] = lRange[1];
    return true;
  }

  public synchronized void setPlaceColor(String pId, VgPlaceColorDescriptor pColor) {
    Place lPlace = mPlaces.get(pId);
    if (lPlace != null) {
      lPlace.mColor = pColor;
    }
  }

  public void setPlaceColor(VgStringVector pIds, VgPlaceColorDescriptor pColor) {
    for (int i = 0; i < pIds.size(); i++) {
      setPlaceColor(pIds.get(i), pColor);
    }
  }

  public void resetPlaceColor(String pId) {
    setPlaceColor(pId, null);
  }

  public void resetPlaceColor(VgStringVector pIds) {
    setPlaceColor(pIds, null);
  }

  public synchronized void addListener(VgIPlaceListenerRefPtr pListener) {
    mListeners.add(pListener);
  }

  public synchronized void removeListener(VgIPlaceListenerRefPtr pListener) {
    mListeners.remove(pListener);
  }

  private synchronized List<VgIPlaceListenerRefPtr> listeners() {
    return new ArrayList<VgIPlaceListenerRefPtr>(mListeners);
  }

  /** Selects a place as a tap on it does: every listener is told. False for an unknown id. */
  public boolean selectPlace(String pId) {
    VgPosition lPosition;
    synchronized (this) {
      Place lPlace = mPlaces.get(pId);
      if (lPlace == null) {
        return false;
      }
      lPosition = new VgPosition(lPlace.mPosition);
    }
    for (VgIPlaceListenerRefPtr lListener : listeners()) {
      if (lListener.isValid()) {
        lListener.get().notifyPlaceSelected(mApplication, pId, lPosition);
      }
    }
    return true;
  }
}
