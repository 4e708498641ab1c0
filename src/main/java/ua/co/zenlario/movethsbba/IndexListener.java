package ua.co.zenlario.movethsbba;

/** Interface for objects that are interested to know when an index changes */
public interface IndexListener {

	/** Tells the listener the new index */
	public void onIndexChanged(int index);

}
