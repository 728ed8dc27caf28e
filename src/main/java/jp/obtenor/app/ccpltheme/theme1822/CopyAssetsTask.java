/*
 * Copies the bundled 1822.zip asset into the external ThemeCache folder on a background thread,
 * unpacks it there and then deletes the archive. It then creates empty marker files in two sibling
 * folders and records success in the activity's shared preferences, so later runs skip the work.
 * The integer result goes to onPostExecute on the main thread: 0 means done or skipped, -1 means
 * storage unavailable or copy failed, and -2 means the copy failed with under 5 MB free.
 * onPostExecute installs the preview pager, then enables the download button or shows an error
 * dialog. The activity's prefs and downloadButton must be set before execute is called, since both
 * phases use them.
 */
package jp.obtenor.app.ccpltheme.theme1822;

import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.view.ViewPager;

import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;
import java.io.IOException;

class CopyAssetsTask extends AsyncTask<Void, Integer, Integer> {

	/** MainActivity */
	final MainActivity activity;
	
	CopyAssetsTask(MainActivity activity) {
		this.activity=activity;
	}
	
	private Integer copyAssetsToSdcard() {
		Logger.logDebug(activity.TAG, "copyAssetstoSdcard() started");

		Logger.logDebug(activity.TAG, "External storage state: " + Environment.getExternalStorageState());
		// Passing false means a read-only mount also gets past this check.
		if (!StorageUtils.isStorageReady(false)) {
			return -1;
		} else {
			// The key is only written after a full copy and extract, so its presence alone means
			// the work is done, and clearing the preferences forces a fresh copy.
			if (activity.prefs.contains("alreayCopied")) {
				Logger.logDebug(activity.TAG, "No need to copy ");
				return 0;
			} else {
				File zipFile = new File(StorageUtils.getThemeCacheDir() + "/1822.zip");
				File zipDirectory = new File(StorageUtils.getThemeCacheDir() + "/1822");

				// Leftovers from an earlier run are removed first, so the new extract is not mixed
				// with older files.
				if ((zipFile.exists() && zipFile.isFile()) || (zipDirectory.exists() && zipDirectory.isDirectory())) {
					StorageUtils.deleteFileByPath(StorageUtils.getThemeCacheDir() + "/1822.zip");
					StorageUtils.deletePath(StorageUtils.getThemeCacheDir() + "/1822");
				}

				// The folders must exist before copyAsset writes into ThemeCache and before the
				// marker files go into IndividualTheme and NewDownloadIndividualTheme.
				StorageUtils.createAppDirs();

				boolean result = StorageUtils.copyAsset(activity, "1822.zip", zipFile);
				if (!result) {
					// A failed copy with a full disk returns -2, which selects the storage-full
					// message, and any other failure returns -1.
					if (StorageUtils.isLowOnSpace()) {
						return -2;
					} else {
						return -1;
					}
				} else {
					// Entry paths stay relative to ThemeCache; ThemePagerAdapter reads its
					// previews from ThemeCache/1822/previews/theme.
					ZipExtractor.extractZip(StorageUtils.getThemeCacheDir(), "1822.zip", StorageUtils.getThemeCacheDir());
					Logger.logDebug(activity.TAG, "copyAssetstoSdcard() finished copy and extract 1822.zip to ThemeCache");

					StorageUtils.deleteFileByPath(StorageUtils.getThemeCacheDir() + "/1822.zip");

					// IndividualTheme gets an empty file named after the package name plus
					// "_1822", and NewDownloadIndividualTheme gets one named "1822"; each is made
					// only if absent, and a failure is only printed, not reported in the result.
					File markingFile = new File(StorageUtils.getIndividualThemeDir(), activity.getPackageName() + "_1822");
					if (!markingFile.exists()) {
						try {
							markingFile.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					File downloadedMarkingFile = new File(StorageUtils.getNewDownloadDir(), "1822");
					if (!downloadedMarkingFile.exists()) {
						try {
							downloadedMarkingFile.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					// commit writes synchronously on this background thread; the flag is set last,
					// so any earlier return leaves it unset and the next run retries.
					activity.prefs.edit().putBoolean("alreayCopied", true).commit();

					return 0;
				}

			}

		}
	}

	@Override
	protected Integer doInBackground(Void... params) {
		return copyAssetsToSdcard();
	}

	@Override
	protected void onPostExecute(Integer result) {
		// アダプターセット
		ViewPager vp_theme = (ViewPager) activity.findViewById(R.id.pager_theme);
		activity.pagerAdapter = new ThemePagerAdapter(activity);
		vp_theme.setAdapter(activity.pagerAdapter);

		CirclePageIndicator cp_pager = (CirclePageIndicator) activity.findViewById(R.id.pager_circle);
		cp_pager.setViewPager(vp_theme);

		// Storage is checked again because it can change while the task runs; even the skip path's
		// 0 needs mounted media to enable the button.
		if (result == 0 && StorageUtils.isStorageReady(false)) {
			activity.downloadButton.setEnabled(true);

		} else {
			String errorText = activity.getString(R.string.error_sdcard_is_not_ready);
			// -1 and any other nonzero code keep the not-ready message.
			if (result==-2) {
				errorText = activity.getString(R.string.error_strage_is_full);
			}
			activity.showErrorDialog(errorText);
			// The button is disabled only when the jp.obtenor.app.ccpl package is installed;
			// otherwise its state is left as it was.
			if(activity.getCcplPackageInfo()!=null) {
				activity.downloadButton.setEnabled(false);
			}
		}
	}

	protected void onProgressUpdate(Integer... progress) {
		reportProgress(progress);
	};

	/**
	 * Empty hook that onProgressUpdate forwards to; a subclass can override it.
	 */
	protected void reportProgress(Integer... progress) {

	};
}
