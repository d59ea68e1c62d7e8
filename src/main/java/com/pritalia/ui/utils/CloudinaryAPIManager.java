/*
 * Uploads the current user's picture to Cloudinary, as a cropped version, the original, or both,
 * and then saves the returned picture data on the user profile. The single shared instance counts
 * started uploads in pendingUploads, and each upload task decrements the count when it completes.
 * Only when the count reaches zero after successes is the user update sent through URAPIManager
 * with mcallBack. Images come either from an InputStream or from a URL, which UrlToInputStreamTask
 * opens before handing the stream to an UploadImageTask.
 */
package com.pritalia.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.cloudinary.Api;
import com.cloudinary.Cloudinary;
import com.cloudinary.utils.ObjectUtils;
import com.pritalia.R;
import com.pritalia.datas.bean.Picture;
import com.pritalia.datas.bean.User;
import com.pritalia.datas.callback.DataAndErrorCallback;
import com.pritalia.helper.Logger;
import com.pritalia.ui.activity.ContainerActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;

public class CloudinaryAPIManager {

    private static CloudinaryAPIManager instance   = null;
    private        Cloudinary           cloudinary;
    private        Api                  api;
    private        Context              context;

    /**
     * The profile update runs once every upload started (the cropped one, the original one, or
     * both) has succeeded.
     */
    private int pendingUploads = 0;
    /**
     * Set when an upload fails while others are still pending. The last upload to succeed then
     * skips the profile update and resets the flag.
     */
    private boolean uploadFailed = false;

    private static final Logger logger       = Logger.getLogger(CloudinaryAPIManager.class);
    private static final int    BUFFER_SIZE = 20000;
    private              DataAndErrorCallback<User> mcallBack;

    /**
     * Account settings are read from string resources. The context is kept and later cast to
     * Activity.
     */
    private CloudinaryAPIManager(Context context) {
        Map config = ObjectUtils.asMap(
                "cloud_name", context.getString(R.string.conf_cloudinary_cloud_name),
                "api_key", context.getString(R.string.conf_cloudinary_api_key),
                "api_secret", context.getString(R.string.conf_cloudinary_api_secret),
                "upload_prefix", context.getString(R.string.conf_cloudinary_upload_prefix));

        this.cloudinary = new Cloudinary(config);
        this.api = cloudinary.api();
        this.context = context;
    }

    /**
     * Only the first call's context is kept, and later arguments are ignored. Because
     * onPostExecute casts that context to Activity, the first caller must pass an Activity.
     */
    public static CloudinaryAPIManager getInstance(Context context) {
        if (instance == null) {
            instance = new CloudinaryAPIManager(context);
        }
        return instance;
    }

    /**
     * If no callback was set, a toast-showing callback is installed at the first profile update
     * and then kept for later ones.
     */
    public void setCallBack(DataAndErrorCallback<User> callBack) {
        this.mcallBack = callBack;
    }

    /**
     * Get Cloudinary image tag
     *
     * @param imageId : ID Image
     * @return Html String
     */
    public String getImage(String imageId) {
        // ".png" is appended to the id, and the Cloudinary URL builder returns an HTML img tag
        // string.
        return cloudinary.url().imageTag(imageId + ".png");
    }

    /**
     * Upload File Image on Cloudinary Original size
     */
    public void uploadOriginalImage(InputStream inputStream) {
        // The count is raised before the task starts, so it already includes this upload when the
        // task's completion runs.
        pendingUploads++;
        new UploadImageTask(false).execute(inputStream);
    }

    /**
     * Upload File Image on Cloudinary cropped size
     */
    public void uploadCroppedImage(InputStream inputStream) {
        pendingUploads++;
        new UploadImageTask(true).execute(inputStream);
    }

    private class UploadImageTask extends AsyncTask<InputStream, Void, Map> {

        private boolean isProfileImage;

        public UploadImageTask(boolean isProfileImage) {
            super();
            this.isProfileImage = isProfileImage;
        }

        @Override
        protected Map doInBackground(InputStream... inputStreams) {
            // The cropped upload gets the public id customerId + "_little" (for example
            // "42_little"), while the original uses the bare customer id. onPostExecute tells the
            // two apart by that suffix.
            String               extension = (isProfileImage ? "_little" : "");
            Map uploadResult = null;
            try {
                uploadResult = cloudinary.uploader().upload(inputStreams[0], ObjectUtils.asMap(

                        "format",
                        "png",
                        "public_id",
                        ContainerActivity.getCurrentUser().getCustomerId() + extension));

            } catch (IOException e) {
                // On an IOException, null is returned and onPostExecute treats the upload as
                // failed.
                CloudinaryAPIManager.logger.e("Probleme de lecture de l'image a uploader sur Cloudinary");
                e.printStackTrace();
            }

            return uploadResult;
        }

        @Override
        protected void onPostExecute(Map uploadResult) {
            super.onPostExecute(uploadResult);
            // onPostExecute runs on the main thread. For example, with two uploads where the
            // cropped one fails first, the count goes 2→1 and uploadFailed becomes true; when the
            // original then succeeds, the count goes 1→0, the flag is reset and no update is sent.
            // If the original succeeds first and the cropped one then fails, the count reaches 0
            // on the failure, so no update is sent either.
            pendingUploads--;

            // A failed read gives a null result; it is logged, and no user update follows for
            // this set of uploads.
            if (uploadResult == null || uploadResult.containsKey("error")) {
                CloudinaryAPIManager.logger.e("Error : " + uploadResult);
                uploadFailed = pendingUploads > 0;
            }
            else {
                CloudinaryAPIManager.logger.d("Success : " + uploadResult);

                User user = ContainerActivity.getCurrentUser();
                Picture picture = new Picture();
                // version is converted with String.valueOf, the numeric fields are cast to Integer
                // and the rest to String.
                picture.setPublic_id(uploadResult.get("public_id").toString());
                picture.setVersion(String.valueOf(uploadResult.get("version")));
                picture.setSignature((String) uploadResult.get("signature"));
                picture.setWidth((Integer) uploadResult.get("width"));
                picture.setHeight((Integer) uploadResult.get("height"));
                picture.setFormat((String) uploadResult.get("format"));
                picture.setResource_type((String) uploadResult.get("resource_type"));
                picture.setCreated_at((String) uploadResult.get("created_at"));
                picture.setBytes((Integer) uploadResult.get("bytes"));
                picture.setType((String) uploadResult.get("type"));
                picture.setUrl((String) uploadResult.get("url"));
                picture.setSecureUrl((String) uploadResult.get("secure_url"));

                // The "_little" suffix marks the cropped upload, which becomes the profile
                // picture; any other id sets the original picture.
                if (picture.getPublic_id().contains("_little")) {
                    user.setProfilePicture(picture);
                }
                else {
                    user.setOriginalPicture(picture);
                }

                if (pendingUploads == 0 && uploadFailed) {
                    uploadFailed = false;
                } else if (pendingUploads == 0) {
                    if (mcallBack == null) {
                        setCallBack(new DataAndErrorCallback<User>() {
                            @Override
                            public void dataLoadingFailed(boolean isInternetConnected, String error) {
                                CloudinaryAPIManager.logger.e("CloudinaryAPIManager upload image: " + error);
                                Toast.makeText(context, context.getString(R.string.patch_problem), Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void dataLoaded(User data) {
                                Toast.makeText(context, context.getResources().getString(R.string.patch_profile_success), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    // The update is sent with the session token and secret from GigyaManager, and
                    // the image cache is then emptied through ImageUtils.
                    GigyaManager gigyaManager = GigyaManager.getInstance((Activity) context);
                    URAPIManager UR = new URAPIManager((Activity) context, user.getCustomerId(), gigyaManager.getSessionToken(), gigyaManager.getSessionSecret());
                    UR.updateUser(user, mcallBack);

                    ImageUtils.emptyImageCache(context);
                }
            }
        }
    }

    /**
     * Upload images for both images profiles (cropped and original)
     */
    public void uploadImageForBothPictures(String url){

        // Both tasks open the URL on their own and upload independently; completion order does not
        // matter because of the count of pending uploads.
        pendingUploads += 2;
        new UrlToInputStreamTask(true).execute(url);
        new UrlToInputStreamTask(false).execute(url);
    }

    private class UrlToInputStreamTask extends AsyncTask<String, Void, Boolean>{

        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask runs the second only
         * after the first has returned.
         */
        private InputStream stream;
        private boolean isProfileImage;

        public UrlToInputStreamTask(boolean isProfileImage){
            this.isProfileImage = isProfileImage;
        }

        @Override
        protected Boolean doInBackground(String... url) {
            try {
                stream = new URL(url[0]).openStream();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            if(success) {
                // The upload task is started directly rather than through uploadCroppedImage or
                // uploadOriginalImage, because uploadImageForBothPictures already counted it.
                // Going through those methods would count it twice, and the count would never
                // reach zero.
                new UploadImageTask(isProfileImage).execute(stream);
            }
            else {
                // A URL that cannot be opened releases its slot without uploading. The failure
                // flag is set only if the other task is still pending.
                pendingUploads--;
                uploadFailed = pendingUploads > 0;
            }
        }
    }

}
