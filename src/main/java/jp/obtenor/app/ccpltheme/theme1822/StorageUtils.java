/*
 * Static helpers for app folders under a fixed root on external storage, asset copying, file and
 * tree deletion, and checks for media state and free space. Each path getter rebuilds its string
 * from Environment on every call, so a change of storage directory is picked up.
 */
package jp.obtenor.app.ccpltheme.theme1822;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StorageUtils {

	private static final String LOG_TAG = StorageUtils.class.getSimpleName();

	public static String getRootDir() {
		return Environment.getExternalStorageDirectory() + "/United/CCPL";
	}

	public static String getIndividualThemeDir() {
		return getRootDir() + "/IndividualTheme";
	}

	public static String getThemeCacheDir() {
		return getRootDir() + "/ThemeCache";
	}

	public static String getNewDownloadDir() {
		return getRootDir() + "/NewDownloadIndividualTheme";
	}

	/**
	 * Deletes any existing dest, then reads the whole asset into one buffer sized by available()
	 * and writes it out. Returns false if opening, reading, writing or closing throws.
	 */
	public static boolean copyAsset(Context context, String fileName, File dest) {
		boolean isSuccess = true;
		InputStream is = null;
		FileOutputStream os = null;
		try {

			if (dest.exists())
				dest.delete();

			is = context.getAssets().open(fileName);
			byte[] buf = new byte[is.available()];
			is.read(buf);

			os = new FileOutputStream(dest);
			os.write(buf);
			os.flush();

		} catch (Exception e) {
			// The inner finally sets the failure flag even if logging itself throws.
			try {
				Logger.logError(LOG_TAG, "copy failed", e);
			} finally {
				isSuccess = false;
			}
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
					isSuccess = false;
				}
			}
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
					isSuccess = false;
				}
			}
		}
		return isSuccess;
	}

	public static void createDirectory(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	public static void createAppDirs() {
		createDirectory(getRootDir());
		createDirectory(getThemeCacheDir());
		createDirectory(getIndividualThemeDir());
		createDirectory(getNewDownloadDir());
	}

	/**
	 * Returns the result of deleting dir itself; child results are ignored, so a child left behind
	 * makes the final delete return false. For a plain file, listFiles returns null and the file
	 * is deleted directly.
	 */
	public static boolean deleteDirectory(File dir) {
		if (dir.exists()) {
			File[] files = dir.listFiles();
			if (files == null) {
				return dir.delete();
			}
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					deleteDirectory(files[i]);
				} else {
					files[i].delete();
				}
			}
		}
		return (dir.delete());
	}

	/**
	 * Renames the file to its path plus the currentTimeMillis digits before deleting, so the
	 * original path is freed in one step; if the rename fails, newFile does not exist and the
	 * result is false.
	 */
	public static boolean deleteFile(File file){
		if (file.exists()) {
			File newFile = new File(file.getAbsolutePath() + System.currentTimeMillis());
			file.renameTo(newFile);
			return deleteDirectory(newFile);
		} else {
			return file.delete();
		}
	}

	/**
	 * Acts only on existing regular files; a missing path or a directory returns false untouched.
	 */
	public static boolean deleteFileByPath(String path) {
		File file = new File(path);
		boolean result=false;
		if (file.exists() && file.isFile()) {
			File newFile = new File(file.getAbsolutePath() + System.currentTimeMillis());
			file.renameTo(newFile);
			result=newFile.delete();
		}
		return result;
	}

	public static boolean deletePath(String path) {
		return deleteFile(new File(path));
	}

	public static boolean isStorageReady(boolean needWriteMode) {
		String extStorageState = Environment.getExternalStorageState();
		// With needWriteMode false a read-only mount also counts as ready; every caller in
		// CopyAssetsTask passes false.
		return (Environment.MEDIA_MOUNTED.equals(extStorageState) || (!needWriteMode && Environment.MEDIA_MOUNTED_READ_ONLY
				.equals(extStorageState)));
	}

	public static boolean isLowOnSpace() {
		long FREE_SPACE_LOWER_THRESHOLD_IN_MB = 5;
		try {
			long freeSpaceInBytes = Environment.getExternalStorageDirectory().getUsableSpace();
			Logger.logDebug(MainActivity.TAG, "Free:" + freeSpaceInBytes / 1024 / 1024);
			// Integer division truncates: 5,242,879 bytes gives 4 and counts as low, while
			// 5,242,880 gives 5 and does not.
			if (freeSpaceInBytes / 1024 / 1024 < FREE_SPACE_LOWER_THRESHOLD_IN_MB) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
