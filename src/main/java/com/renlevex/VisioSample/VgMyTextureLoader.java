/*
 * Holds named image sources and named markers and turns them into engine textures and icon marker
 * descriptors on first request. An image comes from a drawable resource id or a Bitmap; its bytes
 * are wrapped in a binary buffer and given to the engine's texture manager. Each cache entry
 * records whether loading was tried, so a texture or marker is built at most once and later calls
 * return the stored result, null included. getMarker gets its icon through getTextureBuffer, so
 * the image name should be set before the first getMarker call for that marker.
 */
package com.renlevex.VisioSample;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;

import com.renlevex.libVisioMove.VgBinaryBuffer;
import com.renlevex.libVisioMove.VgBinaryBufferConstRefPtr;
import com.renlevex.libVisioMove.VgIEngine;
import com.renlevex.libVisioMove.VgITextureManager;
import com.renlevex.libVisioMove.VgITextureRefPtr;
import com.renlevex.libVisioMove.VgIconMarkerDescriptor;
import com.renlevex.libVisioMove.VgIconMarkerDescriptorRefPtr;
import com.renlevex.libVisioMove.VgMarkerDescriptorRefPtr;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class VgMyTextureLoader {
    private Activity mActivity       = null;
    private VgMySurfaceView mSurfaceView = null;

    /**
     * One source is set per entry: the Bitmap constructor leaves mResourceId at 0 and the resource
     * constructor leaves mBitmap null.
     */
    protected class TextureObject {
        VgITextureRefPtr mTextureBuffer;
        int           mResourceId;
        Bitmap        mBitmap;
        boolean       mTriedToLoad;

        public TextureObject(Bitmap pBitmap) {
            this.mBitmap       = pBitmap;
            this.mTriedToLoad   = false;
            this.mTextureBuffer = null;
        }

        public TextureObject(int pResourceId) {
            this.mResourceId    = pResourceId;
            this.mTriedToLoad   = false;
            this.mTextureBuffer = null;
        }
    }

    protected class MarkerObject {
        VgIconMarkerDescriptorRefPtr mMarkerDesc;
        boolean                      mTriedToLoad;
        String                       mImageName;

        public MarkerObject(String pImageName) {
            this.mImageName   = pImageName;
            this.mTriedToLoad = false;
        }
    }

    private HashMap<String, TextureObject> mTextureCache = new HashMap<String, TextureObject> ();
    private HashMap<String, MarkerObject>  mMarkerCache  = new HashMap<String, MarkerObject>  ();

    public VgMyTextureLoader (Activity            pActivity,
                              VgMySurfaceView pSurfaceView) {
        mActivity = pActivity;
        mSurfaceView = pSurfaceView;
    }

    /**
     * Replaces any entry of the same name, so a texture already built under that name is dropped
     * and rebuilt on the next request.
     */
    public void setImage (String pImageName, int pDrawable) {
        TextureObject lTexture = new TextureObject (pDrawable);
        mTextureCache.put (pImageName, lTexture);
    }

    public void setImage (String pImageName, Bitmap pBitmap) {
        TextureObject lTexture = new TextureObject (pBitmap);
        mTextureCache.put (pImageName, lTexture);
    }

    public boolean isImageSet (String pImageName) {
        return mTextureCache.get(pImageName) != null;
    }

    public void resetImage (String pImageName) {
        mTextureCache.remove(pImageName);
    }

    public void setMarker (String pMarkerName, String pImageName) {
        MarkerObject lMarker = new MarkerObject (pImageName);
        mMarkerCache.put (pMarkerName, lMarker);
    }

    public boolean isMarkerSet (String pMarkerName) {
        return mMarkerCache.get(pMarkerName) != null;
    }

    public void resetMarker (String pMarkerName) {
        mMarkerCache.remove(pMarkerName);
    }

    public VgITextureRefPtr getTextureBuffer (String pImageName) {
        VgITextureRefPtr lResult = null;
        TextureObject lTextureBuffer = mTextureCache.get(pImageName);

        if (lTextureBuffer != null) {
            // mTriedToLoad is set before the engine checks, so if the engine or texture manager is
            // missing on the first call the entry is not retried, and later calls return its null
            // texture.
            if (!lTextureBuffer.mTriedToLoad) {
                lTextureBuffer.mTriedToLoad = true;

                VgIEngine lEngine = mSurfaceView.getApplication().editEngine();
                if (lEngine == null) {
                    return lResult;
                }

                VgITextureManager lTextureManager = lEngine.editTextureManager();
                if (lTextureManager == null) {
                    return lResult;
                }

                // A Bitmap takes precedence over a resource id; an entry with no Bitmap and an id
                // of -1 yields null.
                if (lTextureBuffer.mBitmap != null) {
                    lTextureBuffer.mTextureBuffer = createTextureFromBitmap (lTextureBuffer.mBitmap);
                } else if (lTextureBuffer.mResourceId != -1) {
                    lTextureBuffer.mTextureBuffer = createTextureFromResource (lTextureBuffer.mResourceId);
                } else {
                    return lResult;
                }
            }

            lResult = lTextureBuffer.mTextureBuffer;
        }

        return lResult;
    }

    public VgMarkerDescriptorRefPtr getMarker (String pMarkerName) {
        VgMarkerDescriptorRefPtr lResult = null;

        MarkerObject lMarkerDesc = mMarkerCache.get(pMarkerName);
        if (lMarkerDesc == null) {
            lResult = null;
        } else {
            if (!lMarkerDesc.mTriedToLoad) {
                lMarkerDesc.mTriedToLoad = true;
                lMarkerDesc.mMarkerDesc = VgIconMarkerDescriptor.create();
                // Scale and icon are fixed when the marker is first built; an image set under that
                // name afterwards is not picked up until the marker is reset and set again.
                lMarkerDesc.mMarkerDesc.setMScale(35.f);
                lMarkerDesc.mMarkerDesc.setMIcon(getTextureBuffer(lMarkerDesc.mImageName));
            }

            // Each call wraps the same cached descriptor in a new reference pointer.
            lResult = new VgMarkerDescriptorRefPtr(lMarkerDesc.mMarkerDesc.get());
        }

        return lResult;
    }

    protected VgITextureRefPtr createTextureFromResource (int pResourceId) {
        VgBinaryBufferConstRefPtr lImageBuffer = new VgBinaryBufferConstRefPtr ();

        InputStream lImageStream = mActivity.getResources().openRawResource(pResourceId);
        // The file descriptor supplies the byte count and the stream supplies the bytes; readFully
        // fills the whole array or throws. On IOException the stack trace is printed and no data
        // is set on the buffer.
        AssetFileDescriptor lImageDesc = mActivity.getResources().openRawResourceFd(pResourceId);
        try {
            byte[] lData = new byte[(int) lImageDesc.getLength()];
            DataInputStream lDataIS = new DataInputStream(lImageStream);
            lDataIS.readFully(lData);
            lImageBuffer.set(new VgBinaryBuffer(lData, false));
        } catch (IOException e){
            e.printStackTrace();
        }

        return lImageBuffer.isValid() ?
                mSurfaceView.getApplication().editEngine().editTextureManager().createTexture(lImageBuffer) : null;
    }

    protected VgITextureRefPtr createTextureFromBitmap (Bitmap bitmap) {
        VgBinaryBufferConstRefPtr lImageBuffer = new VgBinaryBufferConstRefPtr ();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect; the encoded PNG bytes are
        // what the texture manager receives.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte [] imageInByte = stream.toByteArray();
        lImageBuffer.set(new VgBinaryBuffer(imageInByte, false));
        return lImageBuffer.isValid() ?
                mSurfaceView.getApplication().editEngine().editTextureManager().createTexture(lImageBuffer) : null;
    }


    /**
     * Both caches become null, so any later set, get, is or reset call throws
     * NullPointerException; this must be the last call on the loader.
     */
    public void release () {
        mActivity    = null;
        mSurfaceView = null;
        mTextureCache.clear();
        mTextureCache = null;
        mMarkerCache.clear();
        mMarkerCache = null;
    }

}
