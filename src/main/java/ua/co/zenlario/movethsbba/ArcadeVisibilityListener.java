/*
 * Task callback that makes the arcade screen's done button visible when the task completes.
 */
package ua.co.zenlario.movethsbba;

import android.view.View;

final class ArcadeVisibilityListener implements TaskListener {
    final ArcadeActivity activity;

    ArcadeVisibilityListener(ArcadeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDone() {
        this.activity.doneButton.setVisibility(View.VISIBLE);
    }
}
