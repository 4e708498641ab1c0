/*
 * Receives the completion message from a background task; any message reloads the activity's level
 * progress with false, then dismisses the progress dialog.
 */
package ua.co.zenlario.movethsbba;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

/**
 * Reloads the level progress and dismisses the progress dialog
 */
final class DismissHandler extends Handler {

	final CitiesActivity activity;
	private final ProgressDialog dialog;

	DismissHandler(final CitiesActivity activity, final ProgressDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public final void handleMessage(Message m) {
		activity.loadLevelProgress(false);
		dialog.dismiss();
	}

}
