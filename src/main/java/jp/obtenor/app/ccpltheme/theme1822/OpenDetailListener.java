package jp.obtenor.app.ccpltheme.theme1822;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class OpenDetailListener implements View.OnClickListener {
	
	final MainActivity activity;
	
	OpenDetailListener(MainActivity activity) {
		this.activity=activity;
	}
	
	@Override
	public void onClick(View v) {
		// CCPLのテーマ詳細を開く
		String ccplUri = "ccpl://ccpl/theme_detail?id=1822";
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(ccplUri));
		i.addCategory(Intent.CATEGORY_BROWSABLE);
		// If no activity handles the URI, startActivity throws and finish is skipped.
		activity.startActivity(i);
		activity.finish();		
	}

}
