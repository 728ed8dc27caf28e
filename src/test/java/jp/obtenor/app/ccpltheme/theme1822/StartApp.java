/*
 * The app's start. It stands in for the phone, with Robolectric as the Android host: it mounts
 * external storage, installs a package record for the CCPL app only when -Dccpl.version=N is
 * given, launches MainActivity as the launcher would, waits for the copy and the image loads, then
 * prints what the screen shows and saves a picture of the window as target/screen.png.
 * Run: mvn -q test -Dtest=StartApp [-Dccpl.version=209]
 */
package jp.obtenor.app.ccpltheme.theme1822;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	static void installCcpl(int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = "jp.obtenor.app.ccpl";
		info.versionCode = versionCode;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** Launches the screen, then runs the main looper until the task is done and the pages hold their images. */
	static ActivityController<MainActivity> launch() throws InterruptedException {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> settled(controller.get()));
		return controller;
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static boolean settled(MainActivity activity) {
		return activity.pagerAdapter != null && (errorText(activity) != null || (image(activity, 0) != null && image(activity, 1) != null));
	}

	static ImageView image(MainActivity activity, int page) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager_theme);
		if (pager.getChildCount() <= page) {
			return null;
		}
		ImageView img = (ImageView) pager.getChildAt(page).findViewById(R.id.img);
		return img.getDrawable() == null ? null : img;
	}

	static String errorText(MainActivity activity) {
		if (activity.errorDialog == null || activity.errorDialog.getDialog() == null || !activity.errorDialog.getDialog().isShowing()) {
			return null;
		}
		return ((TextView) activity.errorDialog.getDialog().findViewById(R.id.tv_message)).getText().toString();
	}

	@Test
	public void start() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		if (System.getProperty("ccpl.version") != null) {
			installCcpl(Integer.parseInt(System.getProperty("ccpl.version")));
		}
		MainActivity activity = launch().get();

		System.out.println("title: " + activity.getActionBar().getTitle());
		System.out.println("button: " + activity.downloadButton.getText() + (activity.downloadButton.isEnabled() ? " (enabled)" : " (disabled)"));
		System.out.println("pages: " + (activity.pagerAdapter == null ? 0 : activity.pagerAdapter.getCount()));
		for (int page = 0; activity.pagerAdapter != null && page < activity.pagerAdapter.getCount(); page++) {
			System.out.println("page " + page + ": " + (image(activity, page) != null ? "holds its image" : "empty"));
		}
		System.out.println("error dialog: " + (errorText(activity) == null ? "none" : errorText(activity)));

		View window = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture: target/screen.png");
	}
}
