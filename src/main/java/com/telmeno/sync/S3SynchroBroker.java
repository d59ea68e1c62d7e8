/*
 * Moves sync files over HTTP: downloads go straight through HTTPHelper, while uploads send a file,
 * or a directory zipped first, as a multipart form to an S3 URL with the key, ACL, policy,
 * signature and access key from UploadInfo. sendFile chooses the path by whether the source is a
 * file or a directory, and a successful upload deletes the uploaded local file.
 */
package com.telmeno.sync;

import android.content.Context;

import com.telmeno.helpers.FileUtils;
import com.telmeno.helpers.HTTPHelper;
import com.telmeno.helpers.Log;
import com.telmeno.helpers.ZipUtils;
import com.telmeno.naosdk.api.ISynchroBroker;
import com.telmeno.naosdk.api.UploadInfo;

import java.io.File;

public class S3SynchroBroker extends ISynchroBroker {

    private Context context;

    public S3SynchroBroker(Context context) {
        this.context = context;
    }

    /** Zip the given directory to a zip file next to it and then upload it */
    private boolean zipAndUpload(String file, String url, UploadInfo uploadInfo) {

        // For a directory "maps" the archive is "maps.zip" beside it; after a successful upload
        // only this zip is deleted, not the directory.
        String zipFile = file + ".zip";
        try {
            ZipUtils.zipFolder(file, zipFile);
        } catch (Exception e) {
            e.printStackTrace();
            // A zipping failure aborts before any network call is made.
            return false;
        }
        return this.uploadToS3(zipFile, url, uploadInfo);
    }

    /**
     * Upload a file to the S3 Cloud
     * @param file the file to upload
     * @param url S3 upload URL
     * @param uploadInfo S3 upload information bundle
     * @return true if the file was successfully uploaded
     */
    private boolean uploadToS3(String file, String url, UploadInfo uploadInfo) {
        try {
            String response = HTTPHelper.uploadFile(url, "file", file,
                    "key", uploadInfo.getS3key(),
                    "acl", uploadInfo.getAcl(),
                    "policy", uploadInfo.getPolicy(),
                    "signature", uploadInfo.getSignature(),
                    "AWSAccessKeyId", uploadInfo.getAwsKey());

            // Any response other than the SUCCESS text, compared case-insensitively, counts as a
            // failed upload, and the local file is kept.
            if (response == null || !response.equalsIgnoreCase(HTTPHelper.SUCCESS)) {
                Log.alwaysWarn(this.getClass().getName(), "S3 Error Response :  " + response);
                return false;
            }
        } catch (Exception e) {
            Log.alwaysError(this.getClass().getName(), "Error during upload to S3 !");
            return false;
        }
        try {
            Log.alwaysWarn(this.getClass().getName(), "S3 Uploading success.");
            // A failed delete only logs a warning; the upload still reports success.
            if (!FileUtils.deletePath(file))
                Log.alwaysWarn(this.getClass().getName(), "Cannot delete file :" + file);
            return true;
        } catch (Exception e) {
        }
        Log.alwaysError(this.getClass().getName(), "Error during upload to S3 !");
        return true;
    }

    @Override
    public boolean getFile(String source, String destination) {
        Log.restricted(this.getClass().getName(), "getFile request... " + source + ", " + destination);
        String response = HTTPHelper.downloadFile(source, destination);

        // A null response or any other text means the download failed.
        if (response != null && response.equalsIgnoreCase(HTTPHelper.SUCCESS)) {

            return true;
        }

        return false;
    }

    @Override
    public boolean sendFile(String srcFilePath, String url, UploadInfo info) {
        //check input file path is a directory or a file
        Log.alwaysWarn(this.getClass().getName(), "Send file :" + srcFilePath);

        File f = new File(srcFilePath);
        // A path that does not exist, or is neither a file nor a directory, falls through to false
        // without any upload.
        if (f.exists() && f.isFile()) {
            return uploadToS3(srcFilePath, url, info);
        } else if (f.exists() && f.isDirectory()) {
            //zip it and upload
            return zipAndUpload(srcFilePath, url, info);
        }
        return false;
    }
}
