/*
 * Runs a match-three board of boxes on a 7-column, 9-row grid of SlideAnimator cells. Dragging a
 * box toward a neighbour slides both boxes, and once the drag passes three quarters of a cell it
 * swaps them. swapPieces then lets settleColumn drop boxes into gaps, and each drop is counted in
 * pendingAnimations. When nothing is falling, refreshBoard marks runs of three or more. onDraw
 * plays the half-second cloud effect, removes the marked boxes and calls settleAll, until a still
 * board is saved by saveTurn.
 */
package ua.co.zenlario.movethsbba;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public abstract class CommonGameView extends View {
    /**
     * One drawable per box type; SlideAnimator.type indexes this array in onDraw, so every type
     * must lie in 0..5.
     */
    protected final Drawable[] boxDrawables = new Drawable[6];
    protected int cellSize;
    protected int offsetX;
    protected int offsetY;
    private float touchDownX;
    private float touchDownY;
    private int touchCol;
    private int touchRow;
    /**
     * Set by clearMatches when a run is marked and cleared by onDraw when the clear animation
     * ends; while set, isIdle is false and refreshBoard does not save a turn.
     */
    private boolean clearing = false;
    /**
     * Zero means the clear animation has not started yet; onDraw stamps it on the first frame
     * after clearing is set.
     */
    private long clearStartTime = 0;
    /**
     * Lets onDraw play the clear sound once, a little after the animation starts.
     */
    private boolean clearSoundPending = false;
    /**
     * Number of drops started by dropPiece; swapPieces only evaluates the board, and settleAll
     * only saves it, when this is zero.
     */
    int pendingAnimations = 0;
    protected int boxCount = 0;
    /**
     * selected is the box under the finger from ACTION_DOWN; target is the neighbour it is being
     * dragged toward, which slides the opposite way.
     */
    private SlideAnimator selected = null;
    private SlideAnimator target = null;
    /**
     * Holds one snapshot per settled board, appended by saveTurn; restoreState rebuilds the grid
     * from the last entry.
     */
    protected State state = new State();
    /**
     * Each completed swap is appended as a Hint holding the smaller column and larger row of the
     * two cells, and whether the swap was vertical.
     */
    protected List<Hint> moveHistory = new ArrayList<Hint>();
    protected long touchStartTime = 0;

    protected Hint hint = null;
    protected abstract void onTurnSaved();
    protected abstract void onStateRestored();
    protected abstract void onPiecesCleared();

    private int soundToggle = 0;
    private final AnimationListener moveListener = new CounterCallback(this);
    private final Drawable hintDrawable;
    protected final Drawable cloudDrawable = getResources().getDrawable(R.drawable.cloud);
    /**
     * First index is the column 0..6, second the row 0..8 with row 0 at the top; null is an empty
     * cell.
     */
    protected final SlideAnimator[][] grid; 
    
    protected final MediaPlayer clearSoundA; // two player instances to allow
    protected final MediaPlayer clearSoundB; // sound effect spamming 
    protected final MediaPlayer moveSound;
    
    public CommonGameView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public CommonGameView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        boxDrawables[0] = getResources().getDrawable(R.drawable.box1);
        boxDrawables[1] = getResources().getDrawable(R.drawable.box2);
        boxDrawables[2] = getResources().getDrawable(R.drawable.box3);
        boxDrawables[3] = getResources().getDrawable(R.drawable.box4);
        boxDrawables[4] = getResources().getDrawable(R.drawable.box5);
        boxDrawables[5] = getResources().getDrawable(R.drawable.box6);
        hintDrawable = getResources().getDrawable(R.drawable.hint_ring);
        
        // New arrays already hold null; the loop only makes the empty start explicit.
        grid = new SlideAnimator[7][9];
        for (int i = 0; i < 7; ++i) {
            for (int j = 0; j < 9; ++j) {
                grid[i][j] = null;
            }
        }
        
        Context appContext = context.getApplicationContext();
        clearSoundA = MediaPlayer.create(appContext, R.raw.box_disappear);
        clearSoundB = MediaPlayer.create(appContext, R.raw.box_disappear);
        moveSound = MediaPlayer.create(appContext, R.raw.box_moved);
    }

    /** The view leaves the window with its screen, so its three sound players are released. */
    @Override
    protected void onDetachedFromWindow() {
        clearSoundA.release();
        clearSoundB.release();
        moveSound.release();
        super.onDetachedFromWindow();
    }
    
    /**
     * If (x, y) holds a box, it slides down to the lowest free cell beneath it. If (x, y) is empty
     * and the cell above holds a box, that box drops to the lowest free cell from y down. The swap
     * inside dropPiece then re-runs this on the cell just vacated, so the stack above falls one
     * box at a time. Example: boxes at rows 1 and 2 and empty rows 3 to 8, called on (x, 3): row 2
     * drops to 8, then row 1 drops to 7.
     */
    private void settleColumn(int x, int y) {
        if (grid[x][y] != null) {
            // see if gravity pulls in this column
            int bottomY = y;
            // Walks down while the next row is on the board and empty.
            while (isValidRow(bottomY + 1) && grid[x][bottomY + 1] == null) {
                bottomY += 1;
            }
            if (bottomY != y) {
                dropPiece(x, y, bottomY);
            }
        } else {
            if (isValidRow(y - 1) && grid[x][y - 1] != null) {
                int topY = y - 1;
                while (isValidRow(y + 1) && grid[x][y + 1] == null) {
                    y += 1;
                }
                dropPiece(x, topY, y);
            }
        }
    }

    /**
     * The counter rises before the swap so the nested swapPieces sees a non-zero pendingAnimations
     * and does not evaluate the board mid-fall. The negative vertical offset draws the box at its
     * old pixel position so it animates downward; from row 2 to row 5 with cellSize 68 the offset
     * is -204.
     */
    private void dropPiece(int x, int y, int bottomY) {
        pendingAnimations++;
        swapPieces(x, y, x, bottomY);
        final SlideAnimator piece = grid[x][bottomY];
        piece.setOffset(0, (y - bottomY) * cellSize);
        piece.start(moveListener);
    }
    
    /**
     * Exchanges two cells, either of which may be empty, and moves each animator to its new cell
     * with its offset cleared. Both cells are then settled under gravity, and refreshBoard runs
     * here only if no drop was started.
     */
    private void swapPieces(int ax, int ay, int bx, int by) {
        assert (isValidColumn(ax) && isValidRow(ay));
        assert (isValidColumn(bx) && isValidRow(by));
        SlideAnimator a = grid[ax][ay];
        grid[ax][ay] = grid[bx][by];
        grid[bx][by] = a;

        if (grid[ax][ay] != null) {
            grid[ax][ay].setCell(ax, ay);
            grid[ax][ay].reset();
        }

        if (a != null) {
            a.setCell(bx, by);
            a.reset();
        }
        
        // Both cells need settling: the moved box may be floating, and the vacated cell may leave
        // a gap under boxes above.
        settleColumn(ax, ay);
        settleColumn(bx, by);

        if (pendingAnimations == 0) {
            refreshBoard();
        }
    }
    
    private static boolean isValidColumn(int x) {
        return x >= 0 && x < 7;
    }
    
    private static boolean isValidRow(int y) {
        return y >= 0 && y < 9;
    }

    // One pass to identify and destroy horizontal //
    // or vertical sequences of minimum three boxes //
    // return count of removed boxes minus one, or 0 //
    private int clearMatches(int x, int y, int dx, int dy) {
        
        // Counts equal types from (x, y) along (dx, dy). Example: types A A A B from column 1 give
        // count 3, which marks columns 1 to 3 and returns 2. The caller adds the 2 and then its
        // loop increment, so the scan resumes at column 4.
        int count = 1;
        int xx = x + dx;
        int yy = y + dy;

        while (isValidColumn(xx) && isValidRow(yy) && grid[xx][yy] != null) {
            // The run stops at the first different type; empty cells and the board edge stop it
            // through the loop condition.
            if (grid[xx][yy].type != grid[x][y].type) {
                break;
            }
            xx += dx;
            yy += dy;
            count += 1;
        }

        if (count < 3) {
            return 0;
        }

        // z removes groups of any length //
        for (int z = 0; z < count; z += 1) {
            // Marks the run cell by cell, stepping x and y in the given direction; setting
            // clearing here starts the clear animation on the next draw.
            clearing = true;
            grid[x][y].markCleared();
            x += dx;
            y += dy;
        }

        return count - 1;
    }
        
    /**
     * idx 1 plays the move sound, 3 the clear sound and 2 plays nothing; nothing plays when
     * SoundManager has no instance or effects are off. Clear sounds alternate players via
     * soundToggle.
     */
    final void playSound(int idx) {
        
       SoundManager sm = SoundManager.getInstance();
       if (sm != null && sm.isEffectsEnabled()) {
           switch (idx) {
               case 1:
                   moveSound.start();
                   break;
               case 2:
                   break;
               case 3:
                   if (soundToggle == 0) {
                       clearSoundA.start();
                   }
                   else {
                       clearSoundB.start();
                   }
                   soundToggle = (soundToggle + 1) % 2;
                   break;
           }
       }
    }
    
    /**
     * Save the current state of the board.
     */
    private void saveTurn() {
        // Scans column by column, top row first, into a Turn sized by boxCount, so boxCount must
        // equal the number of occupied cells. The assert checks that turns and moveHistory are the
        // same length before the new turn is added.
        assert (state.turns.size() == moveHistory.size());
        int idx = 0;
        State.Turn t = new State.Turn(boxCount);
        for (int x = 0; x < 7; ++x) {
            for (int y = 0; y < 9; ++y) {
                if (grid[x][y] == null) {
                    continue;
                }
                t.boxes[idx++] = new State.Box(x, y, grid[x][y].type);
            }
        }
        state.turns.add(t);
        onTurnSaved();
    }
    
    /**
     * Rebuilds the grid from the last turn of newState, passing each SlideAnimator a random value
     * of 0 to 359 and one of 0.70 to 1.09, and drops all animation and drag state. That last turn
     * is removed from the list, and refreshBoard saves the rebuilt board again when it has no
     * matches, so one turn remains per position.
     */
    public void restoreState(State newState) {
        State.Turn initialTurn = newState.turns.get(newState.turns.size() - 1);

        // clear grid
        for (int x = 0; x < 7; ++x) {
            for (int y = 0; y < 9; ++y) {
                grid[x][y] = null;
            }
        }
        
        boxCount = initialTurn.boxes.length;
        Random random = new Random();
        for (int idx = 0; idx < boxCount; idx += 1) {
            int x = initialTurn.boxes[idx].column;
            int y = initialTurn.boxes[idx].row;
            grid[x][y] = new SlideAnimator(x, y, initialTurn.boxes[idx].type,
                    random.nextInt(360), (float) (random.nextInt(40) + 70) / 100);
        }
        
        clearing = false;
        clearStartTime = 0;
        pendingAnimations = 0;
        selected = null;
        target = null;
        
        invalidate();
        this.state = newState;
        state.turns.remove(newState.turns.size() - 1);
        refreshBoard();
        onStateRestored();
    }
    
    /**
     * Invalidates the old hint's area and then the new one's so both are redrawn; null just
     * removes the hint. The rectangle runs from one cell left of the hint column to three cells
     * right (two if vertical). Vertically it runs from one cell above the row (two if vertical) to
     * two cells below.
     */
    protected final void setHint(Hint candidate) {
        // invalidate before + current
        if (hint != null) {
            invalidate(offsetX + hint.column * cellSize - cellSize,
                    offsetY + hint.row * cellSize - (hint.vertical ? 2 : 1) * cellSize, 
                    offsetX + hint.column * cellSize + (hint.vertical ? 2 : 3) * cellSize, 
                    offsetY + hint.row * cellSize + 2 * cellSize); 
        }
        hint = candidate;
        if (hint != null) {
            invalidate(offsetX + hint.column * cellSize - cellSize,
                    offsetY + hint.row * cellSize - (hint.vertical ? 2 : 1) * cellSize, 
                    offsetX + hint.column * cellSize + (hint.vertical ? 2 : 3) * cellSize, 
                    offsetY + hint.row * cellSize + 2 * cellSize); 
        }
    }
    
    /**
     * Idle means no drop is in flight and no clear is running; only then does ACTION_DOWN start a
     * drag.
     */
    public boolean isIdle() {
        return pendingAnimations == 0 && !clearing;
    }

    /**
     * Swaps in the alternative box images; each type keeps its index.
     */
    public final void useSpecialTheme() {
        boxDrawables[0] = getResources().getDrawable(R.drawable.presents1);
        boxDrawables[1] = getResources().getDrawable(R.drawable.presents2);
        boxDrawables[2] = getResources().getDrawable(R.drawable.presents3);
        boxDrawables[3] = getResources().getDrawable(R.drawable.presents4);
        boxDrawables[4] = getResources().getDrawable(R.drawable.presents5);
        boxDrawables[5] = getResources().getDrawable(R.drawable.presents6);
    }
    
    /**
     * Evaluate the board for pieces that line up.
     * Do this expensively - loop through the entire board each
     * time a piece is inserted.
     */
    public final void refreshBoard() {  // entire board
        // These bounds track the scanned cells so a clear redraws only that area; they start
        // inverted so the first occupied cell sets them. Horizontal runs are sought only from
        // columns 0 to 4 and vertical ones from rows 0 to 6, since no run of three can start
        // later.
        int x0 = 7;
        int x1 = 0;
        int y0 = 9;
        int y1 = 0;
        for (int y = 0; y < 9; ++y) {
            for (int x = 0; x < 7 - 2; ++x) {
                if (grid[x][y] == null) {
                    continue;
                }

                x0 = Math.min(x0, x);
                y0 = Math.min(y0, y);

                // do not step 1 by 1 but by the number of removed boxes
                x += clearMatches(x, y, 1, 0);

                x1 = Math.max(x1, x);
                y1 = Math.max(y1, y);
            }
        }
        for (int x = 0; x < 7; ++x) {
            for (int y = 0; y < 9 - 2; ++y) {
                if (grid[x][y] == null) {
                    continue;
                }

                x0 = Math.min(x0, x);
                y0 = Math.min(y0, y);

                // do not step 1 by 1 but by the number of removed boxes
                y += clearMatches(x, y, 0, 1);

                x1 = Math.max(x1, x);
                y1 = Math.max(y1, y);
            }
        }
        // With no run found the board is stable and saved as a turn; otherwise the marked area
        // plus half a cell of margin is redrawn, which starts the clear animation.
        if (clearing) {
            assert (x1 >= x0);
            assert (y1 >= y0);
            invalidate(offsetX + x0 * cellSize - cellSize / 2, 
                    offsetY + y0 * cellSize - cellSize / 2,
                    offsetX + x1 * cellSize + cellSize + cellSize / 2, 
                    offsetY + y1 * cellSize + cellSize + cellSize / 2);
        }
        else {
            saveTurn();
        }
    }
    
    // settle all boxes in the grid
    public final void settleAll() {
        // Settles each column from the bottom row up, so lower gaps fill first. The board is saved
        // here only if no drop was started.
        if (boxCount > 0) {
            for (int x = 0; x < 7; ++x) {
                for (int y = 9 - 1; y >= 0; --y) {
                    settleColumn(x, y);
                }
            }
        }
        if (pendingAnimations == 0) {
            saveTurn();
        }
    }
    
    public boolean isAtStart() {
        // True while no more than one snapshot has been saved.
        return state.turns.size() <= 1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Wall-clock time drives both the clear timing and each animator's update.
        long now = System.currentTimeMillis();

        // The clear lasts 500 ms from its first frame, and the sound plays once after 110 ms. The
        // cloud level rises from 0 to 10, e.g. 250 ms gives 250 * 11 / 500 = 5. At the end,
        // cleared boxes are removed, boxCount drops and settleAll lets the boxes above fall.
        if (clearing) {
            if (clearStartTime == 0) {
                clearing = true;
                clearStartTime = now;
                clearSoundPending = true;
            }
            if (now >= clearStartTime + 500) {
                clearing = false;
                clearStartTime = 0;
                // destroy the removed boxes
                for (int x = 0; x < 7; ++x) {
                    for (int y = 0; y < 9; ++y) {
                        if (grid[x][y] == null) {
                            continue;
                        }
                        if (grid[x][y].isCleared()) {
                            grid[x][y] = null;
                            boxCount -= 1;
                        }
                    }
                }
                cloudDrawable.setLevel(0);
                onPiecesCleared();
                settleAll();
            }
            else {
                if (clearSoundPending && now >= clearStartTime + 110) {
                    clearSoundPending = false;
                    playSound(3);
                }
                cloudDrawable.setLevel((int) (now - clearStartTime) * 11 / 500);
            }
        }

        // Bounds of cells still animating, used to invalidate only that area so onDraw keeps being
        // called until the motion ends.
        int x0 = 7;
        int y0 = 9;
        int x1 = 0;
        int y1 = 0;

        for (int x = 0; x < 7; ++x) {
            for (int y = 0; y < 9; ++y) {
                if (grid[x][y] == null) {
                    continue;
                }
                grid[x][y].update(now);
                canvas.save();
                canvas.translate(offsetX + x * cellSize + grid[x][y].getOffsetX(),
                        offsetY + y * cellSize + grid[x][y].getOffsetY());

                // draw cached box
                if (grid[x][y].isCleared()) {
                    // Clearing boxes are drawn as the cloud, rotated by getAngle degrees and
                    // scaled by getScale around the cell centre.
                    canvas.rotate(grid[x][y].getAngle(), cellSize / 2, cellSize / 2);
                    canvas.scale(grid[x][y].getScale(), grid[x][y].getScale(), cellSize / 2, cellSize / 2);
                    cloudDrawable.draw(canvas);
                } else {
                    boxDrawables[grid[x][y].type].draw(canvas);                    
                }
                canvas.restore();

                // record dirty
                if (grid[x][y].isCleared()) {
                    // enlarged clouds reach into the neighbouring cells
                    if (grid[x][y].getScale() > 1) {
                        x0 = Math.min(x0, x - 1);
                        x1 = Math.max(x1, x + 1);
                        y0 = Math.min(y0, y - 1);
                        y1 = Math.max(y1, y + 1);
                    } else {
                        x0 = Math.min(x0, x);
                        x1 = Math.max(x1, x);
                        y0 = Math.min(y0, y);
                        y1 = Math.max(y1, y);
                    }
                } else if (grid[x][y].isRunning()) {
                    x0 = Math.min(x0, x);
                    x1 = Math.max(x1, x);
                    // box currently running, get delta y
                    y0 = Math.min(y0, y + grid[x][y].getOffsetY() / cellSize - 1);
                    y1 = Math.max(y1, y);
                }
            }
        }

        // the animation still running
        if (pendingAnimations > 0 || clearing) {
            if (x1 > 0 || x0 < 7) {
                assert (x1 >= x0);
                assert (y1 >= y0);
                invalidate(offsetX + x0 * cellSize, 
                        offsetY + y0 * cellSize, 
                        offsetX + x1 * cellSize + cellSize, 
                        offsetY + y1 * cellSize + cellSize);
            }
        } else if (hint != null) {
            canvas.save();
            // A vertical hint is the same ring turned a quarter turn anticlockwise about its
            // translated origin.
            if (hint.vertical) {
                canvas.translate(offsetX + hint.column * cellSize - cellSize / 4, 
                        offsetY + hint.row * cellSize + cellSize + cellSize / 2);
                canvas.rotate(-90);
            } else {
                canvas.translate(offsetX + hint.column * cellSize - cellSize / 2, 
                        offsetY + hint.row * cellSize - cellSize / 4);
            }
            hintDrawable.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // A Bundle carrying "super_state" has the view's saved state unwrapped from that key and
        // passed on; any other Parcelable goes straight to View.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            Parcelable superState = bundle.getParcelable("super_state");
            if (superState != null) {
                Log.w(this.getClass().getName(), "Restoring previous version.");
                super.onRestoreInstanceState(superState);
                return;
            }
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh) { 
        // The board uses the top 720/800 of the height and the largest square cell that fits 7
        // columns by 9 rows, centred horizontally at the bottom of that area. Example: 481 x 800
        // gives calcH 720, cellX 480 / 7 = 68 and cellY 80, so cellSize 68. Then offsetX is (480 -
        // 476) / 2 = 2 and offsetY is 720 - 612 = 108.
        int calcH = h * 720 / 800;
        int cellX = (w - 1) / 7;
        int cellY = calcH / 9;
        if (cellX < cellY) {
            cellSize = cellX;
        }
        else {
            cellSize = cellY;
        }
        offsetX = (w - 1 - cellSize * 7) / 2;
        offsetY = calcH - cellSize * 9;

        for (int i = 0; i < boxDrawables.length; ++i) {
            boxDrawables[i].setBounds(0, 0, cellSize, cellSize);
        }

        cloudDrawable.setBounds(0, 0, cellSize, cellSize);
        // The hint ring covers three cells by one and a half.
        hintDrawable.setBounds(0, 0, cellSize * 3, cellSize * 3 / 2);
        super.onSizeChanged(w, h, ow, oh);    
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {   
        // ACTION_DOWN picks the box under the finger when idle and returns true so the following
        // events arrive here. ACTION_MOVE slides that box and its neighbour along the dominant
        // axis, swapping them once the drag passes three quarters of a cell. Any other action
        // snaps both back.
        float dx;
        float dy;
        int cx;
        int cy;
        int pox;
        int poy;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isIdle()) {
                    touchDownX = event.getX();
                    touchDownY = event.getY();
                    // floor keeps touches left of or above the board negative, where a cast alone
                    // would turn -0.5 into 0, so the range checks reject them.
                    touchCol = (int) Math.floor((touchDownX - offsetX) / cellSize);
                    touchRow = (int) Math.floor((touchDownY - offsetY) / cellSize);
                    if (isValidColumn(touchCol) && isValidRow(touchRow)) {
                        selected = grid[touchCol][touchRow];
                    }
                    if (selected != null) {
                        return true;
                    }
                    touchStartTime = SystemClock.uptimeMillis();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (selected != null) {
                    dx = event.getX() - touchDownX;
                    dy = event.getY() - touchDownY;
                    cx = touchCol;
                    cy = touchRow;
                    // Only the axis with the larger movement counts; the other component is zeroed
                    // and the cell one step that way becomes the candidate.
                    if (Math.abs(dx) > Math.abs(dy)) {
                        dy = 0;
                        cx += dx > 0 ? 1 : -1; 
                    }
                    else {
                        dx = 0;
                        cy += dy > 0 ? 1 : -1;
                    }
                    SlideAnimator candidate;
                    if (isValidColumn(cx) && isValidRow(cy)) {
                        candidate = grid[cx][cy];
                    }
                    else {
                        // Past the board edge there is no neighbour, and zeroing the deltas keeps
                        // the box from sliding off.
                        candidate = null;
                        dx = 0;
                        dy = 0;
                    }
                    
                    // When the drag turns toward another neighbour, the old one is returned to its
                    // cell.
                    if (candidate != target) {
                        if (target != null) {
                            target.reset();
                        }
                        target = candidate;
                    }
                    
                    pox = offsetX + selected.getColumn() * cellSize;
                    poy = offsetY + selected.getRow() * cellSize;

                    // With cellSize 68 the drag must exceed 204 / 4 = 51 pixels to commit.
                    if (Math.abs(dx) * 4 > cellSize * 3
                            || Math.abs(dy) * 4 > cellSize * 3) {
                        playSound(1); // move completed
                        int ax = selected.getColumn();
                        int ay = selected.getRow();
                        moveHistory.add(new Hint( 
                                Math.min(ax, cx),  
                                Math.max(ay, cy), 
                                Math.max(ay, cy) > Math.min(ay, cy) ));
                        swapPieces(ax, ay, cx, cy);
                        selected = null;
                    } else {
                        selected.setOffset((int) dx, (int) dy);
                        if (target != null) {
                            target.setOffset(-(int) dx, -(int) dy);
                        }                   
                    }

                    // Redraws the 3 x 3 cells around the dragged box and the hint area, which the
                    // drag may overlap.
                    invalidate(pox - cellSize, poy - cellSize, 
                            pox + cellSize * 2, poy + cellSize * 2);
                    if (hint != null) {
                        invalidate(offsetX + hint.column * cellSize - cellSize,
                                offsetY + hint.row * cellSize - (hint.vertical ? 2 : 1) * cellSize, 
                                offsetX + hint.column * cellSize + (hint.vertical ? 2 : 3) * cellSize, 
                                offsetY + hint.row * cellSize + 2 * cellSize); 
                    }
                    return true;
                }
                break;
            default: 
                // Any other action ends the drag: both boxes are reset to their cells and the area
                // redrawn.
                if (selected != null) {
                    selected.reset();
                    if (target != null) {
                        target.reset();
                    }
                    pox = offsetX + selected.getColumn() * cellSize;
                    poy = offsetY + selected.getRow() * cellSize;
                    invalidate(pox - cellSize, poy - cellSize, 
                            pox + cellSize * 2, poy + cellSize * 2);
                    selected = null;
                    return true;
                }
        }
        return super.onTouchEvent(event);
    }
    
}
