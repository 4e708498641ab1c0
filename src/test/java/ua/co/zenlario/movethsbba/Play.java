package ua.co.zenlario.movethsbba;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;

import java.time.Duration;

import org.robolectric.fakes.RoboMenu;

/** Plays a board as a player would: drags a box, then lets the frames run until it is still. */
final class Play {
    private Play() {
    }

    /** Drags the box at column, row one cell by dx, dy (one of them 0), then waits for the board. */
    static void drag(CommonGameView v, int column, int row, int dx, int dy) {
        float x = v.offsetX + column * v.cellSize + v.cellSize / 2f;
        float y = v.offsetY + row * v.cellSize + v.cellSize / 2f;
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE,
                x + dx * v.cellSize, y + dy * v.cellSize, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP,
                x + dx * v.cellSize, y + dy * v.cellSize, 0));
        settle(v);
    }

    /** Plays a move as the level packs and the move history write it. */
    static void move(CommonGameView v, Hint h) {
        if (h.vertical) {
            drag(v, h.column, h.row, 0, -1);
        } else if (v.grid[h.column][h.row] != null) {
            drag(v, h.column, h.row, 1, 0);
        } else {
            drag(v, h.column + 1, h.row, -1, 0);
        }
    }

    /** Runs frames, as the screen would draw them, until the board is still. */
    static void settle(CommonGameView v) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 200 && (i < 2 || !v.isIdle()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            v.draw(canvas);
        }
    }

    /** A board of boxes, each given as column, row, type. */
    static State board(int... cells) {
        State s = new State();
        State.Turn t = new State.Turn(cells.length / 3);
        for (int i = 0; i < t.boxes.length; i++) {
            t.boxes[i] = new State.Box(cells[3 * i], cells[3 * i + 1], cells[3 * i + 2]);
        }
        s.turns.add(t);
        return s;
    }

    /** Picks an item of the screen's options menu, as prepared when it opens. */
    static void menu(Activity a, int id) {
        Menu menu = new RoboMenu(a);
        a.onCreateOptionsMenu(menu);
        a.onPrepareOptionsMenu(menu);
        a.onOptionsItemSelected(menu.findItem(id));
    }

    /** Runs the main looper until the condition holds, while other threads work. */
    static void until(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
