/*
 * Writes a folder tree into a new zip archive: zipFolder opens the output, then addDirectoryToZip
 * and addToZip recurse through the tree, adding one entry per regular file with a path relative to
 * the source folder.
 */
package com.telmeno.helpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {
    public static void zipFolder(String srcFolder, String destZipFile) throws Exception {
        ZipOutputStream zip = null;
        FileOutputStream fileWriter = null;

        fileWriter = new FileOutputStream(destZipFile);
        zip = new ZipOutputStream(fileWriter);

        addDirectoryToZip("", srcFolder, zip);

        zip.flush();
        zip.close();
    }

    private static void addToZip(String path, String filePath, ZipOutputStream zip)
            throws Exception {
        File file = new File(filePath);

        // Directories add no entry of their own, so empty folders do not appear in the archive;
        // any file with a zip extension is skipped, including the destination if it lies inside
        // the source folder.
        if (file.isDirectory())
            addDirectoryToZip(path, filePath, zip);
        else if (!FileUtils.getFileExtension(file.getName()).equalsIgnoreCase("zip")) {
            byte[] buf = new byte[1024];
            int len;
            FileInputStream in = new FileInputStream(filePath);
            zip.putNextEntry(new ZipEntry(path));

            while ((len = in.read(buf)) > 0) {
                zip.write(buf, 0, len);
            }
            in.close();
        }
    }

    /**
     * Add a folder to the specified zip file.
     */
    private static void addDirectoryToZip(String path, String srcFolder, ZipOutputStream zip)
            throws Exception {
        File folder = new File(srcFolder);

        for (String fileName : folder.list()) {
            if (path.equals("")) {
                addToZip(fileName, srcFolder + "/" + fileName, zip);
            } else {
                addToZip(path + "/" + fileName, srcFolder + "/" + fileName, zip);
            }
        }
    }
}
