package ua.co.zenlario.movethsbba;

/**
 * A callback associated with an animation that visually counts the score. Calls
 * {@link CommonGameView#refreshBoard()} only once when all of the pending
 * animations complete.
 */
final class CounterCallback implements AnimationListener {

	final CommonGameView view;

	CounterCallback(CommonGameView view){
		this.view = view;
	}

	@Override
	public final void onAnimationEnd() {
		// Every finished animation lowers the count; only the last one refreshes the board, but
		// each one redraws.
		if (--view.pendingAnimations == 0) {
			view.refreshBoard();
		}
		view.invalidate();
	}
}
