/*
 * Forwards a click on the primary button to the game view's advance method, ignoring the clicked
 * view.
 */
package ua.co.zenlario.movethsbba;

import android.view.View;

/** Click listener for primary button */
final class PrimaryClickListener implements View.OnClickListener {

	final GameView gameView;

	PrimaryClickListener(GameView gameView) {
		this.gameView = gameView;
	}

	@Override
	public final void onClick(final View v) {
		gameView.advance();
	}

}
