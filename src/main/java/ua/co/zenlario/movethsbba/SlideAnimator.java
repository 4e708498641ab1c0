package ua.co.zenlario.movethsbba;

/**
 * Slides a value from a negative start up to zero with growing speed, then stops and notifies a
 * listener once.
 */
public final class SlideAnimator {
    private int step;
    private float velocity;
    private int startX;
    private int startY;
    private final float speedX;
    private final float speedY;
    public final int type;
    private boolean running;
    private boolean done;
    private long lastTime;
    private float position;
    private AnimationListener listener;

    SlideAnimator(int startX, int startY, int type, float speedX, float speedY) {
        this.lastTime = 0;
        this.position = 0.0f;
        this.step = 0;
        this.done = false;
        this.running = false;
        this.listener = null;
        this.startX = startX;
        this.startY = startY;
        this.type = type;
        this.speedX = speedX;
        this.speedY = speedY;
    }

    public final int getStartX() {
        return this.startX;
    }

    public final int getStartY() {
        return this.startY;
    }

    public final float getSpeedX() {
        return this.speedX;
    }

    public final float getSpeedY() {
        return this.speedY;
    }

    public final boolean isDone() {
        return this.done;
    }

    public final int getFrames() {
        return this.step;
    }

    /**
     * Set a negative position here before start; update stops when it reaches zero.
     */
    public final void setFrames(int steps, int pos) {
        this.step = steps;
        this.position = (float) pos;
    }

    public final int getPosition() {
        return (int) this.position;
    }

    public final void reset() {
        this.position = 0.0f;
        this.step = 0;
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
            // position moves 0.768.
            this.velocity += 0.003f * dt;
            this.position += dt * this.velocity;
            // Overshoot is clamped to exactly zero.
            if (this.position >= 0.0f) {
                this.position = 0.0f;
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

    public final void stop() {
        // Only sets the done flag; a running slide keeps going.
        this.done = true;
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

    public final void setPosition(int x, int y) {
        this.startX = x;
        this.startY = y;
    }
}
