/*
 * Wraps a native vector of dataset descriptors through libVisioMoveJNI, keeping the native pointer
 * and a flag saying whether this wrapper owns it. Each operation passes that pointer and the
 * wrapper itself to a native call. Public constructors create and own the native vector, and
 * finalize hands off to delete, which frees it only when owned.
 */
package com.renlevex.libVisioMove;

public class VgIDatabaseDatasetDescriptorVector {
  protected boolean swigCMemOwn;
  private long cPtr;

  protected VgIDatabaseDatasetDescriptorVector(long cPtr, boolean memoryOwn) {
    this.swigCMemOwn = memoryOwn;
    this.cPtr = cPtr;
  }

  protected static long getCPtr(VgIDatabaseDatasetDescriptorVector obj) {
    // A null wrapper maps to pointer 0, which is the value the native side receives for it.
    return (obj == null) ? 0 : obj.cPtr;
  }

  protected void finalize() {
    delete();
  }

  protected synchronized void delete() {
    // Synchronized, and once cPtr is 0 a later call does nothing, so the native object is released
    // at most once.
    if (cPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        libVisioMoveJNI.delete_VgIDatabaseDatasetDescriptorVector(cPtr);
      }
      // Zeroed even when not owned, so the wrapper no longer refers to native memory.
      cPtr = 0;
    }
  }

  public VgIDatabaseDatasetDescriptorVector() {
    this(libVisioMoveJNI.new_VgIDatabaseDatasetDescriptorVector__SWIG_0(), true);
  }

  public VgIDatabaseDatasetDescriptorVector(long n) {
    this(libVisioMoveJNI.new_VgIDatabaseDatasetDescriptorVector__SWIG_1(n), true);
  }

  public long size() {
    return libVisioMoveJNI.VgIDatabaseDatasetDescriptorVector_size(cPtr, this);
  }

  public long capacity() {
    return libVisioMoveJNI.VgIDatabaseDatasetDescriptorVector_capacity(cPtr, this);
  }

  public void reserve(long n) {
    libVisioMoveJNI.VgIDatabaseDatasetDescriptorVector_reserve(cPtr, this, n);
  }

  public boolean isEmpty() {
    return libVisioMoveJNI.VgIDatabaseDatasetDescriptorVector_isEmpty(cPtr, this);
  }

  public void clear() {
    libVisioMoveJNI.VgIDatabaseDatasetDescriptorVector_clear(cPtr, this);
  }

  public void add(VgIDatabaseDatasetDescriptor x) {
    libVisioMoveJNI.VgIDatabaseDatasetDescriptorVector_add(cPtr, this, VgIDatabaseDatasetDescriptor.getCPtr(x), x);
  }

  public VgIDatabaseDatasetDescriptor get(int i) {
    // The returned wrapper has memoryOwn false, so its own delete never frees native memory.
    return new VgIDatabaseDatasetDescriptor(libVisioMoveJNI.VgIDatabaseDatasetDescriptorVector_get(cPtr, this, i), false);
  }

  public void set(int i, VgIDatabaseDatasetDescriptor val) {
    libVisioMoveJNI.VgIDatabaseDatasetDescriptorVector_set(cPtr, this, i, VgIDatabaseDatasetDescriptor.getCPtr(val), val);
  }

}
