/*
 * Static helpers for files under one directory on external storage and for string values in the
 * private preferences of the activity that ActivityBase.getInstance() returns. open creates the
 * directory. If that throws, the shared isEnable flag drops to false, and clearTempFiles, clear
 * and clearCache then return at once. clearCache deletes the directory tree, keeping files whose
 * names contain PERSIST_ unless told otherwise, then recreates it and resets an app-opened counter
 * both in preferences and in App. Every preference method and clearCache need
 * ActivityBase.getInstance() to return a live activity.
 */
package obnetec.childworld.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import obnetec.childworld.ActivityBase;
import obnetec.childworld.App;

public class Cache {
	/**
	 * Cleared when open or clearCache throws. Nothing in this file sets it back to true, so once
	 * it is false the clearing methods stay disabled.
	 */
	static boolean isEnable = true;

	/**
	 * The path is the external storage root, then .renletix, then obnetecKids, joined with the
	 * platform separator.
	 */
	public static final File DIR = new File(String.format("%s%s%s%s%s", Environment.getExternalStorageDirectory().getAbsolutePath(), File.separator, ".renletix", File.separator, "obnetecKids"));

	/**
	 * Writes data to path and returns false only on IOException. Bytes use the platform default
	 * charset.
	 */
	public static boolean writeToFile(String path, boolean isAppend, String data) {
		File fd = new File(path);
		boolean isFileExist = fd.exists();
		// When not appending, an existing file is deleted first, so the write replaces its content
		// entirely.
		if (isFileExist && isAppend == false) {
			fd.delete();
		}
		try {
			FileOutputStream fos = new FileOutputStream(path, isAppend);
			// isFileExist was read before the stream was opened, because opening creates the file.
			// Only a real append to an earlier file gets the CR LF separator, so each appended
			// entry starts on its own line.
			if (isAppend == true && isFileExist == true) {
				data = "\r\n" + data;
			}
			fos.write(data.getBytes());
			fos.flush();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public static void open() {
		try {
			if (!DIR.exists()) {
				DIR.mkdirs();
			}
		} catch (Exception e) {
			isEnable = false;
			e.printStackTrace();
		}
	}

	public static void close() {
	}

	/**
	 * Deletes only entries directly in DIR whose names start with tmp in any letter case, such as
	 * TMP1.dat or tmp_x, without entering subdirectories. If DIR cannot be listed, the resulting
	 * exception is caught and printed.
	 */
	public static void clearTempFiles() {
		if (!isEnable)
			return;
		try {
			File[] files = DIR.listFiles();
			for (int i = 0; i < files.length; ++i) {
				if (files[i].getName().toLowerCase().startsWith("tmp"))
					files[i].delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes every entry directly in DIR. File.delete fails on non-empty directories, so those
	 * remain.
	 */
	public static void clear() {
		if (!isEnable)
			return;
		try {
			File[] files = DIR.listFiles();
			for (int i = 0; i < files.length; ++i) {
				files[i].delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the whole file as a default-charset string, or "" when the file is missing or
	 * reading throws. The buffer is sized from available() and filled with a single read call.
	 */
	public static String readStringFromFilePath(StringBuilder path) {
		String key = path.toString();
		String retVal = "";
		try {
			if (Cache.isFileExsist(key)) {
				FileInputStream fin = new FileInputStream(key);
				byte[] fileContent = new byte[fin.available()];
				fin.read(fileContent);
				fin.close();
				retVal = new String(fileContent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retVal;
	}

	/**
	 * Returns true when nothing is left at path, including when the file never existed. Returns
	 * false if delete fails or throws.
	 */
	public static boolean deleteFile(String path) {
		boolean isDeletedFile = false;

		try {
			File file = new File(path);

			if (file.exists()) {
				isDeletedFile = file.delete();
			} else {
				isDeletedFile = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return isDeletedFile;
	}

	/**
	 * Deletes path recursively. With clearBrowserData false, files whose names contain PERSIST_
	 * are kept and path itself is left in place with true returned. For example, dir holding a.txt
	 * and PERSIST_x loses a.txt and returns true. Results from nested calls are ignored, so a kept
	 * file deeper down makes the final path.delete fail and return false.
	 */
	public static boolean deleteDirectory(final File path, boolean clearBrowserData) {
		boolean isPersistFilesExsist = false;
		if (path.exists()) {
			final File[] files = path.listFiles();
			// listFiles gives null when path is not a directory or cannot be read. Nothing is
			// deleted then, and the result is true.
			if (files == null) {
				return true;
			}
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					deleteDirectory(files[i], clearBrowserData);
				} else {
					if (clearBrowserData == false && files[i].getName().contains("PERSIST_")) {
						isPersistFilesExsist = true;
					} else {
						files[i].delete();
					}
				}
			}
		}
		if (isPersistFilesExsist) {
			return true;
		}
		return (path.delete());
	}
	
	public static boolean clearCache() {
		return clearCache(false);
	}
	
	/**
	 * Returns false when disabled. Otherwise returns true once the tree has been processed, even
	 * if deleteDirectory reported failure, and recreates the directory when it is missing.
	 */
	public static boolean clearCache(boolean clearBrowserData) {
		if (!isEnable)
			return false;
		boolean retVal = false;
		try {
			// The trailing separator does not change which directory the File refers to.
			StringBuilder path = new StringBuilder(DIR.toString());
			path.append(File.separator);
			File delete = new File(path.toString());
			if (delete.exists()) {
				deleteDirectory(delete, clearBrowserData);
			}
			retVal = true;
			File newFolder = new File(path.toString());
			if (!newFolder.exists()) {
				newFolder.mkdirs();
			}
		} catch (Exception e) {
			isEnable = false;
			e.printStackTrace();
		}

		// Runs even when the try block threw, so the counter is reset in both preferences and App
		// whenever the cache is enabled.
		ActivityBase.getInstance().getPreferences(Context.MODE_PRIVATE).edit().putInt("AppOpenedCounter", 0).commit();
		App._openAppCounter = 0;
		return retVal;
	}
	
	public static boolean isFileExsist(String path) {
		File f = new File(path);
		return f.exists();
	}

	/**
	 * Use this to store any data that needs to be kept private
	 */
	public static void writeStringToPrivatePreferences(String key, String value) {
		ActivityBase.getInstance().getPreferences(Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	/**
	 * use this to remove any data that needs to be kept private
	 */
	public static boolean RemoveFromPrivatePreferences(String key) {
		// A missing key counts as removed and returns true. Otherwise the result of commit is
		// returned.
		boolean retVal = false;
		SharedPreferences sp = ActivityBase.getInstance().getPreferences(Context.MODE_PRIVATE);
		if (sp.contains(key)) {
			retVal = sp.edit().remove(key).commit();
		} else {
			retVal = true;
		}
		return retVal;
	}

	public static String getStringFromPrivatePreferences(String key) {
		return getStringFromPrivatePreferences(key, "");
	}

	/**
	 * defaultValue is returned when the key is absent, and also when the stored value is null.
	 */
	public static String getStringFromPrivatePreferences(String key, String defaultValue) {
		String retVal = defaultValue;
		SharedPreferences sp = ActivityBase.getInstance().getPreferences(Context.MODE_PRIVATE);
		if (sp.contains(key)) {
			retVal = sp.getString(key, defaultValue);
		}
		return retVal;
	}
}
