/*
 * Click handler that only dismisses the MessageDialog it was built with; onCreateDialog attaches
 * it to the left button.
 */
package jp.obtenor.app.ccpltheme.theme1822;

import android.view.View;

class NegativeClickListener implements View.OnClickListener {
	final MessageDialog dialog;
	NegativeClickListener(MessageDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}

}
