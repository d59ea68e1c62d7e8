/*
 * Wraps a native vector of route geometry descriptors as a Java object. It keeps the native
 * pointer and forwards every operation to libVisioMoveJNI, passing both the pointer and this
 * wrapper. The swigCMemOwn flag decides whether delete(), which finalize also calls, frees the
 * native vector.
 */
package com.renlevex.libVisioMove;

public class VgIRouteGeometryDescriptorVector {
    protected boolean swigCMemOwn;
    private long nativePtr;

    /**
     * Both public constructors pass true here, so vectors created from Java own their native
     * storage.
     */
    protected VgIRouteGeometryDescriptorVector(long ptr, boolean memoryOwn) {
        this.swigCMemOwn = memoryOwn;
        this.nativePtr = ptr;
    }

    protected static long getCPtr(VgIRouteGeometryDescriptorVector obj)
    {
        // A null wrapper yields pointer 0 rather than throwing.
        return (obj == null) ? 0 : obj.nativePtr;
    }

    @Override
    protected void finalize() {
        delete();
    }

    /**
     * Clearing the owner flag before the native free, then zeroing the pointer, makes a second
     * call or a later finalize free nothing. A non-owning wrapper only drops its pointer.
     */
    protected synchronized void delete() {
        if (this.nativePtr != 0) {
            if (this.swigCMemOwn) {
                this.swigCMemOwn = false;
                libVisioMoveJNI.delete_VgIRouteGeometryDescriptorVector(this.nativePtr);
            }
            this.nativePtr = 0;
        }
    }

  public VgIRouteGeometryDescriptorVector() {
    this(libVisioMoveJNI.new_VgIRouteGeometryDescriptorVector__SWIG_0(), true);
  }

  public VgIRouteGeometryDescriptorVector(long n) {
    this(libVisioMoveJNI.new_VgIRouteGeometryDescriptorVector__SWIG_1(n), true);
  }

  public long size() {
    return libVisioMoveJNI.VgIRouteGeometryDescriptorVector_size(this.nativePtr, this);
  }

  public long capacity() {
    return libVisioMoveJNI.VgIRouteGeometryDescriptorVector_capacity(this.nativePtr, this);
  }

  public void reserve(long n) {
    libVisioMoveJNI.VgIRouteGeometryDescriptorVector_reserve(this.nativePtr, this, n);
  }

  public boolean isEmpty() {
    return libVisioMoveJNI.VgIRouteGeometryDescriptorVector_isEmpty(this.nativePtr, this);
  }

  public void clear() {
    libVisioMoveJNI.VgIRouteGeometryDescriptorVector_clear(this.nativePtr, this);
  }

  public void add(VgIRouteGeometryDescriptor x) {
    // The element's raw pointer goes to native code along with x itself; a null x sends pointer 0.
    libVisioMoveJNI.VgIRouteGeometryDescriptorVector_add(this.nativePtr, this, VgIRouteGeometryDescriptor.getCPtr(x), x);
  }

  public VgIRouteGeometryDescriptor get(int i) {
    // The returned wrapper is built with ownership false, so deleting or finalizing it never frees
    // the element.
    return new VgIRouteGeometryDescriptor(libVisioMoveJNI.VgIRouteGeometryDescriptorVector_get(this.nativePtr, this, i), false);
  }

  public void set(int i, VgIRouteGeometryDescriptor val) {
    libVisioMoveJNI.VgIRouteGeometryDescriptorVector_set(this.nativePtr, this, i, VgIRouteGeometryDescriptor.getCPtr(val), val);
  }

}
