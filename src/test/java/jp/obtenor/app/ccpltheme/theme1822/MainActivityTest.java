/*
 * Drives MainActivity under Robolectric with native graphics, launching it through StartApp
 * helpers that run the main looper until the screen settles. Before each launch, tests set the
 * shadowed storage state and the installed CCPL version code. They then check the theme cache
 * directories, the button's text, enabled state and listener, the two preview pages, the error
 * dialog and the media receiver's registration. Tests that leave storage alone see the sdcard
 * error dialog.
 */
package jp.obtenor.app.ccpltheme.theme1822;

import static jp.obtenor.app.ccpltheme.theme1822.StartApp.errorText;
import static jp.obtenor.app.ccpltheme.theme1822.StartApp.image;
import static jp.obtenor.app.ccpltheme.theme1822.StartApp.installCcpl;
import static jp.obtenor.app.ccpltheme.theme1822.StartApp.launch;
import static jp.obtenor.app.ccpltheme.theme1822.StartApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

	Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		// The loader is a process-wide singleton: each test starts it anew, with no images cached.
		ImageLoader.getInstance().destroy();
	}

	/**
	 * cache("") is the theme cache directory itself.
	 */
	static File cache(String path) {
		return new File(StorageUtils.getThemeCacheDir(), path);
	}

	/**
	 * Matches by identity against the shadow application's receivers, so it reports whether this
	 * activity's own mediaReceiver instance is still registered.
	 */
	boolean registered(MainActivity activity) {
		for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
			if (w.broadcastReceiver == activity.mediaReceiver) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void opensTheScreen() throws Exception {
		MainActivity activity = launch().get();
		assertEquals(app.getString(R.string.app_name_ccpl), activity.getActionBar().getTitle());
		assertNotNull(activity.findViewById(R.id.pager_theme));
		assertNotNull(activity.findViewById(R.id.pager_circle));
		assertNotNull(activity.findViewById(R.id.dl));
		// tearDown destroyed any earlier loader, so only this launch can have initialised it.
		assertTrue(ImageLoader.getInstance().isInited());
		assertTrue(registered(activity));
	}

	@Test
	public void installsTheThemeOnceAndClearsLeftovers() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		StorageUtils.createAppDirs();
		// Seeds leftovers from an earlier copy: a 1822 directory holding a stray file and a stale
		// 1822.zip.
		assertTrue(cache("1822").mkdirs());
		assertTrue(new File(cache("1822"), "old.txt").createNewFile());
		assertTrue(cache("1822.zip").createNewFile());

		MainActivity activity = launch().get();
		assertTrue(cache("1822/previews/theme/preview0.jpg").isFile());
		assertTrue(cache("1822/previews/theme/preview1.jpg").isFile());
		assertFalse(cache("1822/old.txt").exists());
		assertFalse(cache("1822.zip").exists());
		// Only the freshly extracted 1822 directory remains, and the zip is gone.
		assertEquals(1, cache("").list().length);
		assertTrue(new File(StorageUtils.getIndividualThemeDir(), app.getPackageName() + "_1822").isFile());
		assertTrue(new File(StorageUtils.getNewDownloadDir(), "1822").isFile());
		// The key is read exactly as spelled and is set once the copy is done.
		assertTrue(activity.prefs.getBoolean("alreayCopied", false));

		// With the flag set, a second launch must not extract again, so the deleted directory
		// stays absent.
		StorageUtils.deletePath(cache("1822").getPath());
		launch();
		assertFalse(cache("1822").exists());
	}

	/**
	 * Samples the middle pixel; a 200x100 bitmap is read at (100, 50). The page must already hold
	 * a BitmapDrawable.
	 */
	static int centreColour(MainActivity activity, int page) {
		Bitmap bitmap = ((BitmapDrawable) image(activity, page).getDrawable()).getBitmap();
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	@Test
	public void previewsBothPages() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity activity = launch().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager_theme);
		assertEquals(2, pager.getAdapter().getCount());
		int first = centreColour(activity, 0);
		int second = centreColour(activity, 1);
		// Page 0 is mostly red and page 1 mostly green, so each page shows its own preview in
		// order.
		assertTrue(Color.red(first) > 200 && Color.green(first) < 100);
		assertTrue(Color.green(second) > 130 && Color.red(second) < 100);

		((CirclePageIndicator) activity.findViewById(R.id.pager_circle)).setCurrentItem(1);
		// Choosing a page on the indicator moves the pager too.
		assertEquals(1, pager.getCurrentItem());
	}

	static View.OnClickListener listener(MainActivity activity) {
		return shadowOf(activity.downloadButton).getOnClickListener();
	}

	@Test
	public void buttonFollowsTheCcplVersion() throws Exception {
		MainActivity activity = launch().get();
		// With no CCPL installed, the button offers the store download.
		assertEquals(app.getString(R.string.dl_theme), activity.downloadButton.getText());
		assertTrue(listener(activity) instanceof DownloadCcplListener);

		// The version boundary lies between 208 and 209: 208 gives update_ccpl with the store
		// listener, and 209 gives use_theme with OpenDetailListener.
		installCcpl(208);
		activity = launch().get();
		assertEquals(app.getString(R.string.update_ccpl), activity.downloadButton.getText());
		assertTrue(listener(activity) instanceof DownloadCcplListener);

		installCcpl(209);
		activity = launch().get();
		assertEquals(app.getString(R.string.use_theme), activity.downloadButton.getText());
		assertTrue(listener(activity) instanceof OpenDetailListener);
	}

	@Test
	public void downloadOpensTheStorePage() throws Exception {
		MainActivity activity = launch().get();
		activity.downloadButton.performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse("market://details?id=jp.obtenor.app.ccpl"), intent.getData());
	}

	@Test
	public void useThemeOpensTheDetailAndFinishes() throws Exception {
		installCcpl(209);
		MainActivity activity = launch().get();
		activity.downloadButton.performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The detail URI carries theme id 1822 with the BROWSABLE category, and the activity
		// finishes after starting it.
		assertEquals(Uri.parse("ccpl://ccpl/theme_detail?id=1822"), intent.getData());
		assertTrue(intent.hasCategory(Intent.CATEGORY_BROWSABLE));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void storageErrorDisablesTheButtonOnlyWithCcpl() throws Exception {
		// Storage is left unmounted, so the sdcard error shows, but without CCPL the button stays
		// enabled for the store link.
		MainActivity activity = launch().get();
		assertEquals(app.getString(R.string.error_sdcard_is_not_ready), errorText(activity));
		assertTrue(activity.downloadButton.isEnabled());
		assertTrue(listener(activity) instanceof DownloadCcplListener);

		installCcpl(209);
		activity = launch().get();
		assertEquals(app.getString(R.string.error_sdcard_is_not_ready), errorText(activity));
		// With a usable CCPL, the same storage error disables the button.
		assertFalse(activity.downloadButton.isEnabled());
	}

	@Test
	public void errorDialogHasOnlyOk() throws Exception {
		MainActivity activity = launch().get();
		android.app.Dialog dialog = activity.errorDialog.getDialog();
		// Only the positive button, labelled ok, is visible. The neutral and negative buttons and
		// the line1 and line2 views are gone.
		Button ok = (Button) dialog.findViewById(R.id.btn_positive);
		assertEquals(View.VISIBLE, ok.getVisibility());
		assertEquals(app.getString(R.string.ok), ok.getText());
		for (int id : new int[] {R.id.btn_neutral, R.id.btn_negative, R.id.line1, R.id.line2}) {
			assertEquals(View.GONE, dialog.findViewById(id).getVisibility());
		}
		ok.performClick();
		// The dismissal may be posted, so the looper runs until the dialog closes.
		waitFor(() -> !dialog.isShowing());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void mountingAgainRetriesTheCopy() throws Exception {
		installCcpl(209);
		MainActivity activity = launch().get();
		android.app.Dialog storageError = activity.errorDialog.getDialog();
		assertFalse(activity.downloadButton.isEnabled());

		// The receiver only fires on this broadcast; changing the shadow state alone would not
		// retry the copy.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(Environment.getExternalStorageDirectory())));
		// Both previews appear only after the retried copy has extracted them.
		waitFor(() -> image(activity, 0) != null && image(activity, 1) != null);
		assertFalse(storageError.isShowing());
		// The storage dialog is replaced by one showing try_again, and the button is enabled
		// again.
		assertEquals(app.getString(R.string.try_again), errorText(activity));
		assertTrue(cache("1822/previews/theme/preview0.jpg").isFile());
		assertTrue(activity.downloadButton.isEnabled());
	}

	@Test
	public void backFinishesAndDestroyUnregisters() throws Exception {
		ActivityController<MainActivity> controller = launch();
		MainActivity activity = controller.get();
		// Back finishes the activity, and destroy must then unregister the media receiver.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		controller.destroy();
		assertFalse(registered(activity));
	}
}
