/*
 * Click handler that only dismisses its MessageDialog; onCreateDialog attaches it to the right
 * button.
 */
package jp.obtenor.app.ccpltheme.theme1822;

import android.view.View;

class PositiveClickListener implements View.OnClickListener {

	final MessageDialog dialog;

	PositiveClickListener(MessageDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
