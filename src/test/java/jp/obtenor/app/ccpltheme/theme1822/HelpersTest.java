/*
 * Exercises the storage, zip and logging helpers under Robolectric, with the shadowed external
 * storage directory as a scratch root. The file tests build their input there before calling
 * StorageUtils or ZipExtractor, then check both the returned flag and what is left on disk. The
 * logging test depends on Logger.enabled starting out false. tearDown sets that static flag back
 * to false, so a test that turns logging on cannot leak it into the next test.
 */
package jp.obtenor.app.ccpltheme.theme1822;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

	@After
	public void tearDown() {
		Logger.enabled = false;
	}

	/**
	 * The deletes test later expects this directory to have no entries once its own files are
	 * gone, so nothing else is placed here.
	 */
	static File root() {
		return Environment.getExternalStorageDirectory();
	}

	/**
	 * Creates any missing parents and writes the name's UTF-8 bytes as the content, so file(dir,
	 * "a/b/c.txt") gives dir/a/b/c.txt holding "a/b/c.txt". An existing file is overwritten.
	 */
	static File file(File dir, String name) throws Exception {
		File f = new File(dir, name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), name.getBytes("UTF-8"));
		return f;
	}

	@Test
	public void storageReadiness() {
		// Read-write mounted storage passes whether or not write access is demanded.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertTrue(StorageUtils.isStorageReady(true));
		assertTrue(StorageUtils.isStorageReady(false));
		// Read-only passes only with false, so the true argument demands write access.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
		assertFalse(StorageUtils.isStorageReady(true));
		assertTrue(StorageUtils.isStorageReady(false));
		// Removed storage fails even the check that accepts read-only.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertFalse(StorageUtils.isStorageReady(false));
		// The real disk has far more than 5 MB free here; the low branch cannot be reached.
		assertFalse(StorageUtils.isLowOnSpace());
	}

	@Test
	public void deletes() throws Exception {
		File dir = new File(root(), "d");
		file(dir, "a/b/c.txt");
		file(dir, "top.txt");
		// The whole nested tree goes, including dir itself.
		assertTrue(StorageUtils.deleteDirectory(dir));
		assertFalse(dir.exists());

		File plain = file(root(), "plain.txt");
		assertTrue(StorageUtils.deleteFile(plain));
		// Zero entries proves plain.txt was removed and that dir was already gone.
		assertEquals(0, root().list().length);

		file(dir, "x/y.txt");
		// deletePath also accepts a directory and removes its contents recursively.
		assertTrue(StorageUtils.deletePath(dir.getPath()));
		assertEquals(0, root().list().length);

		file(dir, "z.txt");
		// A directory path returns false and is left in place, and a missing path also returns
		// false. Only the existing regular file returns true, which leaves dir present but empty.
		assertFalse(StorageUtils.deleteFileByPath(dir.getPath()));
		assertFalse(StorageUtils.deleteFileByPath(new File(root(), "missing").getPath()));
		assertTrue(StorageUtils.deleteFileByPath(new File(dir, "z.txt").getPath()));
		assertEquals(0, dir.list().length);
	}

	@Test
	public void copyAssetFailsForAMissingAsset() {
		// A missing asset is reported by returning false rather than by throwing.
		assertFalse(StorageUtils.copyAsset(RuntimeEnvironment.getApplication(), "missing.zip", new File(root(), "m.zip")));
	}

	@Test
	public void unzip() throws Exception {
		File zip = new File(root(), "t.zip");
		// One entry three directories deep, with no directory entries, so extraction must create
		// the parent folders itself.
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("t/deep/er/f.txt"));
			out.write("content".getBytes("UTF-8"));
		}
		// Arguments are the destination directory, the zip name and the folder holding the zip.
		// Entry paths stay under the destination, giving out/t/deep/er/f.txt.
		assertTrue(ZipExtractor.extractZip(new File(root(), "out").getPath(), "t.zip", root().getPath()));
		assertArrayEquals("content".getBytes("UTF-8"), Files.readAllBytes(new File(root(), "out/t/deep/er/f.txt").toPath()));

		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			// out/../up.txt would resolve to root/up.txt. Extraction must fail and must write
			// nothing outside out.
			out.putNextEntry(new ZipEntry("../up.txt"));
		}
		assertFalse(ZipExtractor.extractZip(new File(root(), "out").getPath(), "t.zip", root().getPath()));
		assertFalse(new File(root(), "up.txt").exists());

		// Plain text instead of zip data also yields false.
		file(root(), "bad.zip");
		assertFalse(ZipExtractor.extractZip(root().getPath(), "bad.zip", root().getPath()));
	}

	@Test
	public void loggerFollowsEnabled() {
		Exception e = new Exception("boom");
		// enabled is still false here, so neither call reaches the log.
		Logger.logDebug("T", "hidden");
		Logger.logError("T", "hidden", e);
		assertTrue(ShadowLog.getLogsForTag("T").isEmpty());

		Logger.enabled = true;
		Logger.logDebug("T", "shown");
		Logger.logError("T", "failed", e);
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("T");
		// Every message is prefixed with the calling thread id and the process id.
		String ids = "[TID: " + Thread.currentThread().getId() + "] [PID: " + android.os.Process.myPid() + "] ";
		assertEquals(Log.DEBUG, logs.get(0).type);
		assertEquals(ids + "shown", logs.get(0).msg);
		assertEquals(Log.ERROR, logs.get(1).type);
		assertEquals(ids + "failed", logs.get(1).msg);
		// The same exception object is handed on to the error entry.
		assertEquals(e, logs.get(1).throwable);
	}
}
