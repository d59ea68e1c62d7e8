// Stand-in for the VisioMove 3D engine (native, not served): plain Java state, no rendering.
package com.renlevex.libVisioMove;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads a map. The stand-in's map file is JSON:
 * {"secret": optional number, "layers": [{"name", "min", "max"}],
 *  "places": [{"id", "layer", "x", "y", "z", "name" (optional)}]}.
 * A map that names a secret loads only with that secret.
 */
public class VgIDatabase {
  private final VgIApplication mApplication;
  private VgIDatabaseDatasetDescriptor mBounds;

  VgIDatabase(VgIApplication pApplication) {
    mApplication = pApplication;
  }

  public boolean loadConfiguration(String pConfigurationFile, long pSecret, String pLicenseUrl) {
    VgIEngine lEngine = mApplication.editEngine();
    File lFile = new File(pConfigurationFile == null ? "" : pConfigurationFile);
    if (!lFile.isFile()) {
      lEngine.setLastError(VgErrorCode.eFileNotFound);
      return false;
    }
    try {
      JSONObject lMap = new JSONObject(read(lFile));
      if (lMap.has("secret") && lMap.getLong("secret") != pSecret) {
        lEngine.setLastError(VgErrorCode.eInvalidData);
        return false;
      }
      VgIMapModule lMapModule = mApplication.mapModule();
      lMapModule.clear();
      List<String> lLayerNames = new ArrayList<String>();
      JSONArray lLayers = lMap.getJSONArray("layers");
      for (int i = 0; i < lLayers.length(); i++) {
        JSONObject lLayer = lLayers.getJSONObject(i);
        lLayerNames.add(lLayer.getString("name"));
        lMapModule.addLayer(lLayer.getString("name"), (float) lLayer.getDouble("min"), (float) lLayer.getDouble("max"));
      }
      double[] lMin = {Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE};
      double[] lMax = {-Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
      JSONArray lPlaces = lMap.optJSONArray("places");
      for (int i = 0; lPlaces != null && i < lPlaces.length(); i++) {
        JSONObject lPlace = lPlaces.getJSONObject(i);
        double[] lXYZ = {lPlace.getDouble("x"), lPlace.getDouble("y"), lPlace.getDouble("z")};
        for (int c = 0; c < 3; c++) {
          lMin[c] = Math.min(lMin[c], lXYZ[c]);
          lMax[c] = Math.max(lMax[c], lXYZ[c]);
        }
        lMapModule.addPlace(lPlace.getString("id"), lPlace.getString("layer"),
            new VgPosition(lXYZ[0], lXYZ[1], lXYZ[2]), lPlace.optString("name", null));
      }
      mBounds = new VgIDatabaseDatasetDescriptor(new VgPosition(lMin[0], lMin[1], lMin[2]), new VgPosition(lMax[0], lMax[1], lMax[2]));
      lEngine.editLayerManager().setLayers(lLayerNames);
      lEngine.setLastError(VgErrorCode.eNone);
      return true;
    } catch (Exception e) {
      lEngine.setLastError(VgErrorCode.eInvalidData);
      return false;
    }
  }

  private static String read(File pFile) throws java.io.IOException {
    InputStream lIn = new FileInputStream(pFile);
    try {
      byte[] lData = new byte[(int) pFile.length()];
      int lRead = 0;
      while (lRead < lData.length) {
        int n = lIn.read(lData, lRead, lData.length - lRead);
        if (n < 0) {
          break;
        }
        lRead += n;
      }
      return new String(lData, 0, lRead, "UTF-8");
    } finally {
      lIn.close();
    }
  }

  public void unloadConfiguration() {
    mApplication.mapModule().clear();
    mApplication.editEngine().editLayerManager().setLayers(new ArrayList<String>());
    mBounds = null;
  }

  public VgIDatabaseDatasetDescriptorVector getDatasetDescriptors() {
    VgIDatabaseDatasetDescriptorVector lResult = new VgIDatabaseDatasetDescriptorVector();
    if (mBounds != null) {
      lResult.add(mBounds);
    }
    return lResult;
  }
}
