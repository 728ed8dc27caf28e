/*
 * Click handler that only dismisses its MessageDialog; onCreateDialog attaches it to the centre
 * button.
 */
package jp.obtenor.app.ccpltheme.theme1822;

import android.view.View;

class NeutralClickListener implements View.OnClickListener {
	final MessageDialog dialog;

	NeutralClickListener(MessageDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}

}
