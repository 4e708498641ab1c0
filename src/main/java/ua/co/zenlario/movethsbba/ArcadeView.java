/*
 * Runs the arcade rules over CommonGameView's board: after each saved turn it drops boxes into
 * four distinct random top-row columns, and ends the game when a chosen top cell is taken.
 * boxCount tracks the board and clearedCount its value at the last score update, so
 * onPiecesCleared turns their gap into removed boxes and adds the change in comboScore for the
 * turn. Drawing adds a deadline strip above the grid and a marker over the blocked column.
 */
package ua.co.zenlario.movethsbba;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;
import java.util.Random;

public class ArcadeView extends CommonGameView
{
    /**
     * When set, the next turn adds no new boxes
     */
    private boolean needsRefill;

    /**
     * Box count at the last score update
     */
    private int clearedCount = 0;

    /**
     * Sequential turns count not taking initial turn into account
     */
    private int level;

    /**
     * Boxes removed during the current turn
     */
    private int comboCount;

    /**
     * Current score
     */
    private int score = 0;

    /**
     * Score for removing the given number of boxes in one turn.
     */
    private static int comboScore(int comboCount) {
        // Up to three boxes score 10 each; from four on, with n = count - 3, the score is
        // (n(n+1)/2 + n + 3) * 10, giving 3→30, 4→50, 5→80, 6→120.
        if(comboCount < 4) {
            return comboCount * 10;
        } else {
            comboCount -= 3;
            return ((comboCount + 1) * comboCount / 2 + comboCount + 3) * 10;
        }
    }

    /**
     * Column whose new box was blocked, or -1
     */
    private int dangerColumn = -1;

    public ArcadeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArcadeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected final void onStateRestored() {
        dangerColumn = -1;
        level = 0;
        comboCount = 0;
        // Score starts at 6 minus boxCount, so the usual six-box opening scores 0; clearedCount
        // takes the same baseline so no removal is counted yet.
        score = 6 - boxCount;
        clearedCount = boxCount;
        scoreListener.onScore(score);
    }

    @Override
    protected final void onTurnSaved() {
        comboCount = 0;
        // A turn after restoreState, or after a spawn whose box still had to fall, adds nothing
        // and only clears the flag.
        if(needsRefill) {
            needsRefill = false;
            return;
        }

        needsRefill = false;
        ++level;

        final int MaxTypeNumber = 3;
        final int MaxClamp = 6;

        // One more box type unlocks every 15 levels: levels 1 to 14 use 3 types, 15 to 29 use 4,
        // and from 45 on the cap of 6.
        final int typeCount = Math.min(level / 15 + MaxTypeNumber,
                                   MaxClamp);
        final Random random = new Random();
        final boolean[] launchMatrix = new boolean[7];
        for(int i = 0; i < launchMatrix.length; ++i) {
            launchMatrix[i] = false;
        }

        //  drop a new box into four distinct random columns
        for(int spin = 0, states = launchMatrix.length; spin < 4; ++spin, --states) {
            // idx picks among the states columns still unused, and the scan walks to the idx-th
            // unused one, so draws from 7, 6, 5 and 4 choices give four distinct columns.
            int idx = random.nextInt(states);
            for(int ci = 0; ci < launchMatrix.length; ++ci) {
                if(launchMatrix[ci]) {
                    continue;
                }

                if(idx-- == 0) {
                    // Blocked top cell: boxes placed earlier this turn are removed again, with
                    // clearedCount lowered alongside boxCount so the removal scores nothing, then
                    // the column is marked and game over reported before any settling.
                    if(grid[ci][0] != null) {
                        for(int rollback = 0; rollback < launchMatrix.length; ++rollback) {
                            if(launchMatrix[rollback]) {
                                grid[rollback][0] = null;
                                --boxCount;
                                --clearedCount;
                            }
                        }

                        dangerColumn = ci;
                        gameOverListener.onDone();
                        invalidate();
                        return;
                    }

                    launchMatrix[ci] = true;

                    // Spawned at row 0 with a type below typeCount, a value from 0 to 359 and a
                    // factor from 0.70 to 1.09.
                    SlideAnimator box = new SlideAnimator(ci, 0,
                            random.nextInt(typeCount),
                            random.nextInt(360),
                            (random.nextInt(40) + 70)
                            / 100.0f);
                    grid[ci][0] = box;

                    ++boxCount;
                    ++clearedCount;

                    if(grid[ci][1] == null) {
                        //  The new box still has to fall, so the next turn adds none
                        needsRefill = true;
                    }
                    break;
                }
            }
        }

        settleAll();
        invalidate();
    }

    @Override
    protected final void onPiecesCleared() {
        final int diff = clearedCount - boxCount;
        if(diff == 0) {
            return;
        }

        // Adding the difference keeps the turn's total equal to comboScore of its whole combo:
        // removing 3 boxes then 2 adds 30 and then 50, totalling comboScore(5) = 80.
        final int comboScoreBeforeStrike = comboScore(comboCount);
        comboCount += diff;
        final int comboScoreAfterStrike = comboScore(comboCount);
        // Past three boxes the toast shows the turn's full combo score, not this increment;
        // nothing shows until initScorePopup has built popupView.
        if(comboCount > 3 && popupView != null) {
            final String popup = String.format(Locale.US, "+%d", comboScoreAfterStrike);
            Toast toast = new Toast(getContext());
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            popupText.setText(popup);
            toast.setView(popupView);
            toast.show();
        }

        score += comboScoreAfterStrike - comboScoreBeforeStrike;
        clearedCount = boxCount;
        scoreListener.onScore(score);
    }

    @Override
    public final boolean isIdle() {
        // A blocked column keeps the view non-idle until onStateRestored resets dangerColumn.
        if(dangerColumn >= 0) {
            return false;
        } else {
            return super.isIdle();
        }
    }

    @Override
    public final void restoreState(State state) {
        needsRefill = true;
        super.restoreState(state);
    }

    public final void initScorePopup(Activity context) {
        // The inflated view is reused by every toast in onPiecesCleared; the Activity argument
        // only supplies assets for the font.
        popupView = inflate(getContext(), R.layout.score_popup, null);
        popupText = (TextView)popupView.findViewById(R.id.score_popup);
        popupText.setTextSize(36);

        Typeface typeface = Typeface.createFromAsset(context.getAssets(), 
        		"fonts/script1tooncasualnormal.ttf");
        popupText.setTypeface(typeface);
    }

    public final void setGameOverListener(TaskListener gameOverListener) {
        this.gameOverListener = gameOverListener;
    }

    private TaskListener gameOverListener;

    public final void setScoreListener(ScoreListener scoreListener) {
        this.scoreListener = scoreListener;
    }

    private ScoreListener scoreListener;
    private View popupView = null;
    private TextView popupText = null;

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // The strip fills the deadlineOffset pixels just above offsetY and is drawn before the
        // board, so boxes cover it.
        canvas.translate(0, offsetY - deadlineOffset);
        this.deadlineDrawable.draw(canvas);
        canvas.restore();

        super.onDraw(canvas);

        if(dangerColumn != -1) {
            canvas.save();
            canvas.translate(offsetX + cellSize * dangerColumn, offsetY);
            this.dangerDrawable.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    protected void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);

        // Strip height scales with width at 22 px per 480, e.g. 720 wide gives 33.
        deadlineOffset = newWidth * 22 / 480;
        deadlineDrawable.setBounds(0, 0, newWidth, deadlineOffset);

        dangerDrawable.setBounds(0, 0, cellSize, cellSize);
    }

    /**
     * Height of the deadline strip
     */
    private int deadlineOffset;

    private final Drawable deadlineDrawable = getResources().getDrawable(R.drawable.deadline);

    private final Drawable dangerDrawable = getResources().getDrawable(R.drawable.danger);
}
