package com.rentalor.util;

import android.os.Environment;

import java.io.File;

/**
 * Files on external storage: the app folder and its picture cache.
 */
public class EnvironmentUtil {
	private static final String APP_DIR = "qyer";
	private static final String PIC_DIR = APP_DIR + "/pic";

	public static boolean sdcardIsEnable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * A file in the app folder; the folder is created.
	 */
	public static File getAppFile(String name) {
		return new File(getSdcardDir(APP_DIR), name);
	}

	/**
	 * The disk-cache file of a remote picture, named by the hash code of its URL.
	 */
	public static File getAppPicFile(String name) {
		return new File(getSdcardDir(PIC_DIR), name);
	}

	/**
	 * A folder under external storage; it is created.
	 */
	public static File getSdcardDir(String relPath) {
		File dir = new File(Environment.getExternalStorageDirectory(), relPath);
		dir.mkdirs();
		return dir;
	}
}
