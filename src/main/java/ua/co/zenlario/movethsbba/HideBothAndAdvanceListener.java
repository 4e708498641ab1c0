/*
 * Hides both side-by-side next buttons, restores the game view's controls and then tells the
 * view's listener that the step is done.
 */
package ua.co.zenlario.movethsbba;

import android.view.View;

/** Listens for clicks on the side-by-side next action buttons */
final class HideBothAndAdvanceListener implements View.OnClickListener {

	final GameView gameView;

	HideBothAndAdvanceListener(GameView gameView) {
		this.gameView = gameView;
	}

	@Override
	public final void onClick(View v) {
		gameView.leftNextButton.setVisibility(View.INVISIBLE);
		gameView.rightNextButton.setVisibility(View.INVISIBLE);
		gameView.restoreControls();
		gameView.listener.onDone();
	}

}
