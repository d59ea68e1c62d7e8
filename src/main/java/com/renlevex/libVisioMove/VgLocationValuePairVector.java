/*
 * Wraps a native vector of VgLocationDoublePair entries and follows the same owned-pointer scheme,
 * freeing the vector at most once in delete. Sizes and capacities come back as long. Elements are
 * read through get as non-owning wrappers and written through add or set by passing each wrapper's
 * native address.
 */
package com.renlevex.libVisioMove;

public class VgLocationValuePairVector {
  protected boolean swigCMemOwn;

  protected VgLocationValuePairVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(final VgLocationValuePairVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  protected synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        libVisioMoveJNI.delete_VgLocationValuePairVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public VgLocationValuePairVector() {
    this(libVisioMoveJNI.new_VgLocationValuePairVector__SWIG_0(), true);
  }

  /**
   * n is passed straight through as the requested element count for the new native vector.
   */
  public VgLocationValuePairVector(long n) {
    this(libVisioMoveJNI.new_VgLocationValuePairVector__SWIG_1(n), true);
  }

  public long size() {
    return libVisioMoveJNI.VgLocationValuePairVector_size(swigCPtr, this);
  }

  public long capacity() {
    return libVisioMoveJNI.VgLocationValuePairVector_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    libVisioMoveJNI.VgLocationValuePairVector_reserve(swigCPtr, this, n);
  }

  public boolean isEmpty() {
    return libVisioMoveJNI.VgLocationValuePairVector_isEmpty(swigCPtr, this);
  }

  public void clear() {
    libVisioMoveJNI.VgLocationValuePairVector_clear(swigCPtr, this);
  }

  public void add(final VgLocationDoublePair x) {
    libVisioMoveJNI.VgLocationValuePairVector_add(swigCPtr, this, VgLocationDoublePair.getCPtr(x), x);
  }

  public VgLocationDoublePair get(int i) {
    // The element wrapper is created with ownership false, so collecting it never frees the
    // vector's element.
    return new VgLocationDoublePair(libVisioMoveJNI.VgLocationValuePairVector_get(swigCPtr, this, i), false);
  }

  public void set(int i, final VgLocationDoublePair val) {
    // A null val is passed as address 0 by getCPtr rather than failing in Java.
    libVisioMoveJNI.VgLocationValuePairVector_set(swigCPtr, this, i, VgLocationDoublePair.getCPtr(val), val);
  }

  private long swigCPtr;
}
