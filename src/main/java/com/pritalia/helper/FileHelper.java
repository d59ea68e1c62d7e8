package com.pritalia.helper;

import android.net.Uri;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Copies a file by path into the root of external storage.
 */
public class FileHelper {

    private static final Logger logger = Logger.getLogger(FileHelper.class);

    //Copy the image to the root of the external storage
    //return destination uri
    public static Uri save(Uri imageUri) {
        return save(imageUri, "selfie.png");
    }

    //Copy the image to the root of the external storage
    //return destination uri
    public static Uri save(Uri imageUri, String dstFilename) {
        // Only the path part of the URI is used, so this works for file URIs, not content URIs.
        String realPath = imageUri.getPath();
        String filename = Environment.getExternalStorageDirectory().getPath() + File.separatorChar + dstFilename;

        File csvfile = new File(filename);

        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;

        try {
            bis = new BufferedInputStream(new FileInputStream(realPath));
            // false truncates, so an existing file with the same name is overwritten.
            bos = new BufferedOutputStream(new FileOutputStream(filename, false));

            byte[] buf = new byte[1024];
            int len;
            while ((len = bis.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }

        } catch (IOException e) {
            // A failed copy is logged and no destination URI is returned.
            logger.e("Exception ", e);
            return null;
        } finally {
            try {
                if (bis != null) bis.close();
                if (bos != null) bos.close();
            } catch (IOException e) {
                logger.e("Exception ", e);
            }
        }

        // The result has no scheme, only a bare path.
        return Uri.parse(filename);
    }
}
