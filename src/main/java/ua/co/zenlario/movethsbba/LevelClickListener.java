/*
 * Click handler bound to one level button; it passes that row's map name to the adapter's
 * onLevelClicked hook.
 */
package ua.co.zenlario.movethsbba;

import android.view.View;

final class LevelClickListener implements View.OnClickListener {
    final LevelCursorAdapter adapter;
    private final String mapName;

    LevelClickListener(LevelCursorAdapter adapter, String mapName) {
        this.adapter = adapter;
        this.mapName = mapName;
    }

    @Override
    public final void onClick(View v) {
        this.adapter.onLevelClicked(this.mapName);
    }
}
