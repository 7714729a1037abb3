package com.app.djdubsmash;

import android.os.Environment;

import java.io.File;

/**
 * The app's folders on external storage: saved clips go to FILE_ROOT, work files to FILE_ROOT_TEMP.
 */
public class StorageUtils {

	public static final String FILE_ROOT = Environment.getExternalStorageDirectory()
			+ File.separator + "DjPunjab Dubs" + File.separator;
	public static final String FILE_ROOT_TEMP = FILE_ROOT + "temp";

	public static void mkdir() {
		new File(FILE_ROOT_TEMP).mkdirs();
	}
}
