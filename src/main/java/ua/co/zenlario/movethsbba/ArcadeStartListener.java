/*
 * Restarts the arcade game by calling resetGame on the activity it was built with.
 */
package ua.co.zenlario.movethsbba;

import android.view.View;

final class ArcadeStartListener
    implements View.OnClickListener {
  final ArcadeActivity activity;

  ArcadeStartListener(ArcadeActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View v) {
    this.activity.resetGame();
  }
}
