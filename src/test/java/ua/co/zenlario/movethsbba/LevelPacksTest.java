/*
 * Replays every level of all 8 sets. For each set it builds LevelActivity up to create only, gives
 * the game view a size, and loads the set's 24 levels one by one straight into the view. It checks
 * that level names are unique across all sets, that a level starts with one turn, and that each
 * box rests on the bottom row 8 or on another box. Replaying the level's own hints must then empty
 * the board, using no more moves than its goal.
 */
package ua.co.zenlario.movethsbba;

import static org.junit.Assert.*;

import android.content.Intent;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LevelPacksTest {

    /** Every level of every pack: a legal start, and its own moves empty the board within its goal. */
    @Test
    public void everyLevelIsSolvedByItsMovesWithinItsGoal() {
        host.Host.install(RuntimeEnvironment.getApplication());
        Set<String> ids = new HashSet<String>();
        for (int set = 1; set <= 8; set++) {
            Intent intent = new Intent().putExtra("level", "").putExtra("set", set);
            LevelActivity activity = Robolectric.buildActivity(LevelActivity.class, intent).create().get();
            GameView game = activity.gameView;
            // Laying out the view gives it a size, so its cell size and offsets are set. Play.drag
            // needs these to turn cells into touch points.
            game.layout(0, 0, 320, 400);
            assertEquals(24, activity.levels.size());
            for (int i = 0; i < 24; i++) {
                LevelInfo level = activity.levels.get(i);
                String where = level.name;
                // Set.add returns false for a name already seen, so a repeated level name fails
                // the test.
                assertTrue(where, ids.add(level.name));
                activity.levelName = level.name;
                game.loadLevel(level, i, 0);
                assertEquals(where, 1, game.state.turns.size());
                for (State.Box b : level.turn.boxes) {
                    // Row 8 is the bottom. A box above it must have a box in the cell directly
                    // below, at row + 1.
                    assertTrue(where, b.row == 8 || game.grid[b.column][b.row + 1] != null);
                }
                for (Hint h : level.hints) {
                    Play.move(game, h);
                }
                assertEquals(where, 0, game.boxCount);
                assertTrue(where, level.hints.size() <= level.goal);
            }
        }
    }
}
