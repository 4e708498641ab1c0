/*
 * Drives the arcade screen through its view. Boards are restored from column, row and type
 * triples, moves are made with drags or raw touch events, and the tests read the score texts, the
 * grid and the saved preferences. setUp saves a best score of 42 before the activity starts, so
 * the best shown and saved can be told apart from a new score.
 */
package ua.co.zenlario.movethsbba;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ArcadeTest {
    private ArcadeActivity activity;
    private ArcadeView game;

    @Before
    public void setUp() {
        host.Host.install(RuntimeEnvironment.getApplication());
        RuntimeEnvironment.getApplication().getSharedPreferences("SideUpPrefs", 0).edit().putInt("score", 42).commit();
        activity = Robolectric.buildActivity(ArcadeActivity.class).setup().get();
        game = activity.findViewById(R.id.arcade);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int[] heights() {
        // One count per column, each up to the 9 rows of the grid.
        int[] h = new int[7];
        for (int x = 0; x < 7; x++) {
            for (int y = 0; y < 9; y++) {
                h[x] += game.grid[x][y] == null ? 0 : 1;
            }
        }
        return h;
    }

    @Test
    public void newGameHasSixBoxesAndTheBestScore() {
        assertEquals(6, game.boxCount);
        // Scores show five digits with leading zeros, so 42 reads 00042.
        assertEquals("00000", text(R.id.arcade_score));
        assertEquals("00042", text(R.id.arcade_high_score));
        assertEquals(View.INVISIBLE, activity.doneButton.getVisibility());
    }

    @Test
    public void clearingScoresAndSavesTheBestScore() {
        // Row 8 holds types 0, 0, 1, 0 in columns 0 to 3; dragging the type-1 box in column 2 one
        // column right must score at least 30, one run of three.
        game.restoreState(Play.board(0, 8, 0, 1, 8, 0, 2, 8, 1, 3, 8, 0, 5, 8, 3, 6, 8, 4));
        Play.drag(game, 2, 8, 1, 0);
        int score = Integer.parseInt(text(R.id.arcade_score));
        assertTrue(score >= 30);
        // The saved best and the high-score text are the larger of the new score and 42.
        assertEquals(Math.max(score, 42), activity.getSharedPreferences("SideUpPrefs", 0).getInt("score", 0));
        assertEquals(String.format("%05d", Math.max(score, 42)), text(R.id.arcade_high_score));
    }

    /** 3 to 7 boxes cleared in one turn: 30, 50, 80, 120 and 170 points, with a popup above three. */
    @Test
    public void comboScores() {
        List<Integer> scores = new ArrayList<Integer>();
        List<String> popups = new ArrayList<String>();
        game.setScoreListener(score -> {
            scores.add(score);
            // Each score is logged with the newest toast text, or "" when no toast has shown.
            popups.add(ShadowToast.getLatestToast() == null ? ""
                    : ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
            return false;
        });
        // row fills columns 0 to 3 in rows 8 and 7 and column 2 up to row 5; longer adds two boxes
        // in column 4.
        int[] row = { 0, 8, 2, 1, 8, 3, 2, 8, 1, 3, 8, 2, 0, 7, 1, 1, 7, 1, 2, 7, 0, 3, 7, 1, 2, 6, 1, 2, 5, 1 };
        int[] longer = new int[row.length + 6];
        System.arraycopy(row, 0, longer, 0, row.length);
        System.arraycopy(new int[] { 4, 8, 3, 4, 7, 1 }, 0, longer, row.length, 6);
        int[][] boards = {
            { 0, 8, 0, 1, 8, 0, 2, 8, 1, 3, 8, 0, 5, 8, 3, 6, 8, 4 },
            { 0, 8, 0, 1, 8, 0, 2, 8, 1, 3, 8, 0, 2, 7, 0, 6, 8, 4 },
            { 0, 8, 0, 1, 8, 0, 2, 8, 1, 3, 8, 0, 4, 8, 0, 2, 7, 0 }, row, longer };
        int[][] drags = { { 2, 8, 1, 0 }, { 2, 7, 0, 1 }, { 2, 7, 0, 1 }, { 2, 8, 0, -1 }, { 2, 8, 0, -1 } };
        int[] points = { 30, 50, 80, 120, 170 };
        for (int i = 0; i < boards.length; i++) {
            game.restoreState(Play.board(boards[i]));
            // The first score minus start, where start is 6 minus the restored box count, must
            // equal the combo points; the ten-box row board gives start -4, so its first score
            // must be 116 for 120 points.
            int start = 6 - game.boxCount;
            scores.clear();
            popups.clear();
            Play.drag(game, drags[i][0], drags[i][1], drags[i][2], drags[i][3]);
            assertEquals("board " + i, points[i], scores.get(0) - start);
            // Board 0 clears only three boxes, which shows no popup.
            if (i > 0) {
                assertEquals("+" + points[i], popups.get(0));
            }
        }
    }

    @Test
    public void eachTurnDropsFourBoxesInDistinctColumns() {
        game.restoreState(Play.board(0, 8, 0, 1, 8, 1, 2, 8, 2, 3, 8, 0, 4, 8, 1, 5, 8, 2));
        int[] before = heights();
        // The touch starts at the centre of column 0, row 8, and moves one cell to the right.
        float cell = game.cellSize, x = game.offsetX + cell / 2, y = game.offsetY + 8.5f * cell;
        long t = SystemClock.uptimeMillis();
        game.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        game.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x + cell, y, 0));
        int[] after = heights();
        int grown = 0;
        for (int i = 0; i < 7; i++) {
            // Each column grows by at most one box and four in all, so six boxes become ten.
            assertTrue(after[i] - before[i] == 0 || after[i] - before[i] == 1);
            grown += after[i] - before[i];
        }
        assertEquals(4, grown);
        assertEquals(10, game.boxCount);
    }

    @Test
    public void blockedDropEndsTheGameAndDoneStartsAnother() {
        // Six full columns, without a run, and two boxes in the last one.
        int[] cells = new int[3 * 56];
        int n = 0;
        for (int x = 0; x < 6; x++) {
            for (int y = 0; y < 9; y++, n++) {
                cells[3 * n] = x;
                cells[3 * n + 1] = y;
                // Types follow (x + 2y) mod 3, which cycles through three values along any column
                // or row, so no three in a line match.
                cells[3 * n + 2] = (x + 2 * y) % 3;
            }
        }
        int[] last = { 6, 8, 3, 6, 7, 4 };
        System.arraycopy(last, 0, cells, 3 * 54, 6);
        game.restoreState(Play.board(cells));
        Play.drag(game, 6, 8, 0, -1);
        // The 56 boxes stay, the top of column 6 stays empty, the done button shows and the view
        // stays busy until done starts a new six-box game.
        assertEquals(56, game.boxCount);
        assertNull(game.grid[6][0]);
        assertEquals(View.VISIBLE, activity.doneButton.getVisibility());
        assertFalse(game.isIdle());
        activity.doneButton.performClick();
        assertEquals(6, game.boxCount);
        assertEquals(View.INVISIBLE, activity.doneButton.getVisibility());
    }

    @Test
    public void menuItems() {
        shadowOf(activity).clickMenuItem(R.id.arcade_menu_help);
        AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(help).getMessage().toString().endsWith("because it's blocked"));
        game.restoreState(Play.board(0, 8, 0));
        // Reset turns a one-box board back into a new six-box game.
        shadowOf(activity).clickMenuItem(R.id.arcade_menu_reset);
        assertEquals(6, game.boxCount);
        SoundManager.getInstance().setMusicEnabled(true);
        Play.menu(activity, R.id.arcade_menu_music);
        // Music and effects each start from a set value so that one toggle must flip it; effects
        // are saved under effectsOn.
        assertFalse(SoundManager.getInstance().isMusicEnabled());
        SoundManager.getInstance().setEffectsEnabled(false);
        Play.menu(activity, R.id.arcade_menu_effects);
        assertTrue(activity.getSharedPreferences("SideUpPrefs", 0).getBoolean("effectsOn", false));
        shadowOf(activity).clickMenuItem(R.id.arcade_menu_back);
        assertTrue(activity.isFinishing());
    }
}
