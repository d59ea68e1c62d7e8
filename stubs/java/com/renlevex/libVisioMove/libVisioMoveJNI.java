// Stand-in for the VisioMove 3D engine (native, not served): plain Java state, no rendering.
package com.renlevex.libVisioMove;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Plain Java in place of the native bridge: a handle is a key in a table of Java objects, and a
 * native vector is an ArrayList of element handles.
 */
final class libVisioMoveJNI {
  private static final Map<Long, Object> sObjects = new HashMap<Long, Object>();
  private static final Map<Object, Long> sHandles = new IdentityHashMap<Object, Long>();
  private static long sNext = 1;

  private libVisioMoveJNI() {}

  static synchronized long handle(Object pObject) {
    if (pObject == null) {
      return 0;
    }
    Long lHandle = sHandles.get(pObject);
    if (lHandle == null) {
      lHandle = sNext++;
      sHandles.put(pObject, lHandle);
      sObjects.put(lHandle, pObject);
    }
    return lHandle;
  }

  static synchronized Object object(long pHandle) {
    return sObjects.get(pHandle);
  }

  static synchronized void free(long pHandle) {
    Object lObject = sObjects.remove(pHandle);
    if (lObject != null) {
      sHandles.remove(lObject);
    }
  }

  @SuppressWarnings("unchecked")
  private static List<Long> list(long pHandle) {
    return (List<Long>) object(pHandle);
  }

  private static long newList(long pCapacity) {
    return handle(new ArrayList<Long>((int) pCapacity));
  }

  private static long get(long pVector, int pIndex) {
    return list(pVector).get(pIndex);
  }

  private static void set(long pVector, int pIndex, long pElement) {
    list(pVector).set(pIndex, pElement);
  }

  // Vectors
  static long new_VgLayerVector__SWIG_0() { return newList(0); }
  /**
   * Returns an empty list that only reserves room for n elements. The std::vector(n) constructor
   * that SWIG wraps holds n default elements, so size() here gives 0 where the library gives n.
   * The same holds for each vector's __SWIG_1 constructor below.
   */
  static long new_VgLayerVector__SWIG_1(long n) { return newList(n); }
  static void delete_VgLayerVector(long p) { free(p); }
  static long VgLayerVector_size(long p, VgLayerVector self) { return list(p).size(); }
  /**
   * Gives the size, not the capacity. A std::vector's capacity(), which SWIG wraps here, can
   * exceed its size after a reserve or as it grows. The same holds for each vector's capacity
   * below.
   */
  static long VgLayerVector_capacity(long p, VgLayerVector self) { return list(p).size(); }
  /**
   * Ignores n, unlike std::vector::reserve, which raises the capacity to at least n. Here capacity
   * stays equal to size whatever is reserved, and the same holds for each vector's reserve below.
   */
  static void VgLayerVector_reserve(long p, VgLayerVector self, long n) {}
  static boolean VgLayerVector_isEmpty(long p, VgLayerVector self) { return list(p).isEmpty(); }
  static void VgLayerVector_clear(long p, VgLayerVector self) { list(p).clear(); }
  static void VgLayerVector_add(long p, VgLayerVector self, long x, VgLayerRefPtr o) { list(p).add(x); }
  static long VgLayerVector_get(long p, VgLayerVector self, int i) { return get(p, i); }
  static void VgLayerVector_set(long p, VgLayerVector self, int i, long x, VgLayerRefPtr o) { set(p, i, x); }

  static long new_VgIDatabaseDatasetDescriptorVector__SWIG_0() { return newList(0); }
  static long new_VgIDatabaseDatasetDescriptorVector__SWIG_1(long n) { return newList(n); }
  static void delete_VgIDatabaseDatasetDescriptorVector(long p) { free(p); }
  static long VgIDatabaseDatasetDescriptorVector_size(long p, VgIDatabaseDatasetDescriptorVector self) { return list(p).size(); }
  static long VgIDatabaseDatasetDescriptorVector_capacity(long p, VgIDatabaseDatasetDescriptorVector self) { return list(p).size(); }
  static void VgIDatabaseDatasetDescriptorVector_reserve(long p, VgIDatabaseDatasetDescriptorVector self, long n) {}
  static boolean VgIDatabaseDatasetDescriptorVector_isEmpty(long p, VgIDatabaseDatasetDescriptorVector self) { return list(p).isEmpty(); }
  static void VgIDatabaseDatasetDescriptorVector_clear(long p, VgIDatabaseDatasetDescriptorVector self) { list(p).clear(); }
  static void VgIDatabaseDatasetDescriptorVector_add(long p, VgIDatabaseDatasetDescriptorVector self, long x, VgIDatabaseDatasetDescriptor o) { list(p).add(x); }
  static long VgIDatabaseDatasetDescriptorVector_get(long p, VgIDatabaseDatasetDescriptorVector self, int i) { return get(p, i); }
  static void VgIDatabaseDatasetDescriptorVector_set(long p, VgIDatabaseDatasetDescriptorVector self, int i, long x, VgIDatabaseDatasetDescriptor o) { set(p, i, x); }

  static long new_VgIRouteGeometryDescriptorVector__SWIG_0() { return newList(0); }
  static long new_VgIRouteGeometryDescriptorVector__SWIG_1(long n) { return newList(n); }
  static void delete_VgIRouteGeometryDescriptorVector(long p) { free(p); }
  static long VgIRouteGeometryDescriptorVector_size(long p, VgIRouteGeometryDescriptorVector self) { return list(p).size(); }
  static long VgIRouteGeometryDescriptorVector_capacity(long p, VgIRouteGeometryDescriptorVector self) { return list(p).size(); }
  static void VgIRouteGeometryDescriptorVector_reserve(long p, VgIRouteGeometryDescriptorVector self, long n) {}
  static boolean VgIRouteGeometryDescriptorVector_isEmpty(long p, VgIRouteGeometryDescriptorVector self) { return list(p).isEmpty(); }
  static void VgIRouteGeometryDescriptorVector_clear(long p, VgIRouteGeometryDescriptorVector self) { list(p).clear(); }
  static void VgIRouteGeometryDescriptorVector_add(long p, VgIRouteGeometryDescriptorVector self, long x, VgIRouteGeometryDescriptor o) { list(p).add(x); }
  static long VgIRouteGeometryDescriptorVector_get(long p, VgIRouteGeometryDescriptorVector self, int i) { return get(p, i); }
  static void VgIRouteGeometryDescriptorVector_set(long p, VgIRouteGeometryDescriptorVector self, int i, long x, VgIRouteGeometryDescriptor o) { set(p, i, x); }

  static long new_VgLocationValuePairVector__SWIG_0() { return newList(0); }
  static long new_VgLocationValuePairVector__SWIG_1(long n) { return newList(n); }
  static void delete_VgLocationValuePairVector(long p) { free(p); }
  static long VgLocationValuePairVector_size(long p, VgLocationValuePairVector self) { return list(p).size(); }
  static long VgLocationValuePairVector_capacity(long p, VgLocationValuePairVector self) { return list(p).size(); }
  static void VgLocationValuePairVector_reserve(long p, VgLocationValuePairVector self, long n) {}
  static boolean VgLocationValuePairVector_isEmpty(long p, VgLocationValuePairVector self) { return list(p).isEmpty(); }
  static void VgLocationValuePairVector_clear(long p, VgLocationValuePairVector self) { list(p).clear(); }
  static void VgLocationValuePairVector_add(long p, VgLocationValuePairVector self, long x, VgLocationDoublePair o) { list(p).add(x); }
  static long VgLocationValuePairVector_get(long p, VgLocationValuePairVector self, int i) { return get(p, i); }
  static void VgLocationValuePairVector_set(long p, VgLocationValuePairVector self, int i, long x, VgLocationDoublePair o) { set(p, i, x); }

  // A pair is an Object[]{position handle, Double}.
  private static Object[] pair(long p) { return (Object[]) object(p); }
  static long new_VgLocationDoublePair__SWIG_0() { return handle(new Object[] {handle(new VgPosition()), 0d}); }
  static long new_VgLocationDoublePair__SWIG_1(long pos, VgPosition o, double value) { return handle(new Object[] {handle(new VgPosition(o)), value}); }
  static long new_VgLocationDoublePair__SWIG_2(long rhs, VgLocationDoublePair o) { return handle(pair(rhs).clone()); }
  static void delete_VgLocationDoublePair(long p) { free(p); }
  static long VgLocationDoublePair_first_get(long p, VgLocationDoublePair self) { return (Long) pair(p)[0]; }
  static void VgLocationDoublePair_first_set(long p, VgLocationDoublePair self, long pos, VgPosition o) { pair(p)[0] = handle(new VgPosition(o)); }
  static double VgLocationDoublePair_second_get(long p, VgLocationDoublePair self) { return (Double) pair(p)[1]; }
  static void VgLocationDoublePair_second_set(long p, VgLocationDoublePair self, double value) { pair(p)[1] = value; }

  // A listener ref is a one-element array holding the listener's handle.
  private static long[] ref(long p) { return (long[]) object(p); }
  private static VgISimpleGestureManipulatorListener listener(long p) {
    return (VgISimpleGestureManipulatorListener) object(ref(p)[0]);
  }
  static long new_VgISimpleGestureManipulatorListenerRefPtr__SWIG_0() { return handle(new long[1]); }
  static long new_VgISimpleGestureManipulatorListenerRefPtr__SWIG_1(long x, VgISimpleGestureManipulatorListener o) { return handle(new long[] {x}); }
  static long new_VgISimpleGestureManipulatorListenerRefPtr__SWIG_2(long x, VgISimpleGestureManipulatorListenerRefPtr o) { return handle(ref(x).clone()); }
  static void delete_VgISimpleGestureManipulatorListenerRefPtr(long p) { free(p); }
  static long VgISimpleGestureManipulatorListenerRefPtr_getNull() { return handle(new long[1]); }
  static long VgISimpleGestureManipulatorListenerRefPtr_set(long p, VgISimpleGestureManipulatorListenerRefPtr self, long x, VgISimpleGestureManipulatorListener o) { ref(p)[0] = x; return p; }
  static long VgISimpleGestureManipulatorListenerRefPtr___ref__(long p, VgISimpleGestureManipulatorListenerRefPtr self) { return ref(p)[0]; }
  static long VgISimpleGestureManipulatorListenerRefPtr___deref__(long p, VgISimpleGestureManipulatorListenerRefPtr self) { return ref(p)[0]; }
  static long VgISimpleGestureManipulatorListenerRefPtr_get(long p, VgISimpleGestureManipulatorListenerRefPtr self) { return ref(p)[0]; }
  static boolean VgISimpleGestureManipulatorListenerRefPtr_isValid(long p, VgISimpleGestureManipulatorListenerRefPtr self) { return ref(p)[0] != 0; }
  static void VgISimpleGestureManipulatorListenerRefPtr_onSimplePinch(long p, VgISimpleGestureManipulatorListenerRefPtr self, int state, float span, float velocity) {}
  static void VgISimpleGestureManipulatorListenerRefPtr_onSimpleDrag(long p, VgISimpleGestureManipulatorListenerRefPtr self, int state, long nbTouch, float x, float y) {}
  static void VgISimpleGestureManipulatorListenerRefPtr_onClick(long p, VgISimpleGestureManipulatorListenerRefPtr self, float x, float y) {}
  static void VgISimpleGestureManipulatorListenerRefPtr_onDoubleClick(long p, VgISimpleGestureManipulatorListenerRefPtr self, float x, float y) {}
  static void VgISimpleGestureManipulatorListenerRefPtr_ref(long p, VgISimpleGestureManipulatorListenerRefPtr self) {}
  static int VgISimpleGestureManipulatorListenerRefPtr_unref(long p, VgISimpleGestureManipulatorListenerRefPtr self) { return 1; }
  static int VgISimpleGestureManipulatorListenerRefPtr_getNbReferences(long p, VgISimpleGestureManipulatorListenerRefPtr self) { return 1; }

  // Referenced objects: the handle is the object's own.
  static long VgITexture_SWIGUpcast(long p) { return p; }
  static int VgITexture_getWidth(long p, VgITexture self) { return ((int[]) object(p))[0]; }
  static int VgITexture_getHeight(long p, VgITexture self) { return ((int[]) object(p))[1]; }
  static long VgMarkerDescriptor_SWIGUpcast(long p) { return p; }
  static int VgMarkerDescriptor_getType(long p, VgMarkerDescriptor self) { return ((int[]) object(p))[0]; }
  static String VgManipulator_getType(long p, VgManipulator self) { return (String) object(p); }
  static void delete_VgManipulator(long p) { free(p); }
  static void delete_VgReferenced(long p) { free(p); }
  static void VgIRouteRequest_cancel(long p, VgIRouteRequest self) {}
  static void delete_VgIRouteRequest(long p) { free(p); }
  static long new_VgIEngineContext() { return handle(new Object()); }
  static void delete_VgIEngineContext(long p) { free(p); }
  static void delete_VgLayoutDescriptor(long p) { free(p); }
}
