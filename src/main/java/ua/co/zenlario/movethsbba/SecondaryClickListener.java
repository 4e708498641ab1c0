/*
 * Restarts the game view when the secondary button is clicked; the clicked view itself is ignored.
 */
package ua.co.zenlario.movethsbba;

import android.view.View;

/** Click listener for secondary button */
final class SecondaryClickListener implements View.OnClickListener {

	final GameView gameView;

	SecondaryClickListener(GameView gameView) {
		this.gameView = gameView;
	}

	@Override
	public final void onClick(final View v) {
		gameView.restart();
	}

}
