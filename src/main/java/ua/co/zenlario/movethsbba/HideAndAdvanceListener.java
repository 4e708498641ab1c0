package ua.co.zenlario.movethsbba;

import android.view.View;

/** Listens for clicks on the single next action button */
final class HideAndAdvanceListener implements View.OnClickListener {

	final GameView gameView;

	HideAndAdvanceListener(GameView gameView) {
		this.gameView = gameView;
	}

	@Override
	public final void onClick(View v) {
		// INVISIBLE keeps the button's space; controls are restored before the listener hears the
		// step is done.
		gameView.nextButton.setVisibility(View.INVISIBLE);
		gameView.restoreControls();
		gameView.listener.onDone();
	}

}
