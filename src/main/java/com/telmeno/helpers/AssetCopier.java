/*
 * Copies bundled app assets, or ordinary files, into destination directories, and deletes two
 * asset directories from storage. The instance methods read through the AssetManager taken at
 * construction and do nothing when that is null; the static helpers need no instance.
 * copyAssetAllDirectories walks the asset tree by recursion, creating each directory before
 * copying its files through copyAssetFile, while copyAssetDirectory copies one level only.
 * Failures are logged and swallowed, so callers get neither a result nor an exception.
 */
package com.telmeno.helpers;

import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetCopier {
	/**
	 * Root of external storage with a trailing slash, resolved once when the class loads.
	 */
	public static final String SDCARD_PATH = Environment
			.getExternalStorageDirectory().toString() + "/";

	/**
	 * Null when the constructor got no context; every instance method checks this first and
	 * returns at once.
	 */
	private AssetManager assets;

	public AssetCopier(ContextWrapper appContext) {
		if (appContext == null){
			Log.alwaysError(getClass().getName(), "null reference in AssetCopier constructor");
			assets = null;
			return;
		}
		assets = appContext.getAssets();
	}

	/**
	 * Copies fileName to destinationPath in 2000-byte chunks, overwriting any existing file; the
	 * input is opened first so it can be closed again if the output cannot be created.
	 */
	public static void copyFile(String fileName, String destinationPath) {
		InputStream inputStream;
		OutputStream outputStream;

		try {
			inputStream = new FileInputStream(fileName);
		} catch (IOException e) {
			Log.alwaysError("com.telmeno.helpers.AssetCopier", "ERROR in copyFile: " + e.toString());
			return;
		}

		try {
			outputStream = new FileOutputStream(destinationPath);
		} catch (Exception e) {
			Log.alwaysError("com.telmeno.helpers.AssetCopier", "ERROR in copyFile: " + e.toString());

			try {
				inputStream.close();
			} catch (IOException ioex) {
			}

			return;
		}

		byte[] buffer = new byte[2000];
		int read;

		try {
			while ((read = inputStream.read(buffer)) > 0) {
				outputStream.write(buffer, 0, read);
			}

			inputStream.close();
			outputStream.close();
		} catch (IOException e) {
			Log.alwaysError("com.telmeno.helpers.AssetCopier", "ERROR in copyFile: " + e.toString());
		}
	}

	/**
	 * mkdirs also creates missing parents; it reports failure by returning false, not by throwing,
	 * and that result is ignored, so the caller learns nothing.
	 */
	public static void createDirectory(String dirName) {
		Log.restricted("com.telmeno.helpers.AssetCopier", "creating directory : " + dirName);

		try {
			File dir = new File(dirName);
			dir.mkdirs();
		} catch (Exception e) {
			Log.alwaysError("com.telmeno.helpers.AssetCopier", "ERROR : " + e.toString() + "\n");
		}
	}

	/**
	 * Deletes the files directly inside webkitDir, then webkitDir, then tries utopiaDir, which
	 * File.delete removes only when empty; a non-empty subdirectory of webkitDir fails and is only
	 * logged, and a null utopiaDir throws inside the try and ends in the generic catch.
	 */
	public static void deleteAllAssetsFromSDCard(File utopiaDir, File webkitDir) {
		try {
			if (webkitDir != null && webkitDir.exists()) {
				if (webkitDir.isDirectory()) {
					String[] list = webkitDir.list();

					for (String child : list) {
						File file = new File(webkitDir.getCanonicalPath()
								+ "/" + child);

						if (file == null || !file.delete()) {
							Log.restricted(AssetCopier.class.getName(),
									"Error deleting file in "
											+ webkitDir.getCanonicalPath());
						}
					}
				}

				if (!webkitDir.delete()) {
					Log.restricted(AssetCopier.class.getName(), "Error deleting "
							+ webkitDir.getCanonicalPath());
				}
			}

			if (!utopiaDir.delete()) {
				Log.restricted(AssetCopier.class.getName(), "Error deleting "
						+ utopiaDir.getCanonicalPath()
						+ " (directory is probably not empty)");
			}
		} catch (Exception e) {
			Log.restricted(AssetCopier.class.getName(),
					"Error managing data: " + e.getMessage());
		}
	}

	/**
	 * Copies an asset file or a whole asset tree under destinationPath, keeping the asset-relative
	 * path; each destination directory is created before recursing because FileOutputStream
	 * creates no parents. Example from the root: ("", d, false, 0) lists "www" and recurses with
	 * ("www", d, false, 1), which creates d/www and recurses with ("www/index.html", d, false, 2);
	 * that lists nothing, so copyAssetFile writes d/www/index.html.
	 */
	public void copyAssetAllDirectories(String assetName,
			String destinationPath, boolean overwriteDestination, int level) {
		if (assets == null) {
			return;
		}

		try {
			String[] list = assets.list(assetName);

			// AssetManager.list gives an empty array for a plain file, so an empty listing means a
			// file; an existing copy is kept unless overwriteDestination is set.
			if (list.length == 0) /* File is not a directory */
			{
				if (overwriteDestination
						|| !new File(destinationPath, assetName).exists()) {
					Log.alwaysWarn(getClass().getName(), "copyAssetFile : "
							+ assetName);
					copyAssetFile(assetName, destinationPath);
				}
			} else /* Directory */
			{

				createDirectory(destinationPath + "/" + assetName);

				for (int i = 0; i < list.length; i++) {
					// Entries named webkit, images or sounds, and any name containing .jar, are
					// skipped at every depth.
					if (list[i].equals("webkit") || list[i].equals("images")
							|| list[i].equals("sounds")
							|| list[i].contains(".jar")) {
						continue;
					}
					Log.alwaysWarn(getClass().getName(),
							"copyAssetDirectory : " + assetName + "/"
							+ list[i]);
					// At level 0 the child name is passed bare, which equals its full asset path
					// only when assetName is the asset root; from level 1 on the parent path is
					// prefixed.
					if (level >= 1) {
						copyAssetAllDirectories(assetName + "/" + list[i],
								destinationPath, overwriteDestination,
								level + 1);
					} else {
						copyAssetAllDirectories(list[i], destinationPath,
								overwriteDestination, level + 1);
					}
				}
			}
		} catch (IOException e) {
			Log.alwaysError(getClass().getName(),
					"ERROR in copyAssetDirectory : " + e.toString());
		}
	}

	/**
	 * Copies the direct entries of one asset directory into destinationPath/assetName, keeping
	 * existing files unless overwriteDestination is set; subdirectories are not descended into.
	 */
	public void copyAssetDirectory(String assetName, String destinationPath,
			boolean overwriteDestination) {
		if (assets == null) {
			return;
		}
		createDirectory(destinationPath + "/" + assetName);

		try {
			String[] list = assets.list(assetName);

			for (int i = 0; i < list.length; i++) {
				if (overwriteDestination
						|| !new File(destinationPath + "/" + assetName,
								list[i]).exists()) {
					copyAssetFile(list[i], assetName, destinationPath + "/"
							+ assetName);
				}
			}
		} catch (IOException e) {
			Log.alwaysError(getClass().getName(),
					"ERROR in copyAssetDirectory : " + e.toString());
		}
	}

	/**
	 * Writes asset assetName to destinationPath/assetName, so a nested name such as www/a.js lands
	 * in destinationPath/www/a.js, whose parent must already exist.
	 */
	public void copyAssetFile(String assetName, String destinationPath) {
		if (assets == null) {
			return;
		}

		InputStream inputStream;
		OutputStream outputStream;

		try {
			inputStream = assets.open(assetName);
		} catch (IOException e) {
			Log.alwaysError(getClass().getName(),
					"ERROR in copyAssetFile(): " + e.toString());
			return;
		}

		try {
			outputStream = new FileOutputStream(destinationPath + "/"
					+ assetName);
		} catch (Exception e) {
			Log.alwaysError(getClass().getName(),
					"ERROR in copyAssetFile(): " + e.toString());

			try {
				inputStream.close();
			} catch (IOException ioex) {
			}

			return;
		}

		byte[] buffer = new byte[2000];
		int read;

		try {
			while ((read = inputStream.read(buffer)) > 0) {
				outputStream.write(buffer, 0, read);
			}

			inputStream.close();
			outputStream.close();
		} catch (IOException e) {
			Log.alwaysError(getClass().getName(),
					"ERROR in copyAssetFile(): " + e.toString());
		}
	}

	/**
	 * Reads the asset at assetPath/assetName (just assetName when assetPath is empty) but writes
	 * destinationPath/assetName; e.g. ("a.js", "www", "/d/www") reads www/a.js and writes
	 * /d/www/a.js.
	 */
	public void copyAssetFile(String assetName, String assetPath,
			String destinationPath) {
		if (assets == null) {
			return;
		}

		String filePath = (assetPath.length() > 0) ? assetPath + "/"
				+ assetName : assetName;
		InputStream inputStream;
		OutputStream outputStream;

		try {
			inputStream = assets.open(filePath);
		} catch (IOException e) {
			Log.alwaysError(getClass().getName(),
					"ERROR in copyAssetFile(): " + e.toString());
			return;
		}

		try {
			outputStream = new FileOutputStream(destinationPath + "/"
					+ assetName);
		} catch (Exception e) {
			Log.alwaysError(getClass().getName(),
					"ERROR in copyAssetFile(): " + e.toString());

			try {
				inputStream.close();
			} catch (IOException ioex) {
			}

			return;
		}

		byte[] buffer = new byte[2000];
		int read;

		try {
			while ((read = inputStream.read(buffer)) > 0) {
				outputStream.write(buffer, 0, read);
			}

			inputStream.close();
			outputStream.close();
		} catch (IOException e) {
			Log.alwaysError(getClass().getName(),
					"ERROR in copyAssetFile(): " + e.toString());
		}
	}

}
