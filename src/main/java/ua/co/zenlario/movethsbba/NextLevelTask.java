package ua.co.zenlario.movethsbba;

/** {@link TaskListener} that moves the level screen on to the next level */
final class NextLevelTask implements TaskListener {

	final GameView gameView;

	NextLevelTask(GameView gameView) {
		this.gameView = gameView;
	}

	@Override
	public final void onDone() {
		// The level screen leaves after the set's last level.
		gameView.nextLevelListener.refresh();
	}

}
