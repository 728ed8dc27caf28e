/*
 * Handles a click by starting an ACTION_VIEW intent for the market details URI of
 * jp.obtenor.app.ccpl through the MainActivity it holds.
 */
package jp.obtenor.app.ccpltheme.theme1822;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class DownloadCcplListener implements View.OnClickListener {
	
	final MainActivity activity;
	
	DownloadCcplListener(MainActivity activity) {
		this.activity=activity;
	}
	
	@Override
	public void onClick(View v) {
		// CCPLのストアページを開く
		String marketUri = "market://details?id=jp.obtenor.app.ccpl";
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUri));
		activity.startActivity(i);
	}

}
