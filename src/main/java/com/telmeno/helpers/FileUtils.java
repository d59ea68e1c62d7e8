/*
 * Static file helpers for extension lookup, existence checks and recursive deletion, plus a
 * filename filter that matches on a suffix.
 */
package com.telmeno.helpers;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

public class FileUtils implements FilenameFilter {

    private String suffix;

    /**
     * getFileExtension:
     * @param filename filename
     */
    public static String getFileExtension( String filename )
    {
        // A dot counts only after the last / or \ separator: "a/b.tar.gz" gives "gz", while
        // "v1.2/readme" gives "" because its dot is in a directory name.
        int dot = filename.lastIndexOf('.');
        int sep = Math.max(filename.lastIndexOf('/'), filename.lastIndexOf('\\'));

        return dot > sep ? filename.substring(dot + 1) : "";
    }
    
    /**
     * Children go first because File.delete fails on a non-empty directory; their results are
     * ignored, so the return value tells only whether target itself was deleted.
     */
    public static boolean deleteRecursively(File target) throws IOException {
        if (target.isDirectory()) {
            File[] files = target.listFiles();
            if (files != null) {
                for (File file : files) {
                    deleteRecursively(file);
                }
            }
        }
        return target.delete();
    }

	public static boolean exists(String fileName) {
		File file = new File(fileName);
		return file.exists();
	}

	public static boolean deletePath(String fileName) throws Exception {
		File file = new File(fileName);
		return deleteRecursively(file);
	}

    @Override
	public boolean accept(File file, String s) {
		return s.endsWith(suffix);
	}
		
}
