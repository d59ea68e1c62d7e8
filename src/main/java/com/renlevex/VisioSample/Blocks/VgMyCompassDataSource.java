/*
 * Turns device motion sensors into compass angles (azimuth, pitch and roll in degrees) and
 * publishes them as "compassData" local broadcasts carrying a float array extra "euler". The
 * constructor only subscribes to "compassRequest" and "mapInteraction" broadcasts. Sensors are
 * registered when a request arrives with "enable" true, and they are dropped on a disable request
 * or on any map interaction. A rotation-vector sensor is used when one is present; otherwise
 * accelerometer and magnetometer readings are combined. Each enable or disable reports the
 * resulting state through a "compassSignal" broadcast, and the receivers and sensor listener stay
 * attached until release().
 */
package com.renlevex.VisioSample.Blocks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.support.v4.content.LocalBroadcastManager;

import com.renlevex.VisioSample.Math.VgMyMatrix3;
import com.renlevex.VisioSample.Math.VgMyQuaternion;
import com.renlevex.VisioSample.Math.VgMyVector3;

public class VgMyCompassDataSource implements SensorEventListener {
    /**
     * Fixed blend factor passed to slerp between the newest accelerometer/magnetometer quaternion
     * and the previous one. Because it is constant, the smoothing does not adapt to how fast the
     * device turns.
     */
    private static final double ACCMAG_COMPASS_FILTER_FACTOR = 0.6;

    private boolean mIsEnabled = false;

    private static final float EPSILON = 0.000001f;
    /**
     * Square of the 1e-6 epsilon (1e-6 × 1e-6 = 1e-12). It is compared against the squared norm,
     * so near-zero rotation vectors are rejected without taking a square root first.
     */
    private static final float EPSILON_SQ = 0.000000000001f;


    private Sensor mMagnetometer;
    private Sensor mAccelerometer;
    private Sensor mRotationVectorSensor;
    private LocalBroadcastManager mLocalBroadcastManager;
    private SensorManager mSensorManager;

    // Some attributes used in computations (we don't want to reallocate them each time)
    private VgMyVector3 mVector = new VgMyVector3();
    /**
     * Shared by both sensor paths. The rotation-vector path overwrites it on each event and the
     * accelerometer path blends into it, so it holds the latest orientation from whichever path
     * ran last.
     */
    private VgMyQuaternion mRotationQuaternion = new VgMyQuaternion();
    private VgMyVector3 mView = new VgMyVector3();
    private VgMyVector3 mUp = new VgMyVector3();
    private VgMyVector3 mLeft = new VgMyVector3();

    private VgMyVector3 mUpShift = new VgMyVector3();
    private VgMyVector3 mDownShift = new VgMyVector3();

    private VgMyMatrix3 mMatrix = new VgMyMatrix3();
    private VgMyVector3 mEuler = new VgMyVector3();

    // This is used for the SensorManager methods that take float[] argument as parameters.
    private float[] mFloatAcceleration = new float[3];
    /**
     * Keeps its last value between magnetometer events, so each accelerometer event pairs the
     * newest acceleration with the most recently stored magnetic reading.
     */
    private float[] mFloatMagneticField = new float[3];
    private float[] mFloatMatrix = new float[9];

    private VgMyQuaternion mTempRotationQuaternion = new VgMyQuaternion();

    private BroadcastReceiver mCompassRequestReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent pIntent) {
            // A missing "enable" extra counts as false, so a request without it turns the compass
            // off.
            if (pIntent.getBooleanExtra("enable", false)) {
                enableCompass();

            } else {
                disableCompass();
            }

        }
    };

    private BroadcastReceiver mMapInteractionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent pIntent) {
            // Any map interaction switches the compass off. The flag check avoids sending a second
            // disabled signal when the compass is already off.
            if (mIsEnabled) {
                disableCompass();
            }
        }
    };

    public VgMyCompassDataSource(Context pContext) {
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(pContext);

        mLocalBroadcastManager.registerReceiver(mCompassRequestReceiver, new IntentFilter("compassRequest"));
        mLocalBroadcastManager.registerReceiver(mMapInteractionReceiver, new IntentFilter("mapInteraction"));

        mSensorManager = (SensorManager) pContext.getSystemService(Context.SENSOR_SERVICE);
    }

    @Override
    public void onSensorChanged(SensorEvent pEvent) {
        float lTmp;
        double lTmpSq;

        switch (pEvent.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                // Only accelerometer events trigger a recomputation. Magnetometer events just
                // refresh the stored field, so the fallback output rate follows the accelerometer.
                System.arraycopy(pEvent.values, 0, mFloatAcceleration, 0, 3);
                calculateAccMagOrientation();
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                System.arraycopy(pEvent.values, 0, mFloatMagneticField, 0, 3);
                break;
            case Sensor.TYPE_ROTATION_VECTOR: {
                mVector.set(pEvent.values);

                lTmpSq = mVector.sqNorm();
                // Skips the event when the vector is essentially zero, because normalizing would
                // divide by nearly zero. Nothing is broadcast in that case.
                if (lTmpSq > EPSILON_SQ) {
                    // Normalize the incoming rotation vector
                    lTmp = (float) Math.sqrt(lTmpSq);
                    mVector.div(lTmp);

                    // After normalizing, mVector is the unit rotation axis and lTmp is the
                    // original length. The Android rotation vector defines that length as
                    // sin(θ/2), so a 60° turn gives a length of 0.5.
                    mRotationQuaternion.setFromAxisSinHalfTheta(mVector, lTmp);

                    // We use the orientation of the mDevice to compute the compass azimuth
                    // (Z axis of the mDevice is perpendicular to the mDevice and is exiting towards the user).
                    // We deduce the Euler angles from this giving the Azimuth, Pitch and Roll.
                    mView.set(VgMyVector3.UNITz).mult(mRotationQuaternion);
                    mUp.set(VgMyVector3.UNITY).mult(mRotationQuaternion);
                    mLeft.set(VgMyVector3.UNITx).mult(mRotationQuaternion);

                    // Skip orientations from which the azimuth cannot be derived reliably
                    // (device tilted strongly sideways or upside down).
                    if (Math.abs(mLeft.mVals[2]) > 0.9 || mUp.mVals[2] < -0.1) {
                        break;
                    }

                    // Precomputed ±0.1 multiples of the up axis. Below, only the one opposing the
                    // view's vertical component is added, and the sum is renormalized.
                    mUpShift.set(mUp).mult(+0.1f);
                    mDownShift.set(mUp).mult(-0.1f);

                    // When the mDevice is nearly perpendicular to the ground, shift the view direction slightly along the up axis
                    if (mView.mVals[2] < -0.9) {
                        mView.add(mUpShift).normalize();
                    }

                    if (mView.mVals[2] > 0.9) {
                        mView.add(mDownShift).normalize();
                    }

                    // Now we have the direction of view, we find our left
                    mLeft.mVals[2] = 0.0f;
                    VgMyVector3.cross(mUp, mView, mLeft).normalize();
                    VgMyVector3.cross(mView, mLeft, mUp).normalize();

                    // The columns, in order, are the negated left axis, the view axis and the up
                    // axis, each expressed in world coordinates.
                    mMatrix.set(
                            -mLeft.mVals[0], mView.mVals[0], mUp.mVals[0],
                            -mLeft.mVals[1], mView.mVals[1], mUp.mVals[1],
                            -mLeft.mVals[2], mView.mVals[2], mUp.mVals[2]
                    );

                    // We reconstruct the associated quaternion and extract the euler rotation
                    mRotationQuaternion.setFromMatrix3(mMatrix);
                    // ZXY order is used in both paths, so consumers of the "euler" array get the
                    // same component layout whichever sensor produced it.
                    mRotationQuaternion.toEuler(mEuler, VgMyQuaternion.Euler.Order.cEO_ZXY);
                    mEuler.radiansToDegrees();

                    Intent lIntent = new Intent("compassData");
                    lIntent.putExtra("euler", mEuler.mVals);
                    mLocalBroadcastManager.sendBroadcast(lIntent);
                }
            }
            break;
        }
    }

    // Get the orientation from Acceleration and Magnetic fields
    // This is less reliable compared to rotation vector
    public void calculateAccMagOrientation() {
        // getRotationMatrix returns false when the two readings cannot give a rotation, for
        // instance during free fall. In that case nothing is broadcast and the stored quaternion
        // is kept.
        if (SensorManager.getRotationMatrix(mFloatMatrix, null, mFloatAcceleration, mFloatMagneticField)) {
            // Quaternion interpolation to smooth movements
            mMatrix.set(mFloatMatrix);
            mTempRotationQuaternion.setFromMatrix3(mMatrix);
            mTempRotationQuaternion.normalize();

            // q and −q describe the same rotation. Forcing the first component to be non-negative
            // keeps successive quaternions on the same sign, so a sign flip does not distort the
            // blend with the previous one.
            if (mTempRotationQuaternion.mVals[0] < 0.0) {
                mTempRotationQuaternion.mult(-1.0); // Make sure we have the quaternion which is closest to the rotation vector mode
            }

            if (mRotationQuaternion == null) {
                mRotationQuaternion = mTempRotationQuaternion.copy();

            } else {
                // The slerp result replaces the field, so the next accelerometer event blends
                // against this smoothed value.
                mRotationQuaternion = VgMyQuaternion.slerp(
                        mTempRotationQuaternion, mRotationQuaternion, ACCMAG_COMPASS_FILTER_FACTOR);
            }
            mRotationQuaternion.toEuler(mEuler, VgMyQuaternion.Euler.Order.cEO_ZXY);

            Intent lIntent = new Intent("compassData");
            // The array sent holds degrees, matching the rotation-vector path.
            lIntent.putExtra("euler", mEuler.radiansToDegrees().mVals);
            mLocalBroadcastManager.sendBroadcast(lIntent);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor pSensor, int pAccuracy) {

    }

    private void enableCompass() {
        mIsEnabled = true;
        // The rotation vector is preferred. The accelerometer/magnetometer pair is only a fallback
        // and needs both sensors.
        mRotationVectorSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);

        if (mRotationVectorSensor != null) {
            mSensorManager.registerListener(this, mRotationVectorSensor, SensorManager.SENSOR_DELAY_GAME);
        } else {
            mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            mMagnetometer = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

            if (mAccelerometer != null && mMagnetometer != null) {
                mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_GAME);
                mSensorManager.registerListener(this, mMagnetometer, SensorManager.SENSOR_DELAY_GAME);
            } else {
                // With neither option available the flag is reset, so the signal below reports
                // false and requesters learn that the compass could not start.
                mIsEnabled = false;
            }
        }


        Intent lIntent = new Intent("compassSignal");
        lIntent.putExtra("enabled", mIsEnabled);
        mLocalBroadcastManager.sendBroadcast(lIntent);
    }

    private void disableCompass() {
        // Unregistering without a sensor argument detaches this listener from every sensor it was
        // registered on. This covers both the rotation-vector setup and the fallback setup.
        mSensorManager.unregisterListener(this);
        mIsEnabled = false;

        Intent lIntent = new Intent("compassSignal");
        lIntent.putExtra("enabled", mIsEnabled);
        mLocalBroadcastManager.sendBroadcast(lIntent);
    }

    public boolean isEnabled() {
        return mIsEnabled;
    }

    public void release() {
        // The null checks let a second call pass without touching managers that have already been
        // cleared.
        if (mLocalBroadcastManager != null) {
            mLocalBroadcastManager.unregisterReceiver(mCompassRequestReceiver);
            mCompassRequestReceiver = null;
            mLocalBroadcastManager.unregisterReceiver(mMapInteractionReceiver);
            mMapInteractionReceiver = null;
            mLocalBroadcastManager = null;
        }

        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
            mSensorManager = null;
        }

        mRotationVectorSensor = null;
    }
}
