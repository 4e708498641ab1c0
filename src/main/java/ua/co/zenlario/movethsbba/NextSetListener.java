/*
 * Moves the home screen to the next level set, capped at set 8, passing true to setLevelSet.
 */
package ua.co.zenlario.movethsbba;

import android.view.View;

final class NextSetListener implements View.OnClickListener {
  final HomeActivity activity;

  NextSetListener(HomeActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View v) {
    this.activity.setLevelSet(Math.min(this.activity.currentSet + 1, 8), true);
  }
}
