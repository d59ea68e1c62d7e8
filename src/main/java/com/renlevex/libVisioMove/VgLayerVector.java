/*
 * Wraps a native vector of VgLayerRefPtr elements behind a Java object holding its address. Every
 * operation forwards to a static libVisioMoveJNI call, passing the stored handle and this. The
 * ownership flag set at construction decides whether delete frees the native vector; public
 * constructors always take ownership.
 */
package com.renlevex.libVisioMove;

public class VgLayerVector {
  protected boolean swigCMemOwn;
  private long nativeHandle;

  protected VgLayerVector(long ptr, boolean memOwn) {
    swigCMemOwn = memOwn;
    nativeHandle = ptr;
  }

  /**
   * A null wrapper maps to handle 0.
   */
  protected static long getCPtr(VgLayerVector obj) {
    return (obj == null) ? 0 : obj.nativeHandle;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Clearing the flag before freeing and zeroing the handle afterwards makes repeated calls,
   * including the finalizer after an explicit delete, free nothing twice.
   */
  protected synchronized void delete() {
    if (nativeHandle != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        libVisioMoveJNI.delete_VgLayerVector(nativeHandle);
      }
      nativeHandle = 0;
    }
  }

  public VgLayerVector() {
    this(libVisioMoveJNI.new_VgLayerVector__SWIG_0(), true);
  }

  public VgLayerVector(long n) {
    this(libVisioMoveJNI.new_VgLayerVector__SWIG_1(n), true);
  }

  public long size() {
    return libVisioMoveJNI.VgLayerVector_size(nativeHandle, this);
  }

  public long capacity() {
    return libVisioMoveJNI.VgLayerVector_capacity(nativeHandle, this);
  }

  public void reserve(long n) {
    libVisioMoveJNI.VgLayerVector_reserve(nativeHandle, this, n);
  }

  public boolean isEmpty() {
    return libVisioMoveJNI.VgLayerVector_isEmpty(nativeHandle, this);
  }

  public void clear() {
    libVisioMoveJNI.VgLayerVector_clear(nativeHandle, this);
  }

  public void add(VgLayerRefPtr x) {
    // A null x is passed as handle 0 through getCPtr.
    libVisioMoveJNI.VgLayerVector_add(nativeHandle, this, VgLayerRefPtr.getCPtr(x), x);
  }

  public VgLayerRefPtr get(int i) {
    // The returned wrapper is marked as not owning its native memory, so its delete will not free
    // the element.
    return new VgLayerRefPtr(libVisioMoveJNI.VgLayerVector_get(nativeHandle, this, i), false);
  }

  public void set(int i, VgLayerRefPtr val) {
    libVisioMoveJNI.VgLayerVector_set(nativeHandle, this, i, VgLayerRefPtr.getCPtr(val), val);
  }

}
