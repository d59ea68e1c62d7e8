/*
 * Wraps a native pair that holds a VgPosition and a double. The native address is kept in
 * swigCPtr, and swigCMemOwn says whether this wrapper must free it. The public constructors always
 * create owning wrappers. delete frees the native pair at most once, whether called directly or
 * from finalize.
 */
package com.renlevex.libVisioMove;

public class VgLocationDoublePair {
  protected boolean swigCMemOwn;

  protected VgLocationDoublePair(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(final VgLocationDoublePair obj) {
    // A null wrapper maps to address 0, so native calls receive a null pointer instead of throwing
    // here.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  protected synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // Ownership is cleared before the native free, so a repeated delete never frees the same
        // pair twice.
        swigCMemOwn = false;
        libVisioMoveJNI.delete_VgLocationDoublePair(swigCPtr);
      }
      // Zeroing the address makes later delete calls no-ops; non-owning wrappers only drop the
      // address here.
      swigCPtr = 0;
    }
  }

  public VgLocationDoublePair() {
    this(libVisioMoveJNI.new_VgLocationDoublePair__SWIG_0(), true);
  }

  public VgLocationDoublePair(final VgPosition _position, double _doubleValue) {
    this(libVisioMoveJNI.new_VgLocationDoublePair__SWIG_1(VgPosition.getCPtr(_position), _position, _doubleValue), true);
  }

  public VgLocationDoublePair(final VgLocationDoublePair rhs) {
    this(libVisioMoveJNI.new_VgLocationDoublePair__SWIG_2(VgLocationDoublePair.getCPtr(rhs), rhs), true);
  }

  public void setFirst(final VgPosition value) {
    libVisioMoveJNI.VgLocationDoublePair_first_set(swigCPtr, this, VgPosition.getCPtr(value), value);
  }

  public VgPosition getFirst() {
    long cPtr = libVisioMoveJNI.VgLocationDoublePair_first_get(swigCPtr, this);
    // Address 0 becomes null; otherwise the position is wrapped without ownership, so collecting
    // it never frees native memory.
    return (cPtr == 0) ? null : new VgPosition(cPtr, false);
  }

  public void setSecond(double value) {
    libVisioMoveJNI.VgLocationDoublePair_second_set(swigCPtr, this, value);
  }

  public double getSecond() {
    return libVisioMoveJNI.VgLocationDoublePair_second_get(swigCPtr, this);
  }

  private long swigCPtr;
}
