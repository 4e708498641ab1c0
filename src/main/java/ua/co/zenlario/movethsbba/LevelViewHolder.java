/*
 * Per-row cache of the level button and hint lamp, stored as the row view's tag so binding skips
 * view lookups.
 */
package ua.co.zenlario.movethsbba;

import android.widget.Button;
import android.widget.ImageView;

final class LevelViewHolder {
    public final Button button;
    public final ImageView hintLamp;

    public LevelViewHolder(Button theButton, ImageView image) {
        this.button = theButton;
        this.hintLamp = image;
    }
}
