/*
 * Builds the theme screen: onCreate sets up the action bar, initialises the shared ImageLoader and
 * opens the preferences file. It then sets the download button by the installed version of the
 * jp.obtenor.app.ccpl package, starts CopyAssetsTask and registers MediaMountReceiver. The fields
 * are package-private so the task, receiver and listeners use them directly. prefs holds the
 * copied flag, downloadButton is enabled or disabled by the task, and errorDialog holds the most
 * recent dialog so the receiver can dismiss it. The receiver registered in onCreate is
 * unregistered in onDestroy.
 */
package jp.obtenor.app.ccpltheme.theme1822;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

/**
 * Theme screen: builds the preview pager, copies the bundled theme to external storage, and points
 * the button at the jp.obtenor.app.ccpl package.
 */
public class MainActivity extends Activity {

	static final String TAG = MainActivity.class.getSimpleName();

	SharedPreferences prefs;

	MessageDialog errorDialog;
	/**
	 * Made once per activity instance, so the same object is registered in onCreate and
	 * unregistered in onDestroy.
	 */
	BroadcastReceiver mediaReceiver = new MediaMountReceiver(this);

	Button downloadButton;

	ThemePagerAdapter pagerAdapter;

	/**
	 * エラーダイアログ表示処理
	 * @param text
	 */
	final void showErrorDialog(String text) {
		// If the dialog cannot be shown, for example because show throws after the activity has
		// saved its state, the exception is printed and errorDialog still points at the new
		// instance.
		try {
			errorDialog = MessageDialog.newInstance(text, getString(R.string.ok), false);
			errorDialog.show(getFragmentManager(), "dialog");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * ダウンロードボタンのセットアップ
	 * ============================================
	 */

	private void setupDownloadButton() {
		// The label and listener depend on the jp.obtenor.app.ccpl package. If it is missing, or
		// its versionCode is 208 or lower, the button gets the download listener. Newer versions
		// open the theme detail.
		downloadButton = (Button)findViewById(R.id.dl);
		
		boolean openStore = false;
		PackageInfo packageInfo = getCcplPackageInfo();
		if (packageInfo == null) {
			// CCPLがインストールされていない
			downloadButton.setText(getString(R.string.dl_theme));
			openStore = true;
			
		} else {
			Logger.logDebug(TAG, "version=" + packageInfo.versionCode);
			// The missing and outdated cases share the download listener and differ only in label:
			// dl_theme when missing, update_ccpl when outdated.
			if (packageInfo.versionCode <= 208) {
				// CCPLのバージョンが古い
				downloadButton.setText(getString(R.string.update_ccpl));
				openStore = true;
				
			} else {
				downloadButton.setText(getString(R.string.use_theme));
				openStore = false;
			}
		}
		
		if (openStore) {
			downloadButton.setOnClickListener(new DownloadCcplListener(this));
		} else {
			// CCPLのテーマ詳細を開く
			downloadButton.setOnClickListener(new OpenDetailListener(this));

		}
	}

	/**
	 * Returns null instead of throwing when the package is absent; flags 0 is enough to read
	 * versionCode. It is called here and from CopyAssetsTask.onPostExecute.
	 */
	final PackageInfo getCcplPackageInfo() {
		try {
			return getPackageManager().getPackageInfo("jp.obtenor.app.ccpl", 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * リスナー
	 * ============================================
	 */
			
	@Override
	public void onBackPressed() {
		// 戻るボタンを押したとき
		super.onBackPressed();
		finish();
	}
	
	
	/**
	 * アクティビティAPIライフサイクルに応じた処理
	 * ============================================
	 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//ロゴを表示
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setLogo(R.drawable.actionbar_icon);
			actionBar.setTitle(R.string.app_name_ccpl);
		}

		setContentView(R.layout.activity_main);

		// 画像読み込みのデフォルト表示オプション
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.NONE)
				.displayer(new FadeInBitmapDisplayer(200))
				.cacheOnDisk(true)
				.cacheInMemory(true)
				.build();

		// LIFO processing loads the most recently requested image first, and
		// denyCacheImageMultipleSizesInMemory keeps a single decoded size per URI in the memory
		// cache.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.threadPriority(3)
				.threadPoolSize(8)
				.denyCacheImageMultipleSizesInMemory()
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.defaultDisplayImageOptions(defaultOptions).build();

		// The loader config is applied before CopyAssetsTask runs; its onPostExecute builds
		// ThemePagerAdapter, which calls ImageLoader.getInstance().
		ImageLoader.getInstance().init(config);

		// Same file name and mode as in ThemePagerAdapter; CopyAssetsTask reads and writes its
		// flag through this field, so it must be set before the task starts.
		prefs = getSharedPreferences("jp.obtenor.app.ccpltheme.theme1822.prefs", Context.MODE_MULTI_PROCESS);

		// Must run before the task starts, since onPostExecute calls setEnabled on downloadButton.
		setupDownloadButton();

		new CopyAssetsTask(this).execute();
		
		// Register intent filter
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		// Media-mount broadcasts carry a file: data URI, and a filter with no data scheme does not
		// match an intent that has data.
		filter.addDataScheme("file");
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY - 1);
		registerReceiver(mediaReceiver, filter);		
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mediaReceiver);
	}

}
