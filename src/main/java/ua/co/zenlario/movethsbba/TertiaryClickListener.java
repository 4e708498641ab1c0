/*
 * Forwards a tertiary button click to the game view's advance method, the same action as the
 * primary button.
 */
package ua.co.zenlario.movethsbba;

import android.view.View;

/** Click listener for tertiary button */
final class TertiaryClickListener implements View.OnClickListener {

	final GameView gameView;

	TertiaryClickListener(GameView gameView) {
		this.gameView = gameView;
	}

	@Override
	public final void onClick(View v) {
		gameView.advance();
	}

}
