package ua.co.zenlario.movethsbba;

/** Interface for objects that wish to be notified of the player's score */
public interface ScoreListener {
	/** Tells the listener the current score */
	public boolean onScore(int score);
}
