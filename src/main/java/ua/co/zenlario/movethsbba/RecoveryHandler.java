/*
 * Finishes level recovery on the handler's thread: refreshes the levels, reloads progress with
 * true, dismisses the dialog and stores the levelsRecovered flag.
 */
package ua.co.zenlario.movethsbba;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

/** Handler run after the levels have been recovered */
final class RecoveryHandler extends Handler {

	final CitiesActivity activity;
	private final ProgressDialog dialog;
	private final SharedPreferences prefs;

	RecoveryHandler(final CitiesActivity activity, final ProgressDialog dialog, final SharedPreferences prefs) {
		this.activity = activity;
		this.dialog = dialog;
		this.prefs = prefs;
	}

	@Override
	public final void handleMessage(final Message m) {
		activity.refreshLevels();
		activity.loadLevelProgress(true);
		dialog.dismiss();

		// Written last, so the flag is saved only after the level data has been reloaded.
		final SharedPreferences.Editor e = prefs.edit();
		e.putBoolean("levelsRecovered", true);
		e.commit();
	}

}
