/*
 * Shows each reported score as five zero-padded digits and, when it beats the activity's high
 * score, updates, shows and saves that record under score in SideUpPrefs.
 */
package ua.co.zenlario.movethsbba;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

/** {@link ScoreListener} that updates UI */
final class ScoreUpdater implements ScoreListener {

	final ArcadeActivity activity;

	ScoreUpdater(ArcadeActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onScore(int score) {
		// A tie does not count, so an equal score writes nothing; for example a score of 120 shows
		// as 00120.
		if (score > activity.highScore) {
			activity.highScore = score;
			activity.highScoreView.setText(String.format(Locale.US, "%05d", activity.highScore));
			final SharedPreferences.Editor e = activity.getSharedPreferences("SideUpPrefs", Context.MODE_PRIVATE).edit();
			e.putInt("score", activity.highScore);
			e.commit();
		}
		activity.scoreView.setText(String.format(Locale.US, "%05d", score));
		return false;
	}

}
