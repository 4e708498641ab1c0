/*
 * Moves the home screen to the previous level set, never below set 1, passing true to setLevelSet.
 */
package ua.co.zenlario.movethsbba;

import android.view.View;

final class PreviousSetListener implements View.OnClickListener {
  final HomeActivity activity;

  PreviousSetListener(HomeActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View v) {
    this.activity.setLevelSet(Math.max(this.activity.currentSet - 1, 1), true);
  }
}
