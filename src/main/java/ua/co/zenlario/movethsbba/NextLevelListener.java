/*
 * Advances the level screen: it finds the current level by name in the activity's level list and
 * starts the next one, or finishes the activity after the last.
 */
package ua.co.zenlario.movethsbba;

final class NextLevelListener implements Refreshable {
    final LevelActivity activity;

    NextLevelListener(LevelActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void refresh() {
        for (int i = 0; i < this.activity.levels.size(); i++) {
            if (this.activity.levels.get(i).name.equals(this.activity.levelName)) {
                if (i == this.activity.levels.size() - 1) {
                    this.activity.finish();
                } else {
                    this.activity.levelName = this.activity.levels.get(i + 1).name;
                    this.activity.startLevel();
                }
                // Stops at the first name match; when no name matches, nothing happens.
                break;
            }
        }
    }
}
