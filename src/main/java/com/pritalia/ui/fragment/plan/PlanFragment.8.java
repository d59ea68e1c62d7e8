package com.pritalia.ui.fragment.plan;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.view.ViewGroup;

import butterknife.BindView;
import com.pritalia.R;
import com.pritalia.datas.bean.User;
import com.pritalia.helper.Logger;
import com.pritalia.listener.GeolocationListener;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.fragment.meetme.MeetMeFragment;
import com.pritalia.ui.fragment.smartpark.SmartParkFragment;
import com.pritalia.ui.utils.StringUtils;
import com.renlevex.VisioSample.Interfaces.VgMyLayerAndCameraListener;
import com.renlevex.VisioSample.VgMyBasicApplicationController;
import com.renlevex.VisioSample.VgMyPoiListener;
import com.renlevex.VisioSample.VgMySurfaceView;
import com.renlevex.VisioSample.VgMyTextureLoader;
import com.renlevex.libVisioMove.VgAltitudeMode;
import com.renlevex.libVisioMove.VgAnimationChannels;
import com.renlevex.libVisioMove.VgAnimationDescriptor;
import com.renlevex.libVisioMove.VgAnimationDescriptorRefPtr;
import com.renlevex.libVisioMove.VgAnimationRefPtr;
import com.renlevex.libVisioMove.VgBinaryBuffer;
import com.renlevex.libVisioMove.VgBinaryBufferConstRefPtr;
import com.renlevex.libVisioMove.VgFunctorDescriptorRefPtr;
import com.renlevex.libVisioMove.VgIApplication;
import com.renlevex.libVisioMove.VgIGeometryCallbackRefPtr;
import com.renlevex.libVisioMove.VgITextureRefPtr;
import com.renlevex.libVisioMove.VgIconMarker;
import com.renlevex.libVisioMove.VgIconMarkerDescriptor;
import com.renlevex.libVisioMove.VgLayerRefPtr;
import com.renlevex.libVisioMove.VgLoopModes;
import com.renlevex.libVisioMove.VgMarkerDescriptorRefPtr;
import com.renlevex.libVisioMove.VgMarkerRefPtr;
import com.renlevex.libVisioMove.VgPointDescriptor;
import com.renlevex.libVisioMove.VgPointDescriptorRefPtr;
import com.renlevex.libVisioMove.VgPointRefPtr;
import com.renlevex.libVisioMove.VgPosition;
import com.renlevex.libVisioMove.VgPositionToolbox;
import com.renlevex.libVisioMove.VgSRSConstRefPtr;
import com.renlevex.libVisioMove.VgSinusoidalVectorOffsetFunctorDescriptor;
import com.renlevex.libVisioMove.VgSinusoidalVectorOffsetFunctorDescriptorRefPtr;
import com.renlevex.libVisioMove.VgVectorInterpolationFunctorDescriptor;
import com.renlevex.libVisioMove.VgVectorInterpolationFunctorDescriptorRefPtr;
import com.renlevex.libVisioMove.libVisioMove;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PlanFragment extends URContainerFragment implements VgMySurfaceView.VgMySurfaceViewListener, VgMyLayerAndCameraListener, GeolocationListener, SensorEventListener{

    private static final Logger LOGGER = Logger.getLogger(PlanFragment.class);

    @BindView(R.id.visio_mapview)
    protected VgMySurfaceView mSurfaceView;

    private ArrayList<String> mAvatarsToUpdate;

    /**
     * SinusoidalFuncDes for marker animation.
     */
    private VgSinusoidalVectorOffsetFunctorDescriptorRefPtr mSinusoidalFuncDescr =
            null;

    protected HashMap<VgPointRefPtr, VgMyPoiListener> mAvatarListeners;
    private HashMap<String, VgPointRefPtr> mAvatarPoints;

    private List<VgPointRefPtr> mPinPoints=null;

    protected VgMyBasicApplicationController mBasicAppController;
    protected boolean isMapLoaded;

    protected VgMyTextureLoader mTextureLoader;

    private HashMap<String, Bitmap> mAvatarBitmaps;

    protected SharedPreferences settings;

    protected int geolocState;

    /**
     * Creates or moves the avatar point for one user on the given layer. The point is created the
     * first time a name is seen and moved, animated when needed, on later calls.
     */
    protected void addMarker(final String layerName, final Location pLocation, final User user, final boolean isFantome) {

        if(isMapLoaded){
            // Everything that touches the map engine runs on the surface view's render thread
            // through queueEvent, and nothing is queued until the map has loaded.
            mSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {

                    String POIName=null ;

                    if(user !=null )
                        POIName=user.getCustomerId();

                    // Ghost avatars are skipped entirely when the "otherUsers" preference is off;
                    // the default is to show them.
                    if (isFantome && !settings.getBoolean("otherUsers",true)) {
                        return;
                    }

                    if (pLocation != null) {

                        if (mTextureLoader == null) {
                            mTextureLoader = new VgMyTextureLoader(getActivity(), mSurfaceView);
                        }


                        // Anonymous users all share the single "notConnected" marker.
                        if( StringUtils.isEmpty(POIName))
                            POIName="notConnected";

                        VgIApplication mVgApplication=mSurfaceView.getApplication();


                        final String mPOIName = POIName;
                        final String mPOIDefault = "menu_avatar_placeholder";

                        VgLayerRefPtr lLayer = null;
                        if( StringUtils.isNotEmpty(layerName) )
                            lLayer = mVgApplication.editEngine().editLayerManager().editLayer(layerName);

                        VgAnimationDescriptorRefPtr lAnimDescr=VgAnimationDescriptor.create();

                        VgFunctorDescriptorRefPtr sinusoidalFuncDesc = getSinusoidalFuncDesc();

                        VgPosition lPointAvatarPosition = new VgPosition(pLocation.getLongitude(), pLocation.getLatitude(), pLocation.getAltitude());
                        VgPositionToolbox lPositionToolbox=mSurfaceView.getApplication().editEngine().getPositionToolbox();

                        // Converts the WGS84 longitude/latitude/altitude into the map's own
                        // coordinate system before any altitude override.
                        lPositionToolbox.geoConvert(lPointAvatarPosition, VgSRSConstRefPtr.getNull());
                        lPointAvatarPosition.setMZOrAltitude(1);   // set Z position

                        // The current user is placed at 1.5, above the other avatars at 1, so it
                        // is drawn over them when they overlap.
                        if (isCurrentUser(POIName))
                            lPointAvatarPosition.setMZOrAltitude(1.5);   // set Z position for current user over the other

                        /********************* Creation + gestion du marker */

                        VgPointRefPtr mMyAvatarMarker = null ;
                        // Markers are keyed by customer id; an existing point is reused and only
                        // moved, so the texture and marker set-up below runs once per name.
                        VgPointRefPtr foundMarker = mAvatarPoints.get(mPOIName);

                        if (foundMarker != null) {
                            mMyAvatarMarker = foundMarker;
                        }

                        if (mMyAvatarMarker == null) {
                            if (!mTextureLoader.isImageSet(mPOIName)) {


                                if(isFantome){
                                    mTextureLoader.setImage(mPOIName, R.drawable.avatar_fantome);
                                }else {

                                    Bitmap bitmap = mAvatarBitmaps.get(POIName);

                                    if (bitmap == null) {
                                        if (user == getUtilisateur()) {
                                            if (PlanFragment.this instanceof SmartParkFragment) {
                                                mTextureLoader.setImage(mPOIName, R.drawable.my_position);
                                            } else {
                                                mTextureLoader.setImage(mPOIName, R.drawable.my_position_smartmap);
                                            }
                                        } else {
                                            mTextureLoader.setImage(mPOIName, R.drawable.menu_avatar_placeholder);
                                        }
                                    } else {

                                        if (PlanFragment.this instanceof SmartParkFragment) { //SmartPark
                                            mTextureLoader.setImage(mPOIName, R.drawable.my_position);
                                        } else {
                                            mTextureLoader.setImage(mPOIName, bitmap);
                                        }
                                    }

                                }
                            }
                            if (!mTextureLoader.isMarkerSet(mPOIName)) {
                                mTextureLoader.setMarker(mPOIName, mPOIName);
                            }


                            // The shared "menu_avatar_placeholder" marker is registered once as a
                            // fallback for markers whose own icon turns out to be invalid.
                            if (!mTextureLoader.isImageSet(mPOIDefault)) {

                                if (isFantome) {
                                    mTextureLoader.setImage(mPOIDefault, R.drawable.avatar_fantome);
                                } else if (user == getUtilisateur()) {

                                    if (PlanFragment.this instanceof SmartParkFragment)
                                        mTextureLoader.setImage(mPOIName, R.drawable.my_position);
                                    else
                                        mTextureLoader.setImage(mPOIName, R.drawable.my_position_smartmap);

                                } else
                                    mTextureLoader.setImage(mPOIName, R.drawable.menu_avatar_placeholder);
                            }

                            if (!mTextureLoader.isMarkerSet(mPOIDefault)) {
                                mTextureLoader.setMarker(mPOIDefault, mPOIDefault);
                            }



                            /*
                            - Ajoute l'image du marqueur
                            - met la position du user en hauteur
                            - affiche les marqueurs meme lorsqu'on va loin
                             */
                            float lDuration = 1;

                            VgPointDescriptorRefPtr lDescriptor = VgPointDescriptor.create();
                            lDescriptor.setMAltitudeMode(VgAltitudeMode.eAbsolute);
                            lDescriptor.setMVisibilityRampStartVisible(0);
                            lDescriptor.setMVisibilityRampFullyVisible(0);
                            // Zero visibility ramps keep markers visible at any distance; beyond
                            // 150 the marker keeps a constant on-screen size.
                            lDescriptor.setMGeometryConstantSizeDistance(150);

                            VgMarkerDescriptorRefPtr markerDesc = mTextureLoader.getMarker(mPOIName);

                            VgIconMarkerDescriptor marker = libVisioMove.castToIconMarkerDescriptor(markerDesc.get());
                            // When the per-user icon did not produce a valid texture, the shared
                            // placeholder marker is used, so the point is never created without an
                            // icon.
                            if (marker.getMIcon().isValid()) {
                                lDescriptor.getMMarkerDescriptors().add(markerDesc);
                            } else {
                                markerDesc = mTextureLoader.getMarker(mPOIDefault);
                                lDescriptor.getMMarkerDescriptors().add(markerDesc);
                            }

                            lDescriptor.setMDrawOnTop(true);
                            lDescriptor.setMZIndex(-1); // Afficher au premier plan


                            mMyAvatarMarker = mVgApplication.editEngine().editInstanceFactory().instantiate(new VgPointDescriptorRefPtr(lDescriptor));

                            // The current user and "notConnected" markers get no tap listener and
                            // pulse instead; every other avatar gets a VgMyPoiListener that is
                            // tracked in mAvatarListeners for later position updates.
                            if (!"notConnected".equals(POIName) && !POIName.equals(getUtilisateur().getCustomerId())) {
                                ViewGroup lViewGroup = (ViewGroup) findViewById(R.id.visio_map_frame);

                                VgMyPoiListener poiListener = new VgMyPoiListener(mSurfaceView, mVgApplication, lPointAvatarPosition, getActivity(), lViewGroup, mBasicAppController, lLayer, user);
                                mMyAvatarMarker.addListener(new VgIGeometryCallbackRefPtr(poiListener));
                                mAvatarListeners.put(mMyAvatarMarker, poiListener);

                            } else {

                                lAnimDescr.setMDuration(lDuration);

                                lAnimDescr.setMLoopMode(VgLoopModes.getMscLoop());
                                // The pulse works on the local scale channel; the sinusoid sweeps
                                // one full period in the 1 s loop, so the scale goes from 1.0 to
                                // 1.1 and back.
                                lAnimDescr.getMFunctorDescriptors().set(VgAnimationChannels.getMscLocalScaleChannel(), sinusoidalFuncDesc);
                                VgAnimationRefPtr lAnim = mVgApplication.editEngine().editInstanceFactory().instantiate(lAnimDescr);

                                mMyAvatarMarker.setAnimation("pulseAnim", lAnim);
                            }


                            mAvatarPoints.put(mPOIName, mMyAvatarMarker);

                        }

                        // Avatar textures queued in mAvatarsToUpdate are swapped on the existing
                        // marker's first icon, and only outside SmartPark, where the generic
                        // position image is kept. The name is taken off the queue even when no
                        // bitmap is found, so that update is not retried.
                        if(!(PlanFragment.this instanceof SmartParkFragment) && mAvatarsToUpdate.contains(POIName)) {
                            LOGGER.d("updating avatar bitmap for customerId " + POIName);
                            mAvatarsToUpdate.remove(POIName);
                            Bitmap bitmap = mAvatarBitmaps.get(POIName);

                            if (bitmap != null) {
                                VgITextureRefPtr lNewTexture = createTextureFromBitmap(bitmap);
                                VgMarkerRefPtr lMarker = mMyAvatarMarker.editMarker(0);
                                VgIconMarker lIconMarker = lMarker.asIconMarker();
                                if (lIconMarker != null) {
                                    lIconMarker.setIcon(lNewTexture);
                                }
                            }
                        }

                        /********************* Gestion de la position + du layer du marker */

                        //On applique les valeurs sur le maker uniquement si le layer est valide
                        if( lLayer !=null && lLayer.isValid() ) {

                            mMyAvatarMarker.setLayer(lLayer);

                            // Attaching to a layer can leave the point invalid; the layer is
                            // cleared again so that no invalid point stays attached to it.
                            if (!mMyAvatarMarker.isValid()) {
                                mMyAvatarMarker.setLayer(null);

                            } else { //Le marker est valid, on applique les params

                                VgPosition lStartPosition = mMyAvatarMarker.getPosition();
                                double lDistance = mVgApplication.editEngine().getPositionToolbox().computeDistance(lStartPosition, lPointAvatarPosition);

                                // Moves shorter than 0.1 are applied directly, without building an
                                // animation, so tiny position updates do not restart the
                                // interpolation.
                                if (lDistance < 0.1) {
                                    mMyAvatarMarker.setPosition(lPointAvatarPosition);

                                } else if (mMyAvatarMarker.getAnimation("positionAnim") != null || !mMyAvatarMarker.getAnimation("positionAnim").isPlaying()) {
                                    VgAnimationDescriptorRefPtr pAnimDescr = VgAnimationDescriptor.create();
                                    VgVectorInterpolationFunctorDescriptorRefPtr pFuncDescr = VgVectorInterpolationFunctorDescriptor.create();

                                    pFuncDescr.setMStartTime(0.0f);
                                    pFuncDescr.setMStartPosition(lStartPosition);
                                    pFuncDescr.setMEndPosition(lPointAvatarPosition);
                                    // Animation length grows with the logarithm of the distance,
                                    // so long jumps do not take much longer than short ones: a
                                    // 100-unit move gives ln(101) * 0.05, about 0.23 s, while a
                                    // 1-unit move gives about 0.035 s.
                                    float lAnimationDuration = (float) (Math.log(1 + lDistance) * 0.05);
                                    pFuncDescr.setMEndTime(lAnimationDuration);
                                    pAnimDescr.setMDuration(lAnimationDuration);
                                    pFuncDescr.setMCubic(false);
                                    pAnimDescr.getMFunctorDescriptors().set(VgAnimationChannels.getMscPositionChannel(), new VgFunctorDescriptorRefPtr(pFuncDescr.get()));

                                    VgAnimationRefPtr pAnim = mVgApplication.editEngine().editInstanceFactory().instantiate(pAnimDescr);
                                    mMyAvatarMarker.setAnimation("positionAnim", pAnim);
                                    pAnim.start();
                                }

                                //Mise a jour de la position du listener
                                VgMyPoiListener listener = mAvatarListeners.get(mMyAvatarMarker);
                                if (listener != null) {
                                    listener.setUtilisateur(user);
                                    if(PlanFragment.this instanceof MeetMeFragment)
                                        listener.updatePosition(lPointAvatarPosition, lLayer, ((MeetMeFragment) PlanFragment.this).getSelectedContactAction());
                                    else
                                        listener.updatePosition(lPointAvatarPosition, lLayer, null);
                                }

                            }
                        }
                    }
                }
            });
        }
    }


    /**
     * Adds a new pin point at the given position on every call. All pins share the "pin" texture,
     * so drawableId only takes effect the first time that image is set.
     */
    protected void addPinMarker( final String layerName , final VgPosition position, final int drawableId){

        if(position != null){

            mSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {

                    String mPOIName="pin";

                    VgIApplication mVgApplication=mSurfaceView.getApplication();

                    VgLayerRefPtr lLayer = null;
                    if( StringUtils.isNotEmpty(layerName) )
                        lLayer = mVgApplication.editEngine().editLayerManager().editLayer(layerName);

                    if( mTextureLoader == null )
                        mTextureLoader = new VgMyTextureLoader( getActivity(), mSurfaceView );

                    if( !mTextureLoader.isImageSet( mPOIName ) ) {
                        if( getResources().getDrawable( drawableId ) != null ) {
                            mTextureLoader.setImage( mPOIName, BitmapFactory.decodeResource( getResources(), drawableId ) );
                        }
                    }
                    if( !mTextureLoader.isMarkerSet( mPOIName )   ){
                        mTextureLoader.setMarker( mPOIName,mPOIName );
                    }

                    VgPointDescriptorRefPtr lDescriptor = VgPointDescriptor.create();
                    lDescriptor.setMAltitudeMode( VgAltitudeMode.eAbsolute );
                    lDescriptor.setMVisibilityRampStartVisible(0);
                    lDescriptor.setMVisibilityRampFullyVisible(0);
                    lDescriptor.setMGeometryConstantSizeDistance(100);
                    lDescriptor.setMDrawOnTop(true);

                    lDescriptor.setMZIndex(-1); // Afficher au premier plan

                    VgMarkerDescriptorRefPtr markerDesc = mTextureLoader.getMarker(mPOIName);

                    VgIconMarkerDescriptor marker = libVisioMove.castToIconMarkerDescriptor(markerDesc.get());
                    if (marker.getMIcon().isValid())
                        lDescriptor.getMMarkerDescriptors().add(markerDesc);


                    VgPointRefPtr mMyPinMarker = mVgApplication.editEngine().editInstanceFactory().instantiate(new VgPointDescriptorRefPtr( lDescriptor ) );


                    if( lLayer !=null && lLayer.isValid()){
                        mMyPinMarker.setLayer(lLayer);
                    }

                    if(mMyPinMarker.isValid()){

                        // Pins are placed at altitude zero; this changes the caller's position
                        // object.
                        position.setMZOrAltitude(0);
                        mMyPinMarker.setPosition(position);

                        if(mPinPoints==null)
                            mPinPoints =new ArrayList<VgPointRefPtr>();

                        // Only valid pins are recorded, so deletePinMarkers can hide them later.
                        mPinPoints.add(mMyPinMarker);
                    }

                }
            });

        }
    }

    /**
     * Hides all recorded pins and strips their markers, then clears the list. Native Errors are
     * logged rather than rethrown.
     */
    public void deletePinMarkers(){

        if(mPinPoints != null && mPinPoints.size()>0){

            try {
                for (VgPointRefPtr pin : mPinPoints) {
                    if (pin != null) {

                        pin.get().setVisible(false);
                        // -1 is passed as the marker index to removeMarker.
                        pin.get().removeMarker(-1);
                    }
                }
                mPinPoints.clear();
            }catch (Error e){
                LOGGER.e("Erreur lors de la suppression du marker", e );
            }
        }
    }

    /**
     * Hides the avatar point stored under this name and forgets it, so the next addMarker with
     * that name builds a new one. Its entry in mAvatarListeners is kept.
     */
    protected  void deleteMarker(final String mPOIName){

        if(StringUtils.isNotEmpty(mPOIName)) {
            try {
                VgPointRefPtr foundMarker = mAvatarPoints.get(mPOIName);
                VgPointRefPtr mMyAvatarMarker = null;
                if (foundMarker != null) {
                    mMyAvatarMarker = foundMarker;
                }

                if (mMyAvatarMarker != null) {
                    mMyAvatarMarker.get().setVisible(false);
                    mMyAvatarMarker.get().removeMarker(-1);
                    mAvatarPoints.remove(mPOIName);
                }
            } catch (Error e) {
                LOGGER.e("Erreur lors de la suppression du marker", e);
            }
        }

    }


    /****************************************** Autres instances **************************************/


    private VgFunctorDescriptorRefPtr getSinusoidalFuncDesc() {

        // Built once and shared by every pulsing marker; each caller receives a new reference to
        // the same descriptor.
        if (mSinusoidalFuncDescr == null) {
            VgSinusoidalVectorOffsetFunctorDescriptorRefPtr lSinusoidalFuncDesc = VgSinusoidalVectorOffsetFunctorDescriptor.create();

            // Phase runs from -PI to PI, one full sine period per animation loop.
            lSinusoidalFuncDesc.setMStartPhase(0.0f - Math.PI);
            lSinusoidalFuncDesc.setMEndPhase(Math.PI);

            float[] lBaseVector = {1.0f, 1.0f, 1.0f};
            lSinusoidalFuncDesc.setMBaseVector(lBaseVector);
            float[] lVector = {0.1f, 0.1f, 0.1f};
            lSinusoidalFuncDesc.setMVector(lVector);

            mSinusoidalFuncDescr = lSinusoidalFuncDesc;
        }

        return new VgFunctorDescriptorRefPtr(mSinusoidalFuncDescr.get());
    }

    /**
     * Returns null when the PNG buffer is not valid; the caller then passes that null to setIcon.
     */
    private VgITextureRefPtr createTextureFromBitmap(Bitmap bitmap) {

        VgBinaryBufferConstRefPtr lImageBuffer=new VgBinaryBufferConstRefPtr();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 is ignored.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] imageInByte = stream.toByteArray();

        lImageBuffer.set(new VgBinaryBuffer(imageInByte,false));

        return lImageBuffer.isValid() ? mSurfaceView.getApplication().editEngine().editTextureManager().createTexture( lImageBuffer ) : null;

    }


    private float[] mGravity;
    private float[] mGeomagnetic;
    private double rotationDegree;


    @Override
    public void onSensorChanged(SensorEvent event) {

        // Compass data is only processed when geolocState is 3 and the controller is not in its
        // global view.
        if(geolocState == 3 && this.mBasicAppController != null && !this.mBasicAppController.isGlobalView()){


            // The sensor's value arrays are kept by reference, not copied, and the latest reading
            // of each sensor type is combined with the last one of the other.
            if ( event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
                mGravity = event.values;

            if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD ) {
                mGeomagnetic = event.values;
            }

            if (mGravity != null && mGeomagnetic != null) {
                float R[] = new float[9];
                float I[] = new float[9];
                // getRotationMatrix fails, for example in free fall, and then the reading is
                // skipped.
                boolean success = SensorManager.getRotationMatrix(R, I, mGravity, mGeomagnetic);

                if (success) {
                    float orientation[] = new float[3];
                    SensorManager.getOrientation(R, orientation);
                    float azimuth = orientation[0]; // orientation contains: azimuth, pitch and roll

                    double degree;
                    // Azimuth in (-PI, PI] is mapped to 0..360 degrees; -90 degrees becomes 270.
                    if (azimuth > 0)
                        degree = Math.toDegrees(azimuth);
                    else
                        degree = 360+Math.toDegrees(azimuth);



                    // The 5-degree dead band keeps sensor jitter from changing the stored heading;
                    // only changes of 5 degrees or more replace rotationDegree.
                    if (Math.abs(rotationDegree - degree) >= 5.0) {
                        rotationDegree = degree;
                    }
                }

            }
        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

}
