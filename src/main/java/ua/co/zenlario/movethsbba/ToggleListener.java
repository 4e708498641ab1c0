package ua.co.zenlario.movethsbba;

/**
 * Interface for objects that are interested in an on/off state change
 */
public interface ToggleListener {

	/**
	 * Tells the listener the new state
	 */
	public void onToggled(boolean on);

}
