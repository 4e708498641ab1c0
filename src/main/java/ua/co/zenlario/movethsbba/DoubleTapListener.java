package ua.co.zenlario.movethsbba;

import android.os.SystemClock;
import android.view.View;

/**
 * {@link View.OnClickListener} implementation that can detect double tap gesture.
 */
final class DoubleTapListener implements View.OnClickListener {

	final GameView gameView;

	DoubleTapListener(GameView gameView) {
		this.gameView = gameView;
	}

	@Override
	public final void onClick(View v) {
		// A click within 400 ms of the touch start counts as a double tap.
		if (SystemClock.uptimeMillis() - gameView.touchStartTime < 400L) {
			int moves = gameView.moveHistory.size();
			// When boxCount is 0, the last entry in the history is not counted
			if ((gameView.boxCount == 0 ? moves - 1 : moves) > gameView.target) {
				// Needs more counted moves than target; e.g. target 3 needs 4.
				gameView.advance();
			}
		}
		// With 0, the next click fails the 400 ms test until touchStartTime is set again.
		gameView.touchStartTime = 0;
	}

}
