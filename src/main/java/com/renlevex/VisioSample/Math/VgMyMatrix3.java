/*
 * Holds a 3x3 float matrix row by row in mVals, filled from nine values or from the upper-left
 * part of a 4x4 array; VgMyQuaternion.setFromMatrix3 reads its entries by index.
 */
package com.renlevex.VisioSample.Math;

/**
 * A 3x3 matrix of floats, row by row.
 */
public class VgMyMatrix3 {
    public float[] mVals = new float[9];

    public VgMyMatrix3 set(float p00, float p01, float p02,
                           float p10, float p11, float p12,
                           float p20, float p21, float p22) {
        return set(new float[]{p00, p01, p02, p10, p11, p12, p20, p21, p22});
    }

    /**
     * Takes 9 values, or the upper-left 3x3 part of a 4x4 matrix of 16 values.
     */
    public VgMyMatrix3 set(float[] pVals) {
        // With 16 values the rows start at 0, 4 and 8, so entries 0-2, 4-6 and 8-10 are copied.
        // Any other length is read with stride 3, and fewer than 9 values make arraycopy throw.
        int lStride = pVals.length == 16 ? 4 : 3;
        for (int lRow = 0; lRow < 3; lRow++) {
            System.arraycopy(pVals, lRow * lStride, mVals, lRow * 3, 3);
        }
        return this;
    }
}
