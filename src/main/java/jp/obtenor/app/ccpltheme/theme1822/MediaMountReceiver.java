/*
 * When external media is mounted, dismisses the current error dialog, starts CopyAssetsTask again
 * and shows a try-again message. Once the copy is recorded, the task returns at its skip check.
 */
package jp.obtenor.app.ccpltheme.theme1822;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class MediaMountReceiver extends BroadcastReceiver{
	/** MainActivity */
	final MainActivity activity;
	
	MediaMountReceiver(MainActivity activity) {
		this.activity=activity;
	}
	
	
	/* (非 Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.logDebug(activity.TAG, "HEAR YE! HEAR YE! THE MEDIA HAS BEEN MOUNTED!");
		if (activity.errorDialog != null) {
			activity.errorDialog.dismiss();
		}
		// execute returns at once, so the try-again dialog shows before the task finishes; if the
		// task then fails, showErrorDialog points errorDialog at its own dialog.
		new CopyAssetsTask(activity).execute();
		activity.showErrorDialog(activity.getString(R.string.try_again));
	}

}
