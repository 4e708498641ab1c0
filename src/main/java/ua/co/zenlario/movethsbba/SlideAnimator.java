package ua.co.zenlario.movethsbba;

/**
 * One box on the board: its cell, its type, the angle and scale of its cloud once it is cleared,
 * and its drawing offset from the cell. The vertical offset slides from a negative start up to
 * zero with growing speed, then stops and notifies a listener once.
 */
public final class SlideAnimator {
    private int offsetX;
    private float velocity;
    private int column;
    private int row;
    private final float angle;
    private final float scale;
    public final int type;
    private boolean running;
    private boolean cleared;
    private long lastTime;
    private float offsetY;
    private AnimationListener listener;

    SlideAnimator(int column, int row, int type, float angle, float scale) {
        this.lastTime = 0;
        this.offsetY = 0.0f;
        this.offsetX = 0;
        this.cleared = false;
        this.running = false;
        this.listener = null;
        this.column = column;
        this.row = row;
        this.type = type;
        this.angle = angle;
        this.scale = scale;
    }

    public final int getColumn() {
        return this.column;
    }

    public final int getRow() {
        return this.row;
    }

    public final float getAngle() {
        return this.angle;
    }

    public final float getScale() {
        return this.scale;
    }

    public final boolean isCleared() {
        return this.cleared;
    }

    public final int getOffsetX() {
        return this.offsetX;
    }

    /**
     * Set a negative vertical offset here before start; update stops when it reaches zero.
     */
    public final void setOffset(int x, int y) {
        this.offsetX = x;
        this.offsetY = (float) y;
    }

    public final int getOffsetY() {
        return (int) this.offsetY;
    }

    public final void reset() {
        this.offsetY = 0.0f;
        this.offsetX = 0;
    }

    /**
     * Advances by the time elapsed since the previous call to update.
     */
    public final void update(long t) {
        float dt = 0.0f;
        long ds = t - this.lastTime;
        // The first call after construction uses dt 0, because there is no earlier time yet.
        if (this.lastTime != 0) {
            dt = (float) ds;
        }
        if (this.running) {
            // Speed grows 0.003 per unit of t squared; with dt 16, velocity goes 0 to 0.048 and
            // the offset moves 0.768.
            this.velocity += 0.003f * dt;
            this.offsetY += dt * this.velocity;
            // Overshoot is clamped to exactly zero.
            if (this.offsetY >= 0.0f) {
                this.offsetY = 0.0f;
                this.running = false;
                if (this.listener != null) {
                    this.listener.onAnimationEnd();
                }
                // Cleared so the end callback fires only once per start.
                this.listener = null;
            }
        }
        this.lastTime = t;
    }

    public final void markCleared() {
        // Only sets the cleared flag; a running slide keeps going.
        this.cleared = true;
    }

    public final boolean isRunning() {
        return this.running;
    }

    /**
     * Velocity restarts at zero, so each run accelerates from rest.
     */
    public final void start(AnimationListener listener) {
        this.running = true;
        this.listener = listener;
        this.velocity = 0.0f;
    }

    public final void setCell(int column, int row) {
        this.column = column;
        this.row = row;
    }
}
