/*
 * Supplies exactly two pages to the preview ViewPager, each a LinearLayout inflated from
 * page_theme_image. Each page's ImageView is loaded from preview0.jpg or preview1.jpg under
 * ThemeCache/1822/previews/theme through the shared ImageLoader. The loader must already be
 * initialised with a configuration, as MainActivity does in onCreate.
 */
package jp.obtenor.app.ccpltheme.theme1822;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

public class ThemePagerAdapter extends PagerAdapter {
	
	/** ロガー文字列 */
	private static final String LOG_TAG = ThemePagerAdapter.class.getSimpleName();
	
	/** レイアウトインフレータ */
	private LayoutInflater inflater = null;
	
	SharedPreferences prefs;
	
	/**
	 * Static, so the first adapter's loader reference is reused by every later adapter.
	 */
	static ImageLoader imageLoader = null;
	
	public ThemePagerAdapter(Context context) {
		super();
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	
		if(this.imageLoader == null) {
			this.imageLoader = ImageLoader.getInstance();
		}

      	this.prefs = context.getSharedPreferences("jp.obtenor.app.ccpltheme.theme1822.prefs", Context.MODE_MULTI_PROCESS);

	}

	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Inflated with no root and added to the container by hand; isViewFromObject relies on
		// this same view being returned as the page key.
		LinearLayout themePagerItem = (LinearLayout) inflater.inflate(R.layout.page_theme_image, null);
		ImageView img = (ImageView) themePagerItem.findViewById(R.id.img);

	      	String themeDir = StorageUtils.getThemeCacheDir() + "/1822";
		// Positions are only 0 and 1 because getCount returns 2, so any position except 0 loads
		// preview1.
		if(position == 0) {
		try{
         imageLoader.displayImage("file://" + themeDir + "/previews/theme/preview0.jpg", img);
		}catch(Exception e){
			Logger.logDebug(LOG_TAG, e.getMessage());
			}
		} else {
			try{
				imageLoader.displayImage("file://" + themeDir + "/previews/theme/preview1.jpg", img);
			}catch(Exception e){
				Logger.logDebug(LOG_TAG, e.getMessage());
			}
		}
		container.addView(themePagerItem);
		return themePagerItem;
	}

	@Override
	public boolean isViewFromObject(View v, Object o) {
		return v.equals(o);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The object is the view that instantiateItem added and returned.
		container.removeView((View) object);
	}

}
