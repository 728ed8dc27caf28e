/*
 * Unpacks a zip file into a target folder entry by entry, streaming each file through an 8 KB
 * buffer. extractZip wraps unzip and turns an IOException into a false return, logged with
 * android.util.Log whether or not Logger.enabled is set. Because entries are written as they are
 * read, a failure partway leaves the earlier files in place.
 */
package jp.obtenor.app.ccpltheme.theme1822;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipExtractor {

	private static final String LOG_TAG = ZipExtractor.class.getSimpleName();

	/**
	 * zipを解凍
	 * 
	 * @param zipFile
	 * @param targetDir
	 * @throws IOException
	 */
	public static void unzip(File zipFile, File targetDir) throws IOException {
		// Each entry is written under targetDir by its stored name, with parent directories
		// created as needed. Existing files are overwritten. An entry whose name leads outside
		// targetDir throws an IOException.
		String targetPrefix = targetDir.getCanonicalPath() + File.separator;
		ZipFile zipArchive = new ZipFile(zipFile);
		try {
			Enumeration<? extends ZipEntry> enu = zipArchive.entries();
			while (enu.hasMoreElements()) {
				ZipEntry zipEntry = enu.nextElement();

				File target = new File(targetDir, zipEntry.getName());
				// Canonical paths resolve "..", so an entry named ../x ends up outside targetDir
				// and is rejected.
				if (!target.getCanonicalPath().startsWith(targetPrefix)) {
					throw new IOException("entry outside the target: " + zipEntry.getName());
				}

				if (zipEntry.isDirectory()) {
					if (!target.exists()) {
						target.mkdirs();
					}
				} else {
					// Parent folders are created even when the archive has no separate directory
					// entry for them.
					if (!target.getParentFile().exists()) {
						target.getParentFile().mkdirs();
					}

					InputStream is = zipArchive.getInputStream(zipEntry);
					try {
						BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(target));
						try {
							int readByte = 0;
							byte[] buffer = new byte[8192];

							while (-1 != (readByte = is.read(buffer))) {
								bos.write(buffer, 0, readByte);
							}
						} finally {
							bos.close();
						}
					} finally {
						is.close();
					}
				}
			}
		} finally {
			zipArchive.close();
		}
	}
	
	/**
	 * extractFrom is the folder holding fileName and targetPath is where it unpacks;
	 * CopyAssetsTask passes ThemeCache for both.
	 */
	public static boolean extractZip(String targetPath, String fileName, String extractFrom) {

		File zipFile = new File(extractFrom + "/" + fileName);
		File extractTo = new File(targetPath);

		boolean isSucceeded = true;
		try {
			unzip(zipFile, extractTo);
		} catch (IOException e) {
			Log.e(LOG_TAG, "" + e.getMessage());
			isSucceeded = false;
		}
		return isSucceeded;
	}
}
