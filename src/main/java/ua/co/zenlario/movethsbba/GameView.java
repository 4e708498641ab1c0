package ua.co.zenlario.movethsbba;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

/**
 * The board of one level. It counts the turns against the level's goal, rings the next move of the
 * solution while hints are active and, once the board is empty, stores the result and shows the
 * way on in place of the hint button: Replay (the secondary button) always, and Next as the primary
 * button within the goal or the tertiary one beyond it; after the set's last level the single next
 * button, or the side-by-side pair beyond the goal, leads out instead.
 */
public class GameView extends CommonGameView {
    /** The level's goal in turns. */
    int target;
    /** How many moves of the solution are revealed, and how many it has. */
    int activeHints;
    int maxHints;
    View nextButton;
    View leftNextButton;
    View rightNextButton;
    TaskListener listener = new NextLevelTask(this);
    Refreshable nextLevelListener;

    private LevelActivity activity;
    private ToggleListener levelCompleteListener;
    private IndexListener dialogRequester;
    private LevelInfo level;
    private int levelIndex;
    private View primaryButton;
    private View secondaryButton;
    private View tertiaryButton;

    public GameView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GameView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    final void setActivity(LevelActivity activity) {
        this.activity = activity;
        nextButton = activity.findViewById(R.id.next_button);
        leftNextButton = activity.findViewById(R.id.next_left);
        rightNextButton = activity.findViewById(R.id.next_right);
        primaryButton = activity.findViewById(R.id.primary_button);
        secondaryButton = activity.findViewById(R.id.secondary_button);
        tertiaryButton = activity.findViewById(R.id.tertiary_button);
        setOnClickListener(new DoubleTapListener(this));
        nextButton.setOnClickListener(new HideAndAdvanceListener(this));
        HideBothAndAdvanceListener both = new HideBothAndAdvanceListener(this);
        leftNextButton.setOnClickListener(both);
        rightNextButton.setOnClickListener(both);
        primaryButton.setOnClickListener(new PrimaryClickListener(this));
        secondaryButton.setOnClickListener(new SecondaryClickListener(this));
        tertiaryButton.setOnClickListener(new TertiaryClickListener(this));
    }

    final void setLevelCompleteListener(ToggleListener listener) {
        this.levelCompleteListener = listener;
    }

    final void setNextLevelListener(Refreshable listener) {
        this.nextLevelListener = listener;
    }

    final void setDialogRequester(IndexListener requester) {
        this.dialogRequester = requester;
    }

    final void enableAlternateMode() {
        useSpecialTheme();
    }

    /**
     * Starts the level from its first board with the given number of hints active. A level other
     * than the one loaded before shows its help image first, where it has one.
     */
    final void loadLevel(LevelInfo info, int index, int hints) {
        if (info != level && info.help != -1) {
            dialogRequester.onIndexChanged(info.help);
        }
        level = info;
        levelIndex = index;
        target = info.goal;
        maxHints = info.hints.size();
        activeHints = Math.min(hints, maxHints);
        ((TextView) activity.findViewById(R.id.level_name)).setText("Level " + (index + 1));
        moveHistory.clear();
        State start = new State();
        start.turns.add(info.turn);
        restoreState(start);
    }

    /** Takes back the last move, once the board is still. */
    final void undo() {
        if (moveHistory.isEmpty() || !isIdle()) {
            return;
        }
        moveHistory.remove(moveHistory.size() - 1);
        state.turns.remove(state.turns.size() - 1);
        restoreState(state);
    }

    /** Plays the level again from its start. */
    final void reset() {
        loadLevel(level, levelIndex, activeHints);
    }

    /** Replay: the restored start board also restores the controls. */
    final void restart() {
        reset();
    }

    /** Restores the controls and goes on to the next level, or leaves after the set's last. */
    final void advance() {
        restoreControls();
        listener.onDone();
    }

    final void setHints(int hints) {
        activeHints = hints;
        showNextHint();
    }

    /** Hides the way on and shows the hint button again. */
    final void restoreControls() {
        View[] endControls = { nextButton, leftNextButton, rightNextButton, primaryButton,
            secondaryButton, tertiaryButton };
        for (View v : endControls) {
            v.setVisibility(View.GONE);
        }
        activity.findViewById(R.id.hint).setVisibility(View.VISIBLE);
    }

    private void showNextHint() {
        int done = moveHistory.size();
        setHint(done < activeHints ? level.hints.get(done) : null);
    }

    @Override
    protected void onTurnSaved() {
        int turns = moveHistory.size();
        ((TextView) activity.findViewById(R.id.num_turns)).setText(
                String.format(Locale.US, "%d/%d", turns, target));
        showNextHint();
        if (boxCount == 0 && turns > 0) {
            boolean withinGoal = turns <= target;
            levelCompleteListener.onToggled(withinGoal);
            activity.findViewById(R.id.hint).setVisibility(View.GONE);
            secondaryButton.setVisibility(View.VISIBLE);
            if (levelIndex < activity.levels.size() - 1) {
                (withinGoal ? primaryButton : tertiaryButton).setVisibility(View.VISIBLE);
            } else if (withinGoal) {
                nextButton.setVisibility(View.VISIBLE);
            } else {
                leftNextButton.setVisibility(View.VISIBLE);
                rightNextButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onStateRestored() {
        restoreControls();
    }

    @Override
    protected void onPiecesCleared() {
        invalidate();
    }
}
