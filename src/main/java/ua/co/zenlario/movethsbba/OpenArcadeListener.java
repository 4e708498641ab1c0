/*
 * Menu click handler that opens the arcade screen with an explicit intent, leaving the menu
 * activity on the back stack.
 */
package ua.co.zenlario.movethsbba;

import android.content.Intent;
import android.view.View;

final class OpenArcadeListener implements View.OnClickListener {
    final MenuActivity activity;

    OpenArcadeListener(MenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.startActivity(new Intent(this.activity, ArcadeActivity.class));
    }
}
