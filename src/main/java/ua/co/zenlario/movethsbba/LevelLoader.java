package ua.co.zenlario.movethsbba;

import android.os.Handler;

/**
 * Runs in a thread to recover the levels through the content resolver and then
 * notifies the handler
 */
final class LevelLoader implements Runnable {

	final CitiesActivity activity;
	private final Handler handler;

	LevelLoader(final CitiesActivity activity, final Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	@Override
	public final void run() {
		// Runs off the UI thread; the handler hears only after recovery returns.
		activity.dbHelper.restoreLevels(activity.getContentResolver());
		handler.sendEmptyMessage(0);
	}

}
