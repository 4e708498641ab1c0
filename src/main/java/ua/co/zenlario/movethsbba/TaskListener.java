package ua.co.zenlario.movethsbba;

/** Callback invoked without arguments when something is done */
public interface TaskListener {
	/**
	 * Called when the work finishes; no result is passed, so any outcome must be read elsewhere.
	 */
	public void onDone();
}
